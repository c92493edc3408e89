/*
 * Receives the attachment kind picked in the share dialog, as one of the SortMode constants.
 */
package com.lanbetor.music.dialogs;

public interface ShareTarget {
	void onShareTypeChosen(int action);
}
