/*
 * Acknowledge handler that closes the dialog.
 */
package com.lanbetor.music.settings;

import android.content.DialogInterface;

final class MinBrowsersDismissListener implements DialogInterface.OnClickListener {
    final MinBrowsersDialog dialog;

    MinBrowsersDismissListener(final MinBrowsersDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onClick(final DialogInterface dialog, final int which) {
        dialog.cancel();
    }
}
