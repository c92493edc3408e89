/*
 * Applies art updates on the thread whose looper this Handler was created on. Each of the three
 * codes it handles carries an Intent with the genre name and id as extras, and each ends by
 * redrawing that genre's art through updateGenreArt. Code 16427 first deletes the cached art and
 * then shows the cleared notice, while 16428 reports success for one item. Messages with any other
 * code are ignored.
 */
package com.lanbetor.music.genre;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.lanbetor.music.artwork.ArtworkCache;

final class GenreMessageHandler2 extends Handler {
   final GenreFragment2 fragment;

   GenreMessageHandler2(GenreFragment2 genrefragment) {
      super();
      this.fragment = genrefragment;
   }

   @Override
   public final void handleMessage(Message message) {
      switch(message.what) {
      case 16426:
         Intent selectIntent = (Intent)message.obj;
         String selectGenre = selectIntent.getStringExtra("genre");
         // An intent without a genreid extra yields -1.
         Long selectGenreId = Long.valueOf(selectIntent.getLongExtra("genreid", -1L));
         this.fragment.updateGenreArt(selectGenre, selectGenreId);
         break;
      case 16427:
         Intent removeIntent = (Intent)message.obj;
         String removeGenre = removeIntent.getStringExtra("genre");
         Long removeGenreId = Long.valueOf(removeIntent.getLongExtra("genreid", -1L));
         SherlockFragmentActivity activity = this.fragment.activity;
         // Deleting first means the redraw that follows no longer finds the removed art.
         ArtworkCache.clearAndDeleteGenreArt(removeGenreId, removeGenre);
         this.fragment.updateGenreArt(removeGenre, removeGenreId);
         this.fragment.showArtCleared();
         break;
      case 16428:
         Intent refreshIntent = (Intent)message.obj;
         String refreshGenre = refreshIntent.getStringExtra("genre");
         Long refreshGenreId = Long.valueOf(refreshIntent.getLongExtra("genreid", -1L));
         this.fragment.updateGenreArt(refreshGenre, refreshGenreId);
         this.fragment.showArtSuccess(1);
      }

   }
}
