package com.lanbetor.music.parallax;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.ListView;

import com.lanbetor.music.R;
import com.lanbetor.music.drawable.GravityDrawable;

/**
 * Class that acts on the underlying ListView's events
 */
public final class ParallaxScrollListener implements OnScrollListener {

		// parallax sensitivity
		private float parallaxFactor = 1.9f;
		
		// these values hold offsets when we refresh the views so the parallax doesnt need to figure this out again once we reset the data
		private int headerOffset = 0;
		/**
		 * Pixel values from setHeaderViews; all stay 0 until it is called.
		 */
		private int middleOffset = 0;
		private int footerOffset = 0;
		private int middleHeight = 0;
		private int footerHeight = 0;
		private int backgroundBase = 0;
		
		/**
		 * All three are null until setHeaderViews runs, and updateParallax checks only
		 * headerLayer.
		 */
		private ParallaxLayer headerLayer;
		private ParallaxLayer middleLayer;
		private ParallaxLayer footerLayer;
		private ListView listView;

		// all non-parallax stuff gets passed through if main code wants it
		private OnScrollListener scrollListener = null;

		protected ParallaxScrollListener(Context c, AttributeSet set, ListView view) {
			listView = view;
			
			// load the settings from the layout
			TypedArray a = c.obtainStyledAttributes(set, R.styleable.ParallaxListView);
			// Reads index 0 of R.styleable.ParallaxListView. The value divides the scroll distance, so 1.9
			// moves the background about 53% as fast as the list.
			parallaxFactor = a.getFloat(0, 1.9f); // parallax strength
			a.recycle();
		}

		/**
		 * This code runs on every scroll event on the listview to handle the parallax header logic
		 */
		private void updateParallax() {

			// only if set
			if (headerLayer != null && listView.getChildCount() > 0) {

				// Child 0 is the first visible row, which is the background header only while it
				// is on screen. Positive scrolledAmount is how far it sits above the top.
				View header = listView.getChildAt(0);
				// the header is the first child (view item) in the list

				int scrolledAmount = -header.getTop();

				// How far the background should be scrolled/translated to
				float bgTranslationYPos = scrolledAmount / parallaxFactor;

				// Scrolling 190 px with factor 1.9 moves the background down 100 px, so it appears
				// to move up only 90.
				headerLayer.setTranslationY(bgTranslationYPos);

				View backgroundView = headerLayer.getView();
				View middleView = middleLayer.getView();
				View mainHeaderView = footerLayer.getView();

				// Views are held weakly, so any of them may already be gone.
				if (backgroundView != null && middleView != null && mainHeaderView != null) {

					// if the header is visible
					if (backgroundView == header) {
						// gets translated down to keep it exactly on top
						float middleTranslation = (bgTranslationYPos + -scrolledAmount);

						// The middle layer moves up by the scrolled amount minus the background
						// translation (190 − 100 = 90 above), but never past middleOffset.
						if (middleOffset + middleTranslation < 0f) {
							// if we're going to go off screen, keep it at the middle offset position
							middleTranslation = -middleOffset;
						}

						middleLayer.setTranslationY(middleTranslation);

						// Scrolled beyond footerOffset, the main header stays pinned at
						// -footerOffset, the middle layer is hidden and the main header background
						// is shown darkened.
						if (footerOffset - scrolledAmount < 0) {
							middleLayer.setAlpha(0f);
							footerLayer.setTranslationY(-footerOffset);

							// make sure to offset the location of the header backgrounds otherwise they will translate right up with the last header.
							GravityDrawable mainHeaderBackground = (GravityDrawable) mainHeaderView.getBackground();
							if (mainHeaderBackground != null) {
								// make the background scroll with the rest of the header that touches the top of the screen
								mainHeaderBackground.setOffsetY(backgroundBase + (int) ((footerOffset * 2 - scrolledAmount) / parallaxFactor));
								mainHeaderBackground.setAlpha(255); // make fully visible
								mainHeaderBackground.setColorFilter(0x96000000, PorterDuff.Mode.DARKEN);
								mainHeaderView.invalidate();
							}
						} else {
							// the ffect on the alpha - require a little more parallax to hide the 2nd header details
							float alpha = 1f * (footerOffset - middleHeight + footerHeight - scrolledAmount) / (footerOffset - middleHeight + footerHeight);
							// Alpha fades linearly over footerOffset − middleHeight + footerHeight
							// pixels. With 300 − 200 + 100 = 200, scrolling 100 px gives 0.5.
							if (alpha < 0) {
								alpha = 0;
							}
							middleLayer.setAlpha(alpha);
							footerLayer.setTranslationY(-scrolledAmount);

							// make sure to offset the location of the header backgrounds otherwise they will translate right up with the last header.
							GravityDrawable mainHeaderBackground = (GravityDrawable) mainHeaderView.getBackground();
							// Below the pin point the main header background stays invisible and
							// tracks the background layer.
							if (mainHeaderBackground != null) {
								// make the background scroll with the rest of the header that touches the top of the screen
								mainHeaderBackground.setOffsetY(backgroundBase + (int) bgTranslationYPos);
								mainHeaderBackground.setAlpha(0); // make fully invisible
								mainHeaderBackground.setColorFilter(null);
								mainHeaderView.invalidate();
							}
						}
					} else {
						// The background header has scrolled off, so both layers stay at their
						// pinned positions.
						middleLayer.setTranslationY(-middleOffset);
						middleLayer.setAlpha(0f);
						footerLayer.setTranslationY(-footerOffset);

						// Estimates the scroll distance, with the sign flipped, by taking each row
						// above as tall as the current first child.
						int negatedScroll = -(listView.getFirstVisiblePosition()-1) * header.getHeight() - scrolledAmount;

						// make sure to offset the location of the header backgrounds otherwise they will translate right up with the last header.
						GravityDrawable mainHeaderBackground = (GravityDrawable) mainHeaderView.getBackground();
						// Keeps the main header background moving with the parallax after the
						// header has scrolled away.
						if (mainHeaderBackground != null) {
							// make the background scroll with the rest of the header that touches the top of the screen
							mainHeaderBackground.setOffsetY(backgroundBase + (int) ((negatedScroll + (footerOffset * 2 - headerOffset)) / parallaxFactor));
							mainHeaderBackground.setAlpha(255); // make fully visible
							mainHeaderBackground.setColorFilter(0x96000000, PorterDuff.Mode.DARKEN);
							mainHeaderView.invalidate();
						}
					}
				}
			}

		}

		public void refreshParallax() {
			updateParallax();
		}
		
		protected void setHeaderViews(View background, int background_maxOffset, View middleHeader, int middleHeader_maxOffset, int middleHeader_height, View mainHeader, int mainHeader_maxOffset, int mainHeader_height, int headerBackgroundCorrection) {
			this.headerLayer = new ParallaxLayer(background);
			this.middleLayer = new ParallaxLayer(middleHeader);
			this.footerLayer = new ParallaxLayer(mainHeader);
			headerOffset = background_maxOffset;
			middleOffset = middleHeader_maxOffset;
			footerOffset = mainHeader_maxOffset;
			middleHeight = middleHeader_height;
			footerHeight = mainHeader_height;
			backgroundBase = headerBackgroundCorrection;
		}

		protected void setScrollListener(OnScrollListener l) {
			scrollListener = l;
		}
		
		/* (non-Javadoc)
		 * @see android.widget.AbsListView.OnScrollListener#onScroll(android.widget.AbsListView, int, int, int)
		 */
		@Override
		public final void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			// call the parallax code
			updateParallax();

			// Parallax is applied first, then the event is forwarded.
			if (scrollListener != null) {
				// pass through
				scrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
			}

		}

		/* (non-Javadoc)
		 * @see android.widget.AbsListView.OnScrollListener#onScrollStateChanged(android.widget.AbsListView, int)
		 */
		@Override
		public final void onScrollStateChanged(AbsListView view, int scrollState) {
			if (scrollListener != null) {
				// pass through
				scrollListener.onScrollStateChanged(view, scrollState);
			}
		}
	}
