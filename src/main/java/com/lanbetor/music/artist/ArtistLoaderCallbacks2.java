/*
 * Connects the fragment's artist list to a LoaderManager: it builds the artist query from the
 * fragment's current state and hands finished or reset cursors back.
 */
package com.lanbetor.music.artist;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;

import com.lanbetor.music.MusicUtils;

final class ArtistLoaderCallbacks2 implements LoaderManager.LoaderCallbacks {
	final ArtistListFragment fragment;

	ArtistLoaderCallbacks2(final ArtistListFragment fragment) {
		super();
		this.fragment = fragment;
	}

	@Override
	public final Loader onCreateLoader(final int id, final Bundle bundle) {
		// The loader id and bundle are ignored; the genre, search and library filters are read
		// from the fragment each time, so a restartLoader picks up any changes.
		return MusicUtils.createArtistLoader(this.fragment.activity, this.fragment.settings, this.fragment.genre, this.fragment.searchFilter, this.fragment.libraryFilter);
	}

	@Override
	public final void onLoadFinished(final Loader loader, final Object o) {
		final Cursor cursor = (Cursor)o;
		this.fragment.onCursorLoaded(cursor);
	}

	@Override
	public final void onLoaderReset(final Loader loader) {
		// Passing null on reset makes the adapter let go of the old cursor.
		this.fragment.adapter.swapCursor(null);
	}
}
