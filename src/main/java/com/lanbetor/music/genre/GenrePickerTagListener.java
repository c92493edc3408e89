/*
 * Jumps the art picker to the page number stored in the clicked view's tag and loads that page.
 */
package com.lanbetor.music.genre;

import android.view.View;

final class GenrePickerTagListener implements View.OnClickListener
{
	final GenreArtPickerActivity owner;
	
	GenrePickerTagListener(GenreArtPickerActivity owner)
	{
		this.owner = owner;
	}
	
	@Override
	public final void onClick(View v) {
        // The tag must be an Integer. Any other type throws ClassCastException, and null throws
        // NullPointerException on unboxing.
        int tag = Integer.valueOf((Integer)(v.getTag()));
        if (owner.artworkResults!=null) {
        	// Clicking the current page, or a page goToPage refuses, changes nothing.
        	if (owner.artworkResults.getCurrentPage()!=tag) {
        		if (owner.artworkResults.goToPage(tag)) {
        			owner.loadArtworkPage();
        		}
        	}
        }
	}
}
