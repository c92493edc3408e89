/*
 * Loads a song list cursor in the background through MusicUtils.querySongs with the settings,
 * album filter, sort order and song name, and manages that cursor's lifetime for the support
 * loader framework. One cursor is held at a time and each new result replaces it. The cursor is
 * delivered only while the loader is started and closed once superseded, and results that arrive
 * after a reset are closed at once.
 */
package com.lanbetor.music;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.content.AsyncTaskLoader;

import com.lanbetor.music.settings.PlayerSettings;

public final class SongListCursorLoader extends AsyncTaskLoader
{
	public SongListCursorLoader(final Context context, final PlayerSettings settings,
		final String albumId, final String sortOrder, final String songName)
	{
		super(context);
		this.settings = settings;
		this.sortOrder = sortOrder;
		albumFilter = albumId;
		this.songFilter = songName;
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
		// The old cursor is closed only after the new one is handed over, and not at all when the
		// same cursor is redelivered.
		if (isStarted()) super.deliverResult(cursor);
		if (oldCursor != this.cursor) closeCursor(oldCursor);
	}
	
	private final static void closeCursor(final Cursor cursor)
	{
		if (cursor != null)
			cursor.close();
	}
	
	@Override
	public final void onCanceled(final Object cursorToClose)
	{
		// A load that finishes after cancellation still produced a cursor, and it is closed here
		// because no consumer will receive it.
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
		return MusicUtils.querySongs(getContext(), settings, albumFilter, sortOrder, songFilter);
	}
	
	@Override
	protected final void onStartLoading()
	{
		// Redelivers the held cursor to a consumer that is starting again before deciding whether
		// to query.
		if (cursor != null) swapCursor(cursor);
		
		// A reload runs when nothing is held or a change was seen while stopped;
		// takeContentChanged also clears that flag.
		if (takeContentChanged() || cursor == null) forceLoad();
	}
	
	@Override
	protected final void onStopLoading()
	{
		// Stopping cancels any load in flight but keeps the held cursor for the next start.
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
	private final String sortOrder;
	private final String albumFilter;
	private final String songFilter;
}
