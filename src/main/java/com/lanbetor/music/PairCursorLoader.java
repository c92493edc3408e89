package com.lanbetor.music;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.content.AsyncTaskLoader;

/**
 * Loads a cursor built from a key and a value.
 */
public final class PairCursorLoader extends AsyncTaskLoader
{

	/**
	 * The key passed to the query
	 */
	private final String key;

	/**
	 * The value passed to the query
	 */
	private final String value;

	/**
	 * The cursor that is built by executing the query
	 */
	private Cursor cursor;

	/**
	 *
	 * @param context
	 * The context used to init the loader
	 * @param key
	 * The key passed to the query
	 * @param value
	 * The value passed to the query
	 */
	public PairCursorLoader(Context context, String key, String value) 
	{
		// Loads the cursor returned by MusicUtils.queryPair for the given key and value, and owns
		// that cursor until it is replaced or the loader resets.
		super(context);
		this.key = key;
		this.value = value;
	}

	/**
	 * Called when there is new data to deliver to the client.  The
	 * super class will take care of delivering it; the implementation
	 * here just adds a little more logic.
	 */
	@Override
	public void deliverResult(Object data)
	{
		Cursor cursor = (Cursor) data;
		if (isReset())
		{
			// The loader has been reset, so release the incoming cursor.
			closeCursor(cursor);
			return;
		}
		// The loader holds one cursor at a time. The old one is closed only when a different
		// object arrives, so redelivering the cached cursor does not close what the client is
		// using.
		Cursor oldCursor = this.cursor;
		this.cursor = cursor;

		if (isStarted())
		{
			// If the Loader is in a started state, have the superclass deliver the
			// results to the client.
			super.deliverResult(cursor);
		}

		// Invalidate the old cursor; the client needs to handle this.
		if (oldCursor != cursor)
		{
			// Closed after delivery, so the client has already switched to the new cursor.
			closeCursor(oldCursor);
		}
	}

	/**
	 * This function is called on a background thread and should generate a
	 * new set of data to be delivered back to the client.
	 */
	@Override
	public Object loadInBackground()
	{
		// Runs on a worker thread; a null result is tolerated by closeCursor.
		return MusicUtils.queryPair(getContext(), key, value);
	}

	/**
	 * Called when the loader is being stopped.
	 */
	@Override
	protected void onStopLoading()
	{
		// Attempt to cancel the current load (if there is one).
		cancelLoad();
	}

	/**
	 * Called when the loader is starting.
	 */
	@Override
	protected void onStartLoading()
	{
		// Cached data goes to the client at once; it is the same object, so it stays open.
		if (cursor != null)
		{
			// If we currently have a result available, deliver it
			// immediately.
			deliverCursor(cursor);
		}
		// Reloads when a content change was flagged or nothing is cached yet.
		if (takeContentChanged() || cursor == null)
		{
			// If the data has changed since the last time it was loaded
			// or is not currently available, start a load.
			forceLoad();
		}
	}

	/**
	 * Called when the loader is being reset.
	 */
	@Override
	protected void onReset()
	{
		super.onReset();

		// Cancel the current load and release the cursor.
		cancelLoad();
		closeCursor(cursor);
		// Cleared so the next start triggers a fresh load.
		cursor = null;
	}

	/**
	 * Called when a load has been canceled; releases its cursor.
	 */
	@Override
	public void onCanceled(Object data) {
		// A canceled load's cursor never reached the client, so it is released here.
		Cursor cursor = (Cursor) data;
		super.onCanceled(data);
		closeCursor(cursor);
	}

	/**
	 * Same ownership rules as deliverResult, used when redelivering the cached cursor.
	 */
	private void deliverCursor(Cursor cursor)
	{
		if (isReset())
		{
			closeCursor(cursor);
		}
		Cursor oldCursor = this.cursor;
		this.cursor = cursor;
		if (isStarted())
		{
			super.deliverResult(cursor);
		}
		if (oldCursor != cursor)
		{
			closeCursor(oldCursor);
		}
	}

	/**
	 * Null-tolerant because a query may return no cursor.
	 */
	private static void closeCursor(Cursor cursor)
	{
		if (cursor != null)
		{
			cursor.close();
		}
	}

}
