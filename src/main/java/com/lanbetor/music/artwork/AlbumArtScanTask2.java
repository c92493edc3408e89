/*
 * Finds albums with no saved art file in the app's album folder on external storage and queues an
 * internet art update for each one. The scan runs only when external storage is mounted and that
 * folder exists; otherwise the task returns null instead of a count. Albums come from MediaStore,
 * must have a non-empty name and, when folderPath is set, must have music tracks under that
 * folder. For each album an album key is computed and turned into a file name. A missing or empty
 * file triggers an update intent that carries the album's artist, title, track count and years.
 * The number of intents sent goes to the callback.
 */
package com.lanbetor.music.artwork;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Environment;
import android.provider.MediaStore;

import com.lanbetor.music.MusicUtils;
import com.lanbetor.music.ResultCallback;

import java.io.File;

public final class AlbumArtScanTask2 extends AsyncTask<Object, Object, Object> {
    private final Context context;
    private final String folderPath;
    private final ResultCallback callback;
    
    public AlbumArtScanTask2(final Context context, final String folderPath,
            final ResultCallback callback) {
        this.callback = callback;
        this.context = context;
        this.folderPath = folderPath;
    }
    
    @Override
    protected final Object doInBackground(final Object... params) {
        Object result = null;
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            File savePath = new File(Environment.getExternalStorageDirectory(),
                    "/LanbeTor/Albums"); //$NON-NLS-1$
            // A missing folder leaves the result null, so the callback receives null rather than
            // 0.
            if (savePath.exists()) {
                String selection = null;
                String[] args = null;
                if (folderPath == null) {
                    selection = MediaStore.Audio.Albums.ALBUM + " != ''"; //$NON-NLS-1$
                } else {
                    // The subquery reads album ids directly from the audio_meta table. This limits
                    // the list to albums with at least one music file whose path matches, while
                    // the ALBUM != '' clause still drops albums with empty names.
                    selection = MediaStore.Audio.Albums._ID + " IN " //$NON-NLS-1$
                            + "(SELECT DISTINCT " + MediaStore.Audio.Media.ALBUM_ID + " " //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
                            + "FROM " + "audio_meta" + " " //$NON-NLS-1$
                            + "WHERE " + MediaStore.Audio.Media.DATA + " LIKE ? " //$NON-NLS-1$
                            + "AND " + MediaStore.Audio.Media.IS_MUSIC + "=1" //$NON-NLS-1$ //$NON-NLS-2$
                            + ") " + "AND " + MediaStore.Audio.Albums.ALBUM + " != ''"; //$NON-NLS-1$ //$NON-NLS-2$
                    // Same LIKE pattern as elsewhere: "/%" after the folder matches every file
                    // beneath it.
                    args = new String[] { folderPath + "/%" }; //$NON-NLS-1$
                }
                Cursor cursor = MusicUtils.query(context,
                        MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI,
                        new String[] {
                                MediaStore.Audio.Albums._ID,
                                MediaStore.Audio.Albums.ARTIST,
                                MediaStore.Audio.Albums.ALBUM,
                                MediaStore.Audio.Albums.NUMBER_OF_SONGS,
                                MediaStore.Audio.Albums.FIRST_YEAR,
                                MediaStore.Audio.Albums.LAST_YEAR
                        },
                        selection,
                        args,
                        null);
                if (cursor != null) {
                    // One updater serves the whole loop and is released once after the cursor is
                    // exhausted.
                    AlbumArtUpdater artUpdater = new AlbumArtUpdater();
                    StringBuilder builder = new StringBuilder();
                    int count = 0;
                    while (cursor.moveToNext()) {
                        long albumId = cursor.getLong(0);
                        
                        String albumKey = AlbumArtHelper.getAlbumKey(context, null, null, albumId);
                        // Albums with no key are skipped, because no file name can be built for
                        // them and they are not counted.
                        if (albumKey != null) {
                            // The builder is reused for every album, so it is emptied before each
                            // name is assembled.
                            builder.delete(0, builder.length());
                            builder.append("lanbetor.album."); //$NON-NLS-1$
                            builder.append(albumKey);
                            builder.append(".ppo"); //$NON-NLS-1$
                            File file = new File(savePath, builder.toString());
                            
                            // A zero-length file counts as missing, so an album whose file exists
                            // but holds 0 bytes is queued again.
                            if (!file.exists() || (file.exists() && file.length() == 0)) {
                                Intent i = new Intent();
                                i.setAction("com.tbig.lanbetor.albumartupdate"); //$NON-NLS-1$
                                i.putExtra("artist", cursor.getString(1)); //$NON-NLS-1$
                                i.putExtra("album", cursor.getString(2)); //$NON-NLS-1$
                                // The track count and years are read with getString, so the intent
                                // carries them as strings, not numbers.
                                i.putExtra("numtracks", cursor.getString(3)); //$NON-NLS-1$
                                i.putExtra("firstyear", cursor.getString(4)); //$NON-NLS-1$
                                i.putExtra("lastyear", cursor.getString(5)); //$NON-NLS-1$
                                i.putExtra("albumid", albumId); //$NON-NLS-1$
                                // The internet flag is always true for this scan.
                                i.putExtra("internet", true); //$NON-NLS-1$
                                artUpdater.sendIntent(context, i);
                                count++;
                            }
                        }
                    }
                    artUpdater.release(context);
                    cursor.close();
                    // The count is the number of update intents sent, not the number of albums
                    // that actually gained art.
                    result = Integer.valueOf(count);
                } else {
                    // A null cursor reports 0, so the callback can tell a failed query apart from
                    // unavailable storage, which gives null.
                    result = Integer.valueOf(0);
                }
            }
        }
        
        return result;
    }
    
    @Override
    public final void onPostExecute(final Object result) {
        // The value can be null when storage is not mounted or the folder is missing.
        Integer value = (Integer) result;
        callback.accept(value);
        super.onPostExecute(value);
    }
}
