/*
 * Opens a cell's popup menu when its badge is clicked, building it as a single-genre menu that
 * takes the row's unknown flag into account. While an action mode is active the click does
 * nothing.
 */
package com.lanbetor.music.genre;

import android.view.View;

import com.lanbetor.music.menu.MenuHelper;
import com.lanbetor.music.menu.MenuWrapper;

final class GenreArtClickListener implements View.OnClickListener {
   final GenreAdapter adapter;
   final MenuHelper menuHelper;
   final ArtMenuItemListener rowState;

   GenreArtClickListener(GenreAdapter adapter, MenuHelper menuHelper, ArtMenuItemListener rowState) {
      this.adapter = adapter;
      this.menuHelper = menuHelper;
      this.rowState = rowState;
   }

   @Override
   public final void onClick(View view) {
      if(this.adapter.fragment.actionMode == null) {
         GenreFragment2 fragment = this.adapter.fragment;
         MenuWrapper menu = new MenuWrapper(this.menuHelper.getMenu());
         // Set by bindView to whether the genre name is unknown.
         boolean checked = this.rowState.checked;
         fragment.buildActionMenu(menu, true, checked);
         this.menuHelper.show();
      }

   }
}
