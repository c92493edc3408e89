/*
 * Reloads the artist list on every broadcast it receives. An unmounted-media action also clears
 * both artwork caches.
 */
package com.lanbetor.music.artist;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.lanbetor.music.artwork.ArtworkCache;
import com.lanbetor.music.artwork.ArtworkHelper2;

final class MediaUnmountReceiver extends BroadcastReceiver {
	final ArtistListFragment2 owner;

    MediaUnmountReceiver(ArtistListFragment2 fragment) {
        super();
    	owner = fragment;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        // Restarting loader 0 with the owner's callbacks rebuilds the cursor from the owner's
        // current filters.
        owner.getLoaderManager().restartLoader(0, null, owner.loaderCallbacks);
        String action = intent.getAction();
        if(action.equals(Intent.ACTION_MEDIA_UNMOUNTED)){
            ArtworkCache.clearAllCaches();
            ArtworkHelper2.clearCaches();
        }
        return;
    }
}
