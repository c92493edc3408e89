/*
 * A long press starts action mode with the pressed genre as the first selection. While a mode is
 * already active it returns false, so the event is not consumed.
 */
package com.lanbetor.music.genre;

import android.view.View;
import android.widget.AdapterView;

final class GenreItemLongClickListener2 implements AdapterView.OnItemLongClickListener {
   final GenreFragment2 fragment;

   GenreItemLongClickListener2(GenreFragment2 genrefragment) {
      this.fragment = genrefragment;
   }

   @Override
   public final boolean onItemLongClick(AdapterView parent, View view, int position, long id) {
      boolean handled = false;
      if(this.fragment.actionMode == null) {
         this.fragment.actionMode = this.fragment.activity.startActionMode(this.fragment.actionModeCallback);
         this.fragment.genreAdapter.toggleSelection(position, id);
         // Invalidating after the toggle makes onPrepareActionMode see a count of one and build
         // the single-genre menu.
         this.fragment.actionMode.invalidate();
         this.fragment.updateSelectionTitle();
         handled = true;
      }

      return handled;
   }
}
