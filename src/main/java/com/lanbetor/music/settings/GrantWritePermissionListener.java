/*
 * Positive-button handler that opens the system document-tree picker and then cancels the dialog.
 */
package com.lanbetor.music.settings;

import android.content.DialogInterface;
import android.content.Intent;

final class GrantWritePermissionListener implements DialogInterface.OnClickListener {
    final GrantWritePermissionDialog dialog;

    GrantWritePermissionListener(final GrantWritePermissionDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onClick(final DialogInterface dialog, final int which) {
        final Intent intent =
                new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
        // The dialog needs an owner activity; the picker's result comes back to that activity with
        // request code 42.
        this.dialog.getOwnerActivity().startActivityForResult(intent, 42);

        dialog.cancel();
    }
}
