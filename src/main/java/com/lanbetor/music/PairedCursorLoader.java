/*
 * Loads a cursor in the background through MusicUtils.queryPaired with two filter lines and
 * manages that cursor's lifetime for the support loader framework. One cursor is held at a time:
 * each result replaces it and is delivered only while the loader is started, and results that
 * arrive after a reset or a cancellation are closed. Stopping cancels the running load, and
 * resetting also closes the held cursor.
 */
package com.lanbetor.music;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.content.AsyncTaskLoader;

public final class PairedCursorLoader extends AsyncTaskLoader
{
	public PairedCursorLoader(final Context context, final String line1, final String line2)
	{
		super(context);
		
		firstFilter = line1;
		secondFilter = line2;
	}
	
	/**
	 * @param cursor
	 */
	private final void swapCursor(final Cursor cursor)
	{
		if (isReset())
		{
			closeCursor(cursor);
			return;
		}
		
		final Cursor oldCursor = this.cursor;
		this.cursor = cursor;
		if (isStarted()) super.deliverResult(cursor);
		if (oldCursor != this.cursor) closeCursor(oldCursor);
	}
	
	private static final void closeCursor(final Cursor cursor)
	{
		if (cursor != null)
			cursor.close();
	}
	
	@Override
	public final void onCanceled(final Object cursorToClose)
	{
		super.onCanceled(cursorToClose);
		closeCursor((Cursor) cursorToClose);
	}
	
	@Override
	public final void deliverResult(final Object data)
	{
		swapCursor((Cursor) data);
	}
	
	@Override
	public final Object loadInBackground()
	{
		return MusicUtils.queryPaired(getContext(), firstFilter, secondFilter);
	}
	
	@Override
	protected final void onStartLoading()
	{
		// Redelivers the held cursor to a consumer that is starting again before deciding whether
		// a new query is needed.
		if (cursor != null) swapCursor(cursor);
		
		// A reload runs when nothing is held or a change was seen while stopped;
		// takeContentChanged also clears that flag.
		if (takeContentChanged() || cursor == null) forceLoad();
	}
	
	@Override
	protected final void onStopLoading()
	{
		cancelLoad();
	}
	
	@Override
	protected final void onReset()
	{
		super.onReset();
		
		cancelLoad();
		closeCursor(cursor);
		cursor = null;
	}
	
	private Cursor cursor;
	private final String firstFilter;
	private final String secondFilter;
}
