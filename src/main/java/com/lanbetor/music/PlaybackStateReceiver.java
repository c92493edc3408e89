/*
 * On each broadcast except the replayed sticky one, it re-reads playback state from `MusicUtils`
 * into the browser and passes it to the current fragment. It then refreshes the now-playing bar,
 * decides whether to hide the bar or slide it, and invalidates the options menu.
 */
package com.lanbetor.music;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;

final class PlaybackStateReceiver extends BroadcastReceiver {
	
	final BrowsingActivity browser;
	
	PlaybackStateReceiver(BrowsingActivity browser) {
		this.browser = browser;
	}

	@Override
	public final void onReceive(Context context, Intent intent) {
		// A sticky broadcast replayed at registration is ignored; `PlayerServiceConnection` reads
		// the same state on connect.
		if (intent == null || !isInitialStickyBroadcast()) {
			browser.browseSortOrder = MusicUtils.getBrowseSortOrder();
			browser.currentTrackId = MusicUtils.getCurrentAudioId();
			browser.currentAlbumId = MusicUtils.getCurrentAlbumId();
			browser.currentArtistId = MusicUtils.getCurrentArtistId();
			browser.currentArtistName = MusicUtils.getCurrentArtistName();
			browser.browseQuery = MusicUtils.getBrowseQuery();
			browser.currentAlbumTitle = MusicUtils.getCurrentAlbumTitle();
			browser.currentTrackTitle = MusicUtils.getCurrentTrackTitle();
			
			// The fragment receives the browser fields just assigned, so they must be set first.
			browser.currentFragment.onTrackUpdate(browser.browseSortOrder, browser.currentTrackId, browser.currentAlbumId, browser.currentArtistId, browser.browseQuery);					

			boolean found = browser.updateNowPlayingBar();
			
			// Latches true once any refresh finds something and is never reset here. While it is
			// still false, the bar is hidden at once without animation.
			browser.nowPlayingAllowed = browser.nowPlayingAllowed || found;
			
			if (!browser.nowPlayingAllowed) {
				browser.showNowPlaying = false;
				browser.nowPlayingBar.setVisibility(View.GONE);
			} else if (found != browser.showNowPlaying && !browser.landscape) {
				// slide now playing bar in or out
				
				browser.showNowPlaying = found;						
				browser.slideNowPlayingBar();
			}
				
			// A negative current track id means no track, which disables the save options.
			browser.noSaveOptions = browser.currentTrackId < 0;
			
			browser.supportInvalidateOptionsMenu();
		}
	}
}
