package com.lanbetor.music.artwork;

import android.view.View;

final class NextPageClickListener implements View.OnClickListener {
	final ArtPickerActivity activity;
	NextPageClickListener(ArtPickerActivity activity) {
		this.activity = activity;
	}

	/**
	 * Refreshes the pager and grid only when nextPage() returns true and the activity still has an
	 * adapter.
	 */
	public final void onClick(View view) {
		if (activity.searchResult != null && activity.searchResult.nextPage()) {
			if (activity.adapter != null) {
				activity.updatePagerButtons();
				activity.updateAdapterData();
			}
		}
	}
}
