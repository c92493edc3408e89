/*
 * Handles a tap on an art grid cell. It reads the position that getView stored as the tag, looks
 * up that item's local file and, only if the file exists, passes it to the adapter's current
 * activity to save.
 */
package com.lanbetor.music.artwork;

import android.view.View;

import com.lanbetor.music.artwork.model.ArtworkImage;

import java.io.File;

final class ArtItemClickListener implements View.OnClickListener {
   final ArtGridAdapter adapter;

   ArtItemClickListener(ArtGridAdapter adapter) {
      this.adapter = adapter;
   }

   public final void onClick(View view) {
      int position = ((Integer)view.getTag()).intValue();
      String path = ((ArtworkImage)this.adapter.items.get(position)).getLocalPath();
      File file = new File(path);
      if(file.exists()) {
         this.adapter.activity.saveSelectedArt(file, path);
      }

   }
}
