/*
 * Holds the view ids of the now-playing screen: transport and shuffle/repeat buttons, volume and
 * rating controls, track text, art, the sliding panel, and shortcut icons with their labels.
 * Callers choose between an all-zero instance from the no-argument constructor and one filled from
 * R.id by the byte constructor, whose argument is ignored.
 */
package com.lanbetor.music.rows;

import com.lanbetor.music.R;

public final class NowPlayingIds {
	public int controlsBackground;
	public int defaultArt;
	public int currentTime;
	public int totalTime;
	public int shuffleButton;
	public int prevButton;
	public int pauseButton;
	public int nextButton;
	public int repeatButton;
	public int volumeButton;
	public int volumeBar;
	public int closeButton;
	public int overflowButton;
	public int ratingsFlipper;
	public int ratingBar;
	public int playlist;
	public int playlistContent;
	public int shortcuts;
	public int auxControls;
	public int slidingPanel;
	public int seekBar;
	public int artistAlbum;
	public int artist;
	public int album;
	public int trackNum;
	public int title;
	public int albumArt;
	public int viewLyricsIcon;
	public int viewLyricsText;
	public int shareIcon;
	public int shareText;
	public int addToIcon;
	public int addToText;
	
	public NowPlayingIds() {

	}

	/**
	 * Several ids set here, such as mp_currenttime, mp_totaltime, mp_seekbar and the prev, pause
	 * and next controls, are the same resources MiniControlIds uses.
	 */
	public NowPlayingIds(byte dummy) {
		currentTime = R.id.mp_currenttime;
		totalTime = R.id.mp_totaltime;
		seekBar = R.id.mp_seekbar;
		albumArt = R.id.mp_album_art;
		artistAlbum = R.id.mp_nowplaying_artist_album;
		artist = R.id.mp_nowplaying_artist;
		album = R.id.mp_nowplaying_album;
		title = R.id.mp_nowplaying_title;
		trackNum = R.id.mp_tracknum;
		prevButton = R.id.mp_control_prev;
		pauseButton = R.id.mp_control_pause;
		nextButton = R.id.mp_control_next;
		playlist = R.id.mp_nowplaying_playlist;
		playlistContent = R.id.plist_content;
		shuffleButton = R.id.mp_control_shuffle;
		repeatButton = R.id.mp_control_repeat;
		auxControls = R.id.mp_controls_aux;
		ratingsFlipper = R.id.mp_volume_ratings_flipper;
		ratingBar = R.id.mp_rating_bar;
		volumeButton = R.id.mp_control_vol;
		volumeBar = R.id.mp_volume_bar;
		shortcuts = R.id.mp_shortcuts;
		viewLyricsIcon = R.id.mp_shortcut_viewlyrics;
		viewLyricsText = R.id.mp_shortcut_viewlyricstext;
		shareIcon = R.id.mp_shortcut_share;
		shareText = R.id.mp_shortcut_sharetext;
		addToIcon = R.id.mp_shortcut_addto;
		addToText = R.id.mp_shortcut_addtotext;
		closeButton = R.id.mp_control_close;
		// defaultArt is the only field set to 0 here rather than to a resource id.
		defaultArt = 0;
		overflowButton = R.id.mp_control_overflow;
		slidingPanel = R.id.mp_control_slidingpanel;
		controlsBackground = R.id.mp_controls_bg;
	}
}
