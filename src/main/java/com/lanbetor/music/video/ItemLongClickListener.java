/*
 * Starts multi-selection on a long press of any row except "..", checking that row and refreshing
 * the action menu. While an action mode is already active, or on the ".." row, it returns false so
 * the press is not consumed.
 */
package com.lanbetor.music.video;

import android.view.View;
import android.widget.AdapterView;

final class ItemLongClickListener implements AdapterView.OnItemLongClickListener {
	
	final VideoListFragment fragment;
	
	ItemLongClickListener(VideoListFragment fragment){
		this.fragment = fragment;
	}
	
	@Override
	public final boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		boolean handled = false;
		if (fragment.actionMode == null) {
			fragment.cursor.moveToPosition(position);
			String fileName =
					fragment.cursor.getString(fragment.cursor.getColumnIndexOrThrow("FILE_NAME"));

			if (!fileName.equals("..")) {
				fragment.actionMode = fragment.activity.startActionMode(fragment.actionModeCallback);
				fragment.adapter.toggleItem(position, id);
				fragment.actionMode.invalidate();
				fragment.updateSelection();
				handled = true;
			}
		}
		return handled;
	}
}
