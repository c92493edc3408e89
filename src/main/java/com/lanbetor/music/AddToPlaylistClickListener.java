/*
 * Click handler on the player screen that opens the add-to-playlist dialog for the playing track,
 * using the activity's theme helper and its support fragment manager.
 */
package com.lanbetor.music;

import android.view.View;

import com.lanbetor.music.dialogs.AddToPlaylistDialog;

final class AddToPlaylistClickListener implements View.OnClickListener {
    final MediaPlaybackActivity activity;

    AddToPlaylistClickListener(MediaPlaybackActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        // The dialog opens only when the current track's details load.
        if (activity.loadCurrentTrackInfo()) {
            AddToPlaylistDialog.newFavorites(activity.themeHelper).show(activity.getSupportFragmentManager(), "AddToPlaylistFragment");
        }
    }
}
