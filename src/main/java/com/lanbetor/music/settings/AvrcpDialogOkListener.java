/*
 * Positive-button handler for the support dialog that only cancels the dialog it was clicked in;
 * the stored dialog reference is never read.
 */
package com.lanbetor.music.settings;

import android.content.DialogInterface;

final class AvrcpDialogOkListener implements DialogInterface.OnClickListener {
    final AvrcpSupportDialog dialog;

    AvrcpDialogOkListener(AvrcpSupportDialog dialog) {
        super();
        this.dialog = dialog;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        dialogInterface.cancel();
    }
}
