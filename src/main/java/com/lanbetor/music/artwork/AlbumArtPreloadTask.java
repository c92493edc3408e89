/*
 * Walks the distinct album ids of music tracks in MediaStore on a background thread, either across
 * the whole library or only for files under one folder, and asks the artwork cache for each
 * album's bitmap at a square size. When the cache result has no bitmap but is marked as cached, it
 * sends an album art update intent with the album id and internet flag through the updater. The
 * loop stops early if the task is cancelled. The cursor is closed and the updater released in a
 * finally block, so both happen after a normal finish, a cancellation or a caught error.
 */
package com.lanbetor.music.artwork;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.util.Log;

import com.lanbetor.music.MusicUtils;

public final class AlbumArtPreloadTask extends AsyncTask<Object, Object, Object> {
    private final Context context;
    private final String folderPath;
    private final int size;
    private final int mode;
    private final boolean includeInternet;
    private final AlbumArtUpdater updater;
    
    public AlbumArtPreloadTask(final Context context, final String folderPath,
            final int size, final boolean includeInternet) {
        this.context = context;
        this.folderPath = folderPath;
        this.size = size;
        // This constructor fixes mode at 0, so each album goes through the cached-result branch of
        // the loop.
        this.mode = 0;
        this.includeInternet = includeInternet;
        this.updater = new AlbumArtUpdater();
    }
    
    private Void preload() {
        Cursor cursor = null;
        try {
            String where = null;
            String[] args = null;
            // With no folder, every music row in the library is scanned; otherwise the LIKE clause
            // narrows rows by file path.
            if (folderPath == null) {
                where = MediaStore.Audio.Media.IS_MUSIC + "=1"; //$NON-NLS-1$
            } else {
                where = MediaStore.Audio.Media.DATA + " LIKE ? " //$NON-NLS-1$
                        + "AND " + MediaStore.Audio.Media.IS_MUSIC + "=1"; //$NON-NLS-1$ //$NON-NLS-2$
                // The "/%" suffix makes LIKE match any file below the folder. For example,
                // "/sdcard/Music" matches "/sdcard/Music/a/b.mp3" but not
                // "/sdcard/MusicOld/x.mp3", because the slash must follow the folder name.
                args = new String[] { folderPath + "/%" }; //$NON-NLS-1$
            }
            // The "distinct " prefix on the projected column makes the query return each album id
            // once, even when the album has many tracks.
            cursor = MusicUtils.query(context,
                    MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                    new String[] { "distinct " //$NON-NLS-1$
                            + MediaStore.Audio.Media.ALBUM_ID },
                    where,
                    args,
                    null);
            if (cursor != null && cursor.moveToFirst()) {
                // One options object is reused for every decode. The 32K temp buffer and RGB_565,
                // which uses 2 bytes per pixel instead of 4, keep memory low while many albums are
                // checked.
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inTempStorage = new byte[32 * 1024]; // 32K
                options.inPreferredConfig = Bitmap.Config.RGB_565;
                do {
                    long albumId = cursor.getLong(0);
                    
                    if (mode == 1) {
                        Bitmap bmp = ArtworkCache.getAlbumBitmap(context, Long.valueOf(albumId),
                                size, size, options);
                        if (bmp == null) {
                            Intent i = new Intent();
                            i.setAction("com.tbig.lanbetor.albumartupdate"); //$NON-NLS-1$
                            i.putExtra("albumid", albumId); //$NON-NLS-1$
                            i.putExtra("internet", includeInternet); //$NON-NLS-1$
                            updater.sendIntent(context, i);
                        }
                    } else if (mode == 0) {
                        ArtBitmapResult bitmapResult = ArtworkCache.getIdCacheCResult(
                                context, Long.valueOf(albumId), size, size, options);
                        // An update is requested only when no bitmap came back and the result is
                        // flagged as cached. Any other miss sends nothing.
                        if (bitmapResult.bitmap == null && bitmapResult.isCached) {
                            Intent i = new Intent();
                            i.setAction("com.tbig.lanbetor.albumartupdate"); //$NON-NLS-1$
                            i.putExtra("albumid", albumId); //$NON-NLS-1$
                            i.putExtra("internet", includeInternet); //$NON-NLS-1$
                            updater.sendIntent(context, i);
                        }
                    }
                } while (cursor.moveToNext() && !isCancelled());
            }
        } catch (Exception e) {
            // An exception ends the scan at that album. It is logged and not rethrown, so the task
            // still returns normally.
            Log.e("AlbumArtHelper.AlbumArtPreloadTask", "Unexpected error: ", e); //$NON-NLS-1$ //$NON-NLS-2$
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            
            // Releasing the updater in the finally block means it is freed even when the query
            // itself throws. The cursor is closed first.
            updater.release(context);
        }
        return null;
    }
    
    @Override
    protected final Object doInBackground(final Object... params) {
        // The result is always null, so callers learn nothing about how many updates were sent.
        return preload();
    }
}
