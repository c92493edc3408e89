/*
 * Builds the shared placeholder art for the album grid off the main thread; onPostExecute runs on
 * the UI thread and wraps the bitmap as the fragment's placeholderArt.
 */
package com.lanbetor.music.album;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;

final class AlbumArtLoadTask extends AsyncTask {
    final AlbumListHost fragment;

    AlbumArtLoadTask(AlbumListHost fragment) {
        this.fragment = fragment;
    }

    @Override
    protected final Object doInBackground(Object[] v) {
        return fragment.iconProvider.getAlbumArtGridBitmap(fragment.artworkSize);
    }

    @Override
    protected final void onPostExecute(Object result) {
        Bitmap bitmap = (Bitmap) result;
        Resources res = fragment.getResources();
        fragment.placeholderArt = new BitmapDrawable(res, bitmap);
        // When artworkApplied is set, the rows are rebound so they show the new placeholder;
        // otherwise the fragment's loadArtworkIfReady runs instead.
        if (fragment.artworkApplied) {
            fragment.adapter.notifyDataSetChanged();
        } else {
            fragment.loadArtworkIfReady();
        }
        super.onPostExecute(result);
    }
}
