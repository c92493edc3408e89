/*
 * Handles a finished id lookup: it cancels the pending playback progress dialog or dismisses it if
 * it is showing, then passes the ids to MusicUtils.shuffleAll.
 */
package com.lanbetor.music.playlist;

import com.lanbetor.music.MusicUtils;
import com.lanbetor.music.ResultCallback;

final class PlaylistAddCallback implements ResultCallback {
    final PlaylistFragment fragment;

    PlaylistAddCallback(PlaylistFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void accept(Object data) {
        long[] ids = (long[]) data;
        // Removing message 0 stops the dialog from appearing if the result arrives before the
        // handler has shown it.
        fragment.progressHandler.removeMessages(0);
        if (fragment.playbackDialog != null) {
            fragment.playbackDialog.dismiss();
            fragment.playbackDialog = null;
        }
        MusicUtils.shuffleAll(fragment.activity, ids);
    }
}
