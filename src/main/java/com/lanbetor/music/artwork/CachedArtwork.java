/*
 * Holds an artwork file and a bitmap together; both are set once in the constructor and never
 * changed.
 */
package com.lanbetor.music.artwork;

import android.graphics.Bitmap;

import java.io.File;

public final class CachedArtwork {

	public final File file;
	public final Bitmap bitmap;
	
	public CachedArtwork(File file, Bitmap bitmap) {
		this.file = file;
		this.bitmap = bitmap;
	}
}
