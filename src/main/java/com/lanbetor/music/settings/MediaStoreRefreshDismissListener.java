/*
 * OK handler of the media store notice that closes the dialog.
 */
package com.lanbetor.music.settings;

import android.content.DialogInterface;

final class MediaStoreRefreshDismissListener implements DialogInterface.OnClickListener {
    final MediaStoreRefreshDialog dialog;

    MediaStoreRefreshDismissListener(final MediaStoreRefreshDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onClick(final DialogInterface dialog, final int which) {
        dialog.cancel();
    }
}
