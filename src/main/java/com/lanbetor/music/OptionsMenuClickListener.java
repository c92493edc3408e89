/*
 * Builds and shows the track options menu after reloading the current track's details, using item
 * IDs that match those OptionsItemListener handles; album items need a known album, the artist
 * item a known artist, and the folder item an enabled folder tab.
 */
package com.lanbetor.music;

import android.provider.MediaStore;
import android.view.View;

import com.actionbarsherlock.view.Menu;
import com.lanbetor.music.menu.MenuWrapper;

final class OptionsMenuClickListener implements View.OnClickListener {

   final MediaPlaybackActivity activity;

   OptionsMenuClickListener(MediaPlaybackActivity activity) {
      this.activity = activity;
   }

   @Override
   public final void onClick(View view) {
      // If the details fail to load, no menu is shown.
      if (activity.loadCurrentTrackInfo()) {
         boolean hasArtist = (activity.selectedArtistName != null && !activity.selectedArtistName.equals(MediaStore.UNKNOWN_STRING));
         // An album also needs an ID other than -1; a null or MediaStore unknown name fails either
         // check.
         boolean hasAlbum = (activity.selectedAlbumName != null && !activity.selectedAlbumName.equals(MediaStore.UNKNOWN_STRING) && activity.selectedAlbumId != -1);
         Menu menu = new MenuWrapper(activity.menuHelper.getMenu());
         // Cleared so only this track's items remain.
         menu.clear();

         if (hasAlbum) {
            menu.add(0, 25, 0, R.string.goto_album);
         }
         if (hasArtist) {
            menu.add(0, 26, 0, R.string.goto_artist);
         }
         if (activity.settings.hasFolderTab()) {
            menu.add(0, 51, 0, R.string.goto_folder);
         }
         menu.add(0, 55, 0, R.string.view_details);
         if (hasAlbum) {
            menu.add(0, 16, 0, R.string.get_album_info);
         }
         menu.add(0, 40, 0, R.string.manage_album_art);
         menu.add(0, 36, 0, R.string.edit_item);
         menu.add(0, 37, 0, R.string.search_title);
         menu.add(0, 2, 0, R.string.ringtone_menu_short);
         menu.add(0, 10, 0, R.string.delete_item);

         activity.menuHelper.show();
      }
   }
}
