/*
 * Loads the default artist artwork bitmap off the UI thread, then stores it on the owning fragment
 * as defaultArt, the drawable bindView shows when an artist has no art.
 */
package com.lanbetor.music.artist;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;

final class ArtistDefaultArtTask extends AsyncTask {
    final ArtistListFragment owner;

    ArtistDefaultArtTask(ArtistListFragment fragment) {
        super();
        owner = fragment;
    }

    ArtistDefaultArtTask(ArtistListFragment fragment, byte b) {
        this(fragment);
    }

    @Override
    protected final Object doInBackground(Object[] params) {
        return owner.icons.getArtistArtListBitmap();
    }

    @Override
    protected final void onPostExecute(Object result) {
        Bitmap bitmap = (Bitmap) result;
        Resources resources = owner.getResources();
        owner.defaultArt = new BitmapDrawable(resources, bitmap);
        // Once scroll position has been restored, the rows are redrawn to pick up the new art;
        // otherwise the fragment tries to restore the scroll now.
        if (owner.scrollRestored) {
            owner.adapter.notifyDataSetChanged();
        } else {
            owner.tryRestoreScroll();
        }
        super.onPostExecute(bitmap);
    }
}
