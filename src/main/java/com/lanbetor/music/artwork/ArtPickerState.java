/*
 * Plain holder that groups the picker's grid adapter, the last search result and its fetch and
 * save callbacks, so they can be passed around as one object.
 */
package com.lanbetor.music.artwork;

import com.lanbetor.music.AlbumInfoResult;

final class ArtPickerState {
   public ArtistArtCallback artistArtCallback;
   public ArtSaveCallback saveCallback;
   public AlbumInfoResult result;
   public ArtGridAdapter adapter;

   public ArtPickerState(ArtGridAdapter adapter, AlbumInfoResult result, ArtistArtCallback artistArtCallback, ArtSaveCallback saveCallback) {
      this.adapter = adapter;
      this.result = result;
      this.artistArtCallback = artistArtCallback;
      this.saveCallback = saveCallback;
   }
}
