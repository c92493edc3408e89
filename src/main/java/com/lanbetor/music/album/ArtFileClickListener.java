/*
 * Saves the downloaded file of the clicked grid cell as album art, finding the position in the
 * view tag set by AlbumArtGridAdapter.getView. If the download has not finished, or it produced
 * only the placeholder with no file, the click does nothing.
 */
package com.lanbetor.music.album;

import android.view.View;

import java.io.File;

final class ArtFileClickListener implements View.OnClickListener {

    final AlbumArtGridAdapter adapter;

    ArtFileClickListener(AlbumArtGridAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public final void onClick(View v) {
        int position = (Integer) v.getTag();
        File file = this.adapter.artFiles[position];
        if (file != null) {
            AlbumArtPickerActivity.saveArtwork(this.adapter.activity, file);
        }
    }

}
