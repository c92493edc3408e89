/*
 * Exports play statistics for every music or podcast entry in the media store, in one of two
 * formats, on an AsyncTask background thread. exportRatings walks the media cursor and looks up
 * each file's row in the stats provider by its path. It hands artist, title, album and those stats
 * to a StatsWriter between its begin and end calls. Progress goes out after each track as a
 * running count. The number of tracks the writer accepted reaches the TaskCallback through
 * onResult, and a null result means the writer failed to open or to finish.
 */
package com.lanbetor.music.music;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.util.Log;

import com.lanbetor.music.MusicUtils;
import com.lanbetor.music.TaskCallback;

public final class ExportRatingsTask extends AsyncTask {
    private Context context;
    private TaskCallback listener;
    private String format;
    
    public ExportRatingsTask(Context context, String format, TaskCallback callback) {
        this.context = context;
        this.listener = callback;
        this.format = format;
    }

    @SuppressWarnings("deprecation")
    private Integer exportRatings() {
    	// Counts only tracks that writeTrack accepted, unlike count below. It is returned as 0
    	// when the media query gives no cursor.
    	int exported = 0;
        Cursor cursor = MusicUtils.query(context,
                MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                new String[] {
                    MediaStore.Audio.Media.DATA,
                    MediaStore.Audio.Media.ARTIST,
                    MediaStore.Audio.Media.TITLE,
                    MediaStore.Audio.Media.ALBUM,
                },
                MediaStore.Audio.Media.IS_MUSIC + "=1 OR " + MediaStore.Audio.Media.IS_PODCAST + "=1", null, null);
        if (cursor != null) {
        	StatsWriter writer = null;
        	boolean iTunesFormat = false;
        	
        	// Only "songbird" and "itunes" are accepted. Any other format closes the cursor and
        	// throws, so the exception leaves doInBackground instead of producing a null result.
        	if ("songbird".equals(format)) {
        		writer = new SongBirdExporter();
        	} else if ("itunes".equals(format)) {
        		writer = new ITunesExporter();
        		iTunesFormat = true;
        	} else {
        		cursor.close();
        		throw new IllegalArgumentException("Format unknown");
        	}
        	
        	// begin must succeed before any track is written. On failure the media cursor is
        	// closed here because the method returns before the close at the end.
        	try {
        		writer.begin();
        	} catch (Exception ex) {
        		Log.e("ExportRatingsTask", "Failed to open file for export: ", ex);
        		cursor.close();
        		return null;
        	}
        	
        	String path;
        	int count = 0;
        	ContentResolver cr = context.getContentResolver();
        	// Only the iTunes export reads location, as a fifth column. The first four indexes
        	// match in both arrays, so the reads below work for either format.
        	String[] columns = iTunesFormat
        			? new String[] {
        					"last_played",
        					"rating",
        					"play_count",
        					"skip_count",
        					"location",
        			}
        			: new String[] {
        					"last_played",
        					"rating",
        					"play_count",
        					"skip_count",
        			};
        	while (cursor.moveToNext()) {
        		path = cursor.getString(0);

        		String artist = cursor.getString(1);
        		// The media store's "<unknown>" placeholder becomes null, so the writer gets no
        		// value rather than that text. The same is done for title and album.
        		if ("<unknown>".equals(artist)) {
        			artist = null;
        		}

        		String title = cursor.getString(2);
        		if ("<unknown>".equals(title)) {
        			title = null;
        		}

        		String album = cursor.getString(3);
        		if ("<unknown>".equals(album)) {
        			album = null;
        		}

        		int rating = 0;
        		int skipCount = 0;
        		int playCount = 0;
        		long lastPlayed = 0;
        		String location = null;

        		// A track with no stats row, or a null cursor, is still written, with zero rating,
        		// counts and last-played time and a null location.
        		Cursor statsCursor = cr.query(MusicStatsContract.EXTERNAL_URI, columns, "data=?", new String[] {path}, null);
        		if (statsCursor != null) {
        			if (statsCursor.getCount() > 0) {
        				statsCursor.moveToFirst();
        				lastPlayed = statsCursor.getLong(0);
        				rating = statsCursor.getInt(1);
        				playCount = statsCursor.getInt(2);
        				skipCount = statsCursor.getInt(3);
        				if (iTunesFormat) {
        					location = statsCursor.getString(4);
        				}
        			}
        			statsCursor.close();
        		}
        		
        		boolean written = writer.writeTrack(artist, title, album,
        				lastPlayed, rating, playCount, skipCount, location);
        		if (written) {
        			exported++;
        		}

        		count++;
        		// Every processed track is reported, written or not, so the last progress value
        		// can exceed the returned total.
        		publishProgress(new Integer[] {count});
        	}
        	// end can fail after all tracks were handed over. The result is then null rather than
        	// the running total.
        	try {
        		writer.end();
        	} catch (Exception ex) {
        		Log.e("ExportRatingsTask", "Failed to write export file: ", ex);
        		cursor.close();
        		return null;
        	}
        	
        	cursor.close();
        }
        return exported;
    }
    
    @Override
    protected Object doInBackground(Object[] params) {
    	return exportRatings();
    }
    
    @Override
    protected void onPostExecute(Object result) {
        // A failed export passes null through to the callback unchanged.
        listener.onResult((Integer) result);
        super.onPostExecute(result);
    }
    
    @Override
    protected void onProgressUpdate(Object[] values) {
    	// values is the one-element array holding the count of tracks processed so far.
    	listener.onProgress((Integer[]) values);
    	super.onProgressUpdate(values);
    }
}
