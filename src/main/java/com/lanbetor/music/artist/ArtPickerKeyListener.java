package com.lanbetor.music.artist;

import android.view.KeyEvent;
import android.view.View;

/**
 * This is the listener for the text field. This gets called from the
 * UI thread when a key is pressed. Filter out the ENTER key here and
 * start the search if it is received.
 */
final class ArtPickerKeyListener implements android.view.View.OnKeyListener {
    final ArtistArtPickerActivity owner;

    ArtPickerKeyListener(ArtistArtPickerActivity activity) {
        owner = activity;
    }

    @Override
    public final boolean onKey(View view, int keyCode, KeyEvent event) {
    	// Only an ENTER key-down starts a search. ENTER is consumed even with an empty query, and
    	// other keys pass through.
    	if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_ENTER)) {
            String query = owner.searchText.getText().toString();
            // An empty query starts nothing.
            if (query != null && query.length() > 0) {
                ArtistArtPickerActivity.hideKeyboard(owner);
                owner.startDownload(query);
            }
            return true;
        } else {
            return false;
        }
    }
}
