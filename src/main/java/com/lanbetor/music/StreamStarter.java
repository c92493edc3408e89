package com.lanbetor.music;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ServiceConnection;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.RemoteException;
import android.view.Window;
import android.widget.TextView;

/**
 * Loading screen shown while a stream starts. `onCreate` puts the host of the intent's data URI
 * into the loading text. Each resume binds to the player service through
 * `StreamServiceConnection`. Each pause stops a service that is not playing, unregisters the
 * stream receiver and unbinds, so bind and unbind stay paired per resume.
 */
public class StreamStarter extends Activity {

	BroadcastReceiver streamReceiver = new StreamStatusReceiver(this);
	
    private ContextHolder binding;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        requestWindowFeature(Window.FEATURE_NO_TITLE);        
        setContentView(R.layout.streamstarter);

        
        String url = getIntent().getData().getHost();

        // The cast passes the array as the format arguments, so the host fills the string's
        // placeholder.
        String label = getString(R.string.streamloadingtext, (Object[]) new String[] { url });
        
        ((TextView) findViewById(R.id.streamloading)).setText(label);        
        
    }	
	
    @Override
    public void onPause() {
    	// The service is null while not connected, so no stop is attempted then.
    	if (MusicUtils.service != null) {
    		try {
    			// Playback that has already started keeps going after leaving; otherwise the
    			// service is stopped.
    			if (!MusicUtils.service.isPlaying()) {
    				MusicUtils.service.stop();
    			}
			} catch (RemoteException e) {
			}
    	}
    	// `unregisterReceiver` throws when the receiver is not registered, and that exception is
    	// swallowed here.
    	try {
			unregisterReceiver(streamReceiver);
		} catch (Exception e) {
		}
    	MusicUtils.unbindFromService(binding);
    	super.onPause();
    }	
    
	@Override
	public void onResume() {
		super.onResume();


		ServiceConnection conn = new StreamServiceConnection(this);
		
		
		// A new connection and binding are made on every resume, matching the unbind in `onPause`.
		binding = MusicUtils.bindToService(this, conn);		
		
	}
}
