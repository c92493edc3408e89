/*
 * Finds which album, artist, year and genre a set of tracks share, and whether their files appear
 * writable, by reading MediaStore in the background. readCommonTags compares each row's values
 * with the first row's. For genres, it asks the genre table for the distinct genres linked to the
 * ids. The resulting Bundle holds a key only for a value shared by all rows, always holds the
 * write flag, and is null if any exception occurred; onPostExecute passes it to the listener.
 */
package com.lanbetor.music.tageditor;

import android.content.Context;
import android.content.UriPermission;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;

import com.lanbetor.music.MusicUtils;
import com.lanbetor.music.ResultCallback;

import java.io.File;
import java.util.List;

public final class TrackReadCommonTagsTask extends AsyncTask {
    private Context context;
    private long[] ids;
    private ResultCallback listener;

    public TrackReadCommonTagsTask(Context context, long[] ids, ResultCallback listener) {
        this.context = context;
        this.ids = ids;
        this.listener = listener;
    }

    private Bundle readCommonTags() {
        Bundle data = null;
        try {
            // Builds a selection such as _id IN (4,9,15) from every id; the last id gets no
            // trailing comma.
            StringBuilder where = new StringBuilder();
            where.append("_id IN (");
            for (int i = 0 ; i < ids.length ; ++i) {
                where.append(ids[i]);
                if (i < ids.length - 1) {
                    where.append(",");
                }
            }
            where.append(")");
            Cursor cursor = MusicUtils.query(context, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, new String[]{MediaStore.Audio.Media.ALBUM, MediaStore.Audio.Media.ARTIST, MediaStore.Audio.Media.YEAR, MediaStore.Audio.Media.DATA}, where.toString(), null, null);

            String album = null;
            String artist = null;
            String year = null;
            // Each flag stays true only while every row matches the first one.
            boolean sameAlbum = true;
            boolean sameArtist = true;
            boolean sameYear = true;
            // Stays true unless a per-file check finds an existing file that
            // FileWriteCheck.canWrite rejects.
            boolean allWritable = true;

            // set when no persisted tree permission exists, so each file is checked for write access
            int checkFiles = 0;
            // On API 21 and up, a null or empty list of persisted URI permissions turns per-file
            // checks on; below 21, checkFiles stays 0 and no file is checked.
            if (Build.VERSION.SDK_INT >= 21) {
                List<UriPermission> permissions = context.getContentResolver().getPersistedUriPermissions();
                if (permissions == null || permissions.size() <= 0) {
                    checkFiles = 1;
                }
            }

            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    album = cursor.getString(0);
                    artist = cursor.getString(1);
                    year = cursor.getString(2);
                    // The path is read only when per-file checks are on; otherwise firstPath is
                    // null and the first file is skipped.
                    String firstPath = checkFiles != 0 && Build.VERSION.SDK_INT >= 21 ? cursor.getString(3) : null;
                    if (firstPath != null && new File(firstPath).exists() && !FileWriteCheck.canWrite(new File(firstPath))) {
                        allWritable = false;
                    }

                    while (cursor.moveToNext()) {
                        // Stop early once no flag can still change. allWritable counts only when
                        // per-file checks are active.
                        if (!sameAlbum && !sameArtist && !sameYear && (checkFiles == 0 || !allWritable)) {
                            break;
                        }
                        if (sameAlbum) {
                            String value = cursor.getString(0);
                            // A null in a later row counts as a mismatch even when the first row
                            // was null too; for example, years null and null give sameYear false.
                            if (value == null || !value.equals(album)) {
                                sameAlbum = false;
                            }
                        }
                        if (sameArtist) {
                            String value = cursor.getString(1);
                            if (value == null || !value.equals(artist)) {
                                sameArtist = false;
                            }
                        }
                        if (sameYear) {
                            String value = cursor.getString(2);
                            if (value == null || !value.equals(year)) {
                                sameYear = false;
                            }
                        }
                        // Only files that exist are checked. A false result from
                        // FileWriteCheck.canWrite clears allWritable, while a null path or missing
                        // file leaves it unchanged.
                        if (allWritable && checkFiles != 0 && Build.VERSION.SDK_INT >= 21) {
                            String filePath = cursor.getString(3);
                            if (filePath != null) {
                                File file = new File(filePath);
                                if (file.exists()
                                        && !FileWriteCheck.canWrite(file)) {
                                    allWritable = false;
                                }
                            }
                        }    
                    }
                }
                cursor.close();
            }

            // With no rows at all, every same flag is still true, so album, artist and year are
            // put with null values.
            data = new Bundle();

            if (sameAlbum) {
                data.putString("album", album);
            }

            if (sameArtist) {                        
                // MediaStore's unknown-artist placeholder is replaced by an empty string.
                if (!MediaStore.UNKNOWN_STRING.equals(artist)) {
                    data.putString("artist", artist);
                } else {
                    data.putString("artist", "");
                }
            }

            if (sameYear) {
                data.putString("year", year);
            }

            data.putBoolean("write", allWritable);
            
            where.delete(0, where.length());
            where.append(MediaStore.Audio.Genres._ID + " IN (SELECT DISTINCT " +
                         MediaStore.Audio.Genres.Members.GENRE_ID +
                         " FROM audio_genres_map WHERE " +
                         MediaStore.Audio.Genres.Members.AUDIO_ID + " IN (");
            // Appends the same ids to a subquery over audio_genres_map, giving for example _id IN
            // (SELECT DISTINCT genre_id FROM audio_genres_map WHERE audio_id IN (4,9)).
            for (int i = 0 ; i < ids.length ; ++i) {
                where.append(this.ids[i]);
                if (i < ids.length - 1) {
                    where.append(",");
                }
            }
            where.append("))");
            
            cursor = MusicUtils.query(context, MediaStore.Audio.Genres.EXTERNAL_CONTENT_URI, new String[]{MediaStore.Audio.Genres.NAME}, where.toString(), null, null);
            if (cursor != null) {
                // A genre is reported only when exactly one distinct genre covers the tracks; zero
                // or several leave the key out.
                if (cursor.getCount() == 1) {
                    cursor.moveToFirst();
                    data.putString("genre", cursor.getString(0));
                }
                cursor.close();
            }
        } catch (Exception e) {
            // Any failure discards the partial results, so the listener receives null rather than
            // an incomplete Bundle.
            data = null;
            Log.e("TagEditor", "TrackGetCommonTagTask: failed to read media tags", e);
        }
        return data;
    }

    @Override
    protected Object doInBackground(Object[] params) {        
        return readCommonTags();
    }

    @Override
    protected void onPostExecute(Object result) {
        listener.accept((Bundle)result);
        super.onPostExecute(result);
    }
}
