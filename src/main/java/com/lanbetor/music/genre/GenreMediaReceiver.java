/*
 * Reloads the genre list whenever a media broadcast arrives, by restarting loader 0 with the
 * fragment's loader callbacks.
 */
package com.lanbetor.music.genre;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.lanbetor.music.artwork.ArtworkCache;
import com.lanbetor.music.artwork.ArtworkHelper2;

final class GenreMediaReceiver extends BroadcastReceiver
{
	final GenreFragment owner;
	
	GenreMediaReceiver(GenreFragment owner)
	{
		this.owner = owner;
	}
	
	@Override
	public final void onReceive(Context context, Intent intent) {
		owner.getLoaderManager().restartLoader(0, null, owner.loaderCallbacks);
        // Only an unmount also clears both artwork caches; other actions just trigger the reload.
        if (intent.getAction().equals(Intent.ACTION_MEDIA_UNMOUNTED)) {
        	ArtworkCache.clearAllCaches();
            ArtworkHelper2.clearCaches();
        }
	}
}
