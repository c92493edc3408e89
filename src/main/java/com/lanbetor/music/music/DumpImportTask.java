/*
 * Imports per-track play statistics from a dump file in the external LanbeTor/Stats directory into
 * the stats provider, on a background thread. findStatsFile picks a dump and a SAX handler for its
 * format. While parsing, the handler calls addTrackOperations for each track and reportProgress
 * with its running count. addTrackOperations looks up matching media rows and queues one insert
 * per file path into the shared operations list, which the constructor seeds with a delete of
 * every existing stats row. After parsing, importStats renames the source file and sends the whole
 * list to the provider in one applyBatch call.
 */
package com.lanbetor.music.music;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;

import com.lanbetor.music.MusicUtils;
import com.lanbetor.music.TaskCallback;
import com.lanbetor.music.utils.WebUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Date;

/**
 * Async task to import XML stats file.
 */
public final class DumpImportTask extends AsyncTask<Void, Integer, Integer> {
    Context context;
    /**
     * Reused as selection arguments for every lookup, so each call overwrites the previous values;
     * each array's size matches the ? placeholders of its selection.
     */
    String[] titleAlbumArtistArgs;
    String[] titleArtistArgs;
    /**
     * Batch built up across the whole parse; element 0 is the delete-all operation added by the
     * constructor, so a size of 1 means no track matched.
     */
    ArrayList operations;

    private TaskCallback callback;

    /**
     * Single column, read back as column 0 in addTrackOperations.
     */
    static final String[] dataProjection = new String[] {
        MediaStore.Audio.AudioColumns.DATA
    };

    public DumpImportTask(Context context, TaskCallback callback) {
        this.context = context;
        this.callback = callback;

        titleAlbumArtistArgs = new String[3];
        titleArtistArgs = new String[2];
        operations = new ArrayList();

        // Queued first so the batch clears the existing stats rows before the inserts that follow
        // are applied.
        operations.add(ContentProviderOperation.newDelete(MusicStatsContract.EXTERNAL_URI).build());
    }

    /**
     * Returns the number of rows inserted. Returns 0 when no file is found or nothing matched, and
     * null when the file cannot be parsed or committed.
     */
    private Integer importStats() {
        BufferedInputStream in = null;

        // null when no candidate file exists; the method then returns 0 without touching the
        // provider or any file.
        FileAndHandler fileAndHandler = findStatsFile();

        if (fileAndHandler != null) {
            try {
                in = new BufferedInputStream(
                        new FileInputStream(fileAndHandler.file), 16384);
                // Parsing runs synchronously on this background thread, so every track the handler
                // finishes has reached addTrackOperations before parse returns.
                WebUtils.getSaxParser().parse(in,fileAndHandler.handler);
            } catch (Exception e) {
                Log.e("ImportRatingsFromDumpTask", "Unexpected error while" +
                        " importing sb stats: ", e);
                // Returning here skips both the rename and the commit, so the file stays in place
                // and the stats rows are unchanged.
                return null;
            } finally {
                if (in != null) {
                    try {
                        in.close();
                    } catch (Exception ignored) {
                    }
                }
            }

            // rename file now
            Date now = new Date();
            File exportDir = new File(Environment.getExternalStorageDirectory(),
                    "/LanbeTor/Stats");
            String timestamp = MusicStatsHelper.TIMESTAMP_FORMAT.format(now);
            // The imported_ prefix makes findStatsFile skip this file on later runs. The rename
            // happens before the batch is applied and is undone if the commit fails.
            File importedFile = new File(exportDir, "imported_" + timestamp + "_" + fileAndHandler.file.getName());
            fileAndHandler.file.renameTo(importedFile);

            // commit to ContentResolver
            if (operations.size() > 1) {
                try {
                    ContentProviderResult[] results = context.getContentResolver().applyBatch("com.tbig.lanbetor", operations);
                    if (results != null) {
                        // Subtracts the seeded delete so only inserts are counted, e.g. 1 delete
                        // plus 40 inserts gives 41 results and a return of 40.
                        return results.length - 1;
                    }
                } catch (Exception e) {
                    Log.e("ImportRatingsFromDumpTask", "Unexpected error while" +
                            " committing sb stats: ", e);
                    importedFile.renameTo(fileAndHandler.file);
                    return null;
                }
            }
            // Reached when nothing matched or applyBatch returned null; the file keeps its
            // imported_ name in both cases.
            return 0;
        }
        return 0;
    }

    /**
     * Called by the parse handlers once per parsed track. A null title adds nothing. With an
     * album, the lookup matches title, album and artist; without one, it matches title and artist
     * only. A null artist is matched as the literal <unknown>. Each matching media row yields its
     * own insert, so the same song stored at two paths gives two inserts.
     */
    void addTrackOperations(String title, String artist, String album,
                            long lastPlayed, int rating, int playCount,
                            int skipCount, String location) {
        if (title != null) {
            Cursor cursor = null;
            if (album != null) {
                titleAlbumArtistArgs[0] = title;
                titleAlbumArtistArgs[1] = album;
                titleAlbumArtistArgs[2] = artist == null ? "<unknown>" : artist;
                cursor = MusicUtils.query(context, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                        dataProjection, "title=? AND album=? AND artist=?", titleAlbumArtistArgs,
                        null);
            } else {
                titleArtistArgs[0] = title;
                titleArtistArgs[1] = artist == null ? "<unknown>" : artist;
                cursor = MusicUtils.query(context, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                        dataProjection, "title=? AND artist=?", titleArtistArgs,
                        null);
            }
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    String path = cursor.getString(0);
                    // last_update is the import time, not a value taken from the dump.
                    ContentProviderOperation operation = ContentProviderOperation
                            .newInsert(MusicStatsContract.EXTERNAL_URI)
                            .withValue("data", path)
                            .withValue("rating", rating)
                            .withValue("last_update", System.currentTimeMillis())
                            .withValue("play_count", playCount)
                            .withValue("skip_count", skipCount)
                            .withValue("last_played", lastPlayed)
                            .withValue("location", location)
                            .build();
                    operations.add(operation);
                }
                cursor.close();
            }
        }
    }

    // Lets the parsing handlers publish their progress.
    void reportProgress(int count) {
        publishProgress(count);
    }

    /**
     * Scans the stats directory in listing order and returns the first regular file whose name
     * lacks the imported_ and exported_ prefixes and whose first bytes contain a format marker;
     * mediaitem is checked before plist. Returns null if the directory is missing or empty, or if
     * no file qualifies.
     */
    private FileAndHandler findStatsFile() {
        File exportDir = new File(Environment.getExternalStorageDirectory(),
                "/LanbeTor/Stats");
        File[] files = exportDir.listFiles();
        if (files != null && files.length > 0) {
            // Only the first 250 bytes of each file are sniffed, so a marker further in is not
            // seen; the buffer is reused for every file.
            byte[] buffer = new byte[250];
            for (int i = 0; i < files.length; i++) {
                if (files[i].isDirectory()) {
                    continue;
                }
                if (files[i].getName().startsWith("imported_")) {
                    continue;
                }
                if (files[i].getName().startsWith("exported_")) {
                    // Skips the files written by the exporters in this package, which use this
                    // prefix.
                    continue;
                }
                FileInputStream in = null;
                // Any exception while opening or reading this file is ignored and the loop moves
                // on to the next file; the stream is closed in finally either way.
                try {
                    in = new FileInputStream(files[i]);
                    int read = in.read(buffer);
                    if (read > 0) {
                        String str = new String(buffer, 0, read, "UTF-8");
                        if (str.indexOf("mediaitem") != -1) {
                            // Songbird XML dump
                            return new FileAndHandler(files[i],
                                    new SongBirdXmlHandler(this));
                        }
                        if (str.indexOf("plist") != -1) {
                            // iTunes plist dump
                            return new FileAndHandler(files[i],
                                    new ITunesPlistHandler(this));
                        }
                    }
                } catch (Exception ignored) {
                } finally {
                    if (in != null) {
                        try {
                            in.close();
                        } catch (Exception ignored) {
                        }
                    }
                }
            }
        }
        return null;
    }

    @Override
    protected final Integer doInBackground(Void... unused) {
        return importStats();
    }

    @Override
    protected final void onPostExecute(Integer result) {
        // result is null when parsing or committing failed, which is distinct from 0 tracks imported.
        callback.onResult(result);
        super.onPostExecute(result);
    }

    @Override
    protected final void onProgressUpdate(Integer... progress) {
        // Forwards the counts published through reportProgress to the callback on the main thread.
        callback.onProgress(progress);
        super.onProgressUpdate(progress);
    }
}
