/*
 * Runs source.queryMatches(context, argument) off the main thread and owns the resulting cursor
 * under the support Loader lifecycle. swapCursor delivers each new cursor and closes the one it
 * replaces, cursors that arrive after a reset or are canceled are closed at once, and onReset
 * closes the held cursor. onStartLoading redelivers a held cursor and queries again only when
 * content changed or none is held.
 */
package com.lanbetor.music.cache;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.content.AsyncTaskLoader;

final class ArtworkQueryLoader extends AsyncTaskLoader {
   private Cursor cursor;
   private final String argument;
   private final FavoriteEntry source;

   public ArtworkQueryLoader(Context context, FavoriteEntry source, String argument) {
      super(context);
      this.argument = argument;
      this.source = source;
   }

   private void swapCursor(Cursor newCursor) {
      if(this.isReset()) {
         closeCursor(newCursor);
         return;
      }

      Cursor oldCursor = this.cursor;
      this.cursor = newCursor;
      if(this.isStarted()) {
         super.deliverResult(newCursor);
      }

      // Skipping the close when old and new are the same object keeps onStartLoading's redelivery
      // from closing the cursor it just delivered.
      if(oldCursor != this.cursor) {
         closeCursor(oldCursor);
      }

   }

   private static void closeCursor(Cursor cursor) {
      if(cursor != null) {
         cursor.close();
      }

   }

   @Override
   public final void onCanceled(Object data) {
      Cursor canceled = (Cursor)data;
      super.onCanceled(canceled);
      closeCursor(canceled);
   }

   @Override
   public final void deliverResult(Object data) {
      this.swapCursor((Cursor)data);
   }

   @Override
   public final Object loadInBackground() {
      return this.source.queryMatches(this.getContext(), this.argument);
   }

   @Override
   protected final void onStartLoading() {
      if(this.cursor != null) {
         this.swapCursor(this.cursor);
      }

      // takeContentChanged also clears the changed flag, so one change causes one reload.
      if(this.takeContentChanged() || this.cursor == null) {
         this.forceLoad();
      }

   }

   @Override
   protected final void onStopLoading() {
      this.cancelLoad();
   }

   @Override
   protected final void onReset() {
      super.onReset();
      this.cancelLoad();
      closeCursor(this.cursor);
      this.cursor = null;
   }
}
