/*
 * Defers each broadcast to the fragment's handler, so it is processed later on that handler's
 * looper instead of inside onReceive.
 */
package com.lanbetor.music.video;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Message;

/**
 * Hands each broadcast intent to the fragment's handler as message 0.
 */
final class VideoRefreshReceiver extends BroadcastReceiver {
	
	final VideoListFragment fragment;
	
	VideoRefreshReceiver(VideoListFragment fragment){
		this.fragment = fragment;
	}
	
	@Override
	public final void onReceive(Context context, Intent intent){
		Message msg = fragment.handler.obtainMessage(0);
		msg.obj = intent;
		fragment.handler.sendMessage(msg);
	}
}
