/*
 * Completes the large-image download for ArtistInfoFragment. A downloaded bitmap becomes the main
 * image and a locally loaded artist bitmap becomes the smaller alternate, while a null result
 * falls back to the local bitmap at main size. It then marks the fragment finished through
 * artMissing, delivers the results if an activity is attached, and dismisses the progress dialog.
 */
package com.lanbetor.music.artist;

import com.lanbetor.music.R;
import com.lanbetor.music.ResultCallback;
import com.lanbetor.music.artwork.CachedArtwork;

final class ArtistInfoLoadCallback implements ResultCallback {
   final ArtistInfoFragment fragment;

   ArtistInfoLoadCallback(ArtistInfoFragment fragment) {
      this.fragment = fragment;
   }

   @Override
   public final void accept(Object result) {
      CachedArtwork artwork = (CachedArtwork)result;
      this.fragment.artMissing = true;
      if(artwork != null) {
         this.fragment.mainBitmap = artwork.bitmap;
         int altSize = this.fragment.context.getResources().getDimensionPixelSize(R.dimen.get_info_image_alt);
         this.fragment.altBitmap = this.fragment.loadBitmap(altSize, altSize);
      } else {
         int mainSize = this.fragment.context.getResources().getDimensionPixelSize(R.dimen.get_info_image_main);
         this.fragment.mainBitmap = this.fragment.loadBitmap(mainSize, mainSize);
      }

      // While detached, the results stay in the fragment, and updateArt delivers them on the next
      // attach because artMissing is already true.
      if(this.fragment.activity != null) {
         this.fragment.activity.onArtistInfoLoaded(this.fragment.artData, this.fragment.mainBitmap, this.fragment.altBitmap);
      }

      this.fragment.hideProgress();
   }
}
