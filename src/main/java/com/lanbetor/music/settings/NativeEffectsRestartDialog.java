/*
 * Cancelable yes/no dialog about native effects. Yes closes the dialog, restarts native effects
 * through MusicUtils and finishes the settings activity. No only closes the dialog.
 */
package com.lanbetor.music.settings;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

import com.lanbetor.music.R;
import com.lanbetor.music.rows.SkinHelper;

public final class NativeEffectsRestartDialog extends ColoredAlertDialog {
    /**
     * Activity passed to the restart call and finished by the yes listener.
     */
    final LanbeTorSettingsActivity activity;

    protected NativeEffectsRestartDialog(final LanbeTorSettingsActivity activity,
            final Context context, final SkinHelper skinHelper) {
        super(context, skinHelper);
        this.activity = activity;
    }

    @Override
    protected final void onCreate(final Bundle savedInstanceState) {
        final Context context = getContext();

        setMessage(context.getString(R.string.use_native_effects_restart));
        setTitle(context.getString(R.string.use_native_effects_title));
        setCancelable(true);
        setButton(DialogInterface.BUTTON_POSITIVE,
                context.getString(R.string.use_native_effects_restart_yes),
                new NativeEffectsRestartYesListener(this));
        setButton(DialogInterface.BUTTON_NEGATIVE,
                context.getString(R.string.use_native_effects_restart_no),
                new NativeEffectsRestartNoListener(this));

        super.onCreate(savedInstanceState);
    }
}
