/*
 * Reattaches the adapter and restores the empty view, scroll position and list visibility, but
 * only while the fragment is still added.
 */
package com.lanbetor.music.genre;

final class GenreRefreshRunnable implements Runnable
{
	final GenreFragment owner;
	
	GenreRefreshRunnable(GenreFragment owner)
	{
		this.owner = owner;
	}
	
	@Override
	public final void run() {
		if (owner.isAdded()) {
			owner.setAdapter(owner.adapter);				
			owner.updateEmptyView();
			owner.restorePosition();
			owner.setListShown(true);
		}
	}
}
