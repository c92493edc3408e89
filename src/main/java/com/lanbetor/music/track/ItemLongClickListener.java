/*
 * Starts multi-selection on a long press of a track row. When no action mode is running and the
 * row is not a header, it starts the action mode, toggles that row's selection, and refreshes the
 * menu and the title.
 */
package com.lanbetor.music.track;

import android.view.View;
import android.widget.AdapterView;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.ActionMode;

final class ItemLongClickListener implements AdapterView.OnItemLongClickListener {
      final TrackListFragment fragment;

      ItemLongClickListener(TrackListFragment fragment) {
         this.fragment = fragment;
      }

      public final boolean onItemLongClick(AdapterView parent, View view, int position, long id) {
         boolean handled;
         // headerMode is subtracted from the list position, so position 3 with headerMode 1
         // selects adapter row 2; otherwise false is returned and the press is not consumed.
         if(this.fragment.actionMode == null && position >= this.fragment.headerMode) {
            SherlockFragmentActivity activity = this.fragment.activity;
            ActionMode.Callback callback = this.fragment.actionCallback;
            this.fragment.actionMode = activity.startActionMode(callback);
            this.fragment.adapter.toggleSelection(position - this.fragment.headerMode, this.fragment.getAudioId(position - this.fragment.headerMode));
            ActionMode mode = this.fragment.actionMode;
            // Invalidating runs onPrepareActionMode now that one row is selected, so the
            // single-selection menu replaces the one built at creation.
            mode.invalidate();
            this.fragment.updateSelectionTitle();
            handled = true;
         } else {
            handled = false;
         }

         return handled;
      }
   }
