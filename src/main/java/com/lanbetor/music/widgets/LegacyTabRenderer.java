package com.lanbetor.music.widgets;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

/**
 * Before Honeycomb ActionBarSherlock draws the home item itself: its up image is abs__up and the
 * label goes on abs__home. The up image is found once and kept as the state.
 */
final class LegacyTabRenderer implements TabIndicatorRenderer {

	@Override
	public Object updateIcon(Object state, Activity activity, Drawable drawable, int labelRes) {
		if (state == null) {
			state = activity.findViewById(com.actionbarsherlock.R.id.abs__up);
		}
		if (state instanceof ImageView) {
			((ImageView) state).setImageDrawable(drawable);
		}
		return updateLabel(state, activity, labelRes);
	}

	@Override
	public Object updateLabel(Object state, Activity activity, int labelRes) {
		View home = activity.findViewById(com.actionbarsherlock.R.id.abs__home);
		if (home != null) {
			home.setContentDescription(labelRes == 0 ? null : activity.getString(labelRes));
		}
		return state;
	}
}
