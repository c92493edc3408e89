/*
 * Handles a context-menu choice for one row. The public fields must be set before the menu is
 * used; on selection they are copied into the fragment's selected fields as a one-row selection,
 * either a video or a folder, and the item is handed, wrapped, to the fragment's menu handler.
 */
package com.lanbetor.music.video;

import android.view.MenuItem;

import com.lanbetor.music.menu.MenuCallback;
import com.lanbetor.music.menu.MenuItemWrapper;

final class MenuItemClickListener implements MenuCallback {
		
	final VideoListFragment fragment;
	
	public String mimeType;
	public int position;
	public String filePath;
	public long id;
	
	MenuItemClickListener(VideoListFragment fragment){
		this.fragment = fragment;
	}
	
	@Override
	public final boolean onMenuItemSelected(MenuItem item) {
		fragment.selectedVideoId = id;
		fragment.selectedTitle = filePath;
		fragment.selectedMimeType = mimeType;
		// An id of -1 marks a folder row
		if (id != -1) {
			fragment.selectedVideoPositions = new int[] { position };
			fragment.selectedFolderPositions = new int[0];
		} else {
			fragment.selectedVideoPositions = new int[0];
			fragment.selectedFolderPositions = new int[] { position };
		}		
		MenuItemWrapper menuItem = new MenuItemWrapper(item);
		return fragment.handleMenuItem(menuItem);
	}

}
