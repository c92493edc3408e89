package com.lanbetor.music.settings;

import android.content.res.Resources;

import com.lanbetor.music.artwork.ComposerArtScanTask;

/**
 * Requests composer art for every composer that has none saved.
 */
final class ComposerArtDownloadClickListener extends ArtDownloadClickListener {

    ComposerArtDownloadClickListener(LanbeTorSettingsActivity activity, Resources res) {
        super(activity, res);
    }

    @Override
    final void startScan(String folder) {
        new ComposerArtScanTask(activity, folder, this).execute();
    }
}
