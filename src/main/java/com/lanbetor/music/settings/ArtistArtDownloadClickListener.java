package com.lanbetor.music.settings;

import android.content.res.Resources;

import com.lanbetor.music.artwork.ArtistArtScanTask;

/**
 * Requests artist art for every artist that has none saved.
 */
final class ArtistArtDownloadClickListener extends ArtDownloadClickListener {

    ArtistArtDownloadClickListener(LanbeTorSettingsActivity activity, Resources res) {
        super(activity, res);
    }

    @Override
    final void startScan(String folder) {
        new ArtistArtScanTask(activity, folder, this).execute();
    }
}
