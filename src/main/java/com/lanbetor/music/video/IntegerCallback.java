/*
 * Receives an Integer result and stores it as the video count in the fragment's settings; a null
 * result leaves the settings unchanged.
 */
package com.lanbetor.music.video;

import com.lanbetor.music.ResultCallback;

final class IntegerCallback implements ResultCallback {
	
	final VideoListFragment fragment;
	
	IntegerCallback(VideoListFragment fragment){
		this.fragment = fragment;
	}
	
	@Override
	public final void accept(Object object) {
		Integer value = (Integer) object;
		if (value != null){
			fragment.settings.setNumVideos(value.intValue());
		}
	}
}
