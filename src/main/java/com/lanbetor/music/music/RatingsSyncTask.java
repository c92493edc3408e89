/*
 * Brings the stats provider's ratings in line with the ratings in the audio files' tags, on a
 * background thread. For each music or podcast file in the media store, it compares the file's
 * modification time with the row's last_update. It reads the tag only when there is no row or the
 * file is newer, and queues an insert or an update. It then queues deletes for stats rows whose
 * file no longer exists and applies everything in one batch.
 */
package com.lanbetor.music.music;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.util.Log;

import com.lanbetor.music.MusicUtils;
import com.lanbetor.music.TaskCallback;
import com.lanbetor.music.settings.PlayerSettings;

import java.io.File;
import java.util.ArrayList;

/**
 * Async task that tries to read the rating from the audio tag of all the files
 * that have been modified.
 */
public final class RatingsSyncTask extends AsyncTask<Void, Integer, Integer> {
    private Context context;

    private TaskCallback callback;

    private static final String[] lastUpdateProjection = new String[] {
        "last_update"
    };

    static {
        // Runs once when the class loads, before any tag is read, to switch on the tag library's
        // Android option.
        org.jaudiotagger.tag.TagOptionSingleton.getInstance().setAndroid(true);
    }


    public RatingsSyncTask(Context context, TaskCallback callback) {
        this.context = context;
        this.callback = callback;
    }

    private Integer syncRatings() {
        // Stays 0 when the media query returns null or nothing needs changing.
        Integer result = 0;
        String[] selectionArgs = null;
        Cursor cursor = MusicUtils.query(context, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                new String[] { MediaStore.Audio.AudioColumns.DATA }, "is_music=1 OR is_podcast=1",
                selectionArgs, null);
        if (cursor != null) {
            ContentResolver resolver = context.getContentResolver();
            ArrayList operations = new ArrayList();
            int progress = 0;
            selectionArgs = new String[1];
            // Read once per run and passed to every readRating call.
            String ratingsSystem = PlayerSettings.create(context).getRatingsSystem();
            while (cursor.moveToNext()) {
                String path = cursor.getString(0);
                File f = new File(path);
                // File.lastModified gives 0 for a missing file, so an existing stats row for it is
                // not updated.
                long lastModified = f.lastModified();
                selectionArgs[0] = path;
                Cursor c = resolver.query(MusicStatsContract.EXTERNAL_URI,
                        lastUpdateProjection, "data=?", selectionArgs, null);
                if (c != null) {
                    boolean needsUpdate = false;
                    boolean insertRecord = false;
                    // Only the first row is checked if several rows share the path.
                    if (c.getCount() > 0) {
                        c.moveToFirst();
                        long lastUpdate = c.getLong(0);
                        // Example: a row updated at 1000 with a file modified at 2000 is re-read;
                        // if both are 2000, the tag is skipped.
                        needsUpdate = (lastUpdate < lastModified);
                    } else {
                        insertRecord = true;
                    }
                    c.close();
                    if (needsUpdate || insertRecord) {
                        int rating = MusicStatsHelper.readRating(f, ratingsSystem);
                        // rating is in the range [0, 5]. Normalize to [0, 255]
                        if (rating != -1) {
                            // Integer math, e.g. 3 gives 765 / 5 = 153, and 5 gives 255.
                            rating = (rating * 255) / 5;
                        } else {
                            // A missing rating (-1) is stored as 0 rather than skipped, so the row
                            // still records last_update.
                            rating = 0;
                        }
                        if (insertRecord) {
                            // New rows start with zero counts and take the file's modification
                            // time as last_update, so later runs skip the file until it changes
                            // again.
                            ContentProviderOperation operation = ContentProviderOperation
                                    .newInsert(MusicStatsContract.EXTERNAL_URI)
                                    .withValue("data", path)
                                    .withValue("rating", rating)
                                    .withValue("last_update", lastModified)
                                    .withValue("play_count", 0)
                                    .withValue("skip_count", 0)
                                    .withValue("last_played", 0)
                                    .build();
                            operations.add(operation);
                        } else {
                            // Only rating and last_update change; the play and skip counts are
                            // kept.
                            ContentProviderOperation operation = ContentProviderOperation
                                    .newUpdate(MusicStatsContract.EXTERNAL_URI)
                                    .withValue("rating", rating)
                                    .withValue("last_update", lastModified)
                                    .withSelection("data=?", new String[] { path })
                                    .build();
                            operations.add(operation);
                        }
                    }
                }
                // Counts every media row scanned, including those with no stats change.
                progress++;
                this.publishProgress(progress);
            }
            cursor.close();

            // Clean up
            cursor = resolver.query(MusicStatsContract.EXTERNAL_URI, new String[] {
                "data"
            }, null, null, null);
            // Deletes are queued for rows whose path no longer exists on disk and go in the same
            // batch as the inserts and updates above.
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    String path = cursor.getString(0);
                    File f = new File(path);
                    if (!f.exists()) {
                        ContentProviderOperation operation = ContentProviderOperation
                                .newDelete(MusicStatsContract.EXTERNAL_URI)
                                .withSelection("data=?", new String[] {
                                    path
                                })
                                .build();
                        operations.add(operation);
                    }
                }
                cursor.close();
            }
            try {
                if (operations.size() > 0) {
                    ContentProviderResult[] res = resolver.applyBatch("com.tbig.lanbetor",
                            operations);
                    if (res != null) {
                        // Counts every applied operation: inserts, updates and deletes alike.
                        result = res.length;
                    }
                }
            } catch (Exception e) {
                // null tells the callback the commit failed, as distinct from 0 for nothing to do.
                result = null;
                Log.e("ImportRatingsFromMFTask", "Failed to commit changes: ", e);
            }
        }
        return result;
    }

    @Override
    protected final Integer doInBackground(Void... unused) {
        return syncRatings();
    }

    @Override
    protected final void onPostExecute(Integer result) {
        callback.onResult(result);
        super.onPostExecute(result);
    }

    @Override
    protected final void onProgressUpdate(Integer... progress) {
        callback.onProgress(progress);
        super.onProgressUpdate(progress);
    }
}
