/*
 * Cancel handler of the reset-presets prompt that closes the dialog and leaves the presets as they
 * were.
 */
package com.lanbetor.music.settings;

import android.content.DialogInterface;

final class ResetEqPresetsCancelListener implements DialogInterface.OnClickListener {
    final ResetEqPresetsDialog dialog;

    ResetEqPresetsCancelListener(final ResetEqPresetsDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onClick(final DialogInterface dialog, final int which) {
        dialog.cancel();
    }
}
