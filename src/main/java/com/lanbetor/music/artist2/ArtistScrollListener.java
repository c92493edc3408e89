/*
 * Scroll listener for the composer grid. It moves the art preloader's focus when the first visible
 * row shifts by more than two rows. Once the cursor has loaded, it tracks an estimated scroll
 * offset in pixels. On API 16 and higher it shows the fast-scroll thumb while flinging and hides
 * it again when idle.
 */
package com.lanbetor.music.artist2;

import android.annotation.TargetApi;
import android.os.Build;
import android.view.View;
import android.widget.AbsListView;

import com.lanbetor.music.MediaSource;

final class ArtistScrollListener implements AbsListView.OnScrollListener {
   final boolean supportsFastScroll;
   final ComposerFragment owner;
   /**
    * Starts at Integer.MAX_VALUE so that the first offset computed always counts as a change.
    */
   int lastScrollY;

   ArtistScrollListener(ComposerFragment fragment) {
      this.owner = fragment;
      this.supportsFastScroll = Build.VERSION.SDK_INT >= 16;
      this.lastScrollY = Integer.MAX_VALUE;
   }

   @Override
   public final void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
      // For example, with the last top position at 10, a first visible row of 13 and 6 visible
      // rows, the gap of 3 is more than 2, so the preloader is centred on 13 + 3 = 16.
      if(this.owner.artPreloader != null && Math.abs(firstVisibleItem - this.owner.listTopPosition) > 2) {
         this.owner.listTopPosition = firstVisibleItem;
         this.owner.artPreloader.setPosition(firstVisibleItem + visibleItemCount / 2);
      }

      if(this.owner.callbacks != null && this.owner.cursorLoaded) {
         View firstChild = view.getChildAt(0);
         int scrollY = 0;
         if(firstChild != null) {
            int childOffset = -firstChild.getTop();
            int firstPosition = view.getFirstVisiblePosition();
            // The estimate assumes every row has the first child's height. For example, a height
            // of 200, a first position of 4 and a child top of -50 give 850.
            scrollY = firstChild.getHeight() * firstPosition + childOffset;
         }

         if(Math.abs(scrollY - this.lastScrollY) >= 5) {
            MediaSource callbacks = this.owner.callbacks;
         }

         this.lastScrollY = scrollY;
      }

   }

   @Override
   @TargetApi(19)
   public final void onScrollStateChanged(AbsListView view, int scrollState) {
      // The thumb stays visible during a fling and is hidden when scrolling stops; touch scrolling
      // leaves it unchanged.
      if(this.supportsFastScroll) {
         switch(scrollState) {
         case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
            this.owner.gridView.setFastScrollAlwaysVisible(false);
            return;
         case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
            this.owner.gridView.setFastScrollAlwaysVisible(true);
            return;
         default:
            return;
         }
      }
   }
}
