/*
 * Loads an album cursor in the background through MusicUtils.queryAlbums using the settings and
 * two filter strings, and manages that cursor's lifetime for the support loader framework. Every
 * delivered result passes through swapCursor, which keeps one held cursor, hands it on only while
 * the loader is started, and closes the cursor it replaces. Results that arrive after a reset or a
 * cancellation are closed instead of kept. Starting again redelivers the held cursor and reloads
 * when none is held or the content changed.
 */
package com.lanbetor.music;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.content.AsyncTaskLoader;

import com.lanbetor.music.settings.PlayerSettings;

public final class FilteredCursorLoader extends AsyncTaskLoader
{
	public FilteredCursorLoader(final Context context, final PlayerSettings settings,
		final String mimeType, final String filter)
	{
		super(context);
		this.settings = settings;
		firstFilter = mimeType;
		secondFilter = filter;
	}
	
	/**
	 * @param cursor
	 */
	private final void swapCursor(final Cursor cursor)
	{
		// A reset loader has no consumer, so the new cursor is closed at once.
		if (isReset()) { closeCursor(cursor); return; }
		
		final Cursor oldCursor = this.cursor;
		this.cursor = cursor;
		if (isStarted()) super.deliverResult(cursor);
		// The old cursor is closed only after the new one is delivered, so the consumer never
		// holds a closed cursor; the identity check keeps a redelivered cursor open.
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
		return MusicUtils.queryAlbums(getContext(), settings, firstFilter, secondFilter);
	}
	
	@Override
	protected final void onStartLoading()
	{
		if (cursor != null) swapCursor(cursor);
		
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
		// After this there is no held cursor, so the next onStartLoading() call starts empty.
		closeCursor(cursor);
		cursor = null;
	}
	
	private final PlayerSettings settings;
	private Cursor cursor;
	private final String firstFilter;
	private final String secondFilter;
}
