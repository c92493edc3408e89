/*
 * Cancelable warning shown about the keyguard, with a single acknowledge button that only closes
 * it. There is no negative action, and back also dismisses it because it is cancelable.
 */
package com.lanbetor.music.settings;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

import com.lanbetor.music.R;
import com.lanbetor.music.rows.SkinHelper;

public final class KeyguardWarningDialog extends ColoredAlertDialog {
    /**
     * Settings activity the dialog was opened from.
     */
    final LanbeTorSettingsActivity activity;

    protected KeyguardWarningDialog(final LanbeTorSettingsActivity activity,
            final Context context, final SkinHelper skinHelper) {
        super(context, skinHelper);
        this.activity = activity;
    }

    @Override
    protected final void onCreate(final Bundle savedInstanceState) {
        final Context context = getContext();

        setMessage(context.getString(R.string.lockscreen_key_guard_warning));
        setTitle(context.getString(R.string.lockscreen_enable_keyguard_title));
        setCancelable(true);
        setButton(DialogInterface.BUTTON_POSITIVE,
                context.getString(R.string.settings_ack),
                new KeyguardWarningDismissListener(this));

        super.onCreate(savedInstanceState);
    }
}
