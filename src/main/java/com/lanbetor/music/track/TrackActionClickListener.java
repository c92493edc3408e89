/*
 * Passes every song id in the fragment's current cursor to MusicUtils.enqueue, so the listed
 * tracks, after any active filter, are queued.
 */
package com.lanbetor.music.track;

import android.view.View;

import com.lanbetor.music.MusicUtils;

final class TrackActionClickListener implements View.OnClickListener {
      final TrackListFragment fragment;

      TrackActionClickListener(TrackListFragment fragment) {
         this.fragment = fragment;
      }

      public final void onClick(View view) {
         long[] ids = MusicUtils.getSongListForCursor(this.fragment.cursor);
         MusicUtils.enqueue(this.fragment.activity, ids);
      }
   }
