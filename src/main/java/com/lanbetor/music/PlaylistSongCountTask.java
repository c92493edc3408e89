/*
 * Counts the rows that MusicUtils.queryPlaylists returns for the settings and selection on an
 * AsyncTask worker, and passes the Integer count to the ResultCallback on the main thread.
 */
package com.lanbetor.music;

import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;

import com.lanbetor.music.settings.PlayerSettings;

public final class PlaylistSongCountTask extends AsyncTask
{

	private final Context context;
	private final PlayerSettings settings;
	private final String selection;
	private final ResultCallback listener;

	public PlaylistSongCountTask(Context context, PlayerSettings settings, String selection, ResultCallback listener)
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
			// A failing query leaves cursor null and yields 0; otherwise the count is the cursor's
			// row count, and the cursor is then closed.
			cursor = MusicUtils.queryPlaylists(context, settings, null, selection);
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
		Integer result = (Integer) o;
		super.onPostExecute(result);
		listener.accept(result);
	}

}
