/*
 * Saves the picked artwork when a grid cell is clicked, using the position stored in the cell's
 * tag.
 */
package com.lanbetor.music.artist;

import android.view.View;

import com.lanbetor.music.artwork.model.ArtworkImage;

final class ArtPickerItemClickListener implements View.OnClickListener {
    final ArtPickerGridAdapter adapter;

    ArtPickerItemClickListener(ArtPickerGridAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public final void onClick(View v) {
        int position = (Integer) v.getTag();
        // Clicks do nothing until the adapter holds a file for that position.
        if (this.adapter.files[position] != null) {
            ArtistArtPickerActivity.saveArtwork(this.adapter.activity, (ArtworkImage) this.adapter.items.get(position));
        }
    }
}
