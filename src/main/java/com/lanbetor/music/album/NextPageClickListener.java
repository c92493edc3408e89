package com.lanbetor.music.album;

import android.view.View;

/**
 * Reruns the search only when results exist and nextPage() returns true.
 */
final class NextPageClickListener implements View.OnClickListener {

    final AlbumArtPickerActivity activity;

    NextPageClickListener(AlbumArtPickerActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        if ((this.activity.results != null) && (this.activity.results.nextPage())) {
            AlbumArtPickerActivity.loadPage(activity);
        }
    }
}
