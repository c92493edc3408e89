/*
 * On connect it copies the service's playback state into the browser, updates the current fragment
 * and the now-playing bar, and records equalizer and audio-effects support. It then invalidates
 * the options menu so the menu reflects the new state. A disconnect closes the browser.
 */
package com.lanbetor.music;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.view.View;

final class PlayerServiceConnection implements ServiceConnection {
	
	final BrowsingActivity browser;
	
	PlayerServiceConnection(BrowsingActivity browser) {
		this.browser = browser;
	}

	@Override
    public final void onServiceConnected(ComponentName classname, IBinder obj) {
		browser.browseSortOrder = MusicUtils.getBrowseSortOrder();
		browser.currentTrackId = MusicUtils.getCurrentAudioId();
		browser.currentAlbumId = MusicUtils.getCurrentAlbumId();
		browser.currentArtistId = MusicUtils.getCurrentArtistId();
		browser.currentArtistName = MusicUtils.getCurrentArtistName();
		browser.browseQuery = MusicUtils.getBrowseQuery();
		browser.currentAlbumTitle = MusicUtils.getCurrentAlbumTitle();
		browser.currentTrackTitle = MusicUtils.getCurrentTrackTitle();
		
		// Called after the fields above are set, because it reads them.
		browser.currentFragment.onTrackUpdate(browser.browseSortOrder, browser.currentTrackId, browser.currentAlbumId, browser.currentArtistId, browser.browseQuery);					
    
		boolean found = browser.updateNowPlayingBar();
		
		// Once true it stays true; while false the bar is hidden immediately. If a track was found
		// and the bar's shown state differs in portrait, it slides instead.
		browser.nowPlayingAllowed = browser.nowPlayingAllowed || found;
		
		if (!browser.nowPlayingAllowed) {
			browser.showNowPlaying = false;
			browser.nowPlayingBar.setVisibility(View.GONE);
					
		} else if (found != browser.showNowPlaying && !browser.landscape) {
			// slide now playing bar in or out
			
			browser.showNowPlaying = found;						
			browser.slideNowPlayingBar();
		}
		
		// With no current track, the id is negative and the save options are turned off.
		browser.noSaveOptions = browser.currentTrackId < 0;
		
		// Effect support is read only on connect and set before the menu is invalidated, so the
		// rebuilt menu sees it.
		browser.equalizerAvailable = MusicUtils.isEqualizerAvailable();
		browser.audioEffectsAvailable = MusicUtils.isAudioEffectsAvailable();
		
		browser.supportInvalidateOptionsMenu();
    }
    
    @Override
    public final void onServiceDisconnected(ComponentName classname) {
    	browser.finish();
    }
}
