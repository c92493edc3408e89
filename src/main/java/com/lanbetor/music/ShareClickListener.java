/*
 * Click handler that opens the share dialog for the current track, passing the activity's selected
 * audio id, path, album and artist fields.
 */
package com.lanbetor.music;

import android.view.View;

import com.lanbetor.music.dialogs.ShareMusicDialog;

final class ShareClickListener implements View.OnClickListener {
    final MediaPlaybackActivity activity;

    ShareClickListener(MediaPlaybackActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        // Only when the current track info loads; the selected fields it fills feed the dialog.
        if (activity.loadCurrentTrackInfo()) {
            // The dialog is shown under the tag ShareFragment in the activity's support fragment
            // manager.
            ShareMusicDialog.newInstance(activity.themeHelper, activity.selectedAudioId,
                    activity.selectedPath, activity.selectedAlbumId,
                    activity.selectedAlbumName, activity.selectedArtistId,
                    activity.selectedArtistName).show(activity.getSupportFragmentManager(), "ShareFragment");
        }
    }
}
