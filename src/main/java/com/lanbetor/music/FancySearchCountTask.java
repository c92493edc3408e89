/*
 * Counts the rows returned by the media provider's fancy search URI on an AsyncTask worker and
 * passes the Integer count to the ResultCallback on the main thread.
 */
package com.lanbetor.music;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.MediaStore;

public final class FancySearchCountTask extends AsyncTask
{

	private final Context context;
	private final ResultCallback listener;

	public FancySearchCountTask(Context context, ResultCallback listener)
	{
		this.context = context;
		this.listener = listener;
	}

	private Integer countInBackground()
	{
		int result =  0;
		Uri uri = Uri.parse("content://media/external/audio/search/fancy/");
		Cursor cursor = null;
		try
		{
			// Only _ID is projected because just the row count is used; no selection is applied,
			// and an exception leaves the count at 0.
			cursor = MusicUtils.query(context, uri, 
				new String[] { MediaStore.Audio.Media._ID }, 
				null, null, null);
		}
		catch (Exception ignored) { }
		if (cursor != null)
		{
			result = cursor.getCount();
			cursor.close();
		}
		return result;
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
