/*
 * Connects the fragment's loader to the composer adapter. A cursor loader is built from the
 * fragment's settings, filter text and selected folder. A finished cursor goes to the fragment's
 * onCursorLoaded, and on reset the adapter's cursor is swapped out for null.
 */
package com.lanbetor.music.artist2;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;

import com.lanbetor.music.MusicUtils;

final class ArtistLoaderCallbacks implements LoaderManager.LoaderCallbacks {
   final ComposerFragment owner;

   ArtistLoaderCallbacks(ComposerFragment owner) {
      this.owner = owner;
   }

   @Override
   public final Loader onCreateLoader(int id, Bundle args) {
      // The filter and folder are read when the loader is created, so changing them needs a loader
      // restart.
      return MusicUtils.createCursorLoader(this.owner.activity, this.owner.settings, this.owner.filterText, this.owner.selectedFolder);
   }

   @Override
   public final void onLoadFinished(Loader loader, Object data) {
      Cursor cursor = (Cursor)data;
      this.owner.onCursorLoaded(cursor);
   }

   @Override
   public final void onLoaderReset(Loader loader) {
      // Swapping in null drops the adapter's hold on the cursor being reset, while its column
      // indexes and indexer keep their old values.
      this.owner.composerAdapter.swapCursor(null);
   }
}
