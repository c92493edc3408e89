/*
 * Builds one folder's view of the videos in the background as a MatrixCursor in the fragment's
 * folderProjection layout. The cursor holds an optional ".." row, then one row per direct
 * subfolder, then one row per video lying directly in the folder. Subfolder rows sum the duration
 * and count of every video below them and are kept in a TreeMap keyed by lowercase name. The rest
 * is the cursor loader lifecycle, in which the loader owns the delivered cursor and closes any
 * cursor it replaces, cancels or receives after reset.
 */
package com.lanbetor.music.video;

import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.support.v4.content.AsyncTaskLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

public final class VideoCursorLoader extends AsyncTaskLoader {
	/**
	 * The last delivered cursor, kept so a restart can redeliver it without querying again.
	 */
	private Cursor cursor;
	private final File folder;
	private final File rootFolder;
	private final String filter;
	  
	private final boolean showTitles;
	  
	public VideoCursorLoader(Context context, File folder, File rootFolder, String filter, boolean showTitles) {
	    super(context);
	    this.folder = folder;
	    this.rootFolder = rootFolder;
	    this.filter = filter;
	    this.showTitles = showTitles;
	}
	  
	private void swapCursor(Cursor cursor) {
	    // A result arriving after reset has no receiver, so it is closed at once.
	    if (isReset()) {
	    	closeCursor(cursor);
	    	return;
	    }
	    Cursor oldCursor = this.cursor;
	    this.cursor = cursor;
	    if (isStarted()) {
	      super.deliverResult(cursor);
	    }
	    // Redelivering the same cursor from onStartLoading must not close it.
	    if (oldCursor != this.cursor) {
	      closeCursor(oldCursor);
	    }
	}
	  
	private static void closeCursor(Cursor cursor) {
	    if (cursor != null) {
	      cursor.close();
	    }
	}
	  
	@Override
	public final void onCanceled(Object object) {
	    Cursor fromCursor = (Cursor)object;
	    super.onCanceled(fromCursor);
	    closeCursor(fromCursor);
	}
	  
	@Override
	public final void deliverResult(Object object) {
	    swapCursor((Cursor)object);
	}
	  
	// Builds rows for the sub folders (with summed duration and video count) followed by the videos of the folder
	@Override
	public final Object loadInBackground() {
		Cursor videosCursor = VideoListFragment.queryVideos(getContext(), this.folder, this.filter);
		String folderPath = this.folder.getPath();
	    Long zero = Long.valueOf(0L);
	    Long negativeOne = Long.valueOf(-1L);
	    Integer integerZero = Integer.valueOf(0);
	    Integer integerOne = Integer.valueOf(1);
	    MatrixCursor matrixCursor = new MatrixCursor(VideoListFragment.folderProjection);
	    // The ".." row appears unless the folder is a filesystem root or matches rootFolder by
	    // absolute path; the -1 in its id slot marks it as no video.
	    if (this.folder.getParentFile() != null && (this.rootFolder == null || !this.rootFolder.getAbsolutePath().equals(this.folder.getAbsolutePath()))) {
	    	matrixCursor.addRow(new Object[] { zero, negativeOne, null, null, "..", null, null, zero, null,
	    			integerZero, "PARENT_FOLDER" });
	    }
	    if (videosCursor != null) {
	    	int nameStart;
	        // nameStart is the index where the child name starts. Example: "/sdcard/Movies"
	        // and "/sdcard/Movies/" both give 15.
	        if (folderPath.endsWith(File.separator)) {
	          nameStart = folderPath.length();
	        } else {
	          nameStart = 1 + folderPath.length();
	        }
	        int dataIndex = videosCursor.getColumnIndexOrThrow("_data");
	        int artistIndex = videosCursor.getColumnIndexOrThrow("artist");
	        int durationIndex = videosCursor.getColumnIndexOrThrow("duration");
	        int idIndex = videosCursor.getColumnIndexOrThrow("_id");
	        int titleIndex = videosCursor.getColumnIndexOrThrow("title");
	        int mimeTypeIndex = videosCursor.getColumnIndexOrThrow("mime_type");
	        int sizeIndex = videosCursor.getColumnIndexOrThrow("_size");
	        int resolutionIndex = videosCursor.getColumnIndexOrThrow("resolution");
	        TreeMap folderRows = new TreeMap();
	        ArrayList videoRows = new ArrayList();
	        while (videosCursor.moveToNext()) {
	          String path = videosCursor.getString(dataIndex);
	          // Paths no longer than the folder prefix produce no row.
	          if (nameStart < path.length()) {
	        	Long size = videosCursor.getLong(sizeIndex);
	            String mimeType = videosCursor.getString(mimeTypeIndex);
	            String artist = videosCursor.getString(artistIndex);
	            String resolution = videosCursor.getString(resolutionIndex);
	            Long duration = videosCursor.getLong(durationIndex);
	            // A separator after nameStart means the video lies in a subfolder. Example: folder
	            // "/sdcard/Movies" and path "/sdcard/Movies/Trips/a.mp4" give nameStart 15, folder
	            // name "Trips" and subfolder path "/sdcard/Movies/Trips".
	            int separatorIndex = path.indexOf(File.separatorChar, nameStart);
	            String title = null;
	            if (this.showTitles) {
	              title = videosCursor.getString(titleIndex);
	            }
	            if (separatorIndex != -1) {
	              String folderName = path.substring(nameStart, separatorIndex);
	              // Lower-casing merges folders that differ only by case into one row, which keeps
	              // the spelling and path of the first video seen.
	              String folderKey = folderName.toLowerCase();
	              
	              Object folderValues[] = (Object[]) folderRows.get(folderKey);
	              if (folderValues != null) {
	            	  // Slot 6 sums durations and slot 9 counts videos. Example: a second video of
	            	  // 60000 ms added to 90000 ms gives 150000 and a count of 2.
	            	  folderValues[6] = 
	            			  Long.valueOf(duration.longValue() 
	            					  + ((Long)folderValues[6]).longValue());
	            	  folderValues[9] = 
	            			  Integer.valueOf(1 + ((Integer)folderValues[9]).intValue());
	              } else {
	            	  String subfolderPath = path.substring(0, separatorIndex);
	            	  folderRows.put(folderKey, new Object[] { Long.valueOf(1 + videosCursor.getPosition()), negativeOne, subfolderPath,
	                      null, folderName, null, duration, zero, null, integerOne, "FOLDER" });
	              }
	            } else {
	              String name = path.substring(nameStart);
	              if (this.showTitles) {
	                name = title;
	              }
	              Object videoRow[] = new Object[11];
	              // The first value is the source position plus one. Each position builds at most
	              // one row, so these values stay distinct and above the 0 of the ".." row.
	              videoRow[0] = Long.valueOf(1 + videosCursor.getPosition());
	              videoRow[1] = Long.valueOf(videosCursor.getLong(idIndex));
	              videoRow[2] = path;
	              videoRow[3] = mimeType;
	              videoRow[4] = name;
	              videoRow[5] = artist;
	              videoRow[6] = duration;
	              videoRow[7] = size;
	              videoRow[8] = resolution;
	              videoRow[9] = integerZero;
	              videoRow[10] = "VIDEO_FILE";
	              videoRows.add(videoRow);
	            }
	          }
	        }
	        // Folder rows are added before all video rows; the videos keep the query order.
	        for (Map.Entry entry : (Set<Map.Entry>) folderRows.entrySet()) {
	          Object[] row = (Object[])entry.getValue();
	          matrixCursor.addRow(row);
	        }
	        for (int index = 0; index < videoRows.size(); index++) {
	          matrixCursor.addRow((Object[])videoRows.get(index));
	        }
	        videosCursor.close();
	    }
	    return matrixCursor;
	}
	  
	@Override
	protected final void onStartLoading() {
	    if (this.cursor != null) {
	    	swapCursor(this.cursor);
	    }
	    // A reload runs when the content changed while stopped, or when nothing is cached yet.
	    if ((takeContentChanged()) || (this.cursor == null)) {
	        forceLoad();
	    }
	}
	  
	@Override
	protected final void onStopLoading() {
	    cancelLoad();
	}
	  
	@Override
	protected final void onReset() {
	    super.onReset();
	    cancelLoad();
	    closeCursor(this.cursor);
	    this.cursor = null;
	}
}
