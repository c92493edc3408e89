/*
 * Downloads an image from a URL into a temp file in the app's external cache folder on a
 * background thread. It then decodes the file scaled through BitmapHelper in RGB_565 and hands a
 * CachedArtwork to the callback on the UI thread. The file is kept in the result only when
 * keepFile is set; otherwise it is deleted once decoded. A cancelled task frees whatever it
 * produced, and AsyncTask then skips onPostExecute, so the callback is not called.
 */
package com.lanbetor.music.artwork;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;

import com.lanbetor.music.ResultCallback;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

public final class AlbumArtTask extends AsyncTask {
   private final int height;
   private final int maxHeight;
   private final int maxWidth;
   private final int width;
   private final boolean keepFile;
   private final ResultCallback callback;
   private final String url;
   /**
    * width, height, mwidth and mheight are passed as they are to decodeFileScaled.
    */
   public AlbumArtTask(String url, int width, int height, int mwidth, int mheight, boolean keepFile, ResultCallback callback) {
      this.url = url;
      this.callback = callback;
      this.width = width;
      this.height = height;
      this.maxWidth = mwidth;
      this.maxHeight = mheight;
      this.keepFile = keepFile;
   }

   /**
    * Returns null when connecting, creating the folder, writing or decoding fails. Otherwise it
    * returns a CachedArtwork with the bitmap and, only when keepFile is set, the downloaded file.
    */
   private CachedArtwork downloadArtwork() {
      URLConnection connection = null;
      OutputStream output = null;
      InputStream input = null;
      File outputFile = null;

      try {
         URL url = new URL(this.url);
         connection = url.openConnection();
         // Connecting times out after 5 seconds and each read after 10 seconds; a timeout throws
         // and lands in the catch below.
         connection.setConnectTimeout(5000);
         connection.setReadTimeout(10000);
         connection.connect();
         input = connection.getInputStream();
         File cacheDir = new File(Environment.getExternalStorageDirectory(), "/Android/data/com.tbig.lanbetor/cache/");
         // If the folder cannot be created, nothing is written and outputFile stays null, so the
         // method returns null.
         if(cacheDir.exists() || cacheDir.mkdirs()) {
            outputFile = File.createTempFile("lanbetor.tmp.", ".ppo", cacheDir);
            output = new FileOutputStream(outputFile);
            // Copies in 32 KB chunks until read returns -1 at the end of the stream.
            byte[] data = new byte[32768];

            while(true) {
               int count = input.read(data, 0, data.length);
               if(count == -1) {
                  break;
               }

               output.write(data, 0, count);
            }
         }
      } catch (Exception e) {
         // A partially written file is discarded rather than handed to the decoder below
         Log.e("ArtworkHelper", "AlbumArtDownloadTask error: ", e);
         if(outputFile != null) {
            outputFile.delete();
            outputFile = null;
         }
      } finally {
         if(input != null) {
            try {
               input.close();
            } catch (Exception ignored) {
            }
         }

         if(output != null) {
            try {
               output.close();
            } catch (Exception ignored) {
            }
         }

      }

      // outputFile is non-null only after a copy that finished without an exception.
      if(outputFile == null) {
         return null;
      } else {
         BitmapFactory.Options options = new BitmapFactory.Options();
         options.inPreferredConfig = Bitmap.Config.RGB_565;
         Bitmap bitmap = BitmapHelper.decodeFileScaled(outputFile, this.width, this.height, this.maxWidth, this.maxHeight, options);
         // A failed decode deletes the file and returns null. Without keepFile the file is deleted
         // and the artwork carries a null file whatever delete returns. With keepFile the artwork
         // owns the file.
         return bitmap == null?(outputFile.delete()?null:null):(!this.keepFile?(outputFile.delete()?new CachedArtwork((File)null, bitmap):new CachedArtwork((File)null, bitmap)):new CachedArtwork(outputFile, bitmap));
      }
   }

   /**
    * The params are ignored; all input comes from the constructor.
    */
   protected final Object doInBackground(Object[] params) {
      return this.downloadArtwork();
   }

   /**
    * AsyncTask calls this instead of onPostExecute after cancel, passing the background result. It
    * deletes the kept file and recycles the bitmap so nothing from the download stays behind.
    */
   protected final void onCancelled(Object object) {
      CachedArtwork artwork = (CachedArtwork)object;
      if(artwork != null) {
         if(artwork.file != null) {
            artwork.file.delete();
         }

         if(artwork.bitmap != null) {
            artwork.bitmap.recycle();
         }
      }

   }

   /**
    * Runs on the UI thread, and the result may be null, so the callback must accept null.
    */
   public final void onPostExecute(Object result) {
      CachedArtwork artwork = (CachedArtwork)result;
      this.callback.accept(artwork);
      super.onPostExecute(artwork);
   }
}
