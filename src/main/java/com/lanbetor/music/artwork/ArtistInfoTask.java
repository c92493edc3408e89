/*
 * Fetches summary info for one artist through LastFmClient in the background and delivers it to
 * the callback. Any exception is logged and delivered as null.
 */
package com.lanbetor.music.artwork;

import android.os.AsyncTask;
import android.util.Log;

import com.lanbetor.music.ResultCallback;
import com.lanbetor.music.artwork.model.ArtworkSummary;

public final class ArtistInfoTask extends AsyncTask {
   private ResultCallback callback;
   private String artist;

   public ArtistInfoTask(String artist, ResultCallback callback) {
      this.artist = artist;
      this.callback = callback;
   }

   private ArtworkSummary fetchArtistInfo() {
      ArtworkSummary info;
      try {
         LastFmClient.getInstance();
         info = LastFmClient.getArtistInfo(this.artist);
      } catch (Exception e) {
         Log.e("ArtistGetInfoTask", "artist=" + this.artist, e);
         info = null;
      }

      return info;
   }

   protected final Object doInBackground(Object[] params) {
      return this.fetchArtistInfo();
   }

   protected final void onPostExecute(Object value) {
      ArtworkSummary info = (ArtworkSummary)value;
      this.callback.accept(info);
      super.onPostExecute(info);
   }
}
