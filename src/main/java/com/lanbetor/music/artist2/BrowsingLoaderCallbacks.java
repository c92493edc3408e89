/*
 * Supplies the composer cursor loader for ComposerFragment2 from the fragment's settings, filter
 * and music folder. It passes finished cursors to the fragment's setCursor. On reset, it swaps
 * null into the adapter so the adapter stops using the old cursor.
 */
package com.lanbetor.music.artist2;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;

import com.lanbetor.music.MusicUtils;

final class BrowsingLoaderCallbacks implements LoaderManager.LoaderCallbacks {
	final ComposerFragment2 fragment;

	BrowsingLoaderCallbacks(final ComposerFragment2 fragment) {
		this.fragment = fragment;
	}

	@Override
	public Loader onCreateLoader(final int id, final Bundle args) {
		// The loader id and args are ignored; every loader is built from the fragment's current
		// fields.
		return MusicUtils.createCursorLoader(fragment.activity,
				fragment.settings, fragment.filter, fragment.musicFolder);
	}

	@Override
	public void onLoadFinished(final Loader loader, final Object data) {
		final Cursor cursor = (Cursor) data;
		fragment.setCursor(cursor);
	}

	@Override
	public void onLoaderReset(final Loader loader) {
		fragment.composerAdapter.swapCursor(null);
	}
}
