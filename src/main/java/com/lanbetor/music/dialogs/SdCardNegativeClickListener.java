/*
 * Decline button of the SD card warning: marks the warning done and commits the settings before
 * closing, the same record the accept button writes.
 */
package com.lanbetor.music.dialogs;

import android.content.DialogInterface;

import com.lanbetor.music.settings.PlayerSettings;

final class SdCardNegativeClickListener implements DialogInterface.OnClickListener {
    final SdCardWarningDialog dialog;
    final PlayerSettings settings;

    SdCardNegativeClickListener(SdCardWarningDialog dialog, PlayerSettings settings) {
        this.dialog = dialog;
        this.settings = settings;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        settings.markSdcardWarningDone();
        settings.commit();
        dialog.dismiss();
    }
}
