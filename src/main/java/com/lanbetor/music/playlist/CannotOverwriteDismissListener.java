/*
 * Handles the acknowledge button of the cannot-overwrite alert by dismissing the dialog, whatever
 * button index is passed.
 */
package com.lanbetor.music.playlist;

import android.content.DialogInterface;

final class CannotOverwriteDismissListener implements DialogInterface.OnClickListener {

    final CannotOverwriteDialogFragment fragment;

    CannotOverwriteDismissListener(CannotOverwriteDialogFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(DialogInterface dialog, int whichButton) {
        dialog.dismiss();
    }

}
