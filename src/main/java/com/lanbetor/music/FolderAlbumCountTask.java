/*
 * Counts the distinct folders that hold music or podcast files under a given folder. It reads file
 * paths from the external media store on an AsyncTask worker and passes the Integer count to the
 * ResultCallback on the main thread.
 */
package com.lanbetor.music;

import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.provider.MediaStore;

import java.io.File;
import java.util.HashSet;

public final class FolderAlbumCountTask extends AsyncTask
{

	private final Context context;
	private final String folderPath;
	private final ResultCallback listener;

	public FolderAlbumCountTask(Context context, String folderPath, ResultCallback listener)
	{
		this.context = context;
		this.folderPath = folderPath;
		this.listener = listener;
	}

	private Integer countAlbumsInBackground()
	{
		StringBuilder where = new StringBuilder();
		where.append(MediaStore.Audio.Media.DATA + " LIKE ?" + " AND " + "(" + MediaStore.Audio.Media.IS_MUSIC + "=1" + " OR " + MediaStore.Audio.Media.IS_PODCAST + "=1" + ")");
		String[] selectionArgs = new String[1];
		String path = folderPath == null ? "" : folderPath;
		// The trailing separator makes "/m" match "/m/a.mp3" but not "/m2/a.mp3", and a null
		// folder gives "/%", which matches every absolute path.
		if (!path.endsWith(File.separator))
		{
			path = path + File.separator;
		}
		selectionArgs[0] = path + "%";

		Cursor cursor = null;
		try
		{
			cursor = MusicUtils.query(
					context, 
					MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, 
					new String[] { MediaStore.Audio.Media.DATA }, 
					where.toString(), selectionArgs, null);
		}
		catch (Exception ignored) { }
		if (cursor == null)
		{
			return 0;
		}

		int index;
		String currentFile = null;
		String currentFolder = null;
		HashSet<String> albums = new HashSet<String>();

		// Each file's parent folder counts once, so /m/a/1.mp3, /m/a/2.mp3 and /m/b/3.mp3 give
		// {/m/a, /m/b}, a count of 2; paths without a separator are skipped.
		while (cursor.moveToNext())
		{
			currentFile = cursor.getString(0);
			index = currentFile.lastIndexOf(File.separatorChar);
			if (index != -1)
			{
				currentFolder = currentFile.substring(0, index);
				albums.add(currentFolder);
			}
		}

		cursor.close();
		return albums.size();
	}

	@Override
	protected Object doInBackground(Object[] params)
	{
		return countAlbumsInBackground();
	}

	@Override
	protected void onPostExecute(Object o)
	{
		Integer result = (Integer) o;
		super.onPostExecute(result);
		listener.accept(result);
	}

}
