package com.lanbetor.music.parallax;

import android.annotation.SuppressLint;
import android.os.Build;
import android.view.View;

import com.nineoldandroids.view.ViewHelper;

import java.lang.ref.WeakReference;

/**
 * This class represents a view that is translated when parallax listviews are scrolled
 */
public final class ParallaxLayer {

	/**
	 * Whether the device runs Honeycomb (API 11) or later
	 */
	public static boolean isHoneycombOrLater = Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;

	/**
	 * Holds the top, translated view
	 */
	protected WeakReference viewRef;

	@SuppressWarnings("unused")
	protected int offset = 0;

	/**
	 * Constructs a layer
	 * 
	 * @param view the view to translate
	 */
	public ParallaxLayer(View view) {
		// The view is held weakly so the layer never keeps a detached view alive. getView may then
		// return null.
		viewRef = new WeakReference(view);
	}

	public View getView() {
		return (View) viewRef.get();
	}

	/**
	 * Sets this view's vertical translation in pixels.
	 * 
	 * @param y the translation
	 */
	@SuppressLint("NewApi")
	public void setTranslationY(float y) {
		// Does nothing once the view has been collected; setAlpha behaves the same way.
		View view = (View) viewRef.get();
		if (view != null) {
			ViewHelper.setTranslationY(view, y);
		}
	}
	
	public void setAlpha(float alpha) {
		View view = (View) viewRef.get();
		if (view != null) {
			ViewHelper.setAlpha(view, alpha);
		}
	}

}
