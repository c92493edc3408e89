/*
 * No handler of the native effects restart prompt that closes the dialog and restarts nothing.
 */
package com.lanbetor.music.settings;

import android.content.DialogInterface;

final class NativeEffectsRestartNoListener implements DialogInterface.OnClickListener {
    final NativeEffectsRestartDialog dialog;

    NativeEffectsRestartNoListener(final NativeEffectsRestartDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onClick(final DialogInterface dialog, final int which) {
        dialog.cancel();
    }
}
