/*
 * Starts a search in AlbumArtPickerActivity with the text from its search field, hiding the soft
 * keyboard first. An empty field does nothing.
 */
package com.lanbetor.music.album;

import android.view.View;

final class SearchClickListener implements View.OnClickListener {
    final AlbumArtPickerActivity owner;

    SearchClickListener(AlbumArtPickerActivity owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(View view) {
        String query = this.owner.searchField.getText().toString();
        if (query != null && query.length() > 0) {
            AlbumArtPickerActivity.hideKeyboard(this.owner);
            AlbumArtPickerActivity.startSearch(this.owner, query);
        }
    }
}
