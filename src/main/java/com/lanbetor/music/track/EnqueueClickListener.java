package com.lanbetor.music.track;

import android.view.View;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.lanbetor.music.MusicUtils;

final class EnqueueClickListener implements View.OnClickListener {
      final TrackListFragment fragment;

      EnqueueClickListener(TrackListFragment fragment) {
         this.fragment = fragment;
      }

      public final void onClick(View view) {
         // The header's shuffle-all shortcut. The ids come from the current cursor, so any active
         // filter applies.
         long[] ids = MusicUtils.getSongListForCursor(this.fragment.cursor);
         SherlockFragmentActivity activity = this.fragment.activity;
         MusicUtils.shuffleAll(activity, ids);
      }
   }
