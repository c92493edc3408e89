package com.lanbetor.music.widgets;

import android.app.Activity;
import android.graphics.drawable.Drawable;

/**
 * Puts the menu indicator icon and its label on the action bar's home item. Each call gets back the
 * state object the previous call returned.
 */
interface TabIndicatorRenderer {
	Object updateIcon(Object state, Activity activity, Drawable drawable, int labelRes);

	Object updateLabel(Object state, Activity activity, int labelRes);
}
