package com.lanbetor.music;

import android.text.TextUtils;

import com.actionbarsherlock.widget.SearchView;

/**
 * Sends every query change to the current fragment as its command and expands a collapsed search
 * view when non-empty text arrives. Returning false from submit leaves submission to the
 * `SearchView`'s default handling.
 */
final class SearchQueryListener implements SearchView.OnQueryTextListener {
	
	final BrowsingActivity browser;
	
	SearchQueryListener(BrowsingActivity browser) {
		this.browser = browser;
	}

	@Override
	public final boolean onQueryTextChange(String newText) {
		browser.currentFragment.setCommand(newText);
		
		// Empty text never collapses the view here; only non-empty text expands it.
		if (browser.searchView.isIconified() && !TextUtils.isEmpty(newText)) {
			browser.searchView.setIconified(false);
		}
		
		return true;
	}

	@Override
	public final boolean onQueryTextSubmit(String query) {
		return false;
	}
}
