package com.lanbetor.music.settings;

import android.content.res.Resources;

import com.lanbetor.music.artwork.AlbumArtScanTask2;

/**
 * Requests album art for every album that has none saved.
 */
final class AlbumArtDownloadClickListener extends ArtDownloadClickListener {

    AlbumArtDownloadClickListener(LanbeTorSettingsActivity activity, Resources res) {
        super(activity, res);
    }

    @Override
    final void startScan(String folder) {
        new AlbumArtScanTask2(activity, folder, this).execute();
    }
}
