/*
 * Started service that watches screen on/off broadcasts and telephony call state, and forwards
 * them to empty hook methods for subclasses to override. Registration happens once, on the first
 * onStartCommand, guarded by started; onMonitoringStarted runs after it. Later start commands only
 * return START_STICKY. onDestroy undoes whatever was registered. CallStateListener reads and
 * writes the call fields.
 */
package com.lanbetor.music.lockscreen;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

public class MediatorService extends Service {
	
	  protected boolean receiversRegistered = false;
	    protected boolean _threadLock = false;                  
	    protected boolean started = false;
	    // 42 marks that no call state has been seen yet.
	    protected int callState = 42; 
	    protected boolean ringing = false;
	    protected boolean callOffhook = false;
	    private TelephonyManager telephony = null;
	    private PhoneStateListener callStateListener = new CallStateListener(this);
	    
	    public static void resetCallState() {}
	    
	    private BroadcastReceiver screenOnReceiver = new ScreenOnReceiver(this);
	    private BroadcastReceiver screenOffReceiver = new ScreenOffReceiver(this);

	    public void onMonitoringStarted() {}

	    public void onUserPresent() {}

	    public void onScreenOff() {}

	    public void onCallOffhook() {}

	    public void onCallEnded() {}

	    public void onCallRinging() {}

	    @Override
	    public IBinder onBind(Intent intent) {
	        // Binding is not supported; the service is only started.
	        return null;
	    }

	    @Override
	    public void onCreate() {
	        super.onCreate();
	    }

	    @Override
	    public void onDestroy() {
	        super.onDestroy();
	    	// receiversRegistered prevents unregistering twice, which would throw.
	    	if(receiversRegistered) {
	    		unregisterReceiver(screenOnReceiver);
	    		unregisterReceiver(screenOffReceiver);
	    		receiversRegistered = false;
	    	}
	         // telephony stays null if the service never received a start command.
	         if (telephony != null ) telephony.listen(callStateListener, PhoneStateListener.LISTEN_NONE);
	    }

	    @Override
	    public int onStartCommand(Intent intent, int flags, int startId) {
	        super.onStartCommand(intent, flags, startId);
	        if(!this.started) {
	        	if(!receiversRegistered) {
	        		IntentFilter screenOnFilter = new IntentFilter(Intent.ACTION_SCREEN_ON);
	      		    IntentFilter screenOffFilter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
	      		    registerReceiver(screenOnReceiver, screenOnFilter);
	      		    registerReceiver(screenOffReceiver, screenOffFilter);
	      		    receiversRegistered = true;
	      	}
	            telephony = (TelephonyManager)this.getSystemService(Context.TELEPHONY_SERVICE);
	            assert(telephony != null);
	            telephony.listen(callStateListener, PhoneStateListener.LISTEN_CALL_STATE);
	            // The subclass hook runs only after both receivers and the call listener are in
	            // place.
	            onMonitoringStarted();
	            this.started = true;
	        }
	        // START_STICKY asks the system to restart the service after it is killed.
	        return Service.START_STICKY;
	    }
}
