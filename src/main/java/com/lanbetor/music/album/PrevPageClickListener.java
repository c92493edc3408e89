package com.lanbetor.music.album;

import android.view.View;

/**
 * Reruns the search only when results exist and previousPage() returns true.
 */
final class PrevPageClickListener implements View.OnClickListener {

    final AlbumArtPickerActivity activity;

    PrevPageClickListener(AlbumArtPickerActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        if ((this.activity.results != null) && (this.activity.results.previousPage())) {
            AlbumArtPickerActivity.loadPage(this.activity);
        }
    }
}
