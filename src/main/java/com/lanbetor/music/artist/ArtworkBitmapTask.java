/*
 * Builds the default artist grid bitmap at host.artSize off the UI thread, then installs it as the
 * host's default art.
 */
package com.lanbetor.music.artist;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;

final class ArtworkBitmapTask extends AsyncTask {
	final ArtistListFragment2 host;

	ArtworkBitmapTask(final ArtistListFragment2 host) {
		this.host = host;
	}

	ArtworkBitmapTask(final ArtistListFragment2 host, final byte unusedFlag) {
		this(host);
	}

	@Override
	protected final Object doInBackground(final Object[] array) {
		return host.iconTheme.getArtistArtGridBitmap(host.artSize);
	}

	@Override
	protected final void onPostExecute(final Object o) {
		final Bitmap bitmap = (Bitmap)o;
		final Resources resources = host.getResources();
		// defaultArt is set before any redraw so the rows bind with the new image.
		host.defaultArt = new BitmapDrawable(resources, bitmap);
		// A list that is already populated only needs its rows rebound; otherwise this bitmap
		// finishes the list setup.
		if(host.listPopulated) {
			host.adapter.notifyDataSetChanged();
		} else {
			host.finishListSetup();
		}

		super.onPostExecute(bitmap);
	}
}
