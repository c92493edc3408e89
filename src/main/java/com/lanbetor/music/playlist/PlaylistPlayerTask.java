/*
 * AsyncTask that builds PlayerSettings and runs MusicStatsHelper.importNewSongs on a background
 * thread; its params are ignored and it produces no result.
 */
package com.lanbetor.music.playlist;

import android.os.AsyncTask;

import com.lanbetor.music.music.MusicStatsHelper;
import com.lanbetor.music.settings.PlayerSettings;

final class PlaylistPlayerTask extends AsyncTask<Object, Void, Void> {
    final PlaylistFragment fragment;

    PlaylistPlayerTask(PlaylistFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    protected Void doInBackground(Object... params) {
        // Both calls run inside doInBackground, so the import stays off the main thread.
        PlayerSettings settings = PlayerSettings.create(fragment.activity, false);
        MusicStatsHelper.importNewSongs(fragment.activity, settings);
        return null;
    }
}
