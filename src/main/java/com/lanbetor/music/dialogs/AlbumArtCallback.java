/*
 * Callback through which the album-art menu reports the chosen option code.
 */
package com.lanbetor.music.dialogs;

public interface AlbumArtCallback {
	void onArtOptionSelected(int option);
}
