/*
 * Restarts the fragment's artist loader with id 0 on every broadcast it receives. For
 * MEDIA_UNMOUNTED it also empties the artwork caches, so the rebuilt list doesn't show art from
 * storage that is gone.
 */
package com.lanbetor.music.artist;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.lanbetor.music.artwork.ArtworkCache;
import com.lanbetor.music.artwork.ArtworkHelper2;

final class MediaStateReceiver extends BroadcastReceiver {
	final ArtistListFragment fragment;

	MediaStateReceiver(final ArtistListFragment fragment) {
		super();
		this.fragment = fragment;
	}

	@Override
	public final void onReceive(final Context context, final Intent intent) {
		this.fragment.getLoaderManager().restartLoader(0, null, this.fragment.loaderCallbacks);
		if(intent.getAction().equals("android.intent.action.MEDIA_UNMOUNTED")) {
			ArtworkCache.clearAllCaches();
			ArtworkHelper2.clearCaches();
		}
	}
}
