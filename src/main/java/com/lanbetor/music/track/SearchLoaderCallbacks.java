/*
 * Loads search results for the fragment's current filter text from the media provider's search URI
 * and hands each loaded cursor to the fragment.
 */
package com.lanbetor.music.track;

import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;

final class SearchLoaderCallbacks implements
		LoaderManager.LoaderCallbacks {
	SearchLoaderCallbacks(final MediaListFragment activity) {
		this.activity = activity;
	}

	final MediaListFragment activity;

	@Override
	public final Loader onCreateLoader(int id, Bundle args) {
		// A null filter becomes an empty segment. The text is URI-encoded so that it stays one
		// path segment, for example "a b" becomes "a%20b".
		Uri baseUri = Uri.parse("content://media/external/audio/search/fancy/" + Uri.encode(activity.filterQuery != null ? activity.filterQuery : ""));
		return new TrackCursorLoader(activity.activity, baseUri, MediaListFragment.projection);
	}

	@Override
	public final void onLoadFinished(Loader loader, Object data) {
		final Cursor cursor = (Cursor) data;
		activity.onCursorLoaded(cursor);
	}

	@Override
	public final void onLoaderReset(Loader loader) {
		// On reset the adapter drops its cursor so no row reads from a released one.
		activity.adapter.swapCursor(null);
	}
}
