package com.lanbetor.music.artwork;

import android.view.View;

final class PageNumberClickListener implements View.OnClickListener {
	final ArtPickerActivity activity;
	PageNumberClickListener(ArtPickerActivity activity) {
		this.activity = activity;
	}

	public final void onClick(View view) {
		// The tag is the page number set by updatePagerButtons. Clicking the current page, or goToPage()
		// returning false, changes nothing.
		int page = ((Integer)view.getTag()).intValue();
	
		if (activity.searchResult != null && activity.searchResult.getCurrentPage() != page) {					
			if (activity.searchResult.goToPage(page)) {
				if (activity.adapter != null) {
					activity.updatePagerButtons();
					activity.updateAdapterData();
				}
			}
		}
	}
}
