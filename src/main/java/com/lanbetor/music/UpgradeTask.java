/*
 * Runs migrations in the background according to the version the app is upgrading from, reports
 * percent progress to a TaskCallback on the UI thread, and finishes with 100. Below 98 it imports
 * playlists from the media store and forwards the import's progress through
 * UpgradeProgressForwarder. Below 105 it disables the upside-down shake pause when shake is not in
 * use. Below 108 it moves cached artwork files from the LanbeTor folder into per-type subfolders.
 * Every step that applies runs in this order, and failures in the import or the file moves are
 * logged without stopping later steps.
 */
package com.lanbetor.music;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;

import com.lanbetor.music.artwork.ArtworkHelper2;
import com.lanbetor.music.artwork.PrefixFileFilter;
import com.lanbetor.music.playlist.Playlist;
import com.lanbetor.music.playlist.PlaylistProgressListener;
import com.lanbetor.music.settings.PlayerSettings;

import java.io.File;

final class UpgradeTask extends AsyncTask
{
	/**
	 * Constructor
	 * 
	 * @param context
	 * @param fromVersion
	 * @param listener
	 */
	public UpgradeTask(final Context context, final int fromVersion, final TaskCallback listener)
	{
		this.context = context;
		this.listener = listener;
		this.fromVersion = fromVersion;
	}
	
	private final Integer upgradeData()
	{		
		final PlayerSettings settings = PlayerSettings.create(context);
		if (fromVersion < 98)
		{
			try
			{
				Playlist.saveFromMediaStore(context, null, null, true,
					new UpgradeProgressForwarder(this));
			}
			catch (final Exception e)
			{
				Log.e("UpgradeTask", "Unexpected error caught while upgrading: ", e);
			}
		}
		
		// Only users who do not use shake get the upside-down pause disabled, and commit persists
		// the change.
		if (fromVersion < 105 && !settings.isUseShake())
		{
			settings.disableShakePauseUpsidedown();
			settings.commit();
		}
		
		if (fromVersion < 108)
		{
			try
			{
				final String state = Environment.getExternalStorageState();
				
				// Files are touched only when external storage is mounted; otherwise this step
				// does nothing.
				if (Environment.MEDIA_MOUNTED.equals(state))
				{
					final File cacheDirectory = new File(Environment.getExternalStorageDirectory(),
						"/LanbeTor/");
					if (cacheDirectory.exists())
					{
						// listFiles returns null when the folder cannot be listed, hence the null
						// checks below.
						final File[] albumFiles = cacheDirectory.listFiles(new PrefixFileFilter(
							"lanbetor.album."));
						final File[] artistFiles = cacheDirectory.listFiles(new PrefixFileFilter(
							"lanbetor.artist."));
						final File[] genreFiles = cacheDirectory.listFiles(new PrefixFileFilter(
							"lanbetor.genre."));
						// The total covers all three groups, so progress is one combined
						// percentage; e.g. 3 artist, 5 album and 2 genre files give 10, and the
						// fourth file handled publishes 40. It is positive whenever a loop runs,
						// so the division never sees zero.
						final int total = (albumFiles != null ? albumFiles.length : 0)
							+ (artistFiles != null ? artistFiles.length : 0)
							+ (genreFiles != null ? genreFiles.length : 0);
						int current = 0;
						
						if (artistFiles != null && artistFiles.length > 0)
						{
							final File toDirectory = new File(
								Environment.getExternalStorageDirectory(),
								"/LanbeTor/Artists");
							// Each non-null artist file counts toward progress whether it is
							// deleted or moved. Target names come from replaceAll, whose pattern
							// treats the dot as any character, e.g. lanbetor.artist.abc.img
							// becomes lanbetor.artist.abc.ppo.
							for (int i = 0; i < artistFiles.length; i++)
								if (artistFiles[i] != null)
								{
									if (artistFiles[i].getName().endsWith(".square.img"))
										// square artwork is deleted, not moved
										artistFiles[i].delete();
									else
									{
										// moved files get the .ppo extension
										final File toFile = new File(
											toDirectory,
											artistFiles[i].getName().replaceAll(".img", ".ppo"));
										if (!artistFiles[i].renameTo(toFile))
										{
											// copy and delete because the rename failed
											ArtworkHelper2.copyFile(artistFiles[i], toFile);
											artistFiles[i].delete();
										}
									}
									current++;
									// Integer division gives whole percents, e.g. the first file
									// of 3 publishes 33.
									publishProgress(new Integer[] {(current * 100) / total});
								}
						}
						if (albumFiles != null && albumFiles.length > 0)
						{
							final File toDirectory = new File(
								Environment.getExternalStorageDirectory(),
								"/LanbeTor/Albums");
							// Album files are all moved; none is deleted outright.
							for (int i = 0; i < albumFiles.length; i++)
								if (albumFiles[i] != null)
								{
									// moved files get the .ppo extension
									final File toFile = new File(
										toDirectory,
										albumFiles[i].getName().replaceAll(".img", ".ppo"));
									if (!albumFiles[i].renameTo(toFile))
									{
										// copy and delete because the rename failed
										ArtworkHelper2.copyFile(albumFiles[i], toFile);
										albumFiles[i].delete();
									}
									current++;
									publishProgress(new Integer[] {(current * 100) / total});
								}
						}
						if (genreFiles != null && genreFiles.length > 0)
						{
							final File toDirectory = new File(
								Environment.getExternalStorageDirectory(),
								"/LanbeTor/Genres");
							// Genre files are handled last and end the progress at 100 percent.
							for (int i = 0; i < genreFiles.length; i++)
								if (genreFiles[i] != null)
								{
									// moved files get the .ppo extension
									final File toFile = new File(
										toDirectory,
										genreFiles[i].getName().replaceAll(".img", ".ppo"));
									if (!genreFiles[i].renameTo(toFile))
									{
										// copy and delete because the rename failed
										ArtworkHelper2.copyFile(genreFiles[i], toFile);
										genreFiles[i].delete();
									}
									current++;
									publishProgress(new Integer[] {(current * 100) / total});
								}
						}
					}
				}
			}
			catch (final Exception e)
			{
				// An exception stops the move where it happened; files already moved stay moved,
				// and the task still reports 100.
				Log.e("UpgradeTask", "Unexpected error caught while upgrading: ", e);
			}
		}
		
		// The result is fixed at 100 whatever happened above.
		return Integer.valueOf(100);
	}
	
	@Override
	protected final Object doInBackground(final Object[] params)
	{
		return upgradeData();
	}
	
	@Override
	protected final void onPostExecute(final Object result)
	{
		final Integer value = (Integer) result;
		
		// The listener receives the final value on the UI thread; with UpgradeProgressListener
		// this starts artwork loading.
		if (listener != null)
			listener.onResult(value);
		super.onPostExecute(value);
	}
	
	@Override
	protected final void onProgressUpdate(final Object[] values)
	{
		// Every publishProgress call passes a one-element Integer array, so this cast holds.
		final Integer[] progressValues = (Integer[]) values;
		if (listener != null)
			listener.onProgress(progressValues);
		super.onProgressUpdate(progressValues);
	}
	
	/** Forwards playlist import progress to the task. */
	private static final class UpgradeProgressForwarder implements PlaylistProgressListener
	{
		/**
		 * Constructor
		 * 
		 * @param task
		 */
		UpgradeProgressForwarder(final UpgradeTask task)
		{
			this.task = task;
		}
		
		@Override
		public final void onProgress(final int value)
		{
			// Import progress values pass through unchanged on the same channel as the file-move
			// percentages that follow.
			task.publishProgress(new Integer[] {Integer.valueOf(value)});
		}
		
		private final UpgradeTask task;
	}
	
	/** target context */
	private final Context context;
	/**
	 * The version being upgraded from; each step runs only when this is below its threshold.
	 */
	private final int fromVersion;
	private final TaskCallback listener;
}
