/*
 * Moves the artwork results to the next page and reloads the grid, but only when nextPage reports
 * that the page changed.
 */
package com.lanbetor.music.artist;

import android.view.View;

final class ArtPickerNextPageListener implements View.OnClickListener {
    final ArtistArtPickerActivity activity;

    ArtPickerNextPageListener(ArtistArtPickerActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        if (this.activity.artworkList != null && this.activity.artworkList.nextPage()) {
            ArtistArtPickerActivity.loadPage(activity);
        }
    }
}
