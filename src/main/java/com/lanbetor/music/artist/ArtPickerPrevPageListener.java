/*
 * Moves the artwork results to the previous page and reloads the grid, but only when previousPage
 * reports that the page changed.
 */
package com.lanbetor.music.artist;

import android.view.View;

final class ArtPickerPrevPageListener implements View.OnClickListener {
    final ArtistArtPickerActivity activity;

    ArtPickerPrevPageListener(ArtistArtPickerActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        if (this.activity.artworkList != null && this.activity.artworkList.previousPage()) {
            ArtistArtPickerActivity.loadPage(activity);
        }
    }
}
