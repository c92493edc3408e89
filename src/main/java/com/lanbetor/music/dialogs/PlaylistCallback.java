/*
 * Receives the caller's key and the URI of the chosen playlist.
 */
package com.lanbetor.music.dialogs;

import android.net.Uri;

public interface PlaylistCallback {
	void onPlaylistChosen(int key, Uri resultUri);
}
