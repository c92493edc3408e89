/*
 * Counts the rows of MusicUtils.queryWithSettings for the given settings, with no key and the flag
 * false, on an AsyncTask worker. It passes the Integer count to the ResultCallback on the main
 * thread.
 */
package com.lanbetor.music;

import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;

import com.lanbetor.music.settings.PlayerSettings;

public final class TotalSongCountTask extends AsyncTask
{

	private final Context context;
	private final PlayerSettings settings;
	private final ResultCallback listener;

	public TotalSongCountTask(Context context, PlayerSettings settings, ResultCallback listener)
	{
		this.context = context;
		this.settings = settings;
		this.listener = listener;
	}

	private Integer countInBackground()
	{
		Cursor cursor = null;
		int count = 0;
		try
		{
			// An exception here leaves cursor null, so the count stays 0.
			cursor = MusicUtils.queryWithSettings(context, settings, null, false);
		}
		catch (Exception ignored) { }
		if (cursor != null)
		{
			count = cursor.getCount();
			cursor.close();
		}
		return count;
	}

	@Override
	protected Object doInBackground(Object[] params)
	{
		return countInBackground();
	}

	@Override
	protected void onPostExecute(Object o)
	{
		Integer result = (Integer) o;
		super.onPostExecute(result);
		listener.accept(result);
	}

}
