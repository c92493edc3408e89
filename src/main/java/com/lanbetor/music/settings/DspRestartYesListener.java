/*
 * Positive-button handler that cancels the dialog, calls MusicUtils.restartDspPack with the
 * dialog's settings activity, then finishes that activity.
 */
package com.lanbetor.music.settings;

import android.content.DialogInterface;

import com.lanbetor.music.MusicUtils;

final class DspRestartYesListener implements DialogInterface.OnClickListener {
    final DspPackRestartDialog dialog;

    DspRestartYesListener(DspPackRestartDialog dialog) {
        super();
        this.dialog = dialog;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        dialogInterface.cancel();
        MusicUtils.restartDspPack(this.dialog.activity);
        this.dialog.activity.finish();
    }
}
