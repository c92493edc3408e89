/*
 * Yes handler that closes the dialog, has MusicUtils restart native effects for the settings
 * activity, and then finishes that activity.
 */
package com.lanbetor.music.settings;

import android.content.DialogInterface;

import com.lanbetor.music.MusicUtils;

final class NativeEffectsRestartYesListener implements DialogInterface.OnClickListener {
    final NativeEffectsRestartDialog dialog;

    NativeEffectsRestartYesListener(final NativeEffectsRestartDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onClick(final DialogInterface dialog, final int which) {
        dialog.cancel();
        MusicUtils.restartNativeEffects(this.dialog.activity);
        this.dialog.activity.finish();
    }
}
