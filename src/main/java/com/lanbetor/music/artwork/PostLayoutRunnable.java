/*
 * Runs the deletion on a background thread, listing files in the kind's folder whose names start
 * with its prefix. It reports a count to the TaskCallback on the UI thread, and onProgressUpdate
 * forwards string progress to the same callback.
 */
package com.lanbetor.music.artwork;

import android.os.AsyncTask;
import android.os.Environment;

import com.lanbetor.music.TaskCallback;

import java.io.File;

/**
 * Deletes cached artwork files of one kind under /LanbeTor: type 0 artist, 1 album, 3 composer;
 * any other type yields null.
 */
public final class PostLayoutRunnable extends AsyncTask {
   private TaskCallback callback;
   private int type;

   public PostLayoutRunnable(TaskCallback callback, int type) {
      this.callback = callback;
      this.type = type;
   }

   protected final Object doInBackground(Object[] params) {
      String prefix;
      File dir;
      // Null when storage is not mounted, 0 when the /LanbeTor folder does not exist.
      if(!"mounted".equals(Environment.getExternalStorageState())) {
         return null;
      } else if(!(new File(Environment.getExternalStorageDirectory(), "/LanbeTor/")).exists()) {
         return Integer.valueOf(0);
      } else {
         // Types 0 and 3 share the Artists folder and differ only in prefix; both fall through to
         // the common delete loop below.
         if(this.type == 0) {
            dir = new File(Environment.getExternalStorageDirectory(), "/LanbeTor/Artists");
            prefix = "lanbetor.artist.";
         } else {
            if(3 != this.type) {
               // Type 1 has its own copy of the loop and returns from inside it.
               if(1 != this.type) {
                  return null;
               }

               dir = new File(Environment.getExternalStorageDirectory(), "/LanbeTor/Albums");
               prefix = "lanbetor.album.";
               File[] albumFiles = dir.listFiles(new PrefixFileFilter(prefix));
               if(albumFiles != null && albumFiles.length > 0) {
                  int deletedAlbums = 0;

                  for(int i = 0; i < albumFiles.length; ++i) {
                     if(albumFiles[i].delete()) {
                        ++deletedAlbums;
                     }
                  }

                  // Integer division of deleted files by 3; for example, 7 deletions report 2.
                  return Integer.valueOf(deletedAlbums / 3);
               } else {
                  return Integer.valueOf(0);
               }
            }

            dir = new File(Environment.getExternalStorageDirectory(), "/LanbeTor/Artists");
            prefix = "lanbetor.composer.";
         }

         File[] files = dir.listFiles(new PrefixFileFilter(prefix));
         // listFiles returns null for a missing or unreadable folder, which reports 0 like an
         // empty one.
         if(files != null && files.length > 0) {
            int deleted = 0;

            for(int i = 0; i < files.length; ++i) {
               if(files[i].delete()) {
                  ++deleted;
               }
            }

            // Only files whose delete call succeeded are counted before dividing by 3.
            return Integer.valueOf(deleted / 3);
         } else {
            return Integer.valueOf(0);
         }
      }
   }

   /**
    * The result may be null, so onResult must accept null.
    */
   protected final void onPostExecute(Object object) {
      Integer result = (Integer)object;
      this.callback.onResult(result);
      super.onPostExecute(result);
   }

   /**
    * Forwards values given to publishProgress; the cast requires them to arrive as a String array.
    */
   protected final void onProgressUpdate(Object[] values) {
      String[] progress = (String[])values;
      this.callback.onProgress(progress);
      super.onProgressUpdate(progress);
   }
}
