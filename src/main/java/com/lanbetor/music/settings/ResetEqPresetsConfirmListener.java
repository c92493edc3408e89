/*
 * Confirm handler for resetting equalizer presets. It calls EffectsManager.disableEq with the
 * settings activity's prefs, closes the dialog and shows a short toast confirming the reset.
 */
package com.lanbetor.music.settings;

import android.content.DialogInterface;
import android.widget.Toast;

import com.lanbetor.music.R;
import com.lanbetor.music.equalizer.EffectsManager;

final class ResetEqPresetsConfirmListener implements DialogInterface.OnClickListener {
    final ResetEqPresetsDialog dialog;

    ResetEqPresetsConfirmListener(final ResetEqPresetsDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onClick(final DialogInterface dialog, final int which) {
        // Reset Eq presets
        EffectsManager.disableEq(this.dialog.activity.prefs);

        // Dismiss
        dialog.cancel();
        Toast.makeText(this.dialog.activity,
                this.dialog.activity.getResources().getString(R.string.reset_eq_presets_toast),
                Toast.LENGTH_SHORT).show();
    }
}
