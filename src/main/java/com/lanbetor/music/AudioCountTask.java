/*
 * Counts music files in the external media store on an AsyncTask worker, either all of them or
 * only those whose path lies under one folder, and hands the Integer count to the ResultCallback
 * on the main thread.
 */
package com.lanbetor.music;

import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.provider.MediaStore;

public final class AudioCountTask extends AsyncTask
{

	private final Context context;
	private final String folderPath;
	private final ResultCallback listener;

	public AudioCountTask(Context context, String folderPath, ResultCallback listener)
	{
		this.context = context;
		this.folderPath = folderPath;
		this.listener = listener;
	}

	private Integer countInBackground()
	{
		String selection;
		String[] selectionArgs;
		// A null folderPath means no path filter, so every row with IS_MUSIC=1 is counted.
		if (folderPath == null)
		{
			selection = MediaStore.Audio.Media.IS_MUSIC + "=1";
			selectionArgs = null;
		}
		else
		{
			selection = MediaStore.Audio.Media.DATA + " LIKE ?" + " AND " + MediaStore.Audio.Media.IS_MUSIC + "=1";
			// The folder "/sdcard/Music" gives the pattern "/sdcard/Music/%", which also matches
			// files in nested subfolders.
			selectionArgs = new String[] { folderPath + "/" + "%"};
		}

		int result =  0;
		Cursor cursor = null;
		try
		{
			// The count(*) projection makes the provider return one row whose first column holds
			// the count; a failed query or an empty cursor leaves result at 0.
			cursor = MusicUtils.query(
					context, 
					MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
					new String[] {"count(*)"}, 
					selection, selectionArgs, null);
		}
		catch (Exception ignored) { }
		if (cursor != null)
		{
			if (cursor.moveToFirst())
			{
				result = cursor.getInt(0);
			}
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
