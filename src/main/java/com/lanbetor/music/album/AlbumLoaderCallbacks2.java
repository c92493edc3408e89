/*
 * Connects the fragment's album loader to its list. Each load builds the album query from the
 * fragment's settings and its artist, genre, folder and text filters, ignoring the loader id and
 * arguments, and the finished cursor goes to the fragment's setCursor.
 */
package com.lanbetor.music.album;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;

import com.lanbetor.music.MusicUtils;

final class AlbumLoaderCallbacks2 implements LoaderManager.LoaderCallbacks {
    final AlbumListFragment owner;

    AlbumLoaderCallbacks2(AlbumListFragment owner) {
        this.owner = owner;
    }

    @Override
    public final Loader onCreateLoader(int loaderId, Bundle args) {
        return MusicUtils.getAlbumsQuery(this.owner.settings, this.owner.artistFilter, this.owner.genreFilter, this.owner.folderFilter, this.owner.filterText).createLoader(this.owner.activity);
    }

    @Override
    public final void onLoadFinished(Loader loader, Object data) {
        this.owner.setCursor((Cursor) data);
    }

    @Override
    public final void onLoaderReset(Loader loader) {
        // Swapping in null leaves the adapter's column indices and sections as they were.
        this.owner.adapter.swapCursor(null);
    }
}
