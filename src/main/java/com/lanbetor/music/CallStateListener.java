/*
 * Pauses the playback service when a call rings with an audible ringer or the phone goes off-hook,
 * and resumes playback when the phone returns to idle. The service's resumeAfterCall flag carries
 * the decision between these call events.
 */
package com.lanbetor.music;

import android.media.AudioManager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

final class CallStateListener extends PhoneStateListener {
    final MediaPlaybackService service;

    CallStateListener(MediaPlaybackService serviceInstance) {
        this.service = serviceInstance;
    }

    @Override
    public final void onCallStateChanged(int state, String incomingNumber) {
        if (state == TelephonyManager.CALL_STATE_RINGING) {
            AudioManager audiomanager = (AudioManager)service.getSystemService("audio");
            int ringvolume = audiomanager.getStreamVolume(AudioManager.STREAM_RING);
            // A silent ringer leaves playback and the flag unchanged.
            if (ringvolume > 0) {
                // The flag stays or becomes true only when playing or the flag was already set,
                // and a library track is loaded.
                service.resumeAfterCall = (MediaPlaybackService.isPlaying() || service.resumeAfterCall) && service.getTrackId() >= 0L;
                service.pause();
            }
        } else if (state == TelephonyManager.CALL_STATE_OFFHOOK) {
            service.resumeAfterCall = (MediaPlaybackService.isPlaying() || service.resumeAfterCall) && service.getTrackId() >= 0L;
            service.pause();
        } else if (state == TelephonyManager.CALL_STATE_IDLE && service.resumeAfterCall) {
            // Resuming goes through handler message 4 after 10 ms. The flag is cleared so that a
            // later idle event does nothing.
            service.handler.sendEmptyMessageDelayed(4, 10);
            service.resumeAfterCall = false;
        }
    }
}
