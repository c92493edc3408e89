package com.lanbetor.music.parallax;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.mobeta.android.dslv.DragSortListView;

/**
 * A DragSortListView that allows you to add a parallax header view.
 *
 *         Parallax effect: three header layers are stacked. Layer 1 (the background) is translated slower than the list scrolls, layer 2 is faded out
 *         while scrolling and layer 3 is translated so that it stays on screen, with its background offset along with the parallax.
 */
public class ParallaxDragSortListView extends DragSortListView {

	/**
	 * This helper is the real scroll listener; listeners set by callers are chained behind it.
	 */
	private ParallaxScrollListener parallaxHelper;

	public ParallaxDragSortListView(Context context, AttributeSet attrs) {
		super(context, attrs);

		// Add the custom scroll listener
		parallaxHelper = new ParallaxScrollListener(context, attrs, this);
		// super is called directly because the override below would only store the helper as its
		// own delegate.
		super.setOnScrollListener(parallaxHelper);
	}

	/**
	 * Add a parallax header whose background scrolls slower than the list
	 * 
	 * @param background
	 *            the view added as list header; it is translated slower than the list scrolls
	 * @param background_maxOffset
	 *            offset of the background view
	 * @param middleHeader
	 *            the middle layer, faded out while scrolling
	 * @param middleHeader_maxOffset
	 *            how far middleHeader may be translated up
	 * @param middleHeader_height
	 *            the height of middleHeader
	 * @param mainHeader
	 *            the top layer, whose background is offset along with the parallax
	 * @param mainHeader_maxOffset
	 *            how much mainHeader gets translated by
	 * @param mainHeader_height
	 *            the height of mainHeader
	 * @param headerBackgroundCorrection
	 *            base offset for the background of mainHeader
	 */
	public void addParallaxHeader(View background, int background_maxOffset, View middleHeader, int middleHeader_maxOffset, int middleHeader_height, View mainHeader, int mainHeader_maxOffset, int mainHeader_height, int headerBackgroundCorrection) {
		// set the first item to override the default view
		super.addHeaderView(background);

		// allow the helper to do the rest
		parallaxHelper.setHeaderViews(background, background_maxOffset, middleHeader, middleHeader_maxOffset, middleHeader_height, mainHeader, mainHeader_maxOffset, mainHeader_height, headerBackgroundCorrection);
	}

	/**
	 * Call this if you reset the data on the list view to update the header views' offsets
	 */
	public void refreshParallax() {
		// Resetting data fires no scroll event, so the header offsets are recomputed here
		// directly.
		parallaxHelper.refreshParallax();
	}

	/**
	 * The listener receives the scroll events passed through by the parallax helper
	 */
	@Override
	public void setOnScrollListener(OnScrollListener l) {
		// Replaces only the delegate inside the helper. The parallax keeps running, and the
		// caller's listener still gets every event.
		parallaxHelper.setScrollListener(l);
	}

}
