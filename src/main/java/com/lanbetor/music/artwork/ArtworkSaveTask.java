/*
 * Saves artwork for a key on a background thread from one of three sources given at construction:
 * a content Uri, a file path or an ArtworkSizeMap. saveArtwork tries them in the order uri, path,
 * image, and passes the source to the matching GenreArtwork save method. On success it calls
 * ArtworkCache.removeIdDE with the album id. The Boolean outcome reaches the callback in
 * onPostExecute.
 */
package com.lanbetor.music.artwork;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.util.Log;

import com.lanbetor.music.ResultCallback;
import com.lanbetor.music.artwork.model.ArtworkSizeMap;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public final class ArtworkSaveTask extends AsyncTask<Void, Void, Boolean> {
    private final Context context;
    private final Long albumId;
    private final String key;
    private final Uri uri;
    private final ResultCallback callback;
    private final String path;
    private final ArtworkSizeMap image;

    /**
     * Each constructor sets exactly one source and leaves the other two null, which picks the
     * branch saveArtwork takes.
     */
    public ArtworkSaveTask(Context ctx, Long albumId, String key, Uri uri, ResultCallback callback) {
        this.context = ctx;
        this.albumId = albumId;
        this.key = key;
        this.uri = uri;
        this.callback = callback;
        this.path = null;
        this.image = null;
    }

    public ArtworkSaveTask(Context ctx, Long albumId, String key, ArtworkSizeMap image, ResultCallback callback) {
        this.context = ctx;
        this.albumId = albumId;
        this.key = key;
        this.image = image;
        this.callback = callback;
        this.uri = null;
        this.path = null;
    }

    public ArtworkSaveTask(Context ctx, Long albumId, String key, String path, ResultCallback callback) {
        this.context = ctx;
        this.albumId = albumId;
        this.key = key;
        this.path = path;
        this.callback = callback;
        this.uri = null;
        this.image = null;
    }

    private Boolean saveArtwork() {
        if (uri != null) {
            // Asks MediaStore for the image's DATA column to get a filesystem path; only the first
            // row is read, and the cursor is closed whether or not it had a row.
            Cursor cursor = MediaStore.Images.Media.query(context.getContentResolver(), uri, new String[]{MediaStore.Images.ImageColumns.DATA});
            String filePath = null;
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    filePath = cursor.getString(0);
                }
                cursor.close();
            }

            // A path that is found but fails to save returns false without trying the stream route
            // below.
            if (filePath != null) {
                File src = new File(filePath);
                if (GenreArtwork.saveGenreArtFromFile(context, this.key, src)) {
                    ArtworkCache.removeIdDE(this.albumId);
                    return true;
                }
            }
            else {
                // With no path (null cursor or no rows), the content is read through the content
                // resolver instead; the stream is closed in finally and a failed close is ignored.
                try {
                    InputStream artStream = context.getContentResolver().openInputStream(uri);
                    if (artStream != null) {
                        try {
                            if (GenreArtwork.saveGenreArtFromStream(context, this.key, artStream)) {
                                ArtworkCache.removeIdDE(this.albumId);
                                return true;
                            }
                        }
                        finally {
                            try {
                                artStream.close();
                            }
                            catch (IOException ignored) {
                            }
                        }
                    }
                }
                catch (FileNotFoundException e) {
                    // An uri that cannot be opened is logged and falls through to return false.
                    Log.e("GenreArtHelper", "Could not open stream to: ", e);
                }
            }
        }
        else if (path != null) {
            if (GenreArtwork.saveGenreArtFromFile(context, this.key, new File(this.path))) {
                ArtworkCache.removeIdDE(this.albumId);
                return true;
            }
        }
        else if (image != null) {
            if (GenreArtwork.applyGenreArtwork(context, this.key, this.image)) {
                ArtworkCache.removeIdDE(this.albumId);
                return true;
            }
        }

        // Reached when the chosen source's save reports failure or when all three sources are
        // null.
        return false;
    }

    @Override
    protected final Boolean doInBackground(Void[] params) {
        return saveArtwork();
    }

    @Override
    protected final void onPostExecute(Boolean success) {
        // onPostExecute runs on the main thread, so the callback receives the result there, false
        // included.
        callback.accept(success);
        super.onPostExecute(success);
    }
}
