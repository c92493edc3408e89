package com.lanbetor.music.video;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;

final class VideoIdHandler extends Handler {
	
	final VideoListFragment fragment;
	
	VideoIdHandler(VideoListFragment fragment){
		this.fragment = fragment;
	}
	
	@Override
	public final void handleMessage(Message msg) {
		Intent intent = (Intent) msg.obj;
		// msg.obj must be an Intent. A missing "videoid" extra reaches showArtwork as -1.
		long videoId = intent.getLongExtra("videoid",
				-1);
		fragment.showArtwork(videoId);
	}
}
