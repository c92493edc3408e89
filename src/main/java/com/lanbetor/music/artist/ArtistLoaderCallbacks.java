/*
 * Connects the artist list to the loader manager. The loader is built from the owner's current
 * settings, genre, filter text and media folder. A finished cursor goes to onCursorLoaded.
 */
package com.lanbetor.music.artist;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;

import com.lanbetor.music.MusicUtils;

final class ArtistLoaderCallbacks implements LoaderManager.LoaderCallbacks {

    final ArtistListFragment2 owner;

    ArtistLoaderCallbacks(ArtistListFragment2 fragment) {
        owner = fragment;
    }

    @Override
    public final Loader onCreateLoader(int id, Bundle args) {
        return MusicUtils.createArtistLoader(owner.activity, owner.appSettings,
                owner.genre, owner.filterText, owner.mediaFolder);
    }

    @Override
    public final void onLoadFinished(Loader loader, Object cursor) {
        Cursor c = (Cursor)cursor;
        owner.onCursorLoaded(c);
    }

    @Override
    public final void onLoaderReset(Loader loader) {
        // On reset the adapter drops its cursor.
        owner.adapter.swapCursor(null);
    }
}
