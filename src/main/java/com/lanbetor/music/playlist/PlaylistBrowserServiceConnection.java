/*
 * Starts playback once the music service is bound, but only for a normal launch, and then finishes
 * the browser activity. playlistId selects the source: -6 plays the search results for
 * startupPlaylistName, and other negative ids play a smart playlist found by name or type.
 * Non-negative ids are played as stored playlists.
 */
package com.lanbetor.music.playlist;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.database.Cursor;
import android.os.IBinder;

import com.lanbetor.music.MusicUtils;

final class PlaylistBrowserServiceConnection implements ServiceConnection {
    final PlaylistBrowserActivity activity;

    PlaylistBrowserServiceConnection(PlaylistBrowserActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onServiceConnected(ComponentName comp, IBinder service) {
        if (activity.normalLaunch) {
            if (activity.playlistId == -6L) {
                long[] results = MusicUtils.getSearchResults(activity, activity.startupPlaylistName);
                if (results != null) {
                    MusicUtils.playAll(activity, results, 0);
                }
            } else if (activity.playlistId < 0) {
                // The negative id doubles as the smart playlist type. For example, -2 yields the
                // first playlist with id -2 when playlistName matches no playlist.
                SmartPlaylist playlist =
                        activity.activityHelper.getPlaylistOrFirstOfType(activity.playlistName,
                                (int) activity.playlistId);
                if (playlist != null) {
                    Cursor cursor = playlist.query(activity, activity.settings,
                            activity.startupPlaylistName, null);
                    // playAll gets the cursor before it is closed, so it must read what it
                    // needs during the call.
                    MusicUtils.playAll(activity, cursor);
                    if (cursor != null) {
                        cursor.close();
                    }
                }
            } else {
                MusicUtils.playPlaylist(activity, activity.playlistId);
            }
            // Reached after every branch, even when there were no results or no playlist was
            // found.
            activity.finish();
        }
    }

    @Override
    public final void onServiceDisconnected(ComponentName comp) {
    }

}
