package com.lanbetor.music.album;

import android.view.KeyEvent;
import android.view.View;

final class AlbumArtSearchKeyListener implements View.OnKeyListener {
    final AlbumArtPickerActivity activity;

    AlbumArtSearchKeyListener(AlbumArtPickerActivity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean onKey(View v, int keyCode, android.view.KeyEvent event) {
        boolean ret;

        // Only the key-down of Enter is handled and consumed. An empty field still consumes it but
        // runs no search, and the keyboard is hidden only when a search runs.
        if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER) {
            String searchValue = activity.searchField.getText().toString();
            if (searchValue != null && searchValue.length() > 0) {
                AlbumArtPickerActivity.hideKeyboard(activity);
                AlbumArtPickerActivity.startSearch(activity, searchValue);
            }
            ret = true;
        } else {
            ret = false;
        }

        return ret;
    }

}
