/*
 * No handler of the native effects warning that closes the dialog and changes nothing.
 */
package com.lanbetor.music.settings;

import android.content.DialogInterface;

final class NativeEffectsWarningNoListener implements DialogInterface.OnClickListener {
    final NativeEffectsWarningDialog dialog;

    NativeEffectsWarningNoListener(final NativeEffectsWarningDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onClick(final DialogInterface dialog, final int which) {
        dialog.cancel();
    }
}
