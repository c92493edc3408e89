/*
 * Runs on a background thread and queries MediaStore for music files, optionally only those under
 * one directory. It walks the rows in album-key order and passes the first non-null file path of
 * each album id to AlbumArtHelper.hasNoArtwork. Later rows of the same album are skipped because
 * the sort keeps them next to each other. It stops at the last row, after 600 albums, or on
 * cancellation, and returns TRUE even when the query fails and is only logged.
 */
package com.lanbetor.music.artwork;

import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.util.Log;

import com.lanbetor.music.MusicUtils;

public final class AlbumArtScanTask extends AsyncTask {

	private final Context context;
	private final String albumPath;
	
	public AlbumArtScanTask(Context context, String path) {
		this.context = context;
		this.albumPath = path;
	}
	
	/**
	 * Passes the first file path of each album of the music files,
	 * optionally restricted to a directory, to AlbumArtHelper.
	 */
	private Boolean scanAlbums() {
		
		try {
    		String selection = null;
    		String[] selectionArgs = null;
    		
    		if (albumPath == null) {
    			selection = MediaStore.Audio.Media.IS_MUSIC + "=1";
    		} else {
        		selection = MediaStore.Audio.Media.DATA + " LIKE ? AND " + MediaStore.Audio.Media.IS_MUSIC + "=1";
        		// The trailing "/%" matches every file below the directory, including
        		// subdirectories; for example /sdcard/Music matches /sdcard/Music/a/b.mp3.
        		selectionArgs = new String[] { albumPath + "/%" };
    		}
			// Query music files and sort by album_key
			final Cursor cursor = MusicUtils.query(context,
					MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, new String[] {
					MediaStore.Audio.Media.ALBUM_ID, MediaStore.Audio.Media.DATA,
					MediaStore.Audio.Media.ALBUM }, selection, selectionArgs, 
					MediaStore.Audio.Media.ALBUM_KEY); // "album_key"

			long previousAlbumId = -1;
			if (cursor != null && cursor.moveToFirst()) {
				long albumId;
				int count = 0;
				// Process at most 600 albums
				do {
					try {
						albumId = cursor.getLong(0);
						if (albumId != previousAlbumId) {
							final String filepath = cursor.getString(1);
							// A null path leaves previousAlbumId and count unchanged, so the next
							// row of the same album gets another try; an exception on one row is
							// swallowed and the scan goes on.
							if (filepath != null) {
								AlbumArtHelper.hasNoArtwork(
										filepath, albumId);
								++count;
								previousAlbumId = albumId;
							}
						}
					} catch (Exception e) {
						// Ignore
					}
				} while (cursor.moveToNext() && count < 600 && !isCancelled());
			}
			if (cursor != null) {
				cursor.close();
			}
		} catch (Exception e) {
			Log.e("ArtworkHelper", "Failed to load album unknown: ", e);
		}
		
		return Boolean.TRUE;
	}
	
	@Override
	protected final Object doInBackground(Object[] params) 
	{
		return scanAlbums();
	}
}
