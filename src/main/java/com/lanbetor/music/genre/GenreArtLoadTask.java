/*
 * Builds the placeholder genre art bitmap at the owner's art size off the main thread, then
 * installs it on the owner as a drawable.
 */
package com.lanbetor.music.genre;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;

final class GenreArtLoadTask extends AsyncTask
{
	final GenreFragment2 owner;
	
	GenreArtLoadTask(GenreFragment2 owner) {
			
			this.owner = owner;
	}
	
	@Override
	protected void onPostExecute(Object result) {
		Bitmap bmp = (Bitmap) result;
		Resources res = owner.getResources();
		owner.placeholderArt = new BitmapDrawable(res, bmp);
		// If the selection was already restored, only the list is redrawn; otherwise the selection
		// and scroll are restored now.
		if (owner.selectionRestored)
		{
			owner.genreAdapter.notifyDataSetChanged();
		} else
		{
			owner.restoreSelectionScroll();
		}
		super.onPostExecute(bmp);
	}

	@Override
	protected Object doInBackground(Object[] args) {
		Bitmap result = owner.themeIcons.getGenreArtGridBitmap(owner.artSize);
		return result;
	}
}
