/*
 * Negative-button handler for the write-permission dialog that only cancels the dialog it was
 * clicked on.
 */
package com.lanbetor.music.settings;

import android.content.DialogInterface;

final class GrantWritePermissionCancelListener implements DialogInterface.OnClickListener {
    final GrantWritePermissionDialog dialog;

    GrantWritePermissionCancelListener(final GrantWritePermissionDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onClick(final DialogInterface dialog, final int which) {
        dialog.cancel();
    }
}
