/*
 * Fetches and stores artist art for parallel arrays of ids and keys in the background, counting
 * successes. The only constructor builds single-element arrays, so a run handles one pair and
 * returns 0 or 1. Each success clears the cached art for that pair and publishes its key.
 * onProgressUpdate passes that key to the callback before onResult receives the total.
 */
package com.lanbetor.music.artwork;

import android.content.Context;
import android.os.AsyncTask;

import com.lanbetor.music.TaskCallback;

public final class ArtworkBatchSaveTask extends AsyncTask {
   private Context context;
   private long[] ids;
   private TaskCallback callback;
   private String[] keys;

   public ArtworkBatchSaveTask(Context context, long id, String key, TaskCallback callback) {
      this.context = context;
      this.keys = new String[]{key};
      this.ids = new long[]{id};
      this.callback = callback;
   }

   protected final Object doInBackground(Object[] params) {
      int saved = 0;

      int index;
      int next;
      for(index = 0; index < this.keys.length; index = next) {
         if(ArtworkHelper.fetchArtistArt(this.context, this.ids[index], this.keys[index])) {
            ArtworkCache.removeCachedArt(Long.valueOf(this.ids[index]), this.keys[index]);
            String[] progress = new String[]{this.keys[index]};
            // The String array is passed as the varargs array itself, so onProgressUpdate receives
            // it unwrapped and can cast values back to String[].
            this.publishProgress(progress);
            next = saved + 1;
         } else {
            next = saved;
         }

         saved = next;
         next = index + 1;
      }

      return Integer.valueOf(saved);
   }

   protected final void onPostExecute(Object value) {
      Integer saved = (Integer)value;
      this.callback.onResult(saved);
      super.onPostExecute(saved);
   }

   protected final void onProgressUpdate(Object[] values) {
      String[] keys = (String[])values;
      this.callback.onProgress(keys);
      super.onProgressUpdate(keys);
   }
}
