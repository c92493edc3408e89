/*
 * Loads a FavoriteEntry's artwork through ArtworkCache on a background thread. Back on the UI
 * thread, it sets the image as a rounded drawable on the ImageView, but only if that view is still
 * alive and still carries the tag from the bind that started the load.
 */
package com.lanbetor.music;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.widget.ImageView;

import com.lanbetor.music.artwork.ArtworkHelper2;
import com.lanbetor.music.cache.ArtworkCache;
import com.lanbetor.music.cache.FavoriteEntry;
import com.lanbetor.music.widgets.RoundedArtDrawable;

import java.lang.ref.WeakReference;

/**
 * AsyncTask implementation that loads an icon for a FavoriteEntry, if possible.
 *
 */
final class IconLoadTask extends AsyncTask {
    private final Context context;
    private final FavoriteEntry source;
    private final WeakReference viewRef;
    private final Object tag;

    public IconLoadTask(Context context, FavoriteEntry source, ImageView view, Object tag) {
        this.context = context;
        this.source = source;
        viewRef = new WeakReference(view);
        this.tag = tag;
    }

    @Override
    protected final Object doInBackground(Object[] args) {
        final ArtworkCache cache = ArtworkCache.getInstance(context);
        return cache.loadBitmap(context, source);
    }

    @Override
    protected final void onPostExecute(Object result) {
        Bitmap bitmap = (Bitmap) result;
        // emptyBitmap means there is no artwork, so the view keeps its current image.
        if (bitmap != ArtworkHelper2.emptyBitmap) {
            ImageView view = (ImageView) viewRef.get();
            if (view != null && view.getTag() == tag) {
                RoundedArtDrawable drawable = new RoundedArtDrawable(bitmap);
                drawable.applyDefaults();
                drawable.applyStyle();
                // This uses the same corner radius of 10 that FavoritesItem applies to cached
                // images, so late loads look the same.
                drawable.setCornerRadius(10.0f);
                view.setImageDrawable(drawable);
            }
        }

        super.onPostExecute(result);
    }
}
