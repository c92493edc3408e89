/*
 * Handles the results of a batch art update over named composers. Each progress report lists names
 * whose art changed, and every title that matches one of them gets its art refreshed. The final
 * result is a count: zero shows a failure toast, and any other value shows a success toast with
 * that count.
 */
package com.lanbetor.music.artist2;

import com.lanbetor.music.NamedIdItem;

final class ArtistUpdateTask extends NamedIdItem {
   final ComposerFragment owner;

   public ArtistUpdateTask(ComposerFragment fragment, String name, Long id) {
      super(name, id);
      this.owner = fragment;
   }

   @Override
   public final void onResult(Object result) {
      Integer count = (Integer)result;
      // The cast and unboxing throw if the result is null or is not an Integer.
      if(count.intValue() == 0) {
         ComposerFragment.showArtFailureToast(this.owner);
      } else {
         ComposerFragment.showArtSuccessToast(this.owner, count);
      }

   }

   @Override
   public final void onProgress(Object[] progress) {
      String[] changedNames = (String[])progress;

      for(int p = 0; p < changedNames.length; ++p) {
         // Each reported name is compared against every title, so every matching title is
         // refreshed, duplicates included.
         for(int i = 0; i < this.titles.length; ++i) {
            if(this.titles[i].equals(changedNames[p])) {
               ComposerFragment fragment = this.owner;
               String title = this.titles[i];
               this.ids[i].longValue();
               ComposerFragment.refreshComposerArt(fragment, title);
            }
         }
      }

   }
}
