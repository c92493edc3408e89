package com.lanbetor.music;

/**
 * Host callback of the browser fragments: updateActionBar passes the fragment whose titles and
 * search query the action bar shows; onFavoritesChanged tells that it added favourites.
 */
public interface TaskListener {
	void updateActionBar(PlaybackListener activity, String command);
	void onFavoritesChanged();
}
