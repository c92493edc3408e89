package com.lanbetor.music;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.content.a;

import com.lanbetor.music.settings.PlayerSettings;

/**
 * Loads songs for the album filter, sort order and song name given at construction. It keeps the
 * last delivered cursor and closes each cursor it replaces.
 */
public final class SongListCursorLoader extends a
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
		if (l()) closeCursor(cursor);
		
		final Cursor oldCursor = this.cursor;
		this.cursor = cursor;
		if (k()) super.b(cursor);
		// The held cursor is closed only when a different one replaced it, so re-delivering the
		// same cursor keeps it open.
		if (oldCursor != this.cursor) closeCursor(oldCursor);
	}
	
	/**
	 * A null cursor is ignored.
	 */
	private final static void closeCursor(final Cursor cursor)
	{
		if (cursor != null)
			cursor.close();
	}
	
	@Override
	public final void a(final Object cursorToClose)
	{
		super.a(cursorToClose);
		closeCursor((Cursor) cursorToClose);
	}
	
	@Override
	public final void b(final Object data)
	{
		swapCursor((Cursor) data);
	}
	
	@Override
	public final Object d()
	{
		return MusicUtils.querySongs(i(), settings, albumFilter, sortOrder, songFilter);
	}
	
	@Override
	protected final void f()
	{
		// A held cursor is delivered again before a new load is considered.
		if (cursor != null) swapCursor(cursor);
		
		if (r() || cursor == null) n();
	}
	
	@Override
	protected final void g()
	{
		b();
	}
	
	@Override
	protected final void h()
	{
		super.h();
		
		b();
		// After this there is no held cursor, so the next f() call starts empty.
		closeCursor(cursor);
		cursor = null;
	}
	
	private final PlayerSettings settings;
	private Cursor cursor;
	private final String sortOrder;
	private final String albumFilter;
	private final String songFilter;
}
