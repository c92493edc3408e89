/*
 * Connects the fragment's LoaderManager to the genre query. The loader is built from the
 * fragment's music folder and filter text, finished results go to setCursor, and a reset detaches
 * the adapter's cursor.
 */
package com.lanbetor.music.genre;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;

import com.lanbetor.music.MusicUtils;
import com.lanbetor.music.settings.PlayerSettings;

final class GenreLoaderCallbacks implements LoaderManager.LoaderCallbacks
{
	final GenreFragment owner;
	
	GenreLoaderCallbacks(GenreFragment owner)
	{
		this.owner = owner;
	}
	
	@Override
	public final Loader onCreateLoader(int id, Bundle args)
	{
        PlayerSettings settings = owner.settings;
        return MusicUtils.getGenreQuery(owner.musicFolder, owner.filterText).createLoader(owner.activity);
	}

	@Override
	public final void onLoadFinished(Loader loader, Object data)
	{
		owner.setCursor((Cursor)data);
	}

	@Override
	public final void onLoaderReset(Loader loader) {
        // Passing null skips the adapter's column lookups and lets the superclass release the old
        // cursor.
        owner.adapter.swapCursor(null);
	}
}
