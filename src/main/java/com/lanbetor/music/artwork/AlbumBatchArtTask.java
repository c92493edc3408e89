/*
 * Fetches album art for entries held in parallel arrays that share one index. It publishes each
 * success as progress and returns the number of successes. Both constructors build one-element
 * arrays. The first takes artist and album names and leaves the track count and years unknown; the
 * second takes the count and years and leaves the names null. Before each fetch, missing counts or
 * years are filled from the MediaStore albums table by album id. A successful fetch removes the
 * album from the artwork caches, publishes its album key and adds one to the count passed to
 * onResult.
 */
package com.lanbetor.music.artwork;

import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.provider.BaseColumns;
import android.provider.MediaStore;

import com.lanbetor.music.MusicUtils;
import com.lanbetor.music.TaskCallback;

public final class AlbumBatchArtTask extends AsyncTask<Object, Object, Object> {
    private Context context;
    private String[] artUrls;
    private String[] albumKeys;
    private String[] artistNames;
    private String[] albumNames;
    private String[] numSongs;
    private String[] minYears;
    private String[] maxYears;
    private long[] albumIds;
    private TaskCallback callback;
    private boolean internet;
    
    public AlbumBatchArtTask(final Context context, final String artist,
            final String album, final String albumKey, final String artUrl,
            final long albumId, final boolean internet, final TaskCallback callback) {
        this.artUrls = new String[] { artUrl };
        this.albumKeys = new String[] { albumKey };
        this.artistNames = new String[] { artist };
        this.albumNames = new String[] { album };
        // Null values here mark fields that doInBackground looks up by album id.
        this.numSongs = new String[] { null };
        this.minYears = new String[] { null };
        this.maxYears = new String[] { null };
        this.albumIds = new long[] { albumId };
        this.callback = callback;
        this.context = context;
        this.internet = internet;
    }
    
    public AlbumBatchArtTask(final Context context, final String albumKey,
            final String artUrl, final String numSongs, final String minYear,
            final String maxYear, final long albumId, final boolean internet,
            final TaskCallback callback) {
        this.artUrls = new String[] { artUrl };
        this.albumKeys = new String[] { albumKey };
        this.artistNames = new String[] { null };
        this.albumNames = new String[] { null };
        this.numSongs = new String[] { numSongs };
        this.minYears = new String[] { minYear };
        this.maxYears = new String[] { maxYear };
        this.albumIds = new long[] { albumId };
        this.callback = callback;
        this.context = context;
        this.internet = internet;
    }
    
    @Override
    protected final Object doInBackground(final Object... params) {
        int count = 0;
        // All arrays must be at least as long as albumKeys, because every array is indexed with
        // the same i.
        for (int i = 0; i < albumKeys.length; i++) {
            // The lookup runs if any one of the three values is null. It then overwrites all three
            // from the same row.
            if (numSongs[i] == null || minYears[i] == null || maxYears[i] == null) {
                final String[] cols = new String[] {
                        BaseColumns._ID,
                        MediaStore.Audio.Albums.NUMBER_OF_SONGS,
                        MediaStore.Audio.Albums.FIRST_YEAR,
                        MediaStore.Audio.Albums.LAST_YEAR
                };
                // The id is written directly into the selection, so album id 42 gives "_id=42" and
                // no selection args are needed.
                String where = BaseColumns._ID + "=" + String.valueOf(albumIds[i]); //$NON-NLS-1$
                Cursor cursor = MusicUtils.query(context,
                        MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI, cols, where, null,
                        MediaStore.Audio.Albums.ALBUM_KEY);
                if (cursor != null) {
                    // When no row matches, the nulls stay in place and the fetch still runs for
                    // this entry.
                    if (cursor.moveToFirst()) {
                        numSongs[i] = cursor.getString(
                                cursor.getColumnIndexOrThrow(
                                        MediaStore.Audio.Albums.NUMBER_OF_SONGS));
                        minYears[i] = cursor.getString(
                                cursor.getColumnIndexOrThrow(
                                        MediaStore.Audio.Albums.FIRST_YEAR));
                        maxYears[i] = cursor.getString(
                                cursor.getColumnIndexOrThrow(
                                        MediaStore.Audio.Albums.LAST_YEAR));
                    }
                    cursor.close();
                }
            }
            
            // A false return leaves the caches untouched, publishes nothing and does not change
            // the count.
            if (AlbumArtHelper.fetchAlbumArt(context, artistNames[i], albumNames[i], null,
                    albumKeys[i], albumIds[i], artUrls[i], internet)) {
                ArtworkCache.removeFromCaches(Long.valueOf(albumIds[i]));
                // Progress is a one-element array holding the album key, which is delivered on the
                // UI thread to onProgressUpdate.
                publishProgress(new String[] { albumKeys[i] });
                count++;
            }
        }
        
        return Integer.valueOf(count);
    }
    
    @Override
    public final void onPostExecute(final Object result) {
        // doInBackground always returns an Integer, so count is never null.
        Integer count = (Integer) result;
        callback.onResult(count);
        super.onPostExecute(count);
    }
    
    @Override
    protected final void onProgressUpdate(final Object[] values) {
        // publishProgress received a String[] as its whole varargs array, so values is a String[]
        // at runtime and this cast succeeds.
        String[] value = (String[]) values;
        callback.onProgress(value);
        super.onProgressUpdate(values);
    }
}
