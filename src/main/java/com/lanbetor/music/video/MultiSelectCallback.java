/*
 * Drives the multi-selection action mode of the video list. The mode's tag remembers whether
 * exactly one row was checked when its menu was last built, so the menu is rebuilt only when that
 * flips, and a single checked row also becomes the fragment's selected video. Action clicks copy
 * the checked video and folder positions into the fragment before delegating. Destroying the mode
 * leaves selection mode and clears the fragment's actionMode, so that later taps navigate again.
 */
package com.lanbetor.music.video;

import android.widget.Toast;

import com.actionbarsherlock.view.ActionMode;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.lanbetor.music.R;

final class MultiSelectCallback implements ActionMode.Callback {
	
	final VideoListFragment fragment;
	
	MultiSelectCallback(VideoListFragment fragment){
		this.fragment = fragment;
	}
	
	// Rebuilds the action menu only when switching between single and multiple selection
	private boolean updateActionMode(ActionMode mode, Menu menu) {
		boolean changed = false;
		Boolean currValue = Boolean.valueOf(fragment.adapter.getCheckedCount() == 1);
		// On the first call the tag is null, which never equals a Boolean, so the menu is always
		// built when the mode is created.
		Boolean prevValue = (Boolean) mode.getTag();
		if (!currValue.equals(prevValue)) {
			if (currValue) {
				int position = fragment.adapter.getFirstCheckedPosition();
				fragment.setSelectedVideo(position);
			}
			fragment.createSelectionMenu(menu, currValue, fragment.selectedVideoId);
			mode.setTag(currValue);
			changed = true;
		}
		return changed;
	}
	
	@Override
	public final boolean onActionItemClicked(ActionMode mode, MenuItem item) {
		boolean handled = false;
		if (fragment.adapter.getCheckedCount() == 0) {
			Toast.makeText(fragment.activity, fragment.resources.getString(R.string.multiselect_warning_video),
					Toast.LENGTH_SHORT).show();
		} else {
			fragment.selectedVideoPositions = fragment.adapter.getCheckedVideoPositions();
			fragment.selectedFolderPositions = fragment.adapter.getCheckedFolderPositions();
			handled = fragment.handleMenuItem(item);
		}
		return handled;
	}

	@Override
	public final boolean onCreateActionMode(ActionMode mode, Menu menu) {
		updateActionMode(mode, menu);
		fragment.adapter.setSelectionMode(true);
		return true;
	}

	@Override
	public final void onDestroyActionMode(ActionMode mode) {
		fragment.adapter.setSelectionMode(false);
		fragment.actionMode = null;
	}

	@Override
	public final boolean onPrepareActionMode(ActionMode mode, Menu menu) {
		return updateActionMode(mode, menu);
	}
}
