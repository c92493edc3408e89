/*
 * On service connect, registers the starter's stream receiver for the open-complete and
 * playback-complete broadcasts. It then stops the service's current playback and loads the URI
 * from the starter's intent data as the new source.
 */
package com.lanbetor.music;

import android.content.ComponentName;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

final class StreamServiceConnection implements ServiceConnection {
	
	final StreamStarter starter;
	
	StreamServiceConnection(final StreamStarter starter) {
		this.starter = starter;
	}
	
	@Override
	public void onServiceConnected(ComponentName classname, IBinder obj) {
		try {
			IntentFilter statusIntentFilter = new IntentFilter();
			statusIntentFilter.addAction("com.tbig.lanbetor.asyncopencomplete");
			statusIntentFilter.addAction("com.tbig.lanbetor.playbackcomplete");

			// The receiver is registered before loadSource, so a completion broadcast from that
			// load can be received; a null intent data URI would throw here.
			starter.registerReceiver(starter.streamReceiver, new IntentFilter(statusIntentFilter));
			MusicUtils.service.stop();
			MusicUtils.service.loadSource(starter.getIntent().getData()
				.toString());
		} catch (RemoteException x) {
		}
	}

	@Override
	public void onServiceDisconnected(ComponentName classname) {
	}
	
	
}
