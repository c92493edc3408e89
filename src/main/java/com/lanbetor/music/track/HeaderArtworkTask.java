/*
 * Loads header artwork on a background thread and applies it to up to three views on the UI
 * thread. When a FavoriteEntry is given, doInBackground first turns it into a sourceType, id and
 * name by reading the first row of its query. It then picks one artwork source by sourceType,
 * falling back to the skin's default or grid bitmaps. It returns a BitmapPair of the full bitmap
 * and a square copy scaled to list_header_art_dimen. onPostExecute draws the full bitmap,
 * darkened, behind the header and shortcuts views, puts the square copy in the art view and
 * refreshes the list's parallax.
 */
package com.lanbetor.music.track;

import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ImageView;

import com.lanbetor.music.MusicUtils;
import com.lanbetor.music.R;
import com.lanbetor.music.artwork.AlbumArtHelper;
import com.lanbetor.music.artwork.ArtworkHelper;
import com.lanbetor.music.artwork.GenreArtwork;
import com.lanbetor.music.artwork.model.ArtworkSize;
import com.lanbetor.music.cache.FavoriteEntry;
import com.lanbetor.music.drawable.GravityDrawable;
import com.lanbetor.music.parallax.ParallaxDragSortListView;
import com.lanbetor.music.parallax.ParallaxListView;
import com.lanbetor.music.rows.SkinHelper;
import com.lanbetor.music.widgets.RoundedArtDrawable;

import java.lang.ref.WeakReference;

final class HeaderArtworkTask extends AsyncTask {
    /**
     * -1 for the favorite form, where doInBackground replaces it with a value from the favorite's
     * kind. Values 0 to 4 each select one artwork branch.
     */
    private final int sourceType;
    private final Long id;
    private final FavoriteEntry source;
    private final Context context;
    private final SkinHelper skinHelper;
    /**
     * The views are held weakly, so each get() in onPostExecute may return null and that view is
     * then skipped.
     */
    private final WeakReference listViewRef;
    private final WeakReference headerBackgroundRef;
    private final WeakReference artViewRef;
    private final WeakReference shortcutsBackgroundRef;
    private final String name;
    private final String query;

    /**
     * Favorite form: sourceType is -1 and id and name are null, so all three must be derived in
     * doInBackground from source and query.
     */
    public HeaderArtworkTask(Context context, SkinHelper skinHelper, View listView, View headerBackground, View shortcutsBackground, ImageView artView, FavoriteEntry source, String query) {
        this.context = context;
        this.skinHelper = skinHelper;
        this.sourceType = -1;
        this.id = null;
        this.source = source;
        this.name = null;
        this.query = query;
        this.listViewRef = new WeakReference(listView);
        this.headerBackgroundRef = new WeakReference(headerBackground);
        this.artViewRef = new WeakReference(artView);
        this.shortcutsBackgroundRef = new WeakReference(shortcutsBackground);
    }

    /**
     * Explicit form: the caller supplies sourceType, id and name, and no favorite lookup is done.
     */
    public HeaderArtworkTask(Context context, SkinHelper skinHelper, View listView, View headerBackground, View shortcutsBackground, ImageView artView, int sourceType, Long id, String name, String query) {
        this.context = context;
        this.skinHelper = skinHelper;
        this.sourceType = sourceType;
        this.id = id;
        this.source = null;
        this.name = name;
        this.query = query;
        this.listViewRef = new WeakReference(listView);
        this.headerBackgroundRef = new WeakReference(headerBackground);
        this.artViewRef = new WeakReference(artView);
        this.shortcutsBackgroundRef = new WeakReference(shortcutsBackground);
    }

    /**
     * Id-only form: sourceType is fixed at 1, so doInBackground takes the
     * AlbumArtHelper.getAlbumArt branch for this id.
     */
    public HeaderArtworkTask(Context context, SkinHelper skinHelper, View listView, View headerBackground, View shortcutsBackground, ImageView artView, Long id, String query) {
        this.context = context;
        this.skinHelper = skinHelper;
        this.sourceType = 1;
        this.id = id;
        this.source = null;
        this.name = null;
        this.query = query;
        this.listViewRef = new WeakReference(listView);
        this.headerBackgroundRef = new WeakReference(headerBackground);
        this.artViewRef = new WeakReference(artView);
        this.shortcutsBackgroundRef = new WeakReference(shortcutsBackground);
    }

    @Override
    protected final Object doInBackground(Object[] objArr) {
        Bitmap art = null;
        // Local copies let the favorite lookup fill id, name and sourceType while the final fields
        // stay untouched.
        Long id = this.id;
        String name = this.name;
        int sourceType = this.sourceType;
        // Edge length in pixels of the square copy returned as the second bitmap and of the grid
        // fallback.
        int dimensionPixelSize = this.context.getResources().getDimensionPixelSize(R.dimen.list_header_art_dimen);
        if (this.source != null) {
            // Kind -5 reads the bitmap straight from the favorite's resolved cursor. sourceType
            // stays -1, so no branch below replaces art.
            if (this.source.getKind() == -5) {
                Cursor resolveAndQuery = this.source.resolveAndQuery(this.context, this.query, null, null);
                if (resolveAndQuery != null) {
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    // Decoding uses a 32 KB scratch buffer and full ARGB_8888 colour.
                    options.inTempStorage = new byte[32768];
                    options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                    art = MusicUtils.loadBitmapFromCursor(this.context, resolveAndQuery, dimensionPixelSize, options);
                    resolveAndQuery.close();
                }
            } else {
                // Resolve the favorite to a concrete album, artist, genre or composer
                Cursor queryMatches = this.source.queryMatches(this.context, this.query);
                // Only the first matching row is used. A null or empty cursor leaves sourceType at
                // -1, so the default bitmap ends up being used.
                if (queryMatches != null && queryMatches.moveToFirst()) {
                    int kind = this.source.getKind();
                    switch (kind) {
                        // Kind -3 takes _id and the name column and selects branch 2, which passes
                        // only the name to GenreArtwork.getGenreArt.
                        case -3:
                            id = Long.valueOf(queryMatches.getLong(queryMatches.getColumnIndexOrThrow("_id")));
                            sourceType = 2;
                            name = queryMatches.getString(queryMatches.getColumnIndexOrThrow("name"));
                            break;
                        // Kind -2 selects branch 0, which needs both the id and a known name from
                        // the artist column.
                        case -2:
                            id = Long.valueOf(queryMatches.getLong(queryMatches.getColumnIndexOrThrow("_id")));
                            sourceType = 0;
                            name = queryMatches.getString(queryMatches.getColumnIndexOrThrow("artist"));
                            break;
                        // Kind -1 selects branch 1, which uses only the id for album art.
                        case -1:
                            id = Long.valueOf(queryMatches.getLong(queryMatches.getColumnIndexOrThrow("_id")));
                            sourceType = 1;
                            name = queryMatches.getString(queryMatches.getColumnIndexOrThrow("album"));
                            break;
                        // Kind -8 sets no id, so branch 4 looks up artist art by name alone.
                        case -8:
                            sourceType = 4;
                            name = queryMatches.getString(queryMatches.getColumnIndexOrThrow("composer"));
                            break;
                        // Any other kind leaves sourceType at -1, so the default bitmap is used.
                        default:
                            break;
                    }
                }
                if (queryMatches != null) {
                    queryMatches.close();
                }
            }
        }
        // Exactly one branch runs, chosen by sourceType, and each needs its own inputs non-null; a
        // missing input leaves art null. sourceType 3 comes only from the explicit constructor.
        if (sourceType == 1 && id != null) {
            art = AlbumArtHelper.getAlbumArt(this.context, null, id);
        } else if (sourceType == 0 && id != null && name != null) {
            // A name that MusicUtils.isUnknown reports as unknown gets no lookup and falls through
            // to the default artist bitmap.
            if (!MusicUtils.isUnknown(name)) {
                art = ArtworkHelper.getArtistBitmapFullSize(id, name, ArtworkSize.LARGE);
            }
        } else if (sourceType == 4 && name != null) {
            if (!MusicUtils.isUnknown(name)) {
                art = ArtworkHelper.getArtistBitmapFullSize(null, name, ArtworkSize.LARGE);
            }
        } else if (sourceType == 2 && name != null) {
            art = GenreArtwork.getGenreArt(name);
        } else if (sourceType == 3 && id != null && name != null) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inTempStorage = new byte[32768];
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
            art = MusicUtils.loadBitmap(this.context, name, id.longValue(), this.query, 600, options);
        }
        // When no art is found, sourceType 0 and 4 use the skin's default artist bitmap and every
        // other value uses the default album bitmap.
        Bitmap bitmap = art == null ? (sourceType == 0 || sourceType == 4) ? this.skinHelper.getDefaultArtistArtBitmap() : this.skinHelper.getDefaultAlbumArtBitmap() : art;
        BitmapPair bitmapPair;
        if (bitmap != null) {
            // Scaling to a square does not keep the aspect ratio. For example, 1000x800 with a 200
            // px dimension becomes 200x200.
            bitmapPair = new BitmapPair(bitmap, Bitmap.createScaledBitmap(bitmap, dimensionPixelSize, dimensionPixelSize, false));
        } else if (sourceType == 0 || sourceType == 4) {
            Bitmap gridBitmap = this.skinHelper.getArtistArtGridBitmap(dimensionPixelSize);
            bitmapPair = new BitmapPair(gridBitmap, gridBitmap);
        } else {
            Bitmap gridBitmap = this.skinHelper.getAlbumArtGridBitmap(dimensionPixelSize);
            bitmapPair = new BitmapPair(gridBitmap, gridBitmap);
        }
        return bitmapPair;
    }

    @Override
    protected final void onPostExecute(Object obj) {
        BitmapPair bitmapPair = (BitmapPair) obj;
        super.onPostExecute(bitmapPair);
        if (bitmapPair != null) {
            Resources resources = this.context.getResources();
            // The header and shortcuts backgrounds each get their own GravityDrawable over the
            // same full bitmap, darkened by the same fixed colour filter in DARKEN mode.
            View view = (View) this.headerBackgroundRef.get();
            if (view != null) {
                GravityDrawable gravityDrawable = new GravityDrawable(new BitmapDrawable(resources, bitmapPair.first));
                gravityDrawable.setColorFilter(-1778384896, PorterDuff.Mode.DARKEN);
                view.setBackgroundDrawable(gravityDrawable);
            }
            view = (View) this.shortcutsBackgroundRef.get();
            if (view != null) {
                GravityDrawable gravityDrawable = new GravityDrawable(new BitmapDrawable(resources, bitmapPair.first));
                gravityDrawable.setColorFilter(-1778384896, PorterDuff.Mode.DARKEN);
                view.setBackgroundDrawable(gravityDrawable);
            }
            // The art view shows the square copy with corners rounded to list_header_art_radius,
            // set after applyDefaults and applyStyle.
            if (bitmapPair.second != null) {
                ImageView imageView = (ImageView) this.artViewRef.get();
                if (imageView != null) {
                    RoundedArtDrawable roundedArtDrawable = new RoundedArtDrawable(bitmapPair.second);
                    roundedArtDrawable.applyDefaults();
                    roundedArtDrawable.applyStyle();
                    roundedArtDrawable.setCornerRadius(resources.getDimensionPixelSize(R.dimen.list_header_art_radius));
                    imageView.setImageDrawable(roundedArtDrawable);
                }
            }
            // Only the two parallax list types are refreshed after the header changes; any other
            // list is left alone.
            View listView = (View) this.listViewRef.get();
            if (listView instanceof ParallaxListView) {
                ((ParallaxListView) listView).refreshParallax();
            } else if (listView instanceof ParallaxDragSortListView) {
                ((ParallaxDragSortListView) listView).refreshParallax();
            }
        }
    }
}
