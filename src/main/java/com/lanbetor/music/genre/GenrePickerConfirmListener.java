/*
 * Starts an art search with the text in the picker's search box, hiding the keyboard first.
 */
package com.lanbetor.music.genre;

import android.view.View;

final class GenrePickerConfirmListener implements View.OnClickListener
{
	final GenreArtPickerActivity owner;
	
	GenrePickerConfirmListener(GenreArtPickerActivity owner)
	{
		this.owner = owner;
	}
	
	@Override
	public final void onClick(View v) {
		String query = owner.searchText.getText().toString();
		owner.hideKeyboard();
		owner.startDownload(query);
		
	}	
}
