/*
 * Handles taps on sliding-menu rows. In edit mode a tap only toggles the row's mark. Otherwise, a
 * tap on the content already shown just toggles the menu, while a new choice updates the
 * activity's ids and selection, replaces the browsing fragment and posts a follow-up for the logo
 * and menu.
 */
package com.lanbetor.music;

import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.AdapterView;

import com.actionbarsherlock.app.SherlockFragment;

final class BrowsingItemClickListener implements AdapterView.OnItemClickListener {

	final BrowsingActivity activity;

	BrowsingItemClickListener(BrowsingActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// In edit mode a click only marks the row.
		if (activity.menuEditMode) {
			activity.adapter.toggleMenuItem(position);
		} else {
			int contentId = activity.adapter.getItemKey(position);
			int favoriteId = activity.adapter.getFavoriteId(position);
			// A favoriteId of -1 means the row has no favorite. A row with a favorite matches only
			// the same favorite, and a row without one matches only when the activity also has
			// none. For example, content 3 with favorite -1 against an activity on content 3 with
			// favorite 5 does not match.
			if ((activity.contentId == contentId)
					&& (favoriteId == -1 || activity.favoriteId == favoriteId)
					&& (favoriteId != -1 || activity.favoriteId == -1)) {

				activity.slidingMenu.toggle();

			} else {
				PlaybackListener newFragment = activity.getPlaybackListener(
						contentId, favoriteId);

				// A null listener leaves all state unchanged and the menu open.
				if (newFragment != null) {
					activity.contentId = contentId;
					BrowsingActivity.lastContentId = activity.contentId;
					activity.favoriteId = favoriteId;

					activity.adapter.selectMenuItem(position);

					activity.currentFragment = newFragment;
					activity.currentFragment.onTrackUpdate(activity.browseSortOrder,
							activity.currentTrackId, activity.currentAlbumId,
							activity.currentArtistId, activity.browseQuery);
					activity.currentFragment.skipProgress();

					activity.updateBrowseSortOrder();

					// Clearing the whole back stack first means Back does not return to earlier
					// content.
					activity.fragmentManager.popBackStack(null,
							FragmentManager.POP_BACK_STACK_INCLUSIVE);
					activity.fragmentManager.beginTransaction()
							.replace(R.id.browsing_content,
									(SherlockFragment) activity.currentFragment)
							.commit();

					// Posted so the logo update and menu toggle run after this click handler
					// returns.
					activity.handler.post(new ItemClickFollowUpRunnable(this));
				}
			}
		}
	}
}
