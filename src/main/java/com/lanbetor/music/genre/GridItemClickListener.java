/*
 * Reads a tapped cell's position from its tag and, once that position's image file exists, passes
 * its ArtworkSizeMap to the activity's saveGenreArt.
 */
package com.lanbetor.music.genre;

import android.view.View;

import com.lanbetor.music.artwork.model.ArtworkSizeMap;

final class GridItemClickListener implements View.OnClickListener {
    final GenreArtAdapter adapter;

    GridItemClickListener(GenreArtAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public final void onClick(View view) {
        int position = (Integer) view.getTag();
        if (adapter.files[position] != null) {
            adapter.activity.saveGenreArt((ArtworkSizeMap) adapter.items.get(position));
        }
    }
}
