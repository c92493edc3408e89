/*
 * Acknowledge button of the update notice; it dismisses the dialog and records nothing.
 */
package com.lanbetor.music.dialogs;

import android.content.DialogInterface;

final class UpdateAckClickListener implements DialogInterface.OnClickListener {
    final UpdateNoticeDialog dialog;

    UpdateAckClickListener(UpdateNoticeDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
