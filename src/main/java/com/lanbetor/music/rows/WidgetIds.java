/*
 * Holds resource ids for the app widget and lockscreen layouts. Most fields are view ids from
 * R.id, but the icon and selector fields hold drawable ids from R.drawable, so they name images to
 * set rather than views to find.
 */
package com.lanbetor.music.rows;

import com.lanbetor.music.R;

public final class WidgetIds {
	public int controlPrev;
	public int title;
	public int album;
	public int artist;
	public int controlPause;
	public int controlNext;
	public int controlShuffle;
	public int controlRepeat;
	public int rating;
	public int trackNum;
	public int albumArt;
	public int albumArtWrapper;
	public int albumArtContainer;
	public int dateText;
	public int dateTime;
	public int ampmText;
	public int repeatIcon;
	public int repeatPressedIcon;
	public int repeatCurrentIcon;
	public int shuffleIcon;
	public int shufflePressedIcon;
	public int pauseLargeSelector;
	public int playLargeSelector;
	public int lockscreen;
	public int lockscreenExitTab;
	public int lockscreenExitButton;
	
	public WidgetIds() {
		
	}
	
	/**
	 * Ignores its argument and fills every field, while the no-argument constructor leaves each id
	 * 0.
	 */
	public WidgetIds(byte dummy) {
		artist = R.id.artist;
		title = R.id.title;
		album = R.id.album;
		controlPause = R.id.control_pause;
		controlShuffle = R.id.control_shuffle;
		controlRepeat = R.id.control_repeat;
		trackNum = R.id.tracknum;
		controlPrev = R.id.control_prev;
		controlNext = R.id.control_next;
		rating = R.id.rating;
		albumArt = R.id.album_appwidget_art;
		albumArtWrapper = R.id.album_appwidget_art_wrapper;
		albumArtContainer = R.id.album_appwidget_art_container;
		dateText = R.id.dateText;
		dateTime = R.id.dateTime;
		ampmText = R.id.ampmText;
		lockscreenExitTab = R.id.lockscreen_exit_tab;
		lockscreenExitButton = R.id.lockscreen_exit_button;
		lockscreen = R.id.lockscreen;
		// From here on the values are drawables: plain and pressed repeat and shuffle images, a
		// repeat-current layer, and large play and pause selectors.
		repeatIcon = R.drawable.appwidget_control_repeat;
		repeatPressedIcon = R.drawable.appwidget_control_repeat_pressed;
		repeatCurrentIcon = R.drawable.appwidget_control_repeat_current_layer;
		shuffleIcon = R.drawable.appwidget_control_shuffle;
		shufflePressedIcon = R.drawable.appwidget_control_shuffle_pressed;
		pauseLargeSelector = R.drawable.appwidget_control_pause_large_selector;
		playLargeSelector = R.drawable.appwidget_control_play_large_selector;
		
	}
	
}
