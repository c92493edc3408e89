/*
 * Acknowledge button of the skin warning; it only closes the dialog and stores nothing.
 */
package com.lanbetor.music.dialogs;

import android.content.DialogInterface;

final class SkinAckClickListener implements DialogInterface.OnClickListener {
    final SkinWarningDialog dialog;

    SkinAckClickListener(SkinWarningDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
