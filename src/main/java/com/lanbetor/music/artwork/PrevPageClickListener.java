package com.lanbetor.music.artwork;

import android.view.View;

final class PrevPageClickListener implements View.OnClickListener {
	final ArtPickerActivity activity;
	PrevPageClickListener(ArtPickerActivity activity) {
		this.activity = activity;
	}

	/**
	 * Refreshes the pager and grid only when previousPage() returns true and the activity still has an
	 * adapter.
	 */
	public final void onClick(View view) {
		if (activity.searchResult != null && activity.searchResult.previousPage()) {
			if (activity.adapter != null) {
				activity.updatePagerButtons();
				activity.updateAdapterData();
			}
		}
	}
}
