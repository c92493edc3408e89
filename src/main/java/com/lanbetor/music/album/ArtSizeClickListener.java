/*
 * Switches the search results to the page whose code is in the clicked view's tag. The page is
 * reloaded only when results exist, the page differs from the current one, and goToPage accepts
 * it.
 */
package com.lanbetor.music.album;

import android.view.View;

final class ArtSizeClickListener implements View.OnClickListener {

    final AlbumArtPickerActivity activity;

    ArtSizeClickListener(AlbumArtPickerActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        int sizeCode = (Integer) v.getTag();
        if ((this.activity.results != null)
                && (this.activity.results.getCurrentPage() != sizeCode)
                && (this.activity.results.goToPage(sizeCode))) {
            AlbumArtPickerActivity.loadPage(this.activity);
        }
    }

}
