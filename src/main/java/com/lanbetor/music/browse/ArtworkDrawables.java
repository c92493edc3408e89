package com.lanbetor.music.browse;

import android.graphics.Bitmap;

/**
 * The folder list's default images, decoded off the UI thread by ArtworkLoadTask.
 */
final class ArtworkDrawables {
	final Bitmap folder;
	final Bitmap placeholder;
	final Bitmap overlay;
	final Bitmap defaultArt;
	final Bitmap frontLayer;
	final Bitmap backLayer;

	ArtworkDrawables(Bitmap folder, Bitmap placeholder, Bitmap overlay, Bitmap defaultArt, Bitmap frontLayer, Bitmap backLayer) {
		this.folder = folder;
		this.placeholder = placeholder;
		this.overlay = overlay;
		this.defaultArt = defaultArt;
		this.frontLayer = frontLayer;
		this.backLayer = backLayer;
	}
}
