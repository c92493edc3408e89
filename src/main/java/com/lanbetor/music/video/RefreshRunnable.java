/*
 * Reattaches the adapter, restores the saved scroll position, updates the empty state and reveals
 * the list, but only while the fragment is still added.
 */
package com.lanbetor.music.video;

final class RefreshRunnable implements Runnable {
	
	final VideoListFragment fragment;
	
	RefreshRunnable(VideoListFragment fragment){
		this.fragment = fragment;
	}
	
	@Override
	public final void run(){
		if (fragment.isAdded()){
			fragment.setAdapter(fragment.adapter);
			fragment.scrollToSaved(false);
			fragment.showEmptyState();
			fragment.setListShown(true);
		}
	}
}
