/*
 * Thread that runs a Looper and lets other threads wait for it: run prepares the looper, publishes
 * it under the lock and wakes any waiters, then loops until quit.
 */
package com.lanbetor.music.artwork;

import android.os.Looper;

final class ArtWorkerThread extends Thread {
   private final Object lock = new Object();
   private Looper looper;

   public ArtWorkerThread(String name) {
      super(name);
   }

   /**
    * Blocks until run has published the looper. Interrupts are swallowed and the wait resumes, so
    * this does not return until the thread has started.
    */
   public final Looper getLooper() {
      synchronized(this.lock) {
         while(this.looper == null) {
            try {
               this.lock.wait();
            } catch (InterruptedException e) {
            }
         }

         return this.looper;
      }
   }

   /**
    * Waits the same way, so a quit requested before the looper exists is not lost.
    */
   public final void quit() {
      synchronized(this.lock) {
         while(this.looper == null) {
            try {
               this.lock.wait();
            } catch (InterruptedException e) {
            }
         }

         this.looper.quit();
      }
   }

   public final void run() {
      Looper.prepare();
      synchronized(this.lock) {
         this.looper = Looper.myLooper();
         this.lock.notifyAll();
      }

      Looper.loop();
   }
}
