/*
 * Saves an image as the art of one album and reports the outcome as a Boolean to the callback on
 * the UI thread. The image comes from a content Uri, a file path or the picture embedded in the
 * source track. Each constructor sets one of uri and filePath and leaves the other null. The
 * sources are tried in order: stream, then file, then embedded art. A save helper that returns
 * false lets the next source be tried. The first successful save removes the album from the
 * artwork caches, so the new image is picked up on the next lookup.
 */
package com.lanbetor.music.artwork;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.util.Log;

import com.lanbetor.music.ResultCallback;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public final class AlbumArtSaveTask extends AsyncTask<Object, Object, Object> {
    private final Context context;
    private final String sourcePath;
    private final String albumKey;
    private final long albumId;
    private final Uri uri;
    private final String filePath;
    private final ResultCallback callback;
    
    public AlbumArtSaveTask(final Context context, final String sourcePath,
            final String albumKey, final long albumId, final Uri data,
            final ResultCallback callback) {
        this.context = context;
        this.sourcePath = sourcePath;
        this.albumKey = albumKey;
        this.albumId = albumId;
        this.uri = data;
        this.callback = callback;
        this.filePath = null;
    }
    
    public AlbumArtSaveTask(final Context context, final String sourcePath,
            final String albumKey, final long albumId, final String data,
            final ResultCallback callback) {
        this.context = context;
        this.sourcePath = sourcePath;
        this.albumKey = albumKey;
        this.albumId = albumId;
        this.filePath = data;
        this.callback = callback;
        this.uri = null;
    }
    
    private Boolean save() {
        File file = null;
        InputStream inputStream = null;
        if (filePath != null) {
            file = new File(filePath);
        }
        // The Uri is first resolved to a file path through its DATA column. It is opened as a
        // stream only when no path comes back.
        if (uri != null) {
            Cursor cursor = MediaStore.Images.Media.query(
                    context.getContentResolver(), uri,
                    new String[] {MediaStore.MediaColumns.DATA} );
            String path = null;
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    path = cursor.getString(0);
                }
                cursor.close();
            }
            // A resolved path becomes the file source, so the Uri case is then saved through
            // saveAlbumArtFile.
            if (path != null) {
                file = new File(path);
            } else {
                try {
                    inputStream = context.getContentResolver().openInputStream(uri);
                } catch (FileNotFoundException e) {
                    // A Uri that cannot be opened is only logged. With no file set either, saving
                    // falls through to the embedded art of sourcePath.
                    Log.e("AlbumArtHelper", "Could not open stream to: ", e); //$NON-NLS-1$ //$NON-NLS-2$
                }
            }
        }
        // This else-if chain moves on when a condition is false, including when a save helper
        // fails. For example, a failed stream save still tries the file (null in that case) and
        // then the embedded art.
        Boolean result = Boolean.FALSE;
        if (inputStream != null && AlbumArtHelper.saveAlbumArtStream(context,
                sourcePath, albumKey, albumId, inputStream)) {
            ArtworkCache.removeFromCaches(Long.valueOf(albumId));
            result = Boolean.TRUE;
        } else if (file != null && AlbumArtHelper.saveAlbumArtFile(context,
                sourcePath, null, albumKey, albumId, file)) {
            ArtworkCache.removeFromCaches(Long.valueOf(albumId));
            result = Boolean.TRUE;
        } else if (sourcePath != null) {
            // Embedded art is read only when neither the stream nor the file was saved. Null data
            // leaves the result FALSE.
            byte[] data = EmbeddedArtLoader.getEmbeddedArt(context, sourcePath);
            if (data != null && AlbumArtHelper.saveAlbumArtBytes(context,
                    sourcePath, null, albumKey, albumId, data)) {
                ArtworkCache.removeFromCaches(Long.valueOf(albumId));
                result = Boolean.TRUE;
            }
        }
        // The stream is closed after every branch has run. A close error is ignored because the
        // result is already decided.
        if (inputStream != null) {
            try {
                inputStream.close();
            } catch (IOException ignored) {
            }
        }
        
        return result;
    }
    
    @Override
    protected final Object doInBackground(final Object... params) {
        return save();
    }
    
    @Override
    protected final void onPostExecute(final Object result) {
        // save never returns null, so the callback always receives TRUE or FALSE.
        Boolean value = (Boolean) result;
        callback.accept(value);
        super.onPostExecute(value);
    }
}
