package com.lanbetor.music;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.content.AsyncTaskLoader;

/**
 * Loads a cursor for a single id.
 */
public final class IdCursorLoader extends AsyncTaskLoader
{

	/**
	 * The id passed to the query
	 */
	private final long id;

	/**
	 * The selection passed to the query
	 */
	private final String selection;

	/**
	 * The selection argument passed to the query
	 */
	private final String selectionArg;

	/**
	 * The cursor that is built by executing the query
	 */
	private Cursor cursor;

	/**
	 *
	 * @param context
	 * The context used to init the loader
	 * @param id
	 * The id passed to the query
	 * @param selectionArg
	 * The selection argument passed to the query
	 * @param selection
	 * The selection passed to the query
	 */
	public IdCursorLoader(Context context, long id, String selectionArg, String selection)
	{
		// Loads MusicUtils.queryById for one id and owns the resulting cursor until it is replaced
		// or the loader resets.
		super(context);
		this.id = id;
		this.selection = selection;
		// The constructor takes selectionArg before selection; loadInBackground passes
		// selectionArg, id, selection in that order.
		this.selectionArg = selectionArg;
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
		// Only one cursor is held. The previous one is closed only if a different object arrives,
		// so redelivering the cached cursor leaves it open.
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
			// Closed after the client has received the replacement.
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
		// Runs off the main thread; a null cursor is handled by closeCursor.
		return MusicUtils.queryById(getContext(), selectionArg, id, selection);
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
		// A cached cursor is handed over immediately and, being the same object, is not closed.
		if (cursor != null)
		{
			// If we currently have a result available, deliver it
			// immediately.
			deliverCursor(cursor);
		}
		// Loads again when content changed or nothing is cached.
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
		// Set to null so the next start performs a fresh load.
		cursor = null;
	}

	/**
	 * Called when a load has been canceled; releases its cursor.
	 */
	@Override
	public void onCanceled(Object data)
	{
		// The canceled result was never delivered, so this loader must close it.
		Cursor cursor = (Cursor) data;
		super.onCanceled(data);
		closeCursor(cursor);
	}

	/**
	 * Same ownership rules as deliverResult, for redelivering the cached cursor.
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
	 * Accepts null since queries can return none.
	 */
	private static void closeCursor(Cursor cursor)
	{
		if (cursor != null)
		{
			cursor.close();
		}
	}

}
