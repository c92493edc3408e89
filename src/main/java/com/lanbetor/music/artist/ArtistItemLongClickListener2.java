/*
 * Starts multi-select on a long press. When no action mode is active, it starts one with the
 * fragment's callback, stores it on the fragment, selects the pressed row and refreshes the menu
 * and title.
 */
package com.lanbetor.music.artist;

import android.view.View;
import android.widget.AdapterView;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.ActionMode;

final class ArtistItemLongClickListener2 implements AdapterView.OnItemLongClickListener {
   final ArtistListFragment2 owner;

   ArtistItemLongClickListener2(ArtistListFragment2 owner) {
      this.owner = owner;
   }

   @Override
   public final boolean onItemLongClick(AdapterView parent, View view, int position, long id) {
      boolean handled;
      if(this.owner.actionMode != null) {
         // While a mode is already running, the long press is left unconsumed.
         handled = false;
      } else {
         ArtistListFragment2 fragment = this.owner;
         SherlockFragmentActivity host = this.owner.activity;
         ActionMode.Callback callback = this.owner.actionModeCallback;
         ActionMode mode = host.startActionMode(callback);
         fragment.actionMode = mode;
         fragment.adapter.toggleSelection(position, id);
         // Invalidate runs after the toggle. onCreateActionMode saw 0 selected and tagged the mode
         // as not single, so the count of 1 now rebuilds the single-item menu.
         fragment.actionMode.invalidate();
         fragment.updateSelectionTitle();
         handled = true;
      }

      return handled;
   }
}
