/*
 * Warms artwork key caches in the background by walking MediaStore music rows, optionally only
 * those under one folder path. For each album it takes a track's folder prefix and passes it, with
 * the album name and id, to AlbumArtHelper.getAlbumKey. For each artist it calls
 * ArtworkHelper.getArtistCacheKey. Both passes stop on cancel or at their limit, and the optional
 * callback receives true.
 */
package com.lanbetor.music.artwork;

import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.util.Log;

import com.lanbetor.music.MusicUtils;
import com.lanbetor.music.ResultCallback;

public final class ArtworkLoadTask extends AsyncTask {
   private final ResultCallback callback;
   private final Context context;
   private final String path;

   public ArtworkLoadTask(Context context, String path, ResultCallback callback) {
      this.context = context;
      this.path = path;
      this.callback = callback;
   }

   private Boolean preloadHashes() {
      try {
         String[] selectionArgs = null;
         String selection;
         // Without a path, all music rows are read. With a path, LIKE path/% matches files
         // anywhere below that folder.
         if(this.path == null) {
            selection = "is_music=1";
         } else {
            selection = "_data LIKE ? AND is_music=1";
            selectionArgs = new String[]{this.path + "/%"};
         }

         // Sorting by album_key keeps the rows of one album next to each other, which the loop
         // below relies on.
         Cursor albumCursor = MusicUtils.query(this.context, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, new String[]{"album_id", "_data", "album"}, selection, selectionArgs, "album_key");
         if(albumCursor != null && albumCursor.moveToFirst()) {
            long lastAlbumId = -1L;
            int count = 0;

            // Rows are sorted by album, so each album is handled once; stops after 600 albums
            while(true) {
               long albumId;
               try {
                  albumId = albumCursor.getLong(0);
                  // Only a new album id is processed. For example, ids 5, 5, 7 call getAlbumKey
                  // for the first and third rows.
                  if(albumId != lastAlbumId) {
                     String data = albumCursor.getString(1);
                     if(data != null) {
                        // 47 is the character '/'. The hash is the path up to and including the
                        // last slash, so /music/a/b.mp3 gives /music/a/.
                        int index = data.lastIndexOf(47);
                        // A path without a slash leaves albumId set to the new id, so the
                        // remaining rows of that album are skipped.
                        if(index != -1) {
                           String hash = data.substring(0, index + 1);
                           AlbumArtHelper.getAlbumKey(this.context, hash, albumCursor.getString(2), Long.valueOf(albumId));
                           ++count;
                        }
                     } else {
                        // Keeping the previous id means the next row of this album is tried when
                        // this row has no path.
                        albumId = lastAlbumId;
                     }
                  } else {
                     albumId = lastAlbumId;
                  }
               } catch (Exception e) {
                  // A failing row is treated like a missing path, so the next row of the same
                  // album gets a chance.
                  albumId = lastAlbumId;
               }

               // count rises only when getAlbumKey is called, so skipped or failing rows do not
               // use up the limit.
               if(!albumCursor.moveToNext() || count >= 600 || this.isCancelled()) {
                  break;
               }

               lastAlbumId = albumId;
            }
         }

         if(albumCursor != null) {
            albumCursor.close();
         }

         // Putting distinct in the first column makes the query return each artist id and name
         // pair once.
         Cursor artistCursor = MusicUtils.query(this.context, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, new String[]{"distinct artist_id", "artist"}, selection, selectionArgs, (String)null);
         if(artistCursor != null && artistCursor.moveToFirst()) {
            int count = 0;
            do {
               try {
                  // A failing row is skipped and does not count toward the 600 limit.
                  ArtworkHelper.getArtistCacheKey(Long.valueOf(artistCursor.getLong(0)), artistCursor.getString(1));
                  ++count;
               } catch (Exception e) {
               }
            } while(artistCursor.moveToNext() && count < 600 && !this.isCancelled());
         }

         if(artistCursor != null) {
            artistCursor.close();
         }
      } catch (Exception e) {
         Log.e("ArtworkHelper", "Failed to preload hash: ", e);
      }

      // Always true, even after an error, so the callback only signals that the pass ended.
      return Boolean.valueOf(true);
   }

   protected final Object doInBackground(Object[] params) {
      return this.preloadHashes();
   }

   protected final void onPostExecute(Object result) {
      Boolean done = (Boolean)result;
      if(this.callback != null) {
         this.callback.accept(done);
      }

      super.onPostExecute(done);
   }
}
