/*
 * Outside action mode, a tap browses into the genre by its id and name. Inside action mode, a tap
 * toggles the item; deselecting the last item ends the mode, and otherwise the menu and title are
 * refreshed.
 */
package com.lanbetor.music.genre;

import android.view.View;
import android.widget.AdapterView;

final class GenreItemClickListener2 implements AdapterView.OnItemClickListener {
   final GenreFragment2 fragment;

   GenreItemClickListener2(GenreFragment2 genrefragment) {
      this.fragment = genrefragment;
   }

   @Override
   public final void onItemClick(AdapterView parent, View view, int position, long id) {
      if(this.fragment.actionMode == null) {
         // Moves the fragment's shared cursor to the tapped row to read the name, so grid
         // positions must match cursor rows.
         this.fragment.cursor.moveToPosition(position);
         String name = this.fragment.cursor.getString(this.fragment.cursor.getColumnIndexOrThrow("name"));
         this.fragment.host.browse(this.fragment.pickMode, id, name, false);
      } else {
         this.fragment.genreAdapter.toggleSelection(position, id);
         if(this.fragment.genreAdapter.getSelectedCount() == 0) {
            // Finishing runs onDestroyActionMode, which clears the selection and the fragment's
            // actionMode.
            this.fragment.actionMode.finish();
         } else {
            this.fragment.actionMode.invalidate();
            this.fragment.updateSelectionTitle();
         }
      }

   }
}
