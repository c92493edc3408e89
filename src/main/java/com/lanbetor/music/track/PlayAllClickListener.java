/*
 * The play-all handler clears the now-playing state, then plays every song id in the fragment's
 * current cursor, starting at index 0.
 */
package com.lanbetor.music.track;

import android.view.View;

import com.lanbetor.music.MusicUtils;

final class PlayAllClickListener implements View.OnClickListener {
      final TrackListFragment fragment;

      PlayAllClickListener(TrackListFragment fragment) {
         this.fragment = fragment;
      }

      public final void onClick(View view) {
         MusicUtils.clearNowPlaying();
         long[] ids = MusicUtils.getSongListForCursor(this.fragment.cursor);
         MusicUtils.playAll(this.fragment.activity, ids, 0);
      }
   }
