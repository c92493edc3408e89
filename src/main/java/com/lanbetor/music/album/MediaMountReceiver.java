/*
 * Re-queries the album list on every broadcast it receives, and on an unmount also clears both
 * artwork caches.
 */
package com.lanbetor.music.album;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.lanbetor.music.artwork.ArtworkCache;
import com.lanbetor.music.artwork.ArtworkHelper2;

final class MediaMountReceiver extends BroadcastReceiver {
    final AlbumListHost fragment;

    MediaMountReceiver(AlbumListHost fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        // Restarting loader 0 discards the old query and builds a new one from the fragment's
        // current fields.
        fragment.getLoaderManager().restartLoader(0, null, fragment.loaderCallbacks);
        String action = intent.getAction();
        if (action.equals("android.intent.action.MEDIA_UNMOUNTED")) {
            ArtworkCache.clearAllCaches();
            ArtworkHelper2.clearCaches();
        }
    }
}
