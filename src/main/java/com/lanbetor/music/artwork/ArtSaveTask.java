/*
 * Saves one picture as artwork for an item id and key in the background, then reports success to a
 * callback. Each constructor fills in its own kind of source: a content Uri, an in-memory size
 * map, or a file path. saveImage tries the sources in a fixed order. After any successful save it
 * removes the cached art for the same id and key, so later loads see the new image. onPostExecute
 * passes the Boolean result to the callback on the main thread.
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

public final class ArtSaveTask extends AsyncTask {
   private ArtworkSizeMap imageSource;
   private Uri imageUri;
   private String sourcePath;
   private Context context;
   private ResultCallback callback;
   private String key;
   private String sourceUrl;
   private long itemId;

   public ArtSaveTask(Context context, long itemId, String key, Uri imageUri, ResultCallback callback) {
      this.context = context;
      this.itemId = itemId;
      this.key = key;
      this.imageUri = imageUri;
      this.callback = callback;
   }

   public ArtSaveTask(Context context, long itemId, String key, ArtworkSizeMap imageSource, ResultCallback callback) {
      this.context = context;
      this.itemId = itemId;
      this.key = key;
      this.imageSource = imageSource;
      this.callback = callback;
   }

   /**
    * Both values may be set. sourceUrl wins whenever it is non-null, and sourcePath is used only
    * when sourceUrl is null.
    */
   public ArtSaveTask(Context context, long itemId, String key, String sourceUrl, String sourcePath, ResultCallback callback) {
      this.context = context;
      this.itemId = itemId;
      this.key = key;
      this.sourceUrl = sourceUrl;
      this.sourcePath = sourcePath;
      this.callback = callback;
   }

   private Boolean saveImage() {
      InputStream stream = null;
      Boolean saved = Boolean.FALSE;
      if(this.imageUri != null) {
         // Resolves the Uri to a file path through its _data column. A null cursor or an empty
         // result leaves no path.
         Cursor cursor = MediaStore.Images.Media.query(this.context.getContentResolver(), this.imageUri, new String[]{"_data"});
         String dataPath;
         if(cursor != null) {
            if(cursor.moveToFirst()) {
               dataPath = cursor.getString(0);
            } else {
               dataPath = null;
            }

            cursor.close();
         } else {
            dataPath = null;
         }

         if(dataPath != null) {
            File file = new File(dataPath);
            if(ArtworkHelper.saveArtistArtFromFile(this.context, this.itemId, this.key, file)) {
               ArtworkCache.removeCachedArt(Long.valueOf(this.itemId), this.key);
               saved = Boolean.TRUE;
            }
         } else {
            // No file path available, read the content directly
            try {
               // Used when the Uri has no file path. A failure to open the stream is logged and
               // leaves stream null, so nothing is saved.
               stream = this.context.getContentResolver().openInputStream(this.imageUri);
            } catch (FileNotFoundException e) {
               Log.e("ArtistArtHelper", "Could not open stream to: ", e);
            }

            if(stream != null && ArtworkHelper.saveArtistArtFromStream(this.context, this.itemId, this.key, stream)) {
               ArtworkCache.removeCachedArt(Long.valueOf(this.itemId), this.key);
               saved = Boolean.TRUE;
            }
         }
      } else if(this.imageSource != null) {
         if(ArtworkHelper.saveArtistArt(this.context, this.itemId, this.key, this.imageSource)) {
            ArtworkCache.removeCachedArt(Long.valueOf(this.itemId), this.key);
            saved = Boolean.TRUE;
         }
      } else if(this.sourceUrl != null) {
         // sourceUrl is treated as a file whose embedded art bytes are extracted. Null bytes mean
         // nothing is saved.
         byte[] bytes = EmbeddedArtLoader.getEmbeddedArt(this.context, this.sourceUrl);
         if(bytes != null && ArtworkHelper.saveArtistArtFromBytes(this.context, this.itemId, this.key, bytes)) {
            ArtworkCache.removeCachedArt(Long.valueOf(this.itemId), this.key);
            saved = Boolean.TRUE;
         }
      } else if(this.sourcePath != null && ArtworkHelper.saveArtistArtFromFile(this.context, this.itemId, this.key, new File(this.sourcePath))) {
         ArtworkCache.removeCachedArt(Long.valueOf(this.itemId), this.key);
         saved = Boolean.TRUE;
      }
      // The stream is opened only in the Uri branch and is closed here whatever the outcome. A
      // failure to close does not change the result.
      if(stream != null) {
         try {
            stream.close();
         } catch(IOException ignored) {
         }
      }

      return saved;
   }

   protected final Object doInBackground(Object[] params) {
      return this.saveImage();
   }

   protected final void onPostExecute(Object value) {
      Boolean saved = (Boolean)value;
      // callback must be non-null. It receives FALSE when no source was set or the save failed.
      this.callback.accept(saved);
      super.onPostExecute(saved);
   }
}
