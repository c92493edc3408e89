/*
 * Measures the list's scroll offset for the genre fragment. It also shows the fast-scroll thumb
 * permanently while flinging, but only on Jelly Bean and later.
 */
package com.lanbetor.music.genre;

import android.annotation.TargetApi;
import android.os.Build;
import android.view.View;
import android.widget.AbsListView;

import com.lanbetor.music.LibraryHost;

final class GenreScrollListener implements AbsListView.OnScrollListener
{
	final GenreFragment owner;
	final boolean supportsFastScroll;
	/**
	 * Starts at Integer.MAX_VALUE so the first measured offset counts as a change.
	 */
	int lastScrollOffset = Integer.MAX_VALUE;
	
	GenreScrollListener(GenreFragment owner)
	{
		this.owner = owner;
		supportsFastScroll = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN);
	}

	@Override
	public final void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Skipped until the fragment has a library host and its cursor has loaded.
		if (owner.libraryHost==null || !owner.cursorLoaded) return;
		int offset = 0;
		View topChild = view.getChildAt(0);
		if (topChild!=null) {
			// Estimates pixels scrolled on the assumption that all rows share the top row's
			// height. For example, first visible row 4, top at -30 and height 100 give 430.
			offset = -topChild.getTop() + view.getFirstVisiblePosition() * topChild.getHeight();
		}
        if (Math.abs(offset-lastScrollOffset)>=5) {
        	LibraryHost host = owner.libraryHost;
        }
        lastScrollOffset = offset;		
	}

	@Override
	@TargetApi(Build.VERSION_CODES.KITKAT)
	public final void onScrollStateChanged(AbsListView view, int scrollState) {	    
		// Any other state, such as touch scrolling, leaves the thumb's visibility unchanged.
		switch (scrollState) {
	    case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
	        if (supportsFastScroll) owner.listView.setFastScrollAlwaysVisible(false);
	        break;
	    case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
	    	if (supportsFastScroll) owner.listView.setFastScrollAlwaysVisible(true);
	    	break;
	    }
	}
}
