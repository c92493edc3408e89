/*
 * Reloads the album list on every media broadcast it receives by restarting loader 0 with the
 * fragment's callbacks. On an unmount it also empties both artwork caches.
 */
package com.lanbetor.music.album;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.lanbetor.music.artwork.ArtworkCache;
import com.lanbetor.music.artwork.ArtworkHelper2;

final class MediaMountReceiver2 extends BroadcastReceiver {
    final AlbumListFragment owner;

    MediaMountReceiver2(AlbumListFragment owner) {
        this.owner = owner;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        this.owner.getLoaderManager().restartLoader(0, null, this.owner.loaderCallbacks);
        if (intent.getAction().equals("android.intent.action.MEDIA_UNMOUNTED")) {
            ArtworkCache.clearAllCaches();
            ArtworkHelper2.clearCaches();
        }
    }
}
