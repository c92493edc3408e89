/*
 * Handles the outcome of loading a stream for StreamStarter, skipping replays of sticky
 * broadcasts. Playback-complete shows a failure toast; any other action starts playback and opens
 * the playback viewer. The starter finishes in both cases.
 */
package com.lanbetor.music;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.RemoteException;
import android.widget.Toast;

final class StreamStatusReceiver extends BroadcastReceiver {
	
	final StreamStarter starter;
	
	StreamStatusReceiver(final StreamStarter starter) {
		this.starter = starter;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		if (isInitialStickyBroadcast()) {
			return;
		}
		String action = intent.getAction();
		if (action.equals("com.tbig.lanbetor.playbackcomplete")) {
			Toast.makeText(
					starter,
					starter.getString(R.string.fail_to_start_stream),
					Toast.LENGTH_SHORT).show();
			starter.finish();
		} else {
			try {
				MusicUtils.service.play();
				Intent viewerIntent = new Intent(
						"com.tbig.lanbetor.PLAYBACK_VIEWER");
				starter.startActivity(viewerIntent);
			} catch (RemoteException ex) {
			}
			// finish runs even if play or the viewer launch failed with a RemoteException.
			starter.finish();
		}
	}
	
	

}
