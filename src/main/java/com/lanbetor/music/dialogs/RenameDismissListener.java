/*
 * Cancel callback for the rename dialog: it dismisses the cancelled dialog and applies no rename.
 */
package com.lanbetor.music.dialogs;

import android.content.DialogInterface;

final class RenameDismissListener implements DialogInterface.OnCancelListener {
    final RenamePlaylistDialog dialog;

    RenameDismissListener(RenamePlaylistDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        dialog.dismiss();
    }
}
