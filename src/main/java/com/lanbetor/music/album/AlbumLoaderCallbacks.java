/*
 * Feeds the album grid from a loader. The query uses the fragment's settings, artist, genre, sort
 * key and filter as they stand when the loader is created, so later changes need a loader restart.
 */
package com.lanbetor.music.album;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;

import com.lanbetor.music.MusicUtils;

final class AlbumLoaderCallbacks implements LoaderManager.LoaderCallbacks<Cursor> {
    final AlbumListHost fragment;

    AlbumLoaderCallbacks(AlbumListHost fragment) {
        this.fragment = fragment;
    }

    @Override
    public final Loader<Cursor> onCreateLoader(int id, Bundle args) {
        return MusicUtils.getAlbumsQuery(fragment.settings, fragment.artistId, fragment.genreId,
                fragment.sortKey, fragment.filter).createLoader(fragment.activity);
    }

    @Override
    public final void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        fragment.onCursorLoaded(data);
    }

    @Override
    public final void onLoaderReset(Loader<Cursor> loader) {
        // Detaches the cursor so the adapter stops reading it once the loader releases it.
        fragment.adapter.swapCursor(null);
    }
}
