/*
 * Reloads the fragment's list through loader 0 on every broadcast it receives. On an unmount it
 * also clears both artwork caches.
 */
package com.lanbetor.music.track;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.lanbetor.music.artwork.ArtworkCache;
import com.lanbetor.music.artwork.ArtworkHelper2;

final class MediaMountReceiver extends BroadcastReceiver {
	MediaMountReceiver(final MediaListFragment activity) {
		this.activity = activity;
	}
	
	final MediaListFragment activity;
	
    @Override
	public final void onReceive(Context context, Intent intent) {
		activity.getLoaderManager().restartLoader(0, null, activity.loaderCallbacks);
		if (intent.getAction().equals(Intent.ACTION_MEDIA_UNMOUNTED)) {
			ArtworkCache.clearAllCaches();
			ArtworkHelper2.clearCaches();
		}
	}
}
