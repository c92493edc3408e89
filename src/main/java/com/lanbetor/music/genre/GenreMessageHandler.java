/*
 * Runs genre art updates for the fragment on the handler's thread. Each message carries an Intent
 * with the genre name under "genre" and the id under "genreid", which defaults to -1 when absent.
 */
package com.lanbetor.music.genre;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.lanbetor.music.artwork.ArtworkCache;

final class GenreMessageHandler extends Handler
{
	final GenreFragment owner;
	
	GenreMessageHandler(GenreFragment owner)
	{
		this.owner = owner;
	}
	
	@Override
	public final void handleMessage(Message message) 
	{
		switch (message.what) {
		// 16426 refreshes one genre's art in response to a broadcast.
		case 16426: {
			Intent i = (Intent)message.obj;
			String artist = i.getStringExtra("genre");
			Long id = i.getLongExtra("genreid", -1);
			owner.updateGenreArt(artist, id);
			break;
		}
			
		// 16427 deletes the stored art for that genre, redraws the row and shows the art-cleared
		// notice.
		case 16427: {
			Intent i = (Intent)message.obj;
			String artist = i.getStringExtra("genre");
			Long id = i.getLongExtra("genreid", -1);
			SherlockFragmentActivity activity = owner.activity;
			ArtworkCache.clearAndDeleteGenreArt(id, artist);
			owner.updateGenreArt(artist, id);
			owner.showArtCleared();
			break;
		}

		// 16428 is posted after a successful download; it redraws the art and reports one success.
		case 16428: {
			Intent i = (Intent)message.obj;
			String artist = i.getStringExtra("genre");
			Long id = i.getLongExtra("genreid", -1);
			owner.updateGenreArt(artist, id);
			owner.showArtSuccess(1);
			break;
		}
		}
	}
}
