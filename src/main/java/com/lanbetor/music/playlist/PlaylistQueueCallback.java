/*
 * Handles a finished id lookup: it cancels the pending queue progress dialog or dismisses it if it
 * is showing, then passes the ids to MusicUtils.addToQueue with 2.
 */
package com.lanbetor.music.playlist;

import com.lanbetor.music.MusicUtils;
import com.lanbetor.music.ResultCallback;

final class PlaylistQueueCallback implements ResultCallback {
    final PlaylistFragment fragment;

    PlaylistQueueCallback(PlaylistFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void accept(Object data) {
        long[] ids = (long[]) data;
        // Removing message 1 stops the queue dialog from appearing if the result arrives before
        // the handler has shown it.
        fragment.progressHandler.removeMessages(1);
        if (fragment.queueDialog != null) {
            fragment.queueDialog.dismiss();
            fragment.queueDialog = null;
        }
        MusicUtils.addToQueue(fragment.activity, ids, 2);
    }
}
