package com.lanbetor.music.rows;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.lanbetor.music.settings.PlayerSettings;

/**
 * What a player widget layout needs whether it is built as RemoteViews (PlayerWidgetViews) or
 * inflated for a preview (WidgetSkinHelper): the context of the skin that supplies the layout and
 * images, its ids, and the widget's options.
 */
public abstract class PlayerWidgetBase {
	protected final Context context;
	/** The package of the skin that holds the layout: the app's own when no skin is used. */
	protected final String packageName;
	protected final int layoutId;
	protected final Context skinContext;
	protected final PlayerWidgetIds ids;
	/** The colour the images are drawn in; recoloured from ids.skinColorMode when they differ. */
	protected int colorMode;
	protected boolean ratingsHidden;
	/** The rating row is left as the layout has it. */
	protected boolean noRatingsView;
	/** The art view is left as the layout has it. */
	protected boolean noArt;
	/** The art view is collapsed. */
	protected boolean albumArtHidden;
	protected boolean showShuffleRepeat;
	/** A tap on the art, or on the title, opens the player or the browser. */
	protected boolean primaryClick;
	protected boolean secondaryClick;

	/**
	 * A home-screen widget, with the skin and options stored for appWidgetId.
	 */
	protected PlayerWidgetBase(Context context, int layout, PlayerSettings settings, int appWidgetId) {
		this(context, layout, settings.getSkin(appWidgetId), settings.getSkinColor(appWidgetId),
				settings.isNoRatings(appWidgetId), false, true, true,
				!settings.isShuffleRepeat(appWidgetId));
		albumArtHidden = settings.isNoArt(appWidgetId);
	}

	/**
	 * skinPackage null or "ppo" is the app's own skin, as is a skin that cannot be opened. A
	 * colorMode of 0 keeps the skin's colour.
	 */
	protected PlayerWidgetBase(Context context, int layout, String skinPackage, int colorMode,
			boolean ratingsHidden, boolean noRatingsView, boolean showAlbumArt, boolean openOnTap,
			boolean controlsDisabled) {
		this.context = context;
		Context skin = context;
		int skinLayout = layout;
		if (skinPackage != null && !skinPackage.equals("ppo")) {
			try {
				skin = context.createPackageContext(skinPackage, 0);
				skinLayout = skin.getResources().getIdentifier(
						context.getResources().getResourceEntryName(layout), "layout", skinPackage);
			} catch (Exception e) {
				Log.e("PlayerWidgetBase", "Failed to load skin: ", e);
				skin = context;
			}
			if (skinLayout == 0) {
				skin = context;
				skinLayout = layout;
			}
		}
		skinContext = skin;
		packageName = skin.getPackageName();
		layoutId = skinLayout;
		ids = skin == context ? new PlayerWidgetIds(context.getResources())
				: new PlayerWidgetIds(skin.getResources(), packageName);
		this.colorMode = colorMode != 0 ? colorMode : ids.skinColorMode;
		this.ratingsHidden = ratingsHidden;
		this.noRatingsView = noRatingsView;
		this.noArt = !showAlbumArt;
		this.primaryClick = openOnTap;
		this.secondaryClick = openOnTap;
		this.showShuffleRepeat = !controlsDisabled;
	}

	/**
	 * Decodes an image of the skin; the caller recycles it.
	 */
	protected final Bitmap loadBitmap(int resId) {
		return BitmapFactory.decodeResource(skinContext.getResources(), resId);
	}
}
