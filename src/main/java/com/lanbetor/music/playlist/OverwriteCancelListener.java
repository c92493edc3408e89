/*
 * Handles the cancel button of the overwrite confirmation by only dismissing the dialog, so
 * nothing is saved.
 */
package com.lanbetor.music.playlist;

import android.content.DialogInterface;

final class OverwriteCancelListener implements DialogInterface.OnClickListener {

    final OverwriteConfirmDialogFragment fragment;

    OverwriteCancelListener(OverwriteConfirmDialogFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(DialogInterface dialog, int whichButton) {
        dialog.dismiss();
    }

}
