/*
 * A click on the bound view passes the activity to the static EqualizerActivity.resetBands, which
 * does all the work.
 */
package com.lanbetor.music.equalizer;

import android.view.View;

final class ResetClickListener implements View.OnClickListener {
	final EqualizerActivity activity;

	ResetClickListener(EqualizerActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(final View v) {
		EqualizerActivity.resetBands(activity);
	}
}
