/*
 * Connects the fragment to the LoaderManager. The playlist cursor loader is built from the
 * activity, loaderFilter and pickMode, finished cursors go to fragment.onPlaylistsLoaded, and on
 * reset the adapter's cursor is swapped to null.
 */
package com.lanbetor.music.playlist;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;

import com.lanbetor.music.MusicUtils;

final class PlaylistLoaderCallbacks implements LoaderManager.LoaderCallbacks<Cursor> {
    final PlaylistFragment fragment;

    PlaylistLoaderCallbacks(PlaylistFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // The id and args passed in are ignored, so every loader id gets the same playlist query.
        return MusicUtils.createPlaylistLoader(fragment.activity, fragment.loaderFilter, fragment.pickMode);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        fragment.onPlaylistsLoaded(data);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Swapping in null stops the adapter from holding a cursor that the loader is about to
        // make unavailable.
        fragment.adapter.swapCursor(null);
    }
}
