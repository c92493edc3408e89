/*
 * Runs the album query built from the player settings and a selection on an AsyncTask worker,
 * counts its rows, and passes that count to the ResultCallback on the main thread.
 */
package com.lanbetor.music;

import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;

import com.lanbetor.music.settings.PlayerSettings;

/**
 * Counts the albums of the album query on a worker thread and hands the Integer to the listener on the
 * main thread.
 */
public final class ArtistSongCountTask extends AsyncTask
{

	private final Context context;
	private final PlayerSettings settings;
	private final String selection;
	private final ResultCallback listener;

	public ArtistSongCountTask(Context context, PlayerSettings settings, String selection, ResultCallback listener)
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
			// Any exception while building or running the query leaves cursor null, so the task
			// reports 0 instead of failing.
			cursor = MusicUtils.getAlbumsQuery(settings, null, null, selection, null).query(context);
		}
		catch (Exception ignored) { }
		int count = 0;
		if (cursor != null)
		{
			// The row count is the result, and the cursor is closed here because nothing else
			// holds it.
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
