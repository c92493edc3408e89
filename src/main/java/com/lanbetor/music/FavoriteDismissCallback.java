package com.lanbetor.music;

import android.view.ViewGroup;

import com.nhaarman.listviewanimations.itemmanipulation.swipedismiss.OnDismissCallback;

/**
 * Removes the favourites swiped out of the sliding menu. Positions arrive in reverse order, so each
 * removal leaves the positions still to come in place.
 */
final class FavoriteDismissCallback implements OnDismissCallback {

	final SlidingMenuAdapter adapter;

	FavoriteDismissCallback(SlidingMenuAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	public void onDismiss(ViewGroup listView, int[] reverseSortedPositions) {
		for (int position : reverseSortedPositions) {
			adapter.removeFavorite(position);
		}
	}
}
