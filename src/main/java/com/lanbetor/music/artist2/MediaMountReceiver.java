/*
 * On any broadcast it gets, restarts loader 0 so the composer list reloads. Only for a
 * media-unmounted action does it also clear both artwork caches.
 */
package com.lanbetor.music.artist2;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.lanbetor.music.artwork.ArtworkCache;
import com.lanbetor.music.artwork.ArtworkHelper2;

final class MediaMountReceiver extends BroadcastReceiver {
	final ComposerFragment2 fragment;

	MediaMountReceiver(final ComposerFragment2 fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onReceive(final Context context, final Intent intent) {
		fragment.getLoaderManager().restartLoader(0, null,
				fragment.loaderCallbacks);
		if (intent.getAction()
				.equals(android.content.Intent.ACTION_MEDIA_UNMOUNTED)) {
			ArtworkCache.clearAllCaches();
			ArtworkHelper2.clearCaches();
		}
	}
}
