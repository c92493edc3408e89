/*
 * Builds the RemoteViews for a player widget by writing text, images, visibility and click actions
 * into one RemoteViews instance that callers fetch with getRemoteViews. View ids and skin flags
 * come from the inherited ids object and fields such as noArt, albumArtHidden, ratingsHidden and
 * showShuffleRepeat; an id of 0 means the layout lacks that view, so each method skips it. Click
 * bindings send intents with fixed actions to MediaPlaybackService or open one of two activities.
 * Star, repeat and play/pause images are recolored or layered into bitmaps when the widget color
 * mode differs from the skin's or a layer drawable exists.
 */
package com.lanbetor.music.rows;

import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.view.View;
import android.widget.RemoteViews;

import com.lanbetor.music.MediaPlaybackActivity;
import com.lanbetor.music.MediaPlaybackService;
import com.lanbetor.music.MusicBrowserActivity;
import com.lanbetor.music.artwork.BitmapHelper;
import com.lanbetor.music.RemoteViewHelper;
import com.lanbetor.music.settings.PlayerSettings;

public final class PlayerWidgetViews extends PlayerWidgetBase {
	/**
	 * Java runs this initializer after the superclass constructor returns, so packageName and
	 * layoutId must already be set by PlayerWidgetBase then; every method below writes into this
	 * one instance.
	 */
	private RemoteViews remoteViews = new RemoteViews(packageName, layoutId);

	public PlayerWidgetViews(Context context, int layout, PlayerSettings settings, int controls) {
		super(context, layout, settings, controls);
	}

	/**
	 * Passes a fixed set of flags and 0 controls to the base constructor, taking a skin package
	 * name instead of PlayerSettings.
	 */
	public PlayerWidgetViews(Context context, int layout, String skinPackage) {
		super(context, layout, skinPackage, 0, true, false, false, true, true);
	}

	/**
	 * Does nothing when the skin has no art view or its id is 0; when art is hidden the view is
	 * collapsed instead of receiving the bitmap.
	 */
	public final void setAlbumArt(Bitmap artBitmap) {
		if (!noArt && ids.albumArt != 0) {
			if (!albumArtHidden) {
				remoteViews.setImageViewBitmap(ids.albumArt, artBitmap);
			} else {
				remoteViews.setViewVisibility(ids.albumArt, View.GONE);
			}
		}
	}

	/**
	 * Same rules as the Bitmap overload, but the host loads the image from the Uri itself when it
	 * applies the views.
	 */
	public final void setAlbumArt(Uri artUri) {
		if (!noArt && ids.albumArt != 0) {
			if (!albumArtHidden) {
				remoteViews.setImageViewUri(ids.albumArt, artUri);
			} else {
				remoteViews.setViewVisibility(ids.albumArt, View.GONE);
			}
		}
	}

	public final void hideSubtitle() {
		if (ids.subtitle != 0) {
			remoteViews.setViewVisibility(ids.subtitle, View.GONE);
		}
	}

	/**
	 * Also forces the view visible, undoing an earlier hideSubtitle on the same RemoteViews.
	 */
	public final void setSubtitle(CharSequence subTitle) {
		if (ids.subtitle != 0) {
			remoteViews.setTextViewText(ids.subtitle, subTitle);
			remoteViews.setViewVisibility(ids.subtitle, View.VISIBLE);
		}
	}
	
	public final void hideTitleText() {
		if (ids.title != 0) {
			remoteViews.setViewVisibility(ids.title, View.GONE);
		}
	}

	/**
	 * Only the text changes; after hideTitleText on this instance the view stays gone. The album
	 * and artist-album setters below behave the same way.
	 */
	public final void setTitleText(CharSequence title) {
		if (ids.title != 0) {
			remoteViews.setTextViewText(ids.title, title);
		}
	}

	public final void hideAlbumText() {
		if (ids.album != 0) {
			remoteViews.setViewVisibility(ids.album, View.GONE);
		}
	}

	public final void setAlbumText(CharSequence albumText) {
		if (ids.album != 0) {
			remoteViews.setTextViewText(ids.album, albumText);
		}
	}

	public final void hideArtistAlbumText() {
		if (ids.artistAlbum != 0) {
			remoteViews.setViewVisibility(ids.artistAlbum, View.GONE);
		}
	}

	public final void setArtistAlbumText(CharSequence artistAlbumText) {
		if (ids.artistAlbum != 0) {
			remoteViews.setTextViewText(ids.artistAlbum, artistAlbumText);
		}
	}

	/**
	 * Unlike setAlbumArt, this collapses the view even when albumArtHidden is false.
	 */
	public final void hideAlbumArtView() {
		if (!noArt && ids.albumArt != 0) {
			remoteViews.setViewVisibility(ids.albumArt, View.GONE);
		}
	}

	public final void hidePlayPauseButton() {
		if (ids.playPauseButton != 0) {
			remoteViews.setViewVisibility(ids.playPauseButton, View.GONE);
		}
	}

	public final void hidePreviousButton() {
		if (ids.previousButton != 0) {
			remoteViews.setViewVisibility(ids.previousButton, View.GONE);
		}
	}

	public final void hideNextButton() {
		if (ids.nextButton != 0) {
			remoteViews.setViewVisibility(ids.nextButton, View.GONE);
		}
	}

	public final void hidePlaylistView() {
		if (ids.playlistText != 0) {
			remoteViews.setViewVisibility(ids.playlistText, View.GONE);
		}
	}

	/**
	 * Each button is checked on its own, so a layout with only one of the two still has that one
	 * hidden.
	 */
	public final void hideShuffleAndRepeat() {
		if (ids.shuffleButton != 0) {
			remoteViews.setViewVisibility(ids.shuffleButton, View.GONE);
		}
		if (ids.repeatButton != 0) {
			remoteViews.setViewVisibility(ids.repeatButton, View.GONE);
		}
	}

	/**
	 * Visibility is restored before the text is set, reversing hidePlaylistView.
	 */
	public final void setPlaylistText(CharSequence text) {
		if (ids.playlistText != 0) {
			remoteViews.setViewVisibility(ids.playlistText, View.VISIBLE);
			remoteViews.setTextViewText(ids.playlistText, text);
		}
	}

	/**
	 * All three use request code 0. They remain separate PendingIntents only because their
	 * actions differ. Two buttons given the same action would share one.
	 */
	public final void bindTransportClicks() {
		// One component name is reused; the explicit component routes each action to
		// MediaPlaybackService.
		ComponentName serviceName = new ComponentName(context, MediaPlaybackService.class);

		if (ids.playPauseButton != 0) {
			Intent intent = new Intent("com.tbig.lanbetor.musicservicecommand.togglepause");
			intent.setComponent(serviceName);
			PendingIntent pendingIntent = PendingIntent.getService(context, 0, intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
			remoteViews.setOnClickPendingIntent(ids.playPauseButton, pendingIntent);
		}
		if (ids.nextButton != 0) {
			Intent intent = new Intent("com.tbig.lanbetor.musicservicecommand.next");
			intent.setComponent(serviceName);
			PendingIntent pendingIntent = PendingIntent.getService(context, 0, intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
			remoteViews.setOnClickPendingIntent(ids.nextButton, pendingIntent);
		}
		if (ids.previousButton != 0) {
			Intent intent = new Intent("com.tbig.lanbetor.musicservicecommand.previous");
			intent.setComponent(serviceName);
			PendingIntent pendingIntent = PendingIntent.getService(context, 0, intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
			remoteViews.setOnClickPendingIntent(ids.previousButton, pendingIntent);
		}
	}

	/**
	 * Binds one star to each action setrating1 through setrating5; ids.ratingStars must hold at
	 * least five ids, since indexes 0 to 4 are read without a length check. All five share request
	 * code 0, so only their differing actions keep the PendingIntents apart.
	 */
	public final void bindRatingClicks() {
		if (!ratingsHidden && ids.ratingStars != null) {
			ComponentName serviceName = new ComponentName(context, MediaPlaybackService.class);
			Intent intent;
			PendingIntent pendingIntent;

			intent = new Intent("com.tbig.lanbetor.musicservicecommand.setrating1");
			intent.setComponent(serviceName);
			pendingIntent = PendingIntent.getService(context, 0, intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
			remoteViews.setOnClickPendingIntent(ids.ratingStars[0], pendingIntent);

			intent = new Intent("com.tbig.lanbetor.musicservicecommand.setrating2");
			intent.setComponent(serviceName);
			pendingIntent = PendingIntent.getService(context, 0, intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
			remoteViews.setOnClickPendingIntent(ids.ratingStars[1], pendingIntent);

			intent = new Intent("com.tbig.lanbetor.musicservicecommand.setrating3");
			intent.setComponent(serviceName);
			pendingIntent = PendingIntent.getService(context, 0, intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
			remoteViews.setOnClickPendingIntent(ids.ratingStars[2], pendingIntent);

			intent = new Intent("com.tbig.lanbetor.musicservicecommand.setrating4");
			intent.setComponent(serviceName);
			pendingIntent = PendingIntent.getService(context, 0, intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
			remoteViews.setOnClickPendingIntent(ids.ratingStars[3], pendingIntent);

			intent = new Intent("com.tbig.lanbetor.musicservicecommand.setrating5");
			intent.setComponent(serviceName);
			pendingIntent = PendingIntent.getService(context, 0, intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
			remoteViews.setOnClickPendingIntent(ids.ratingStars[4], pendingIntent);
		}
	}

	/**
	 * Nothing is bound when showShuffleRepeat is false; otherwise the two buttons are bound
	 * independently, each only if its id is nonzero.
	 */
	public final void bindShuffleRepeatClicks() {
		if (!showShuffleRepeat) {
			return;
		}
		ComponentName serviceName = new ComponentName(context, MediaPlaybackService.class);
		Intent intent;
		PendingIntent pendingIntent;

		if (ids.shuffleButton != 0) {
			intent = new Intent("com.tbig.lanbetor.musicservicecommand.shuffle");
			intent.setComponent(serviceName);
			pendingIntent = PendingIntent.getService(context, 0, intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
			remoteViews.setOnClickPendingIntent(ids.shuffleButton, pendingIntent);
		}
		if (ids.repeatButton != 0) {
			intent = new Intent("com.tbig.lanbetor.musicservicecommand.repeat");
			intent.setComponent(serviceName);
			pendingIntent = PendingIntent.getService(context, 0, intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
			remoteViews.setOnClickPendingIntent(ids.repeatButton, pendingIntent);
		}
	}

	/**
	 * Hands the raw count to RemoteViewHelper.setLevel without the 0 to 5 clamping that
	 * setRatingStars applies.
	 */
	public final void setRatingLevel(int numberOfRatings) {
		if (ids.ratingLevel != 0) {
			RemoteViewHelper.setLevel(remoteViews, ids.ratingLevel, numberOfRatings);
		}
	}

	/**
	 * Shows or collapses the star container first, then stops if ratings are hidden or no star ids
	 * exist, so the container's visibility is updated even when no stars are drawn.
	 */
	public final void setRatingStars(int numberOfRatings) {
		if (!noRatingsView && ids.ratingContainer != 0) {
			int visible = ratingsHidden ? View.GONE : View.VISIBLE;
			remoteViews.setViewVisibility(ids.ratingContainer, visible);

			if (ratingsHidden || ids.ratingStars == null) {
				return;
			}

			// Clamped to 0..5 because exactly five star ids are written below; for example 7
			// becomes 5 and -2 becomes 0.
			if (numberOfRatings < 0) {
				numberOfRatings = 0;
			}
			if (numberOfRatings > 5) {
				numberOfRatings = 5;
			}

			Bitmap rating = null;
			if (ids.starLayer != 0) {
				rating = loadBitmap(ids.starLayer);
			}

			// With a star layer, the marked and unmarked stars are each composited once and the
			// same bitmap is set on several views; without one, plain resource ids are used.
			if (rating != null) {
				Bitmap starMarked = null;
				Bitmap starNotMarked = null;

				if (numberOfRatings > 0) {
					Bitmap star = loadBitmap(ids.starOnIcon);
					// Only the marked star is recolored when the widget color mode differs from
					// the skin's; the unmarked star is always just overlaid.
					if (colorMode != ids.skinColorMode) {
						starMarked = BitmapHelper.recolor(star, rating, ids.skinColorMode, colorMode);
					} else {
						starMarked = BitmapHelper.overlay(star, rating);
					}
					// The helper may return its input, so the source is recycled only when a new
					// bitmap came back.
					if (star != starMarked) {
						star.recycle();
					}
				}
				if (numberOfRatings < 5) {
					Bitmap star = loadBitmap(ids.starOffIcon);
					starNotMarked = BitmapHelper.overlay(star, rating);
					if (star != starNotMarked) {
						star.recycle();
					}
				}
				// The layer bitmap is recycled once both composites have been made from it.
				rating.recycle();

				// With 3, stars 0, 1 and 2 get the marked bitmap and stars 3 and 4 the unmarked
				// one; each bitmap is only built when at least one star needs it.
				for (int i = 0; i < numberOfRatings; i++) {
					remoteViews.setImageViewBitmap(ids.ratingStars[i], starMarked);
				}
				for (int i = numberOfRatings; i < 5; i++) {
					remoteViews.setImageViewBitmap(ids.ratingStars[i], starNotMarked);
				}
			} else {
				for (int i = 0; i < numberOfRatings; i++) {
					remoteViews.setImageViewResource(ids.ratingStars[i], ids.starOnIcon);
				}
				for (int i = numberOfRatings; i < 5; i++) {
					remoteViews.setImageViewResource(ids.ratingStars[i], ids.starOffIcon);
				}
			}
		}
	}

	/**
	 * Returns the single instance all setters write into, so read it after the wanted setters have
	 * run.
	 */
	public final RemoteViews getRemoteViews() {
		return remoteViews;
	}

	/**
	 * Tapping the album art opens the full-screen playback activity or the music browser; skipped
	 * when primary clicks are off or the layout has no art view. The two intents name different
	 * activities, so they stay distinct PendingIntents despite the shared request code 0.
	 */
	public final void setPrimaryClickAction(boolean openFullScreen) {
		if (!primaryClick || ids.albumArt == 0) {
			return;
		}
		if (openFullScreen) {
			Intent intent = new Intent(context, MediaPlaybackActivity.class);
			PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
			remoteViews.setOnClickPendingIntent(ids.albumArt, pendingIntent);
		} else {
			Intent intent = new Intent(context, MusicBrowserActivity.class);
			PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
			remoteViews.setOnClickPendingIntent(ids.albumArt, pendingIntent);
		}
	}

	/**
	 * Same choice of activity as setPrimaryClickAction, bound to the title view and gated by
	 * secondaryClick.
	 */
	public final void setSecondaryClickAction(boolean openFullScreen) {
		if (!secondaryClick || ids.title == 0) {
			return;
		}
		if (openFullScreen) {
			Intent intent = new Intent(context, MediaPlaybackActivity.class);
			PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
			remoteViews.setOnClickPendingIntent(ids.title, pendingIntent);
		} else {
			Intent intent = new Intent(context, MusicBrowserActivity.class);
			PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
			remoteViews.setOnClickPendingIntent(ids.title, pendingIntent);
		}
	}

	/**
	 * While playing, the button shows the pause icon, otherwise the play icon. Three paths follow:
	 * recolor when the color modes differ, composite when a layer exists, and otherwise a plain
	 * drawable.
	 */
	public final void updatePlayPauseIcon(boolean isPlaying) {
		if (ids.playPauseButton == 0) {
			return;
		}
		int icon;
		int iconOverlay;
		if (isPlaying) {
			icon = ids.pauseIcon;
			iconOverlay = ids.pauseIconLayer;
		} else {
			icon = ids.playIcon;
			iconOverlay = ids.playIconLayer;
		}

		if (colorMode != ids.skinColorMode) {
			Bitmap bitmap = loadBitmap(icon);
			Bitmap overlay = null;
			if (iconOverlay != 0) {
				overlay = loadBitmap(iconOverlay);
			}

			// The overlay passed in is null when iconOverlay is 0; both source bitmaps are
			// recycled once the recolored one exists.
			Bitmap recolored = BitmapHelper.recolor(bitmap, overlay, ids.skinColorMode, colorMode);
			bitmap.recycle();
			if (overlay != null) {
				overlay.recycle();
			}
			remoteViews.setImageViewBitmap(ids.playPauseButton, recolored);
		} else {
			if (iconOverlay != 0) {
				Bitmap bitmap = loadBitmap(icon);
				Bitmap overlay = loadBitmap(iconOverlay);
				Bitmap combined = BitmapHelper.overlay(bitmap, overlay);
				bitmap.recycle();
				overlay.recycle();
				remoteViews.setImageViewBitmap(ids.playPauseButton, combined);
			} else {
				// Only below API level 8 and when the skin sets drawIconAsBitmap; the drawable is
				// drawn at its intrinsic size onto an ARGB_8888 canvas.
				if (Build.VERSION.SDK_INT < 8 && ids.drawIconAsBitmap) {
					// Render the skin drawable into a bitmap instead of passing the resource id
					Resources resources = skinContext.getResources();
					Drawable drawable = resources.getDrawable(icon);
					Bitmap bitmap = Bitmap.createBitmap(
							drawable.getIntrinsicWidth(),
							drawable.getIntrinsicHeight(),
							Bitmap.Config.ARGB_8888);
					Canvas canvas = new Canvas(bitmap);
					drawable.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
					drawable.draw(canvas);
					remoteViews.setImageViewBitmap(ids.playPauseButton, bitmap);
				} else {
					remoteViews.setImageViewResource(ids.playPauseButton, icon);
				}
			}
		}
	}

	/**
	 * Uses the skin's default art resource with the same noArt and albumArtHidden rules as
	 * setAlbumArt.
	 */
	public final void setAlbumArtPlaceholder() {
		if (!noArt && ids.albumArt != 0) {
			if (!albumArtHidden) {
				remoteViews.setImageViewResource(ids.albumArt, ids.defaultArt);
			} else {
				remoteViews.setViewVisibility(ids.albumArt, View.GONE);
			}
		}
	}

	/**
	 * Any nonzero shuffle value, such as 1 or 2, shows the on icon. When shuffle and repeat are
	 * not shown, the button is collapsed instead.
	 */
	public final void setShuffleIcon(int shuffle) {
		if (ids.shuffleButton != 0) {
			if (showShuffleRepeat) {
				remoteViews.setViewVisibility(ids.shuffleButton, View.VISIBLE);
				// 0 means shuffle is off
				if (shuffle == 0) {
					remoteViews.setImageViewResource(ids.shuffleButton, ids.shuffleOffIcon);
				} else {
					remoteViews.setImageViewResource(ids.shuffleButton, ids.shuffleOnIcon);
				}
			} else {
				remoteViews.setViewVisibility(ids.shuffleButton, View.GONE);
			}
		}
	}

    public final void setPreviousIcon() {
        if (ids.previousButton != 0) {
            remoteViews.setImageViewResource(ids.previousButton, ids.previousIcon);
        }
    }

    public final void setNextIcon() {
        if (ids.nextButton != 0) {
            remoteViews.setImageViewResource(ids.nextButton, ids.nextIcon);
        }
    }

	/**
	 * Returns early when the layout has no repeat button, so its visibility is left untouched in
	 * that case.
	 */
	public final void setRepeatIcon(int repeat) {
		if (ids.repeatButton == 0) {
			return;
		}

		if (showShuffleRepeat) {
			remoteViews.setViewVisibility(ids.repeatButton, View.VISIBLE);
			// 2 repeats all, 1 repeats the current track, anything else is off
			if (repeat == 2) {
				remoteViews.setImageViewResource(ids.repeatButton, ids.repeatAllIcon);
			} else if (repeat == 1) {
				// Repeat-current gets a composited bitmap only when a layer id is set and
				// loadBitmap returns non-null; otherwise the plain repeatCurrentIcon resource is
				// used.
				Bitmap overlay = null;
				if (ids.repeatCurrentLayer != 0) {
					overlay = loadBitmap(ids.repeatCurrentLayer);
				}
				if (overlay != null) {
					Bitmap bitmap = loadBitmap(ids.repeatCurrentIcon);
					Bitmap combined;
					if (colorMode != ids.skinColorMode) {
						// Recoloring here goes through recolorWithMode with the extra flag true,
						// unlike the star and play/pause paths; the layer bitmap is recycled in
						// both branches afterwards.
						combined = BitmapHelper.recolorWithMode(bitmap, overlay, ids.skinColorMode, colorMode, true);
					} else {
						combined = BitmapHelper.overlay(bitmap, overlay);
					}
					if (bitmap != combined) {
						bitmap.recycle();
					}
					overlay.recycle();
					remoteViews.setImageViewBitmap(ids.repeatButton, combined);
				} else {
					remoteViews.setImageViewResource(ids.repeatButton, ids.repeatCurrentIcon);
				}
			} else {
				remoteViews.setImageViewResource(ids.repeatButton, ids.repeatOffIcon);
			}
		} else {
			remoteViews.setViewVisibility(ids.repeatButton, View.GONE);
		}
	}
}
