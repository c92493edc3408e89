/*
 * Cancelable two-button warning about the Android lock screen option. The positive button only
 * closes the dialog. The negative button checks "lockscreen_android" through
 * LockscreenWarningEnableListener and then closes.
 */
package com.lanbetor.music.settings;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

import com.lanbetor.music.R;
import com.lanbetor.music.rows.SkinHelper;

public final class LockscreenWarningDialog extends ColoredAlertDialog {
    /**
     * Settings activity whose "lockscreen_android" checkbox the negative listener sets.
     */
    final LanbeTorSettingsActivity activity;

    protected LockscreenWarningDialog(final LanbeTorSettingsActivity activity,
            final Context context, final SkinHelper skinHelper) {
        super(context, skinHelper);
        this.activity = activity;
    }

    @Override
    protected final void onCreate(final Bundle savedInstanceState) {
        final Context context = getContext();

        setMessage(context.getString(R.string.lockscreen_android_warning));
        setTitle(context.getString(R.string.lockscreen_android_warning_title));
        setCancelable(true);
        setButton(DialogInterface.BUTTON_POSITIVE,
                context.getString(R.string.lockscreen_android_warning_yes),
                new LockscreenWarningDismissListener(this));
        setButton(DialogInterface.BUTTON_NEGATIVE,
                context.getString(R.string.lockscreen_android_warning_no),
                new LockscreenWarningEnableListener(this));

        super.onCreate(savedInstanceState);
    }
}
