/*
 * Collects the view and drawable ids that a player widget layout is filled through, either
 * straight from the app's R class or by looking each one up by name in a skin package.
 * PlayerWidgetBase picks the constructor: the one-argument form when the skin context is the app
 * itself, and the named form otherwise. Both use the same resource names, so a skin replaces the
 * app's parts by defining resources with matching names. Anything a skin lacks stays 0, and the
 * widget code treats that view or image as absent.
 */
package com.lanbetor.music.rows;

import android.content.res.Resources;

import com.lanbetor.music.R;

/**
 * Ids for a home-screen player widget layout, from the app or from a skin package. The view
 * fields hold view ids, the icon, layer and art fields drawable ids; 0 means the layout or skin
 * has none. skinColorMode is the colour the skin's images are drawn in.
 */
public final class PlayerWidgetIds {
	public int albumArt;
	public int title;
	public int subtitle;
	public int album;
	public int artistAlbum;
	public int playlistText;
	public int background;
	public int playPauseButton;
	public int previousButton;
	public int nextButton;
	public int shuffleButton;
	public int repeatButton;
	public int ratingContainer;
	/**
	 * Five star view ids in order from one star to five, or null for a skin that has no
	 * rating_star1, so check for null before indexing.
	 */
	public int[] ratingStars;
	/**
	 * Only a skin supplies this; the app's own layout leaves it 0.
	 */
	public int ratingLevel;
	/**
	 * A packed ARGB colour, not a resource id; PlayerWidgetBase uses it as colorMode when the
	 * caller passes 0.
	 */
	public int skinColorMode;
	/**
	 * False for the app's own images, and for a skin without the appwidget_icon_as_bitmap flag.
	 */
	public boolean drawIconAsBitmap;
	public int defaultArt;
	public int playIcon;
	public int playIconLayer;
	public int pauseIcon;
	public int pauseIconLayer;
	public int previousIcon;
	public int nextIcon;
	public int shuffleOnIcon;
	public int shuffleOffIcon;
	public int repeatAllIcon;
	public int repeatOffIcon;
	public int repeatCurrentIcon;
	public int repeatCurrentLayer;
	public int starOnIcon;
	public int starOffIcon;
	public int starLayer;

	/**
	 * The app's own widget ids and images.
	 */
	public PlayerWidgetIds(Resources res) {
		// The fields not set here (album, artistAlbum, playlistText, ratingLevel, drawIconAsBitmap
		// and the play, pause and star layers) keep their default of 0 or false.
		albumArt = R.id.album_appwidget_art;
		title = R.id.title;
		subtitle = R.id.artist;
		background = R.id.appwidget_bg;
		playPauseButton = R.id.control_pause;
		previousButton = R.id.control_prev;
		nextButton = R.id.control_next;
		shuffleButton = R.id.control_shuffle;
		repeatButton = R.id.control_repeat;
		ratingContainer = R.id.rating;
		ratingStars = new int[] { R.id.rating_star1, R.id.rating_star2, R.id.rating_star3,
				R.id.rating_star4, R.id.rating_star5 };
		// Resolved here to a colour value, as in the skin constructor, so both forms hold a colour
		// rather than an id.
		skinColorMode = res.getColor(R.color.lanbetor_color);
		defaultArt = R.drawable.albumart_unknown;
		playIcon = R.drawable.appwidget_control_play_large_selector;
		pauseIcon = R.drawable.appwidget_control_pause_large_selector;
		previousIcon = R.drawable.appwidget_control_prev;
		nextIcon = R.drawable.appwidget_control_next;
		shuffleOnIcon = R.drawable.appwidget_control_shuffle_pressed;
		shuffleOffIcon = R.drawable.appwidget_control_shuffle;
		repeatAllIcon = R.drawable.appwidget_control_repeat_pressed;
		repeatOffIcon = R.drawable.appwidget_control_repeat;
		// The same drawable as repeatAllIcon, so in the app's skin only repeatCurrentLayer marks
		// the repeat-one state.
		repeatCurrentIcon = R.drawable.appwidget_control_repeat_pressed;
		repeatCurrentLayer = R.drawable.appwidget_control_repeat_current_layer;
		starOnIcon = R.drawable.appwidget_rating_star_on;
		starOffIcon = R.drawable.appwidget_rating_star_off;
	}

	/**
	 * The ids of a skin package, looked up by the names the app uses; a skin without a name gets 0.
	 */
	public PlayerWidgetIds(Resources res, String skinPackage) {
		// getIdentifier returns 0 when the skin has no resource of that name and type, so a
		// missing name never throws and only leaves the field absent.
		albumArt = res.getIdentifier("album_appwidget_art", "id", skinPackage);
		title = res.getIdentifier("title", "id", skinPackage);
		subtitle = res.getIdentifier("artist", "id", skinPackage);
		album = res.getIdentifier("album", "id", skinPackage);
		artistAlbum = res.getIdentifier("artist_album", "id", skinPackage);
		playlistText = res.getIdentifier("playlist", "id", skinPackage);
		background = res.getIdentifier("appwidget_bg", "id", skinPackage);
		playPauseButton = res.getIdentifier("control_pause", "id", skinPackage);
		previousButton = res.getIdentifier("control_prev", "id", skinPackage);
		nextButton = res.getIdentifier("control_next", "id", skinPackage);
		shuffleButton = res.getIdentifier("control_shuffle", "id", skinPackage);
		repeatButton = res.getIdentifier("control_repeat", "id", skinPackage);
		ratingContainer = res.getIdentifier("rating", "id", skinPackage);
		ratingLevel = res.getIdentifier("rating_level", "id", skinPackage);
		int star1 = res.getIdentifier("rating_star1", "id", skinPackage);
		// The array is built only when the first star exists; the later lookups can still give 0
		// for a skin with fewer than five stars.
		if (star1 != 0) {
			ratingStars = new int[] { star1, res.getIdentifier("rating_star2", "id", skinPackage),
					res.getIdentifier("rating_star3", "id", skinPackage),
					res.getIdentifier("rating_star4", "id", skinPackage),
					res.getIdentifier("rating_star5", "id", skinPackage) };
		}
		int color = res.getIdentifier("lanbetor_color", "color", skinPackage);
		// For example, a skin without a lanbetor_color resource gets 0 here, and if the widget's
		// stored colour is also 0, PlayerWidgetBase ends with colorMode 0.
		skinColorMode = color != 0 ? res.getColor(color) : 0;
		int asBitmap = res.getIdentifier("appwidget_icon_as_bitmap", "bool", skinPackage);
		// The resource must exist and its value must be true; a missing flag reads as false.
		drawIconAsBitmap = asBitmap != 0 && res.getBoolean(asBitmap);
		defaultArt = res.getIdentifier("albumart_unknown", "drawable", skinPackage);
		playIcon = res.getIdentifier("appwidget_control_play_large_selector", "drawable", skinPackage);
		playIconLayer = res.getIdentifier("appwidget_control_play_layer", "drawable", skinPackage);
		pauseIcon = res.getIdentifier("appwidget_control_pause_large_selector", "drawable", skinPackage);
		pauseIconLayer = res.getIdentifier("appwidget_control_pause_layer", "drawable", skinPackage);
		previousIcon = res.getIdentifier("appwidget_control_prev", "drawable", skinPackage);
		nextIcon = res.getIdentifier("appwidget_control_next", "drawable", skinPackage);
		shuffleOnIcon = res.getIdentifier("appwidget_control_shuffle_pressed", "drawable", skinPackage);
		shuffleOffIcon = res.getIdentifier("appwidget_control_shuffle", "drawable", skinPackage);
		repeatAllIcon = res.getIdentifier("appwidget_control_repeat_pressed", "drawable", skinPackage);
		repeatOffIcon = res.getIdentifier("appwidget_control_repeat", "drawable", skinPackage);
		// A skin can give repeat-one its own image under this name, while the app reuses its
		// repeat-all image.
		repeatCurrentIcon = res.getIdentifier("appwidget_control_repeat_current", "drawable", skinPackage);
		repeatCurrentLayer = res.getIdentifier("appwidget_control_repeat_current_layer", "drawable", skinPackage);
		starOnIcon = res.getIdentifier("appwidget_rating_star_on", "drawable", skinPackage);
		starOffIcon = res.getIdentifier("appwidget_rating_star_off", "drawable", skinPackage);
		starLayer = res.getIdentifier("appwidget_rating_star_layer", "drawable", skinPackage);
	}
}
