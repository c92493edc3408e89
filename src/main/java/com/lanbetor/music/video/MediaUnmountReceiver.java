/*
 * Restarts loader 0 to reload the video list on every broadcast it receives; a media-unmounted
 * action also clears the ArtworkCache and ArtworkHelper2 caches.
 */
package com.lanbetor.music.video;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.lanbetor.music.artwork.ArtworkCache;
import com.lanbetor.music.artwork.ArtworkHelper2;

final class MediaUnmountReceiver extends BroadcastReceiver {

	final VideoListFragment fragment;
	
	MediaUnmountReceiver(VideoListFragment fragment){
		this.fragment = fragment;
	}
	
	@Override
	public final void onReceive(Context context, Intent intent) {
		fragment.getLoaderManager().restartLoader(0, null, fragment.loaderCallbacks);
		String action = intent.getAction();
		if (action.equals(Intent.ACTION_MEDIA_UNMOUNTED)) {
			ArtworkCache.clearAllCaches();
			ArtworkHelper2.clearCaches();
		}
	}
}
