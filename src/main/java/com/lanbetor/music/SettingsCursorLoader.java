package com.lanbetor.music;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.content.AsyncTaskLoader;

import com.lanbetor.music.settings.PlayerSettings;

/**
 * Loads a cursor built from the player settings, a key and a flag.
 */
public final class SettingsCursorLoader extends AsyncTaskLoader
{

	/**
	 * The key passed to the query
	 */
	private final String key;

	/**
	 * The flag passed to the query
	 */
	private final boolean flag;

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
	 * @param flag
	 * The flag passed to the query
	 */
	public SettingsCursorLoader(Context context, String key, boolean flag)
	{
		// Loads queryWithSettings for the key and flag, and owns the resulting cursor.
		super(context);
		this.key = key;
		this.flag = flag;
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
		// One cursor at a time. A different incoming cursor closes the old one, while the same
		// object redelivered from onStartLoading stays open.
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
			// Closed only after the client has been handed the new cursor.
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
		Context context = getContext();
		// Settings are built fresh on each load, so a reload reflects current settings.
		return MusicUtils.queryWithSettings(context, PlayerSettings.create(context), key, flag);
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
		// Redelivers the cached cursor right away without closing it.
		if (cursor != null)
		{
			// If we currently have a result available, deliver it
			// immediately.
			deliverCursor(cursor);
		}
		// Starts a load when content changed or no cursor is cached.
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
		// Cleared so a later start queries again.
		cursor = null;
	}

	/**
	 * Called when a load has been canceled; releases its cursor.
	 */
	@Override
	public void onCanceled(Object data) {
		// A canceled load's cursor was never delivered and is closed here.
		Cursor cursor = (Cursor) data;
		super.onCanceled(data);
		closeCursor(cursor);
	}

	/**
	 * Mirrors deliverResult's ownership rules for the cached cursor.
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
	 * Null is allowed because a query may yield no cursor.
	 */
	private static void closeCursor(Cursor cursor)
	{
		if (cursor != null)
		{
			cursor.close();
		}
	}

}
