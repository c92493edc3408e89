/*
 * Warms the artwork cache around the visible part of the composer list on a background thread. The
 * UI side feeds it through a queue: setCursor copies ids and names out of a cursor, setPosition
 * moves the focus, and the worker thread started by start() takes these messages one at a time.
 * Starting from the focus, the worker asks the cache for each composer's bitmap at growing
 * distances up to the window size. It sends an art update intent for any bitmap that is missing
 * while fetching is on. stop() ends the loop, and the worker then releases the updater.
 */
package com.lanbetor.music.artist2;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.lanbetor.music.artwork.AlbumArtUpdater;
import com.lanbetor.music.artwork.ArtworkCache;

import java.util.concurrent.LinkedBlockingQueue;

final class ArtworkPreloader implements Runnable {
   /**
    * The last focus queued or set, so repeating an equal position queues nothing.
    */
   private int currentPosition;
   /**
    * Row count of the last cursor; it stays -1 until setCursor runs, which keeps the focus at 0.
    */
   private int totalCount;
   /**
    * Only run() assigns the names, the ids and the count, from a queued message, so only the
    * worker thread writes them.
    */
   private String[] artistNames;
   private long[] artistIds;
   private int artistCount;
   private final BitmapFactory.Options options;
   private final int artSize;
   private final String threadName;
   private final int window;
   private final Context context;
   private final LinkedBlockingQueue queue;
   private final AlbumArtUpdater updater;
   private Thread worker;
   /**
    * Both flags are volatile so the worker sees changes made on other threads.
    */
   private volatile boolean fetchArtwork;
   private volatile boolean stopped;

   public ArtworkPreloader(Context context, String threadName, int artSize, boolean fetchArtwork) {
      this.context = context;
      this.threadName = threadName;
      this.stopped = false;
      this.currentPosition = -1;
      this.totalCount = -1;
      this.queue = new LinkedBlockingQueue();
      this.options = new BitmapFactory.Options();
      // A reused 32 KB decode buffer and RGB_565, at 2 bytes per pixel, keep decoding on the
      // worker cheap.
      this.options.inTempStorage = new byte[32768];
      this.options.inPreferredConfig = Bitmap.Config.RGB_565;
      this.artSize = artSize;
      // number of bitmaps that fit in the memory budget, clamped to 12..40
      int windowSize = (int)(ArtworkCache.getCacheLimit() / (this.artSize * this.artSize * 4));
      // For example, a cache limit of 4194304 bytes with artSize 200 gives 4194304 / 160000 = 26
      // bitmaps, which is already within the range.
      if(windowSize < 12) {
         windowSize = 12;
      } else if(windowSize > 40) {
         windowSize = 40;
      }

      this.window = windowSize;
      this.fetchArtwork = fetchArtwork;
      this.updater = new AlbumArtUpdater();
   }

   /**
    * Out-of-range positions are skipped, so the worker can probe both sides of the focus near
    * either end of the list.
    */
   private void requestArtistArt(int position) {
      if(position >= 0 && position < this.artistCount) {
         Bitmap bitmap = ArtworkCache.getAlbumBitmap(null, this.artistNames[position], this.artSize, this.artSize, this.options);
         if(bitmap == null && this.fetchArtwork) {
            Intent intent = new Intent();
            intent.setAction("com.tbig.lanbetor.artistartupdate");
            intent.putExtra("artist", this.artistNames[position]);
            intent.putExtra("artistid", -1L);
            this.updater.sendIntent(this.context, intent);
         }

      }
   }

   /**
    * Synchronized so that concurrent calls create at most one worker; nothing is started after
    * stop.
    */
   public final synchronized void start() {
      if(!this.stopped && this.worker == null) {
         this.worker = new Thread(this, this.threadName);
         this.worker.start();
      }

   }

   /**
    * When the list is longer than the window, the focus is clamped between the window and
    * totalCount - window; otherwise it is always 0. For example, with a window of 20 and 100 rows,
    * 5 becomes 20, 50 stays 50 and 95 becomes 80.
    */
   public final void setPosition(int listPosition) {
      int newPosition = 0;
      if(this.totalCount > this.window) {
         newPosition = listPosition;
         if(listPosition > this.totalCount - this.window) {
            newPosition = this.totalCount - this.window;
         }

         listPosition = newPosition;
         newPosition = listPosition;
         if(listPosition < this.window) {
            newPosition = this.window;
         }
      }

      // Only a changed focus is queued, so small scrolls do not flood the worker with messages.
      if(newPosition != this.currentPosition) {
         this.queue.add(new TaggedValue(Integer.valueOf(newPosition)));
         this.currentPosition = newPosition;
      }

   }

   /**
    * The id is read from column 0 and the name from column 1, so the cursor must hold them in that
    * order. The starting focus matches the one the worker picks. The cursor is left past its last
    * row, and a null cursor is ignored.
    */
   public final void setCursor(Cursor cursor) {
      if(cursor != null) {
         this.totalCount = cursor.getCount();
         int startingIndex = this.totalCount > this.window?this.window:0;
         this.currentPosition = startingIndex;
         long[] tempArtistIds = new long[this.totalCount];
         String[] tempArtistNames = new String[this.totalCount];
         int curOut = 0;
         if(cursor.moveToFirst()) {
            do {
               tempArtistIds[curOut] = cursor.getLong(0);
               tempArtistNames[curOut] = cursor.getString(1);
               ++curOut;
            } while(cursor.moveToNext());
         }

         this.queue.add(new TaggedValue(tempArtistIds, tempArtistNames));
      }

   }

   public final void setFetchArtwork(boolean fetch) {
      this.fetchArtwork = fetch;
   }

   public final void stop() {
      // The interrupt wakes the worker if it is blocked in take().
      this.stopped = true;
      this.worker.interrupt();
   }

   @Override
   public final void run() {
      // distance starts at the window size and curIndex at -1, so nothing is preloaded until the
      // first message sets a focus.
      int distance = this.window;
      int curIndex = -1;
      TaggedValue msg = null;

      while(!this.stopped) {
         if(msg == null) {
            msg = (TaggedValue)this.queue.poll();
         }

         if(msg != null) {
            switch(msg.kind) {
            case 0:
               this.artistIds = (long[])msg.first;
               this.artistNames = (String[])msg.second;
               this.artistCount = this.artistIds.length;
               // New data resets the focus in the same way setCursor does.
               curIndex = this.artistCount > this.window?this.window:0;
               distance = 0;
               break;
            case 1:
               curIndex = ((Integer)msg.first).intValue();
               distance = 0;
               break;
            default:
               break;
            }

            msg = null;
         }

         // preload outward from the current position, two steps per pass
         if(curIndex >= 0 && distance < this.window) {
            // Each pass advances two steps and then continues, so the queue is checked again and a
            // new message cuts the sweep short. For example, with a focus of 20 and a window of
            // 20, the first pass requests 20, 20, 19 and 21, and the next requests 18, 22, 17 and
            // 23.
            for(int i = 2; i > 0; --i) {
               this.requestArtistArt(curIndex - distance);
               this.requestArtistArt(curIndex + distance);
               ++distance;
            }

            continue;
         }

         try {
            // Blocks once a sweep is done. After an interrupt msg stays null, and the loop ends if
            // stop has been set.
            msg = (TaggedValue)this.queue.take();
         } catch (InterruptedException ignored) {
         }
      }

      // The updater is released on the worker thread once the loop has ended.
      this.updater.release(this.context);
   }
}
