/*
 * Cancelable notice in the general settings, with one acknowledge button whose listener only
 * closes it. It changes no preference.
 */
package com.lanbetor.music.settings;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

import com.lanbetor.music.R;
import com.lanbetor.music.rows.SkinHelper;

public final class MinBrowsersDialog extends ColoredAlertDialog {
    /**
     * Settings activity the dialog was opened from.
     */
    final LanbeTorSettingsActivity activity;

    protected MinBrowsersDialog(final LanbeTorSettingsActivity activity, final Context context,
            final SkinHelper skinHelper) {
        super(context, skinHelper);
        this.activity = activity;
    }

    @Override
    protected final void onCreate(final Bundle savedInstanceState) {
        final Context context = getContext();

        setMessage(context.getString(R.string.settings_min_browsers));
        setTitle(context.getString(R.string.general_settings));
        setCancelable(true);
        setButton(DialogInterface.BUTTON_POSITIVE,
                context.getString(R.string.settings_ack),
                new MinBrowsersDismissListener(this));

        super.onCreate(savedInstanceState);
    }
}
