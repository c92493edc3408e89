/*
 * Loads the genre list for the fragment. onCreateLoader builds the query from the fragment's media
 * filter and filter text as they stand at that moment, so restarting the loader picks up any
 * change to either. A finished cursor goes to the fragment's setCursor, and a reset detaches the
 * cursor from the adapter.
 */
package com.lanbetor.music.genre;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;

import com.lanbetor.music.MusicUtils;
import com.lanbetor.music.settings.PlayerSettings;

final class GenreLoaderCallbacks2 implements LoaderManager.LoaderCallbacks {
   final GenreFragment2 fragment;

   GenreLoaderCallbacks2(GenreFragment2 genrefragment) {
      this.fragment = genrefragment;
   }

   @Override
   public final Loader onCreateLoader(int id, Bundle args) {
      PlayerSettings settings = this.fragment.prefs;
      return MusicUtils.getGenreQuery(this.fragment.mediaFilter, this.fragment.filterText).createLoader(this.fragment.activity);
   }

   @Override
   public final void onLoadFinished(Loader loader, Object data) {
      this.fragment.setCursor((Cursor)data);
   }

   @Override
   public final void onLoaderReset(Loader loader) {
      // Uses swapCursor because the adapter's changeCursor throws; a null cursor leaves the cached
      // column indexes in place.
      this.fragment.genreAdapter.swapCursor((Cursor)null);
   }
}
