/*
 * Advances the art picker one page of results and reloads it. Nothing happens when there are no
 * results or nextPage refuses.
 */
package com.lanbetor.music.genre;

import android.view.View;

final class GenrePickerEnabledListener implements View.OnClickListener
{
	final GenreArtPickerActivity owner;
	
	GenrePickerEnabledListener(GenreArtPickerActivity owner)
	{
		this.owner = owner;
	}
	
	@Override
	public final void onClick(View v) {
		if (owner.artworkResults!=null) {
        	if (owner.artworkResults.nextPage()) {
        		owner.loadArtworkPage();
        	}
        }
	}
}
