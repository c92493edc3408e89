/*
 * Receives the index of the video scaling option the user tapped.
 */
package com.lanbetor.music.dialogs;

public interface ScalingListener {
	void onOptionSelected(int option);
}
