/*
 * Negative-button handler of the restart dialog; it cancels the dialog and does nothing else.
 */
package com.lanbetor.music.settings;

import android.content.DialogInterface;

final class DspRestartNoListener implements DialogInterface.OnClickListener {
    final DspPackRestartDialog dialog;

    DspRestartNoListener(DspPackRestartDialog dialog) {
        super();
        this.dialog = dialog;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        dialogInterface.cancel();
    }
}
