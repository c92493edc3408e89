/*
 * Jumps to the page number held in the clicked view's tag; the grid reloads only when that page
 * differs from the current one and goToPage succeeds.
 */
package com.lanbetor.music.artist;

import android.view.View;

final class ArtPickerPageNumberListener implements View.OnClickListener {
    final ArtistArtPickerActivity activity;

    ArtPickerPageNumberListener(ArtistArtPickerActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        int pageNumber = (Integer) v.getTag();
        if (this.activity.artworkList != null && this.activity.artworkList.getCurrentPage() != pageNumber && this.activity.artworkList.goToPage(pageNumber)) {
            ArtistArtPickerActivity.loadPage(activity);
        }
    }
}
