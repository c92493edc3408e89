/*
 * Builds the browser's six folder and art bitmaps off the UI thread, then wraps each one as a
 * BitmapDrawable in a fragment field on the UI thread. BrowseAdapter reads those fields when it
 * binds rows. After storing them, the task either rebinds the list, if content is already shown,
 * or asks the fragment to show its content.
 */
package com.lanbetor.music.browse;

import android.content.res.Resources;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;

final class ArtworkLoadTask extends AsyncTask<Object, Object, Object> {
	
	final FolderBrowserFragment fragment;
	
	private ArtworkLoadTask(FolderBrowserFragment fragment) {
		this.fragment = fragment;
	}

	ArtworkLoadTask(FolderBrowserFragment fragment, byte unused) {
		this(fragment);
	}

	@Override
	protected final Object doInBackground(Object[] paramArrayOfParams) {
		// Runs on a background thread; the holder object reaches onPostExecute as a plain Object
		// and is cast back there.
		return new ArtworkDrawables(
				fragment.iconSet.getFolderBitmap(), // default folder art
				fragment.iconSet.getFolderMusicBitmap(), // default placeholder art
				fragment.iconSet.getFolderSongBitmap(), // overlay art
				fragment.iconSet.getFolderUnknownBitmap(), // default art
				fragment.iconSet.getFolderFrontBitmap(), // front layer
				fragment.iconSet.getFolderBackBitmap()); // back layer
	}

	@Override
	protected final void onPostExecute(Object param) {
		ArtworkDrawables drawables = (ArtworkDrawables)param;

		Resources resource = fragment.getResources();
		fragment.overlayDrawable = new BitmapDrawable(resource, drawables.overlay);
		fragment.placeholderDrawable = new BitmapDrawable(resource, drawables.placeholder);
		fragment.folderDrawable = new BitmapDrawable(resource, drawables.folder);
		fragment.defaultArtDrawable = new BitmapDrawable(resource, drawables.defaultArt);
		fragment.frontLayerDrawable = new BitmapDrawable(resource, drawables.frontLayer);
		fragment.backLayerDrawable = new BitmapDrawable(resource, drawables.backLayer);
		
		// Rows already bound did not have these drawables, so a list that is already shown is
		// rebound to pick them up.
		if (fragment.contentShown) {
			fragment.adapter.notifyDataSetChanged();
		} else {
			fragment.tryShowContent();
		}
		
		super.onPostExecute(param);
	}

}
