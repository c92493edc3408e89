/*
 * Holds a thumbnail bitmap and an artwork bitmap together as one pair of final references.
 */
package com.lanbetor.music.video;

import android.graphics.Bitmap;

final class BitmapPair {
	
	public BitmapPair(Bitmap thumbnail, Bitmap artwork) {
		this.thumbnail = thumbnail;
		this.artwork = artwork;
	}
	
	public final Bitmap thumbnail;
	public final Bitmap artwork;
}
