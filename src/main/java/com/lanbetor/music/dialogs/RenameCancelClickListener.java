/*
 * Cancel button of the rename dialog: it only dismisses the dialog, leaving the typed name
 * unapplied.
 */
package com.lanbetor.music.dialogs;

import android.content.DialogInterface;

final class RenameCancelClickListener implements DialogInterface.OnClickListener {
    final RenamePlaylistDialog dialog;

    RenameCancelClickListener(RenamePlaylistDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(DialogInterface dialoginterface, int i) {
        dialoginterface.dismiss();
    }
}
