/*
 * Runnable that builds a now-playing track list fragment and swaps it into the activity's playlist
 * container, replacing any fragment there.
 */
package com.lanbetor.music;

import android.support.v4.app.FragmentTransaction;

import com.lanbetor.music.track.TrackListFragment;

final class NowPlayingLoader implements Runnable {
    final MediaPlaybackActivity activity;

    NowPlayingLoader(MediaPlaybackActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        MediaPlaybackActivity ref = this.activity;
        TrackListFragment trackFragment =
                TrackListFragment.newInstance(null, null, null, null, 0L,
                        "nowplaying", null, null, false);
        ref.trackListFragment = trackFragment;
        // Before the fragment is attached, it gets the current queue position and the track, album
        // and artist ids and file path, so it starts with the playing track's details.
        trackFragment.onTrackUpdate(ref.trackIndex, ref.currentAudioId, ref.currentAlbumId, ref.currentArtistId, ref.currentFilePath);
        FragmentTransaction trans = ref.getSupportFragmentManager().beginTransaction();
        trans.replace(ref.nowPlayingIds.playlistContent, trackFragment);
        trans.commit();
    }
}
