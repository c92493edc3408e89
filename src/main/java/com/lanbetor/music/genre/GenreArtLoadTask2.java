/*
 * Loads the genre list's placeholder bitmap in the background. Back on the main thread, it wraps
 * the bitmap as the fragment's placeholderArt.
 */
package com.lanbetor.music.genre;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;

final class GenreArtLoadTask2 extends AsyncTask
{
	final GenreFragment owner;
	
	GenreArtLoadTask2(GenreFragment owner)
	{
		this.owner = owner;
	}
	
	@Override
	protected final Object doInBackground(Object[] params) {
		return owner.skinHelper.getGenreArtListBitmap();
	}					

	@Override
	protected final void onPostExecute(Object o) {
		Bitmap result = (Bitmap)o;
    	Resources r = owner.getResources();
    	owner.placeholderArt = new BitmapDrawable(r, result);
    	// If the selection has already been restored, the rows are simply redrawn so they pick up
    	// the new placeholder. Otherwise the selection and scroll are restored instead.
    	if (owner.selectionRestored) {
    		owner.adapter.notifyDataSetChanged();
    	} else {
    		owner.restoreSelectionScroll();
    	}
		super.onPostExecute(result);		
	}	
}
