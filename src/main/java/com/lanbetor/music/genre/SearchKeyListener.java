/*
 * When Enter is pressed in the search box, hides the keyboard and starts a new artwork search for
 * the typed text.
 */
package com.lanbetor.music.genre;

import android.view.KeyEvent;
import android.view.View;

final class SearchKeyListener implements View.OnKeyListener
{
	final GenreArtPickerActivity activity;
	SearchKeyListener(GenreArtPickerActivity activity)
	{
		this.activity = activity;
	}
	@Override
	public final boolean onKey(View v, int keyCode, KeyEvent event) {
		// Only the key-down half of Enter is consumed; every other event returns false.
		if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_ENTER))
		{
			String text = activity.searchText.getText().toString();
			activity.hideKeyboard();
			activity.startDownload(text);
			return true;
		}
		else
		{
			return false;
		}
	}
}
