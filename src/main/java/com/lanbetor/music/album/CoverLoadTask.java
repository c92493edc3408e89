/*
 * Loads the default album-art bitmap off the main thread and installs it on the fragment as its
 * default drawable. If the list's scroll position was already restored, the adapter redraws so
 * rows without cached art pick up the new image; otherwise the fragment tries its scroll restore.
 * The byte constructor only delegates.
 */
package com.lanbetor.music.album;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;

final class CoverLoadTask extends AsyncTask {
    final AlbumListFragment owner;

    CoverLoadTask(AlbumListFragment fragment) {
        this.owner = fragment;
    }

    CoverLoadTask(AlbumListFragment fragment, byte b) {
        this(fragment);
    }

    @Override
    protected final Object doInBackground(Object[] params) {
        return this.owner.iconSet.getAlbumArtListBitmap();
    }

    @Override
    protected final void onPostExecute(Object result) {
        Bitmap icon = (Bitmap) result;
        Resources res = this.owner.getResources();
        this.owner.defaultArt = new BitmapDrawable(res, icon);
        if (this.owner.scrollRestored) {
            this.owner.adapter.notifyDataSetChanged();
        } else {
            this.owner.tryRestoreScroll();
        }
        super.onPostExecute(icon);
    }
}
