/*
 * Reacts to back-stack changes only while the activity's backStacked flag is set. It makes the
 * fragment in the browsing content area the current fragment if it is a PlaybackListener, and
 * pushes the current sort order, ids and query to it.
 */
package com.lanbetor.music;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

final class BackStackListener implements FragmentManager.OnBackStackChangedListener {

	final BrowsingActivity activity;
	
	BackStackListener(final BrowsingActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onBackStackChanged() {
		if (activity.backStacked) {
			final Fragment f = activity.fragmentManager
					.findFragmentById(R.id.browsing_content);
			if (f instanceof PlaybackListener) {
				activity.currentFragment = (PlaybackListener) f;
				activity.currentFragment.onTrackUpdate(
						activity.browseSortOrder, activity.currentTrackId,
						activity.currentAlbumId, activity.currentArtistId,
						activity.browseQuery);
				// The root title comes back only once the stack is empty, after the new fragment
				// has already been updated.
				if (activity.fragmentManager.getBackStackEntryCount() == 0) {
					activity.restoreRootTitle();
				}
			}
		}
	}

}
