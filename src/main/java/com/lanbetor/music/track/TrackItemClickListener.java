/*
 * Routes taps on track rows. Outside selection mode a tap plays the row, and inside it the tap
 * toggles that row's selection; rows below headerMode are ignored.
 */
package com.lanbetor.music.track;

import android.view.View;
import android.widget.AdapterView;

import com.actionbarsherlock.view.ActionMode;

final class TrackItemClickListener implements AdapterView.OnItemClickListener {
      final TrackListFragment fragment;

      TrackItemClickListener(TrackListFragment fragment) {
         this.fragment = fragment;
      }

      public final void onItemClick(AdapterView parent, View view, int position, long id) {
         if(position >= this.fragment.headerMode) {
            if(this.fragment.actionMode == null) {
               this.fragment.playItem(position - this.fragment.headerMode);
            } else {
               this.fragment.adapter.toggleSelection(position - this.fragment.headerMode, this.fragment.getAudioId(position - this.fragment.headerMode));
               // Deselecting the last row finishes the action mode, and onDestroyActionMode then
               // clears actionMode; otherwise the menu and the title are refreshed for the new
               // count.
               if(this.fragment.adapter.getSelectedCount() == 0) {
                  ActionMode mode = this.fragment.actionMode;
                  mode.finish();
               } else {
                  ActionMode mode = this.fragment.actionMode;
                  mode.invalidate();
                  this.fragment.updateSelectionTitle();
               }
            }
         }

      }
   }
