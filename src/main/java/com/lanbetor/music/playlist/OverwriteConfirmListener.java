/*
 * Handles the overwrite button of the confirmation alert. It closes the dialog, then asks the
 * SPLEditActivity given at construction to carry out the save.
 */
package com.lanbetor.music.playlist;

import android.content.DialogInterface;

final class OverwriteConfirmListener implements DialogInterface.OnClickListener {

    final OverwriteConfirmDialogFragment fragment;

    final SPLEditActivity activity;

    OverwriteConfirmListener(OverwriteConfirmDialogFragment fragment, SPLEditActivity activity) {
        this.fragment = fragment;
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int whichButton) {
        // The dialog is closed first, so saveConfirmed() runs with no dialog showing.
        dialog.dismiss();
        activity.saveConfirmed();
    }

}
