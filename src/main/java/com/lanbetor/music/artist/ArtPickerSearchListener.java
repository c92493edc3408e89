package com.lanbetor.music.artist;

import android.view.View;

final class ArtPickerSearchListener implements View.OnClickListener {
    final ArtistArtPickerActivity activity;

    ArtPickerSearchListener(ArtistArtPickerActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        String searchText;
        searchText = this.activity.searchText.getText().toString();
        // An empty query starts nothing. The search UI is keyboard is hidden before the download begins.
        if (searchText != null && searchText.length() > 0) {
            ArtistArtPickerActivity.hideKeyboard(this.activity);
            this.activity.startDownload(searchText);
        }
    }
}
