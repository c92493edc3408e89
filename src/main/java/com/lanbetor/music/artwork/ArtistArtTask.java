/*
 * Runs an artwork search for one artist name in the background and hands the AlbumInfoResult to
 * the callback. Any exception during the search is logged and turned into a null result, so the
 * callback must handle null.
 */
package com.lanbetor.music.artwork;

import android.os.AsyncTask;
import android.util.Log;

import com.lanbetor.music.AlbumInfoResult;
import com.lanbetor.music.ResultCallback;

public final class ArtistArtTask extends AsyncTask {
   private final String artist;
   private final ResultCallback callback;
   private final int imageLimit;

   public ArtistArtTask(String artist, int imageLimit, ResultCallback callback) {
      this.artist = artist;
      this.callback = callback;
      this.imageLimit = imageLimit;
   }

   private AlbumInfoResult fetchArtistArt() {
      AlbumInfoResult result;
      try {
         ArtworkSearcher.getInstance();
         result = ArtworkSearcher.searchArtwork(this.artist, 10, false, this.imageLimit);
      } catch (Exception e) {
         Log.e("ArtistArtGetAllTask", "artist=" + this.artist, e);
         result = null;
      }

      return result;
   }

   protected final Object doInBackground(Object[] params) {
      return this.fetchArtistArt();
   }

   protected final void onPostExecute(Object value) {
      AlbumInfoResult result = (AlbumInfoResult)value;
      this.callback.accept(result);
      super.onPostExecute(result);
   }
}
