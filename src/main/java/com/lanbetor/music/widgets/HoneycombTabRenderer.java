package com.lanbetor.music.widgets;

import android.app.ActionBar;
import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

/**
 * From Honeycomb on, the platform action bar draws the home item. API 18 and up set the up
 * indicator and its description on the action bar; older releases put the drawable on the image
 * beside android.R.id.home, which is found once and kept as the state.
 */
final class HoneycombTabRenderer implements TabIndicatorRenderer {

	@Override
	public Object updateIcon(Object state, Activity activity, Drawable drawable, int labelRes) {
		if (Build.VERSION.SDK_INT >= 18) {
			ActionBar actionBar = activity.getActionBar();
			if (actionBar != null) {
				actionBar.setHomeAsUpIndicator(drawable);
				actionBar.setHomeActionContentDescription(labelRes);
			}
		} else {
			if (state == null) {
				state = findUpView(activity);
			}
			if (state != null) {
				((ImageView) state).setImageDrawable(drawable);
			}
		}
		return state;
	}

	@Override
	public Object updateLabel(Object state, Activity activity, int labelRes) {
		if (Build.VERSION.SDK_INT >= 18) {
			ActionBar actionBar = activity.getActionBar();
			if (actionBar != null) {
				actionBar.setHomeActionContentDescription(labelRes);
			}
		}
		return state;
	}

	/**
	 * The up image is the sibling of android.R.id.home in its parent, or null when there is none.
	 */
	private static ImageView findUpView(Activity activity) {
		View home = activity.findViewById(android.R.id.home);
		if (home != null && home.getParent() instanceof ViewGroup) {
			ViewGroup parent = (ViewGroup) home.getParent();
			for (int i = 0; i < parent.getChildCount(); i++) {
				View child = parent.getChildAt(i);
				if (child != home && child instanceof ImageView) {
					return (ImageView) child;
				}
			}
		}
		return null;
	}
}
