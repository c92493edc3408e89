/*
 * Handles a finished id lookup: it cancels the pending playback progress dialog or dismisses it if
 * it is showing, then passes the ids to MusicUtils.playAll with 0.
 */
package com.lanbetor.music.playlist;

import com.lanbetor.music.MusicUtils;
import com.lanbetor.music.ResultCallback;

final class PlaylistDeleteCallback implements ResultCallback {
    final PlaylistFragment fragment;

    PlaylistDeleteCallback(PlaylistFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void accept(Object data) {
        long[] ids = (long[]) data;
        // Removing message 0 stops the dialog from appearing if the result arrives before
        // PlaylistProgressHandler has shown it.
        fragment.progressHandler.removeMessages(0);
        if (fragment.playbackDialog != null) {
            fragment.playbackDialog.dismiss();
            fragment.playbackDialog = null;
        }
        MusicUtils.playAll(fragment.activity, ids, 0);
    }
}
