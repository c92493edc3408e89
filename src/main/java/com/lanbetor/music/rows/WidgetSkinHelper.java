package com.lanbetor.music.rows;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.RemoteException;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanbetor.music.ResultCallback;
import com.lanbetor.music.IPlaybackService;
import com.lanbetor.music.artwork.BitmapHelper;

/**
 * Helper class for skinning music player widgets. During the construction of
 * the widget it will inflate the root view. After that the dynamic properties
 * can be set on the various components. Every setter checks whether the
 * affected component is present in the layout and does nothing otherwise.
 */
final public class WidgetSkinHelper extends PlayerWidgetBase {

    /**
     * Construct skin helper. Will immediately inflate the root view, and
     * return ready to configure it using the setters.
     */
    public WidgetSkinHelper(Context context, int layoutId,
                            String skinPackage, int colorMode, boolean ratingsHidden,
                            boolean noRatingsView, boolean showAlbumArt,
                            boolean openOnTap, boolean controlsDisabled) {
        // The base constructor runs first and sets the ids, tint and control flags that every
        // setter below reads.
        super(context, layoutId, skinPackage, colorMode, ratingsHidden,
              noRatingsView, showAlbumArt, openOnTap, controlsDisabled);
        LayoutInflater inflater = (LayoutInflater)
            context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The root is inflated without a parent, so its own layout_ attributes are not applied.
        // All setters look up their children in this one tree.
        rootView = inflater.inflate(layoutId, null);
    }

    /**
     * Displays the album name.
     */
    public final void setAlbum(CharSequence s) {
        // Resource id 0 is never a valid id on Android, so it marks a component this skin does not
        // have. The null check below covers an id that is set but absent from the inflated tree.
        if (ids.album == 0) {
            return;
        }
        TextView view = (TextView) rootView.findViewById(ids.album);
        if (view != null) {
            view.setText(s);
        }
    }

    /**
     * Displays the given album art bitmap.
     */
    public final void setAlbumArt(Bitmap art) {
        if (ids.albumArt == 0) {
            return;
        }
        ImageView view = (ImageView) rootView.findViewById(ids.albumArt);
        if (view != null) {
            view.setImageBitmap(art);
        }
    }

    /**
     * Shows or hides the album text.
     */
    public final void setAlbumVisible(boolean visible) {
        // INVISIBLE rather than GONE keeps the text's space, so hiding it does not shift the other
        // views.
        int vis = visible ? View.VISIBLE : View.INVISIBLE;
        if (ids.album == 0) {
            return;
        }
        TextView view = (TextView) rootView.findViewById(ids.album);
        if (view != null) {
            view.setVisibility(vis);
        }
    }

    /**
     * Sets the alpha of the background drawable of the background view.
     * If the view or its background is missing, this has no effect.
     */
    public final void setBackgroundAlpha(int alpha) {
        if (ids.background == 0) {
            return;
        }
        View view = rootView.findViewById(ids.background);
        if (view != null) {
            Drawable drawable = view.getBackground();
            if (drawable != null) {
                drawable.setAlpha(alpha);
            }
        }
    }

    /**
     * Display the current artist.
     */
    public final void setArtist(CharSequence s) {
        if (ids.subtitle == 0) {
            return;
        }
        TextView view = (TextView) rootView.findViewById(ids.subtitle);
        if (view != null) {
            view.setText(s);
        }
    }

    /**
     * Shows or hides the artist text.
     */
    public final void setArtistVisible(boolean visible) {
        int vis = visible ? View.VISIBLE : View.INVISIBLE;
        if (ids.subtitle == 0) {
            return;
        }
        TextView view = (TextView) rootView.findViewById(ids.subtitle);
        if (view != null) {
            view.setVisibility(vis);
        }
    }

    /**
     * Sets the icon of the next button, if one is configured, and binds
     * its click handler.
     */
    public final void bindNext(final IPlaybackService service) {
        if (ids.nextButton == 0) {
            return;
        }
        ImageView view = (ImageView) rootView.findViewById(ids.nextButton);
        if (view != null) {
            // An icon id of 0 keeps whatever image the layout declares. The listener is bound
            // either way.
            if (ids.nextIcon != 0) {
                view.setImageResource(ids.nextIcon);
            }
            view.setOnClickListener(new NextClickListener(
                                        WidgetSkinHelper.this, service));
        }
    }

    /**
     * Shows the play/pause icon matching the current playing state, tinted
     * if the tint differs from the default one, and binds the toggle.
     * </p>
     * @param callback Called with true when the toggle succeeded, or with
     * false if the RPC failed.
     */
    public final void bindPlayPause(final IPlaybackService service, ResultCallback callback) {
        if (ids.playPauseButton == 0) {
            return;
        }
        ImageView view = (ImageView) rootView.findViewById(ids.playPauseButton);
        if (view != null) {
            // If the service call fails, the state falls back to not playing, so the idle icon is
            // shown.
            boolean playing = false;
            try {
                playing = service.isPlaying();
            } catch (RemoteException e) {
            }
            // Each state has a base image and an optional overlay. An overlay id of 0 means there
            // is none.
            int baseRes, tintRes;
            if (playing) {
                baseRes = ids.pauseIcon;
                tintRes = ids.pauseIconLayer;
            } else {
                baseRes = ids.playIcon;
                tintRes = ids.playIconLayer;
            }
            // A tint other than the default recolors the base image, together with the overlay if
            // there is one, from the default tint to this one.
            if (colorMode != ids.skinColorMode) {
                Bitmap baseBmp = this.loadBitmap(baseRes);
                Bitmap tintBmp = null;
                if (tintRes != 0) {
                    tintBmp = this.loadBitmap(tintRes);
                }
                Bitmap bitmap = BitmapHelper.recolor(baseBmp, tintBmp,
                                                     ids.skinColorMode, colorMode);
                baseBmp.recycle();
                if (tintBmp != null) {
                    tintBmp.recycle();
                }
                view.setImageBitmap(bitmap);
            } else if (tintRes != 0) {
                Bitmap overlayBmp = this.loadBitmap(tintRes);
                Bitmap baseBmp = this.loadBitmap(baseRes);
                Bitmap bitmap = BitmapHelper.overlay(baseBmp, overlayBmp);
                baseBmp.recycle();
                overlayBmp.recycle();
                view.setImageBitmap(bitmap);
            } else {
                // With the default tint and no overlay, the resource is shown directly and no
                // bitmaps are loaded.
                view.setImageResource(baseRes);
            }
            // The listener reads the playing state again on click, so the icon chosen here does
            // not decide the action.
            view.setOnClickListener(new PlayPauseClickListener(
                                        WidgetSkinHelper.this, service, callback));
        }
    }

    /**
     * Shows the shuffle button with the icon matching the current shuffle
     * state and binds its click handler, or hides it if controls are off.
     * </p>
     * @param callback Called with true when the change succeeded, or with
     * false if the RPC failed.
     */
    public final void bindShuffle(final IPlaybackService service, ResultCallback callback) {
        if (ids.shuffleButton == 0) {
            return;
        }
        ImageView view = (ImageView) rootView.findViewById(ids.shuffleButton);
        if (view != null) {
            if (showShuffleRepeat) {
                view.setVisibility(View.VISIBLE);
                // A failed call leaves shuffleMode at 0 and shows the off icon. Any nonzero value
                // shows the on icon.
                int shuffleMode = 0;
                try {
                    shuffleMode = service.getShuffleMode();
                } catch (RemoteException e) {
                }
                if (shuffleMode == 0) {
                    view.setImageResource(ids.shuffleOffIcon);
                } else {
                    view.setImageResource(ids.shuffleOnIcon);
                }
                view.setOnClickListener(new ShuffleClickListener(
                                            WidgetSkinHelper.this, service, callback));
            } else {
                // With controls off, the button stays invisible but keeps its space, and no
                // listener is bound here.
                view.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Displays the currently playing title.
     */
    public final void setTitle(CharSequence s) {
        if (ids.title == 0) {
            return;
        }
        TextView view = (TextView) rootView.findViewById(ids.title);
        if (view != null) {
            view.setText(s);
        }
    }

    /**
     * Displays the detail text.
     */
    public final void setDetail(CharSequence s) {
        if (ids.artistAlbum == 0) {
            return;
        }
        TextView view = (TextView) rootView.findViewById(ids.artistAlbum);
        if (view != null) {
            view.setText(s);
        }
    }

    /**
     * Displays the star ranking by showing and attaching click listeners
     * to the relevant fields.
     * </p>
     * @param rating The rating to display using images, clamped between 0 and 5.
     */
     public final void setRating(int rating, IPlaybackService service,
                                 ResultCallback callback) {
        // Disabled ratings leave the row as the layout declares it. Hidden ratings collapse the
        // row with GONE and skip the stars.
        if (noRatingsView || ids.ratingContainer == 0) {
            return;
        }
        int vis = ratingsHidden ? View.GONE : View.VISIBLE;
        View view = rootView.findViewById(ids.ratingContainer);
        if (view != null) {
            view.setVisibility(vis);
        }
        // ratingIds needs at least five entries, since the loops below index 0 to 4.
        if (ratingsHidden || ids.ratingStars == null) {
            return;
        }
        // Out-of-range values are clamped: 7 shows five filled stars and -2 shows five empty ones.
        if (rating < 0) rating = 0;
        if (rating > 5) rating = 5;
        Bitmap overlayBmp = null;
        if (ids.starLayer != 0) {
            overlayBmp = this.loadBitmap(ids.starLayer);
        }
        // With an overlay, one composed bitmap per kind is shared by every filled or every empty
        // star. Without one, the plain resources are used.
        if (overlayBmp != null) {
            Bitmap filledBmp = null;
            // The filled image is built only when at least one star is filled.
            if (rating > 0) {
                filledBmp = this.loadBitmap(ids.starOnIcon);
                if (colorMode != ids.skinColorMode) {
                    Bitmap filledBmpTmp = filledBmp;
                    filledBmp = BitmapHelper.recolor(filledBmp, overlayBmp,
                                                     ids.skinColorMode, colorMode);
                    // The source is recycled only if the helper returned a new bitmap. Recycling
                    // the returned one would leave the stars showing a recycled image.
                    if (filledBmpTmp != filledBmp) {
                        filledBmpTmp.recycle();
                    }
                } else {
                    Bitmap filledBmpTmp = filledBmp;
                    filledBmp = BitmapHelper.overlay(filledBmp, overlayBmp);
                    if (filledBmpTmp != filledBmp) {
                        filledBmpTmp.recycle();
                    }
                }
            }
            Bitmap emptyBmp = null;
            // The empty image is built only when fewer than five stars are filled. At rating 5 it
            // stays null and the empty loop does not run.
            if (rating < 5) {
                Bitmap emptyBmpTmp = this.loadBitmap(ids.starOffIcon);
                emptyBmp = BitmapHelper.overlay(emptyBmpTmp, overlayBmp);
                if (emptyBmpTmp != emptyBmp) {
                    emptyBmpTmp.recycle();
                }
            }
            // The overlay is released only after both composites are built, since each of them
            // reads it.
            overlayBmp.recycle();
            // Listener positions are 1-based. With rating 3, stars 1 to 3 are filled and 4 and 5
            // are empty, and clicking the fourth star passes 4.
            for (int i = 0; i < rating; i++) {
                ImageView iv = (ImageView) rootView.findViewById(ids.ratingStars[i]);
                if (iv != null) {
                    iv.setImageBitmap(filledBmp);
                    iv.setOnClickListener(new FilledBitmapRatingClickListener(
                                              WidgetSkinHelper.this, service, i + 1, callback));
                }
            }
            for (int i = rating; i < 5; i++) {
                ImageView iv = (ImageView) rootView.findViewById(ids.ratingStars[i]);
                if (iv != null) {
                    iv.setImageBitmap(emptyBmp);
                    iv.setOnClickListener(new EmptyBitmapRatingClickListener(
                                              WidgetSkinHelper.this, service, i + 1, callback));
                }
            }
        } else {
            for (int i = 0; i < rating; i++) {
                ImageView iv = (ImageView) rootView.findViewById(ids.ratingStars[i]);
                if (iv != null) {
                    iv.setImageResource(ids.starOnIcon);
                    iv.setOnClickListener(new FilledResourceRatingClickListener(
                                              WidgetSkinHelper.this, service, i + 1, callback));
                }
            }
            for (int i = rating; i < 5; i++) {
                ImageView iv = (ImageView) rootView.findViewById(ids.ratingStars[i]);
                if (iv != null) {
                    iv.setImageResource(ids.starOffIcon);
                    iv.setOnClickListener(new EmptyResourceRatingClickListener(
                                              WidgetSkinHelper.this, service, i + 1, callback));
                }
            }
        }
    }

    /**
     * Sets the album art to the placeholder resource.
     */
     public final void resetAlbumArt() {
        if (ids.albumArt == 0) {
            return;
        }
        ImageView view = (ImageView) rootView.findViewById(ids.albumArt);
        if (view != null) {
            view.setImageResource(ids.defaultArt);
        }
    }

    /**
     * Sets the icon of the previous button, if one is configured, and binds
     * its click handler.
     */
     public final void bindPrevious(final IPlaybackService service) {
        if (ids.previousButton == 0) {
            return;
        }
        ImageView view = (ImageView) rootView.findViewById(ids.previousButton);
        if (view != null) {
            if (ids.previousIcon != 0) {
                view.setImageResource(ids.previousIcon);
            }
            view.setOnClickListener(new PreviousClickListener(
                                        WidgetSkinHelper.this, service));
        }
    }

    /**
     * Shows the repeat button with the icon matching the current repeat
     * mode and binds its click handler, or hides it if controls are off.
     * Mode 2 shows the repeat-all icon, mode 1 the repeat-one icon (tinted
     * with its overlay if one is configured), anything else the off icon.
     * @param callback Called with true when the change succeeded, or with
     * false if the RPC failed.
     */
    public final void bindRepeat(final IPlaybackService service, ResultCallback callback) {
        if (ids.repeatButton == 0) {
            return;
        }
        ImageView view = (ImageView) rootView.findViewById(ids.repeatButton);
        if (view != null) {
            if (showShuffleRepeat) {
                view.setVisibility(View.VISIBLE);
                // A failed call leaves mode at 0, which shows the off icon.
                int mode = 0;
                try {
                    mode = service.getRepeatMode();
                } catch (RemoteException e) {
                }
                if (mode == 2) {
                    view.setImageResource(ids.repeatAllIcon);
                } else if (mode == 1) {
                    Bitmap overlayBmp = null;
                    if (ids.repeatCurrentLayer != 0) {
                        overlayBmp = this.loadBitmap(ids.repeatCurrentLayer);
                    }
                    // Repeat-one with an overlay is composed, and recolored when the tint differs.
                    // Without an overlay, the base resource is shown unchanged.
                    if (overlayBmp != null) {
                        Bitmap baseBmp = this.loadBitmap(ids.repeatCurrentIcon);
                        Bitmap bitmap;
                        if (colorMode != ids.skinColorMode) {
                            bitmap = BitmapHelper.recolorWithMode(baseBmp, overlayBmp,
                                                                  ids.skinColorMode, colorMode, true);
                        } else {
                            bitmap = BitmapHelper.overlay(baseBmp, overlayBmp);
                        }
                        // The base is recycled only when the helper produced a different bitmap,
                        // because the result is what the view keeps.
                        if (baseBmp != bitmap) {
                            baseBmp.recycle();
                        }
                        overlayBmp.recycle();
                        view.setImageBitmap(bitmap);
                    } else {
                        view.setImageResource(ids.repeatCurrentIcon);
                    }
                } else {
                    view.setImageResource(ids.repeatOffIcon);
                }
                view.setOnClickListener(new RepeatClickListener(
                                            WidgetSkinHelper.this, service, callback));
            } else {
                view.setVisibility(View.INVISIBLE);
            }
        }
    }


    /**
     * Return the root view of this widget.
     */
     public final View getRootView() {
        return rootView;
    }
    /**
     * This is created once in the constructor. Every setter changes children of this same tree,
     * and getRootView hands it out.
     */
    private View rootView;
}
