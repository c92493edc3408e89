/*
 * Loads large artist bitmaps on one low-priority worker thread and posts each result to a Handler
 * as message 456788. Callers call start, enqueue requests from any thread, and call stop. The run
 * loop keeps only the newest waiting request and skips it when it repeats the last loaded id and
 * is not cancelled. Otherwise it loads the bitmap, possibly null, and sends it.
 */
package com.lanbetor.music.artwork;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;

import com.lanbetor.music.artwork.model.ArtworkSize;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;

public final class ArtworkLoader implements Runnable {
   /**
    * Holds the last request that was actually loaded and is used to skip repeats. Only the worker
    * thread reads or writes it.
    */
   private ArtLoadRequest lastRequest;
   private Context context;
   private LinkedBlockingQueue queue;
   private List pending;
   private Thread worker;
   private String threadName;
   /**
    * Fixed at -1, so run always takes the full-size path.
    */
   private final int maxSize;
   private volatile boolean quit;
   private Handler handler;

   public ArtworkLoader(Context context, String threadName, Handler handler) {
      this.quit = false;
      this.maxSize = -1;
      this.handler = handler;
      this.context = context;
      this.threadName = threadName;
      this.queue = new LinkedBlockingQueue();
      this.pending = new ArrayList();
   }

   public final synchronized void start() {
      if(this.worker == null) {
         this.worker = new Thread(this, this.threadName);
         // Priority 1 is Thread.MIN_PRIORITY, so loading yields to busier threads.
         this.worker.setPriority(1);
         this.worker.start();
      }

   }

   public final void enqueue(ArtLoadRequest request) {
      this.queue.add(request);
   }

   public final synchronized void stop() {
      if(this.worker != null) {
         this.quit = true;
         // quit is set before the interrupt, so run leaves its loop whether it is blocked in take
         // or in the middle of a load. The worker field stays set, so a later start does not
         // create a new thread.
         this.worker.interrupt();
      }

   }

   public final void run() {
      ArtLoadRequest request = null;

      boolean shouldLoad;
      while(!this.quit) {
         if(request != null) {
            // The request just taken joins the pending list and competes with any queued after it.
            this.pending.add(request);
         }

         // Only the most recent queued request is handled
         this.queue.drainTo(this.pending);
         // For example, with requests for ids 3, 5 and 7 waiting, only 7 is handled and 3 and 5
         // are dropped.
         if(this.pending.size() > 0) {
            request = (ArtLoadRequest)this.pending.get(this.pending.size() - 1);
            this.pending.clear();
         }

         ArtLoadRequest previous = this.lastRequest;
         if(request == null) {
            shouldLoad = false;
         } else if(previous == null) {
            shouldLoad = true;
         } else if(!request.cancelled && previous.albumId == request.albumId) {
            shouldLoad = false;
         } else {
            shouldLoad = true;
         }

         if(shouldLoad) {
            // Pending messages with this code are removed so an older bitmap not yet delivered
            // cannot arrive after the new one.
            this.handler.removeMessages(456788);
            Bitmap bitmap = null;
            // An albumId of -1 skips loading but still posts a message carrying a null bitmap.
            if(request.albumId != -1L) {
               if(this.maxSize > 0) {
                  bitmap = ArtworkHelper.getArtistBitmap(Long.valueOf(request.albumId), request.name, ArtworkSize.LARGE, this.maxSize, this.maxSize);
               } else {
                  bitmap = ArtworkHelper.getArtistBitmapFullSize(Long.valueOf(request.albumId), request.name, ArtworkSize.LARGE);
               }
            }

            this.lastRequest = request;
            Message message = this.handler.obtainMessage(456788, bitmap);
            this.handler.sendMessage(message);
         }

         try {
            // If take is interrupted while quit is still false, request keeps its old value. It is
            // added again and skipped as a repeat unless it was cancelled.
            request = (ArtLoadRequest)this.queue.take();
         } catch (InterruptedException e) {
            // stop() interrupts the wait; the loop re-checks the quit flag
         }
      }

   }
}
