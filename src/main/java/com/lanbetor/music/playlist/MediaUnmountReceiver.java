/*
 * Reacts to storage broadcasts for the playlist screen by reloading the playlist list through the
 * fragment's loader, and also drops all cached artwork when the broadcast is an unmount.
 */
package com.lanbetor.music.playlist;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.lanbetor.music.artwork.ArtworkCache;
import com.lanbetor.music.artwork.ArtworkHelper2;

final class MediaUnmountReceiver extends BroadcastReceiver {
    final PlaylistFragment fragment;

    MediaUnmountReceiver(PlaylistFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        // Loader id 0 is restarted for every broadcast this receiver gets, so a mount as well as
        // an unmount reloads the playlists.
        fragment.getLoaderManager().restartLoader(0, null, fragment.loaderCallbacks);
        // Only an unmount also clears both artwork caches; any other action only reloads the list.
        if (intent.getAction().equals("android.intent.action.MEDIA_UNMOUNTED")) {
            ArtworkCache.clearAllCaches();
            ArtworkHelper2.clearCaches();
        }
    }
}
