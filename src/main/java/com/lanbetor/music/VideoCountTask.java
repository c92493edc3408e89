/*
 * Counts the videos in the external media store whose path lies under a folder, on an AsyncTask
 * worker, and passes the Integer count to the ResultCallback on the main thread.
 */
package com.lanbetor.music;

import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.provider.MediaStore;

import java.io.File;

public final class VideoCountTask extends AsyncTask
{

	private final Context context;
	private final String folderPath;
	private final ResultCallback listener;

	public VideoCountTask(Context context, String folderPath, ResultCallback listener)
	{
		this.context = context;
		this.folderPath = folderPath;
		this.listener = listener;
	}

	private Integer countInBackground()
	{
		String[] selectionArgs = new String[1];
		String path = folderPath == null ? "" : folderPath;
		// A trailing separator is added, so "/sdcard/DCIM" becomes the pattern "/sdcard/DCIM/%",
		// and a null folder gives "/%".
		if (!path.endsWith(File.separator))
		{
			path = path + File.separator;
		}
		selectionArgs[0] = path + "%";

		int result =  0;
		Cursor cursor = null;
		try
		{
			// count(*) returns one row holding the count, which is read from column 0; a failed
			// query or an empty cursor leaves 0.
			cursor = MusicUtils.query(
					context, 
					MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
					new String[] {"count(*)"}, 
					MediaStore.Video.Media.DATA + " LIKE ?",
					selectionArgs, null);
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
