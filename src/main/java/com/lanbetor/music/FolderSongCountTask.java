/*
 * Runs the artist query built from the player settings, with the selection as its last argument,
 * on an AsyncTask worker. It counts the rows and passes the count to the ResultCallback on the
 * main thread.
 */
package com.lanbetor.music;

import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;

import com.lanbetor.music.settings.PlayerSettings;

/**
 * Counts the artists of MusicUtils.createArtistQuery under the folder given as selection, off the main thread.
 */
public final class FolderSongCountTask extends AsyncTask
{

	private final Context context;
	private final PlayerSettings settings;
	private final String selection;
	private final ResultCallback listener;

	public FolderSongCountTask(Context context, PlayerSettings settings, String selection, ResultCallback listener)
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
			// An exception while building or running the query leaves cursor null, which is
			// reported as a count of 0.
			cursor = MusicUtils.createArtistQuery(settings, null, null, null, selection).query(context);
		}
		catch (Exception ignored) { }
		int count = 0;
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
		// The worker's Integer result arrives as Object because the task is declared with raw
		// types.
		Integer result = (Integer) o;
		super.onPostExecute(result);
		listener.accept(result);
	}

}
