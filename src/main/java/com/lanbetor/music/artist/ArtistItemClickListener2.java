/*
 * Handles taps on artist rows. Outside action mode, it reads the artist name from the fragment's
 * cursor and passes it, together with the row id, list type and genre, to host.onTrackChanged.
 * Inside action mode, it toggles the row's selection.
 */
package com.lanbetor.music.artist;

import android.database.Cursor;
import android.view.View;
import android.widget.AdapterView;

final class ArtistItemClickListener2 implements AdapterView.OnItemClickListener {
   final ArtistListFragment2 owner;

   ArtistItemClickListener2(ArtistListFragment2 owner) {
      this.owner = owner;
   }

   @Override
   public final void onItemClick(AdapterView parent, View view, int position, long id) {
      if(this.owner.actionMode == null) {
         Cursor cursor = this.owner.cursor;
         // The cursor is moved to the tapped position so the artist column belongs to that row.
         // getColumnIndexOrThrow throws if the cursor has no artist column.
         cursor.moveToPosition(position);
         String column = "artist";
         int columnIndex = cursor.getColumnIndexOrThrow(column);
         String artist = cursor.getString(columnIndex);
         ArtistListFragment2 fragment = this.owner;
         fragment.host.onTrackChanged(fragment.listType, id, artist, fragment.genre, fragment.genreName, false);
      } else {
         ArtistListFragment2 fragment = this.owner;
         fragment.adapter.toggleSelection(position, id);
         // Deselecting the last item ends the mode. Otherwise invalidate makes onPrepareActionMode
         // check whether the menu needs rebuilding, and the title count is refreshed.
         if(fragment.adapter.getSelectionCount() == 0) {
            fragment.actionMode.finish();
         } else {
            fragment.actionMode.invalidate();
            fragment.updateSelectionTitle();
         }
      }

   }
}
