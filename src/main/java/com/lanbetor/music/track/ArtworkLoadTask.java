package com.lanbetor.music.track;

import android.content.res.Resources;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;

/**
 * Loads the default album and artist bitmaps off the UI thread, then sets them on the fragment as
 * drawables.
 */
final class ArtworkLoadTask extends AsyncTask {
    final MediaListFragment fragment;

    private ArtworkLoadTask(MediaListFragment fragment) {
        this.fragment = fragment;
    }

    ArtworkLoadTask(MediaListFragment fragment, byte unused) {
        this(fragment);
    }

    @Override
    protected final Object doInBackground(Object[] params) {
        return new ArtworkPair(fragment.iconProvider.getAlbumArtListBitmap(),
                fragment.iconProvider.getArtistArtListBitmap());
    }

    @Override
    protected final void onPostExecute(Object result) {
        ArtworkPair pair = (ArtworkPair) result;
        Resources resources = fragment.getResources();
        fragment.defaultAlbumArt = new BitmapDrawable(resources, pair.first);
        fragment.defaultArtistArt = new BitmapDrawable(resources, pair.second);
        // Rows already shown are redrawn with the new drawables; otherwise the fragment tries to
        // show its content.
        if (fragment.adapterReady) {
            fragment.adapter.notifyDataSetChanged();
        } else {
            fragment.tryShowContent();
        }
        super.onPostExecute(result);
    }
}
