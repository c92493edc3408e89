/*
 * Handles the acknowledge button of the error alert by dismissing the dialog, whatever button
 * index is passed.
 */
package com.lanbetor.music.playlist;

import android.content.DialogInterface;

final class ErrorDismissListener implements DialogInterface.OnClickListener {

    final ErrorDialogFragment fragment;

    ErrorDismissListener(ErrorDialogFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(DialogInterface dialog, int whichButton) {
        dialog.dismiss();
    }

}
