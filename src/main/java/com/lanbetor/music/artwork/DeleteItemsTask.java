package com.lanbetor.music.artwork;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.RemoteException;
import android.provider.MediaStore;
import android.util.Log;

import com.lanbetor.music.MusicUtils;
import com.lanbetor.music.ResultCallback;

import java.io.File;

/**
 * Deletes tracks (type "track") or videos (type "video") by id: a track first leaves the play
 * queue, then each item's MediaStore row and its file go. The callback gets TRUE once the rows
 * are deleted, FALSE when there was nothing to delete.
 */
public final class DeleteItemsTask extends AsyncTask {
   private final Context context;
   private final String type;
   private final long[] ids;
   private final ResultCallback callback;

   public DeleteItemsTask(Context context, String type, long[] ids, ResultCallback callback) {
      this.context = context;
      this.type = type;
      this.ids = ids;
      this.callback = callback;
   }

   @Override
   protected final Object doInBackground(Object[] params) {
      if (ids == null || ids.length == 0) {
         return Boolean.FALSE;
      }
      boolean video = "video".equals(type);
      Uri uri = video ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI : MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
      ContentResolver resolver = context.getContentResolver();
      String[] projection = new String[] {"_data"};
      for (int i = 0; i < ids.length; i++) {
         String[] args = new String[] {String.valueOf(ids[i])};
         String path = null;
         Cursor cursor = resolver.query(uri, projection, "_id=?", args, null);
         if (cursor != null) {
            if (cursor.moveToFirst()) {
               path = cursor.getString(0);
            }
            cursor.close();
         }
         // The service must not go on to play a file that is about to vanish.
         if (!video && MusicUtils.service != null) {
            try {
               MusicUtils.service.removeTrack(ids[i]);
            } catch (RemoteException e) {
               Log.e("DeleteItemsTask", "Failed to remove track from the queue: ", e);
            }
         }
         resolver.delete(uri, "_id=?", args);
         if (path != null && !new File(path).delete()) {
            Log.w("DeleteItemsTask", "Failed to delete file " + path);
         }
      }
      return Boolean.TRUE;
   }

   @Override
   protected final void onPostExecute(Object result) {
      callback.accept(result);
      super.onPostExecute(result);
   }
}
