/*
 * Connects the fragment to VideoCursorLoader. Each new loader copies the fragment's current
 * folder, root folder, filter and title setting, so changes to these take effect only after a
 * restart. Finished cursors go to the fragment's setCursor, and a reset detaches the adapter's
 * cursor.
 */
package com.lanbetor.music.video;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;

final class VideoLoaderCallbacks implements LoaderManager.LoaderCallbacks<Cursor> {
	final VideoListFragment fragment;
	
	VideoLoaderCallbacks(VideoListFragment fragment) {
	    this.fragment = fragment;
	}
	  
	@Override
	public final Loader<Cursor> onCreateLoader(int id, Bundle args) {
	    return new VideoCursorLoader(this.fragment.activity, this.fragment.currentFolder, this.fragment.rootFolder,
	      this.fragment.filterQuery, this.fragment.showTitles);
	}
	  
	@Override
	public final void onLoadFinished(Loader<Cursor> loader, Cursor data) {
	    this.fragment.setCursor(data);
	}
	  
	@Override
	public final void onLoaderReset(Loader<Cursor> loader) {
	    this.fragment.adapter.swapCursor(null);
	}
}
