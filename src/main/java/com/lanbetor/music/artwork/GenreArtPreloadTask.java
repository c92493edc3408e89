/*
 * Walks a list of genre ids in the background, asking ArtworkCache for each genre's bitmap at size
 * x size. When notify is set, it broadcasts an update intent for each genre that has no bitmap.
 * The first constructor selects the getIdCacheDBitmap lookup (mode 0). The second selects
 * getIdCacheEBitmap (mode 1) and also records each genre's song count in the caller's map. Intents
 * go out through one AlbumArtUpdater, which is released after the loop, even when the loop stops
 * on an exception.
 */
package com.lanbetor.music.artwork;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;

import com.lanbetor.music.MusicUtils;

import java.util.Map;

public final class GenreArtPreloadTask extends AsyncTask {
    /*
     * ===========================================================
     * Variables
     * ===========================================================
     */

    private final Context  context;
    /**
     * Indexed in step with genreIds, so it must be at least as long.
     */
    private final String[] genreNames;
    private final boolean  notify;
    /**
     * Set to 0 or 1 by the constructor used, and picks the ArtworkCache lookup.
     */
    private final int      mode;
    private final int      size;
    private final long[]   genreIds;
    private final String   artDir;
    /**
     * In mode 1, filled with each boxed genre id mapped to the value from
     * MusicUtils.getGenreSongCount; null in mode 0.
     */
    private final Map      resultMap;

    /*
     * ===========================================================
     * Constructors
     * ===========================================================
     */

    public GenreArtPreloadTask(Context context, long[] ids, String[] names, int size, boolean notify) {
        this.context = context;
        this.size = size;
        this.mode = 0;
        this.genreIds = ids;
        this.genreNames = names;
        this.notify = notify;
        this.artDir = null;
        this.resultMap = null;
    }

    public GenreArtPreloadTask(Context context, Map map, long[] ids, String[] names, String artDir, int size, boolean notify) {
        this.context = context;
        this.size = size;
        this.mode = 1;
        this.genreIds = ids;
        this.genreNames = names;
        this.notify = notify;
        this.artDir = artDir;
        this.resultMap = map;
    }

    /*
     * ===========================================================
     * Methods
     * ===========================================================
     */

    private Void preloadArt() {
        Bitmap bitmap;
        AlbumArtUpdater albumartupdater = new AlbumArtUpdater();
        try {

            // One Options object serves every lookup: RGB_565 uses two bytes per pixel, and the 32
            // KB temp buffer is reused across the loop.
            BitmapFactory.Options options = new android.graphics.BitmapFactory.Options();
            options.inTempStorage = new byte[32768];
            options.inPreferredConfig = android.graphics.Bitmap.Config.RGB_565;
            bitmap = null;

            for (int i = 0; i < genreIds.length; i++) {
                if (mode == 1) {
                    // The bitmap only decides whether to send an intent; it is not kept here.
                    bitmap = ArtworkCache.getIdCacheEBitmap(Long.valueOf(genreIds[i]), genreNames[i], size, size, options);
                } else if (mode == 0) {
                    bitmap = ArtworkCache.getIdCacheDBitmap(Long.valueOf(genreIds[i]), genreNames[i], size, size, options);
                }
                if (bitmap == null && notify) {
                    Intent intent = new Intent();
                    intent.setAction("com.tbig.lanbetor.genreartupdate");
                    intent.putExtra("genre", genreNames[i]);
                    intent.putExtra("genreid", genreIds[i]);
                    albumartupdater.sendIntent(context, intent);
                }
                if (this.resultMap != null) {
                    this.resultMap.put(genreIds[i], MusicUtils.getGenreSongCount(context, genreIds[i], artDir));
                }
            }
        } catch (Exception e) {
            // An exception skips the remaining genres, but the updater is still released below.
            Log.e("ArtworkHelper.GenreArtPreloadTask", "Unexpected error: ", e);
        }
        albumartupdater.release(context);
        return null;
    }

    @Override
    protected final Object doInBackground(Object[] params) {
        return preloadArt();
    }
}
