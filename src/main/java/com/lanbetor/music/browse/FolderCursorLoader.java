package com.lanbetor.music.browse;

import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.provider.MediaStore;

import com.lanbetor.music.MusicUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/**
 * Loads a cursor of files in the currently specified folder. Creates a special cursor of the files
 * and folders in the current folder.
 *
 * @see FolderBrowserFragment#queryFolderContents(Context, File, String, String)
 */
public final class FolderCursorLoader extends android.support.v4.content.AsyncTaskLoader {

    private final File folder;
    private final File rootFolder;
    private final String filterText;
    private final String sortOrder;

    /**
     * When true, file rows show the track title instead of the file name.
     */
    private final boolean useTitles;

    // Internal cursor of files within the folder, for internal use.
    private Cursor cursor;

    public FolderCursorLoader(Context context, File folder, File rootFolder, String filterText, String sortOrder, boolean useTitles) {
        super(context);
        this.folder = folder;
        this.rootFolder = rootFolder;
        this.filterText = filterText;
        this.sortOrder = sortOrder;
        this.useTitles = useTitles;
    }

    /**
     * Replace the internal cursor with the given cursor.
     *
     * @param newCursor New {@link Cursor} assigned to {@link #cursor}.
     */
    private void replaceCursor(Cursor newCursor) {
        if (this.isReset()) {
        	closeCursor(newCursor);
        	return;
        }
        // The old cursor is kept so it can be closed after the new one is handed on.
        Cursor oldCursor = cursor;
        cursor = newCursor;
        if (this.isStarted()) {
            super.deliverResult(newCursor);
        }
        // The old cursor is closed only if it differs from the new one, so passing the same cursor
        // again never closes it.
        if (oldCursor != cursor) {
        	closeCursor(oldCursor);
        }
    }

    private static void closeCursor(Cursor curs) {
        if (curs != null) {
            curs.close();
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public final void onCanceled(Object obj) {
        Cursor curs = (Cursor) obj;
        super.onCanceled(curs);
        closeCursor(curs);
    }

    @SuppressWarnings("unchecked")
    @Override
    public final void deliverResult(Object data) {
        replaceCursor((Cursor) data);
    }

    @Override
    public final Object loadInBackground() {
        // The raw query result is regrouped below into folder rows and file rows.
        Cursor curs = FolderBrowserFragment.queryFolderContents(getContext(), folder, filterText, sortOrder);

        String folderPath = folder.getPath();

        // Create a new cursor of subfolders and audio files, instead of the default
        // media database cursor of all audio files that match.
        MatrixCursor matrixCursor = new MatrixCursor(FolderBrowserFragment.browseProjection);

        // A folder with no parent, or equal to the configured root, gets no ".." row.
        boolean isNotRootDirectory = folder.getParentFile() != null &&
                (rootFolder == null || !rootFolder.getAbsolutePath().equals(folder.getAbsolutePath()));

        if (isNotRootDirectory) {           // Don't add ".." row if this folder is root.
            // Row layout: id, audio id, path, display name, artist, duration, track count, album
            // id, type.
            matrixCursor.addRow(new Object[]{Long.valueOf(0L), -1L, null, "..", null, null, -1L, -1L, "PARENT_FOLDER"});
        }

        if (curs != null) {
            int startsAt;
            // startsAt indexes the first character after the folder path and its separator;
            // "/music" gives 7, pointing at "a" in "/music/a.mp3".
            if (folderPath.endsWith(File.separator)) {
                startsAt = folderPath.length();
            } else {
                startsAt = folderPath.length() + 1;
            }

            int dataIndex = curs.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA);
            int artistIndex = curs.getColumnIndexOrThrow(MediaStore.Audio.Media.ARTIST);
            int albumIndex = curs.getColumnIndexOrThrow(MediaStore.Audio.Media.ALBUM);
            int durationIndex = curs.getColumnIndexOrThrow(MediaStore.Audio.Media.DURATION);
            int idIndex = curs.getColumnIndexOrThrow(MediaStore.Audio.Media._ID);
            int albumIdIndex = curs.getColumnIndexOrThrow(MediaStore.Audio.Media.ALBUM_ID);
            int titleIndex = curs.getColumnIndexOrThrow("title");
            String file, name, artist, key, title, type;
            int slash;
            Long duration, albumId, audioId;

            // Folder rows, keyed by their lower-case name, so they are added to the cursor sorted at the end.
            TreeMap folderRows = new TreeMap();

            // Some files may be at the root of the folder, instead of in subfolders. Store them now.
            ArrayList files = new ArrayList();

            while (curs.moveToNext()) {

                file = curs.getString(dataIndex);

                // Only try processing if there is something after the folder's length. Otherwise, it's this
                // folder, and don't try.
                if (startsAt < file.length()) {

                    artist = curs.getString(artistIndex);
                    duration = Long.valueOf(curs.getLong(durationIndex));
                    albumId = Long.valueOf(curs.getLong(albumIdIndex));
                    // A separator after startsAt means the file lies in a subfolder whose name
                    // ends there.
                    slash = file.indexOf(File.separatorChar, startsAt);

                    title = useTitles ? curs.getString(titleIndex) : null;

                    if (slash != -1) { // Gets+Assigns folder, totalTrackDuration, numberOfTracks, albumId, type

                        name = file.substring(startsAt, slash);
                        // Lower-case keys merge folders differing only in case and order the
                        // TreeMap case-insensitively.
                        key = name.toLowerCase();
                        Object[] folderRow = (Object[]) folderRows.get(key);

                        if (folderRow != null) { // If folder is found in the treemap

                            folderRow[5] = (Long) folderRow[5] + duration;    // Add duration to existing.
                            folderRow[6] = (Integer) folderRow[6] + 1;    // Increment song count in this folder.

                            // If not yet a plain folder, and the album ID doesn't match this song's, determine whether
                            // it's a compilation or some other folder. Do this by finding out whether there are
                            // more folders below the level of sub-folders.

                            if (folderRow[8] != "FOLDER" && ((Long) folderRow[7]).longValue() != albumId.longValue()) {
                                slash = file.indexOf(File.separatorChar, slash + 1);

                                if (slash != -1) { // There's more folders below the subfolders.
                                    folderRow[7] = -1L;
                                    folderRow[8] = "FOLDER";
                                } else {          // No more nested folders after the subfolders.
                                    folderRow[7] = -1L;
                                    folderRow[8] = "COMPIL_FOLDER";
                                }
                            }
                        } else {    // Add a new folder entry
                            // The path column holds the full path up to the subfolder, while the
                            // display column holds the bare subfolder name.
                            name = file.substring(0, slash);
                            // The folder's initial type comes from the first file seen in it.
                            type = MusicUtils.isUnknown(curs.getString(albumIndex)) ? "UNKNOWN_ALBUM_FOLDER" : "ALBUM_FOLDER";

                            // Row ids are the cursor position plus one, so they never clash with
                            // the 0 of the ".." row.
                            folderRows.put(key, new Object[]{(long) (curs.getPosition() + 1),
                                    -1L, name, file.substring(startsAt, slash), null, duration, 1, albumId, type});
                        }
                    } else {
                        // Files directly in this folder keep their name relative to it.
                        name = file.substring(startsAt);

                        if (useTitles) {    // Display the title instead of the filename if selected.
                            name = title;
                        }

                        audioId = Long.valueOf(curs.getLong(idIndex));
                        files.add(new Object[]{Long.valueOf((curs.getPosition() + 1)), audioId, file, name, artist, duration, 0L, albumId, "AUDIO_FILE"});
                    }
                }
            }
            // Folder rows are added before file rows, in lower-case name order; files keep the
            // query order.
            Set set = folderRows.entrySet();

            for (Object entry : set) {
                Map.Entry mapEntry = (Map.Entry) entry;
                matrixCursor.addRow((Object[]) mapEntry.getValue());
            }
            for (int i = 0; i < files.size(); i++) {
                matrixCursor.addRow((Object[]) files.get(i));
            }
            // The source cursor is closed here because only the MatrixCursor is returned.
            curs.close();
        }
        return matrixCursor;
    }

    @Override
    protected final void onStartLoading() {
        // A cursor already held goes back through replaceCursor before deciding whether to load
        // again.
        if (cursor != null) {
            replaceCursor(cursor);
        }

        if (takeContentChanged() || cursor == null) {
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
        // The held cursor is closed and dropped, so a later onStartLoading() finds no cursor and calls forceLoad().
        closeCursor(cursor);
        cursor = null;
    }

}
