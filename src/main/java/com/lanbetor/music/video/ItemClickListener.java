/*
 * Handles a tap on a row of the video list, which means navigation or selection depending on
 * whether an action mode is active. Outside an action mode, a folder or ".." row becomes the
 * fragment's current folder, the scroll state is pushed or popped, and loader 0 restarts for the
 * new folder. A file row plays either one video or every video of the folder in order. Inside an
 * action mode, taps toggle the row's check mark and end the mode once nothing is checked.
 */
package com.lanbetor.music.video;

import android.view.View;
import android.widget.AdapterView;

import java.io.File;

final class ItemClickListener implements AdapterView.OnItemClickListener {

	final VideoListFragment fragment;
	
	ItemClickListener(VideoListFragment fragment){
		this.fragment = fragment;
	}
	
	@Override
	public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		
		if (fragment.actionMode == null) {
			fragment.cursor.moveToPosition(position);
			String fileName = fragment.cursor.getString(fragment.cursor.getColumnIndexOrThrow("FILE_NAME"));
			
			File newFolder;
			boolean up;
			// The ".." row steps up a level, which is why the scroll state is popped below instead
			// of pushed.
			if (fileName.equals("..")) {
				newFolder = fragment.currentFolder.getParentFile();
				up = true;
			} else {
				newFolder = new File(fragment.currentFolder, fileName);
				up = false;
			}
			if (newFolder.isDirectory()) {
				fragment.currentFolder = newFolder;
				
				if (!up) {
					fragment.pushScrollState();
				} else {
					fragment.popScrollState();
				}
				fragment.getLoaderManager()
				.restartLoader(0, null, fragment.loaderCallbacks);
				
			} else {
				if (!fragment.playNextVideo) {
					long videoId =
							fragment.cursor.getLong(fragment.cursor.getColumnIndexOrThrow("VIDEO_ID"));
					String mimeType =
							fragment.cursor.getString(fragment.cursor.getColumnIndexOrThrow("mime_type"));
					fragment.playVideo(videoId, mimeType);
				} else {
					long startVideoId =
						fragment.cursor.getLong(fragment.cursor.getColumnIndexOrThrow("VIDEO_ID"));
				
					int videoIdIndex =
						fragment.cursor.getColumnIndexOrThrow("VIDEO_ID");
					// Sized for every row of the cursor; folder rows are dropped afterwards.
					long[] videoIds = new long[fragment.cursor.getCount()];
					
					int offset = 0;
					int index = 0;
					
					// Collect all video ids of the folder, skipping folder rows
					fragment.cursor.moveToPosition(-1);
					while (fragment.cursor.moveToNext()) {
						long videoId = fragment.cursor.getLong(videoIdIndex);
						// Folder rows carry a VIDEO_ID of -1, so only real ids are collected, and
						// index records where the tapped video lands. Example: rows [.., folder,
						// v7, v9] with v9 tapped give ids [7, 9] and index 1.
						if (videoId > -1) {
							videoIds[offset] = videoId;
							if (videoId == startVideoId) {
								index = offset;
							}
							offset++;
						}
					}
					
					// Trims the array to the offset ids actually collected.
					videoIds = VideoListFragment.copyOf(videoIds, offset);
					fragment.playVideos(videoIds, index);
				}
			}
			
		} else {
			
			fragment.cursor.moveToPosition(position);
			String fileName = fragment.cursor.getString(fragment.cursor.getColumnIndexOrThrow("FILE_NAME"));
			
			// The ".." row can never be checked.
			if (!fileName.equals("..")) {
			
				fragment.adapter.toggleItem(position, id);
				if (fragment.adapter.getCheckedCount() == 0) {
					fragment.actionMode.finish();
				} else {
					fragment.actionMode.invalidate();
					fragment.updateSelection();
				}
			}
		}
	}
}
