/*
 * Cancelable yes/no dialog shown from the settings activity. The yes button unchecks the
 * "lockscreen_android" checkbox and turns off headset override and lock-screen control in the
 * playback service. The no button re-checks "use_headset" instead.
 */
package com.lanbetor.music.settings;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

import com.lanbetor.music.R;
import com.lanbetor.music.rows.SkinHelper;

public final class HeadsetDefaultLsDialog extends ColoredAlertDialog {
    /**
     * The button listeners read this to find the checkbox preferences they change.
     */
    final LanbeTorSettingsActivity activity;

    protected HeadsetDefaultLsDialog(final LanbeTorSettingsActivity activity,
            final Context context, final SkinHelper skinHelper) {
        super(context, skinHelper);
        this.activity = activity;
    }

    @Override
    protected final void onCreate(final Bundle savedInstanceState) {
        final Context context = getContext();

        setMessage(context.getString(R.string.headset_override_device_default_ls_msg));
        setTitle(context.getString(R.string.headset_override_device_default_ls_title));
        setCancelable(true);
        setButton(DialogInterface.BUTTON_POSITIVE,
                context.getString(R.string.headset_override_device_default_ls_yes),
                new HeadsetDefaultLsYesListener(this));
        setButton(DialogInterface.BUTTON_NEGATIVE,
                context.getString(R.string.headset_override_device_default_ls_no),
                new HeadsetDefaultLsNoListener(this));

        super.onCreate(savedInstanceState);
    }
}
