/*
 * Like ArtworkQueryLoader, but queries through source.resolveAndQuery with three string arguments.
 * The loader holds one cursor at a time: each new result is delivered if started and the previous
 * one closed, results arriving after reset or canceled are closed, and onReset closes and drops
 * the held cursor. A null source still yields a result, an empty cursor from
 * FavoriteEntry.createEmptyCursor, so callers always receive a cursor. onStartLoading redelivers
 * what is held and reloads only on a content change or when nothing is held.
 */
package com.lanbetor.music.cache;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.content.AsyncTaskLoader;

public final class ArtworkSourceLoader extends AsyncTaskLoader {
   private Cursor cursor;
   private final String primaryArg;
   private final String secondaryArg;
   private final FavoriteEntry source;
   private final String tertiaryArg;

   public ArtworkSourceLoader(Context context, FavoriteEntry source, String primaryArg, String secondaryArg, String tertiaryArg) {
      super(context);
      this.primaryArg = primaryArg;
      this.secondaryArg = secondaryArg;
      this.source = source;
      this.tertiaryArg = tertiaryArg;
   }

   private void swapCursor(Cursor newCursor) {
      // After reset nothing will consume the cursor, so it is closed instead of stored.
      if(this.isReset()) {
         closeCursor(newCursor);
         return;
      }

      Cursor oldCursor = this.cursor;
      this.cursor = newCursor;
      if(this.isStarted()) {
         super.deliverResult(newCursor);
      }

      // The same object is not closed when redelivered from onStartLoading.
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
      Object result;
      if(this.source != null) {
         result = this.source.resolveAndQuery(this.getContext(), this.primaryArg, this.secondaryArg, this.tertiaryArg);
      } else {
         result = FavoriteEntry.createEmptyCursor();
      }

      return result;
   }

   @Override
   protected final void onStartLoading() {
      if(this.cursor != null) {
         this.swapCursor(this.cursor);
      }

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
