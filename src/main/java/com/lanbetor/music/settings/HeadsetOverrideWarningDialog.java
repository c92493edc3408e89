/*
 * Cancelable yes/no warning about headset override. Yes checks "use_headset" and enables and
 * applies the override in the playback service. No unchecks "lockscreen_android". Each button gets
 * its own listener holding this dialog, which the listener uses to reach the activity's
 * preferences.
 */
package com.lanbetor.music.settings;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

import com.lanbetor.music.R;
import com.lanbetor.music.rows.SkinHelper;

public final class HeadsetOverrideWarningDialog extends ColoredAlertDialog {
    /**
     * Settings activity whose checkbox preferences the button listeners change.
     */
    final LanbeTorSettingsActivity activity;

    protected HeadsetOverrideWarningDialog(final LanbeTorSettingsActivity activity,
            final Context context, final SkinHelper skinHelper) {
        super(context, skinHelper);
        this.activity = activity;
    }

    @Override
    protected final void onCreate(final Bundle savedInstanceState) {
        final Context context = getContext();

        setMessage(context.getString(R.string.lockscreen_override_headset_msg));
        setTitle(context.getString(R.string.lockscreen_override_headset_title));
        setCancelable(true);
        setButton(DialogInterface.BUTTON_POSITIVE,
                context.getString(R.string.lockscreen_override_headset_yes),
                new HeadsetOverrideEnableListener(this));
        setButton(DialogInterface.BUTTON_NEGATIVE,
                context.getString(R.string.lockscreen_override_headset_no),
                new HeadsetOverrideDisableListener(this));

        super.onCreate(savedInstanceState);
    }
}
