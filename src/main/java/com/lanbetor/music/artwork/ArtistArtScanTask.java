/*
 * Finds artists in the music library that have no saved large artist art and requests an update
 * for each one. doInBackground queries distinct artist ids and names, optionally limited to one
 * folder, and builds the expected file name for each under LanbeTor/Artists. It sends an update
 * intent when that file is missing or empty. The callback receives the number of intents sent, or
 * null when external storage is not mounted or the folder does not exist.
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
import com.lanbetor.music.artwork.model.ArtworkSize;

import java.io.File;

public final class ArtistArtScanTask extends AsyncTask {
   private final Context context;
   private final ResultCallback callback;
   private final String folderPath;

   public ArtistArtScanTask(Context context, String folderPath, ResultCallback callback) {
      this.callback = callback;
      this.context = context;
      this.folderPath = folderPath;
   }

   protected final Object doInBackground(Object[] params) {
      Integer result = null;
      if("mounted".equals(Environment.getExternalStorageState())) {
         File artistsDir = new File(Environment.getExternalStorageDirectory(), "/LanbeTor/Artists");
         if(artistsDir.exists()) {
            String selection;
            String[] selectionArgs;
            if(this.folderPath == null) {
               selection = "is_music=1 AND artist != \'\'";
               selectionArgs = null;
            } else {
               selection = "_data LIKE ? AND is_music=1 AND artist != \'\'";
               // The pattern matches everything below the folder, including subfolders. For
               // example, "/sdcard/Music" becomes "/sdcard/Music/%".
               selectionArgs = new String[]{this.folderPath + "/%"};
            }

            // Putting "distinct" before the first column makes the query return each id and name
            // pair only once.
            Cursor cursor = MusicUtils.query(this.context, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, new String[]{"distinct artist_id", "artist"}, selection, selectionArgs, null);
            int count;
            if(cursor != null) {
               AlbumArtUpdater updater = new AlbumArtUpdater();
               StringBuilder fileName = new StringBuilder();
               count = 0;

               while(cursor.moveToNext()) {
                  long artistId = cursor.getLong(0);
                  String artist = cursor.getString(1);
                  // Unknown names are skipped, and so are names for which no cache key can be
                  // made.
                  if(!MusicUtils.isUnknown(artist)) {
                     String cacheKey = ArtworkHelper.getArtistCacheKey(Long.valueOf(artistId), artist);
                     if(cacheKey != null) {
                        fileName.delete(0, fileName.length());
                        fileName.append("lanbetor.artist.");
                        fileName.append(cacheKey);
                        fileName.append(".");
                        fileName.append(ArtworkSize.LARGE.toString().toLowerCase());
                        // Key K gives the name "lanbetor.artist.K.<size>.ppo", where the size is
                        // the LARGE size name in lower case.
                        fileName.append(".ppo");
                        // The check below reduces to "missing, or present with zero length", so an
                        // empty file counts as no art.
                        File cachedFile = new File(artistsDir, fileName.toString());
                        // Request an update when no usable cached art exists
                        if(!cachedFile.exists() || cachedFile.exists() && cachedFile.length() == 0L) {
                           Intent intent = new Intent();
                           intent.setAction("com.tbig.lanbetor.artistartupdate");
                           intent.putExtra("artist", artist);
                           intent.putExtra("artistid", artistId);
                           // One updater serves the whole loop and is released after it, before
                           // the cursor is closed.
                           updater.sendIntent(this.context, intent);
                           ++count;
                        }
                     }
                  }
               }

               updater.release(this.context);
               cursor.close();
            } else {
               // A null cursor still yields a count of 0, unlike the null result for unmounted
               // storage.
               count = 0;
            }

            result = Integer.valueOf(count);
         }
      }

      return result;
   }

   public final void onPostExecute(Object value) {
      Integer count = (Integer)value;
      // callback must accept a null count.
      this.callback.accept(count);
      super.onPostExecute(count);
   }
}
