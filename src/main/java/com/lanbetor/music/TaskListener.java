package com.lanbetor.music;

/**
 * Host callback of the browser fragments: updateActionBar passes the fragment whose titles and
 * search query the action bar shows; onSelectionCleared tells that its selection has ended.
 */
public interface TaskListener {
	void updateActionBar(PlaybackListener activity, String command);
	void onSelectionCleared();
}
