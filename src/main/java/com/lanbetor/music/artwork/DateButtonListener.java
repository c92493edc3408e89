/*
 * Runs a media action off the UI thread. For action "video" only the first id goes to
 * MusicUtils.processVideo; any other action sends all ids to MusicUtils.processMedia. The callback
 * then receives true on the UI thread.
 */
package com.lanbetor.music.artwork;

import android.content.Context;
import android.os.AsyncTask;

import com.lanbetor.music.MusicUtils;
import com.lanbetor.music.ResultCallback;

public final class DateButtonListener extends AsyncTask {
   private String action;
   private ResultCallback callback;
   private Context context;
   private long[] ids;

   public DateButtonListener(Context context, String action, long[] ids, ResultCallback callback) {
      this.context = context;
      this.action = action;
      this.ids = ids;
      this.callback = callback;
   }

   protected final Object doInBackground(Object[] params) {
      if("video".equals(this.action)) {
         // ids must hold at least one element here.
         MusicUtils.processVideo(this.context, this.ids[0]);
      } else {
         MusicUtils.processMedia(this.context, this.ids);
      }

      return Boolean.valueOf(true);
   }

   protected final void onPostExecute(Object result) {
      Boolean done = (Boolean)result;
      this.callback.accept(done);
      super.onPostExecute(done);
   }
}
