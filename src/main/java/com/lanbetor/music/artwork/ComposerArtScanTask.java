/*
 * Finds composers in the music library that have no saved large art and requests an update for
 * each, following the artist scan but with a composer file prefix. Each distinct composer name
 * gets a cache key built without an id. The update intent uses the artist action and extras, with
 * artistid set to -1. The callback receives the number of intents sent, or null when external
 * storage is not mounted or LanbeTor/Artists is missing.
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

public final class ComposerArtScanTask extends AsyncTask {
   private final Context context;
   private final ResultCallback callback;
   private final String folderPath;

   public ComposerArtScanTask(Context context, String folderPath, ResultCallback callback) {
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
               selection = "is_music=1 AND composer != \'\'";
               selectionArgs = null;
            } else {
               selection = "_data LIKE ? AND is_music=1 AND composer != \'\'";
               // The pattern matches everything below the folder. For example, "/sdcard/Music"
               // becomes "/sdcard/Music/%", which also covers subfolders.
               selectionArgs = new String[]{this.folderPath + "/%"};
            }

            Cursor cursor = MusicUtils.query(this.context, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, new String[]{"distinct composer"}, selection, selectionArgs, null);
            int count;
            if(cursor != null) {
               AlbumArtUpdater updater = new AlbumArtUpdater();
               StringBuilder fileName = new StringBuilder();
               count = 0;

               while(cursor.moveToNext()) {
                  String composer = cursor.getString(0);
                  // Unknown composer names are skipped, and so are names for which no cache key
                  // can be made from the name alone.
                  if(!MusicUtils.isUnknown(composer)) {
                     String cacheKey = ArtworkHelper.getArtistCacheKey(null, composer);
                     if(cacheKey != null) {
                        fileName.delete(0, fileName.length());
                        fileName.append("lanbetor.composer.");
                        fileName.append(cacheKey);
                        fileName.append(".");
                        fileName.append(ArtworkSize.LARGE.toString().toLowerCase());
                        // Key K gives "lanbetor.composer.K.<size>.ppo", with the LARGE size name
                        // in lower case.
                        fileName.append(".ppo");
                        // The check below reduces to "missing, or present with zero length", so an
                        // empty file counts as no art.
                        File cachedFile = new File(artistsDir, fileName.toString());
                        // Request an update when no usable cached art exists
                        if(!cachedFile.exists() || cachedFile.exists() && cachedFile.length() == 0L) {
                           Intent intent = new Intent();
                           intent.setAction("com.tbig.lanbetor.artistartupdate");
                           intent.putExtra("artist", composer);
                           intent.putExtra("artistid", -1L);
                           // The composer name goes in the "artist" extra, and artistid is -1
                           // because composers have no id here.
                           updater.sendIntent(this.context, intent);
                           ++count;
                        }
                     }
                  }
               }

               // One updater serves the whole loop and is released after it, before the cursor is
               // closed.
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
