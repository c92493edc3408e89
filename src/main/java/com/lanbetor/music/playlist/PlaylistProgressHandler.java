/*
 * Shows the fragment's progress dialogs on request: message what 0 opens the "prepare playback"
 * dialog and what 1 opens the "prepare queue" dialog, and any other value does nothing.
 */
package com.lanbetor.music.playlist;

import android.app.ProgressDialog;
import android.os.Handler;
import android.os.Message;

import com.lanbetor.music.R;

final class PlaylistProgressHandler extends Handler {
    final PlaylistFragment fragment;

    PlaylistProgressHandler(PlaylistFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 0:
                // The dialog has no title, is indeterminate and cannot be cancelled; it is stored
                // on the fragment so the result callbacks can dismiss it.
                fragment.playbackDialog = ProgressDialog.show(fragment.activity, "",
                        fragment.getString(R.string.prepare_playback), true, false);
                break;
            case 1:
                fragment.queueDialog = ProgressDialog.show(fragment.activity, "",
                        fragment.getString(R.string.prepare_queue), true, false);
                break;
        }
    }
}
