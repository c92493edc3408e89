package com.lanbetor.music;

import android.text.TextUtils;

import com.actionbarsherlock.app.ActionBar;

/**
 * Applies a fragment's state to the action bar: title and subtitle from `getPlaylistNames`, search
 * view query and hint, and whether the sliding menu is active. It does nothing if another fragment
 * became current after it was posted.
 */
final class UpdateActionBarRunnable implements Runnable {
	
	final BrowsingActivity browser;
	final PlaybackListener query;
	final String queryText;
	
	public UpdateActionBarRunnable(BrowsingActivity browser, PlaybackListener query, String queryText) {
		this.browser = browser;
		this.query = query;
		this.queryText = queryText;
	}

	@Override
	public final void run() {
		// Compared by reference, so a fragment switch between posting and running skips all
		// updates.
		if (browser.currentFragment == query) {
			
			boolean populated = queryText != null;
			
			// With no query text, a menu reload is scheduled 600 ms later.
			if (!populated) {
				browser.handler.postDelayed(new RefreshRunnable(this), 600);
			}

			String[] nt = query.getPlaylistNames();
			
			ActionBar bar = browser.getSupportActionBar();
			
			// `getPlaylistNames` must return at least two entries: title, then subtitle.
			bar.setTitle(nt[0]);
			bar.setSubtitle(nt[1]);					
			
			// Empty query text collapses an expanded search view. Non-empty text fills a collapsed
			// one without submitting and drops focus; at most one of the two branches acts per
			// run.
			if (!browser.searchView.isIconified() && TextUtils.isEmpty(queryText)) {
				browser.searchView.setQuery(null, false);
				browser.searchView.setIconified(true);
			}
			
			if (browser.searchView.isIconified() && !TextUtils.isEmpty(queryText)) {
				browser.searchView.setQuery(queryText, false);
				browser.searchView.clearFocus();
			}
			browser.searchView.setQueryHint(browser.getString(query.getFilterHint()));
			// The menu is active only when nothing is back-stacked and `showMenu` is set.
			browser.slidingMenuController.setActive(!browser.backStacked && browser.showMenu);
		} 		
	}
}
