/*
 * Tracks an approximate pixel scroll offset of the genre grid. On API 16 and above it also keeps
 * the fast-scroll thumb shown during a fling and releases it when scrolling goes idle.
 */
package com.lanbetor.music.genre;

import android.annotation.TargetApi;
import android.os.Build;
import android.widget.AbsListView;

import com.lanbetor.music.LibraryHost;

final class GenreScrollListener2 implements AbsListView.OnScrollListener {
   final GenreFragment2 fragment;
   final boolean fastScrollSupported = Build.VERSION.SDK_INT >= 16;
   int lastScrollOffset;

   GenreScrollListener2(GenreFragment2 genrefragment) {
      this.fragment = genrefragment;
      // Starting at Integer.MAX_VALUE makes the first computed offset differ from it by at least
      // 5.
      this.lastScrollOffset = 2147483647;
   }

   @Override
   public final void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
      // Does nothing until the host is attached and the cursor has loaded.
      if(this.fragment.host != null && this.fragment.cursorLoaded) {
         int offset;
         if(view.getChildAt(0) != null) {
            // The offset is how far the first child has scrolled above the top, plus the first
            // visible position times the child height. For example, top -50, position 6 and height
            // 200 give 50 + 1200 = 1250.
            offset = -view.getChildAt(0).getTop();
            int firstPosition = view.getFirstVisiblePosition();
            int childHeight = view.getChildAt(0).getHeight();
            offset += firstPosition * childHeight;
         } else {
            offset = 0;
         }

         if(Math.abs(offset - this.lastScrollOffset) >= 5) {
            LibraryHost host = this.fragment.host;
         }

         // Stored on every call, so each comparison is against the previous event.
         this.lastScrollOffset = offset;
      }

   }

   @Override
   @TargetApi(19)
   public final void onScrollStateChanged(AbsListView view, int scrollState) {
      // Touch scrolling matches neither case and leaves the thumb visibility as it was.
      if(this.fastScrollSupported) {
         switch(scrollState) {
         case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
            this.fragment.gridView.setFastScrollAlwaysVisible(false);
            break;
         case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
            this.fragment.gridView.setFastScrollAlwaysVisible(true);
         }
      }

   }
}
