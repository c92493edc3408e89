/*
 * Runs MusicUtils.getGenreQuery with the selection on an AsyncTask worker, counts its rows and
 * passes the Integer count to the ResultCallback on the main thread.
 */
package com.lanbetor.music;

import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;

import com.lanbetor.music.settings.PlayerSettings;

/**
 * Counts the genres of MusicUtils.getGenreQuery under the folder given as selection, off the main thread.
 */
public final class SongCountTask extends AsyncTask
{

	private final Context context;
	private final PlayerSettings settings;
	private final String selection;
	private final ResultCallback listener;

	public SongCountTask(Context context, PlayerSettings settings, String selection, ResultCallback listener)
	{
		this.context = context;
		this.settings = settings;
		this.selection = selection;
		this.listener = listener;
	}

	private Integer countInBackground()
	{
		Cursor cursor = null;
		try
		{
			// An exception while building or running the query leaves cursor null, and the
			// reported count is then 0.
			cursor = MusicUtils.getGenreQuery(selection, null).query(context);
		}
		catch (Exception ignored) { }
		int count = 0;
		if (cursor != null)
		{
			// The count is the cursor's row count, and the cursor is closed right after because
			// only this method holds it.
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
