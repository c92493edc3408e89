package com.lanbetor.music;

import java.lang.ref.WeakReference;

/**
 * Holds the service weakly so a client keeping this binder does not keep the service alive. Every
 * call dereferences get() without a null check, so the service must still be reachable. Calls run
 * on whichever thread delivers the binder call.
 */
final class ServiceStub extends MediaPlaybackServiceStub
{
    WeakReference serviceRef;

    ServiceStub(MediaPlaybackService srv) {
        this.serviceRef = new WeakReference(srv);
    }

    @Override
    public final void openFile(String path, boolean ui) {
        ((MediaPlaybackService)serviceRef.get()).openFile(path, ui);
    }

    @Override
    public final void loadSource(String path) {
        ((MediaPlaybackService)serviceRef.get()).loadSource(path);
    }

    @Override
    public final void open(long[] list, int position) {
        ((MediaPlaybackService)serviceRef.get()).open(list, position);
    }

    @Override
    public final int getSleepTimer() {
        return ((MediaPlaybackService)serviceRef.get()).getSleepTimer();
    }

    @Override
    public final int getShuffleMode() {
        return ((MediaPlaybackService)serviceRef.get()).getShuffleMode();
    }

    @Override
    public final int getRepeatMode() {
        return ((MediaPlaybackService)serviceRef.get()).getRepeatMode();
    }

    /**
     * The get() result is discarded. The static method runs even after the service has been
     * collected.
     */
    @Override
    public final int getAudioSessionId() {
        serviceRef.get();
        return MediaPlaybackService.getAudioSessionId();
    }

    /**
     * Like getAudioSessionId, this reads static state, so a null reference does not stop it.
     */
    @Override
    public final boolean isPlaying() {
        serviceRef.get();
        return MediaPlaybackService.isPlaying();
    }

    @Override
    public final void pause() {
        ((MediaPlaybackService)serviceRef.get()).pause();
    }

    @Override
    public final void stop() {
        ((MediaPlaybackService)serviceRef.get()).stop();
    }

    @Override
    public final void play() {
        ((MediaPlaybackService)serviceRef.get()).play();
    }

    /**
     * Always passes true to next, so a client skip is forced even in repeat-one mode.
     */
    @Override
    public final void next() {
        ((MediaPlaybackService)serviceRef.get()).next(true);
    }

    @Override
    public final void prev() {
        ((MediaPlaybackService)serviceRef.get()).prev();
    }

    @Override
    public final void clearQueue() {
        ((MediaPlaybackService)serviceRef.get()).clearQueue();
    }

    @Override
    public final void setSleepTimerActive(boolean active) {
        ((MediaPlaybackService)serviceRef.get()).setSleepTimerActive(active);
    }

    @Override
    public final int getQueueSize() {
        return ((MediaPlaybackService)serviceRef.get()).getQueueSize();
    }

    @Override
    public final long duration() {
        return ((MediaPlaybackService)serviceRef.get()).duration();
    }

    @Override
    public final long position() {
        return ((MediaPlaybackService)serviceRef.get()).position();
    }

    @Override
    public final long seek(long pos) {
        return ((MediaPlaybackService)serviceRef.get()).seek(pos);
    }

    @Override
    public final String getTrackName() {
        return ((MediaPlaybackService)serviceRef.get()).getTrackName();
    }

    @Override
    public final String getArtistName() {
        return ((MediaPlaybackService)serviceRef.get()).getArtistName();
    }

    @Override
    public final long getAlbumId() {
        return ((MediaPlaybackService)serviceRef.get()).getAlbumId();
    }

    @Override
    public final String getAlbumName() {
        return ((MediaPlaybackService)serviceRef.get()).getAlbumName();
    }

    @Override
    public final long getArtistId() {
        return ((MediaPlaybackService)serviceRef.get()).getArtistId();
    }

    @Override
    public final void enqueue(long[] list, int action) {
        ((MediaPlaybackService)serviceRef.get()).enqueue(list, action);
    }

    @Override
    public final long[] getQueueIds() {
        return ((MediaPlaybackService)serviceRef.get()).getQueueIds();
    }

    @Override
    public final void moveQueueItem(int from, int to) {
        ((MediaPlaybackService)serviceRef.get()).moveQueueItem(from, to);
    }

    @Override
    public final void setRepeatMode(int mode) {
        ((MediaPlaybackService)serviceRef.get()).setRepeatMode(mode);
    }

    @Override
    public final String getFilePath() {
        return ((MediaPlaybackService)serviceRef.get()).getFilePath();
    }

    @Override
    public final String getDisplayTitle() {
        return ((MediaPlaybackService)serviceRef.get()).getDisplayTitle();
    }

    @Override
    public final long getTrackId() {
        return ((MediaPlaybackService)serviceRef.get()).getTrackId();
    }

    @Override
    public final long getNextTrackId() {
        return ((MediaPlaybackService)serviceRef.get()).getNextTrackId();
    }

    @Override
    public final long getPreviousTrackId() {
        return ((MediaPlaybackService)serviceRef.get()).getPreviousTrackId();
    }

    @Override
    public final void updateArtwork() {
        ((MediaPlaybackService)serviceRef.get()).updateArtwork();
    }

    @Override
    public final void setShuffleMode(int mode) {
        ((MediaPlaybackService)serviceRef.get()).setShuffleMode(mode);
    }

    @Override
    public final int getQueuePosition() {
        return ((MediaPlaybackService)serviceRef.get()).getQueuePosition();
    }

    @Override
    public final int removeTracks(int first, int last) {
        return ((MediaPlaybackService)serviceRef.get()).removeTracks(first, last);
    }

    @Override
    public final int removeTrack(long id) {
        return ((MediaPlaybackService)serviceRef.get()).removeTrack(id);
    }

    @Override
    public final void setQueuePosition(int position) {
        ((MediaPlaybackService)serviceRef.get()).setQueuePosition(position);
    }

    @Override
    public final int getShuffleQueueSize() {
        return ((MediaPlaybackService)serviceRef.get()).getShuffleQueueSize();
    }

    @Override
    public final int getShuffleQueuePosition() {
        return ((MediaPlaybackService)serviceRef.get()).getShuffleQueuePosition();
    }

    @Override
    public final void enableHeadsetOverride() {
        ((MediaPlaybackService)serviceRef.get()).enableHeadsetOverride();
    }

    @Override
    public final void disableHeadsetOverride() {
        ((MediaPlaybackService)serviceRef.get()).disableHeadsetOverride();
    }

    @Override
    public final void applyHeadsetOverride() {
        ((MediaPlaybackService)serviceRef.get()).applyHeadsetOverride();
    }

    @Override
    public final void enableLockScreenControl() {
        ((MediaPlaybackService)serviceRef.get()).enableLockScreenControl();
    }

    @Override
    public final void disableLockScreenControl() {
        ((MediaPlaybackService)serviceRef.get()).disableLockScreenControl();
    }

    /**
     * The callback is handed to the service unchanged, and the service's result is returned as is.
     */
    @Override
    public final boolean addCallback(ServiceReadyCallback callback) {
        return ((MediaPlaybackService)serviceRef.get()).addCallback(callback);
    }

    @Override
    public final boolean isRepeatEnabled() {
        return ((MediaPlaybackService)serviceRef.get()).isRepeatEnabled();
    }

    @Override
    public final void setAudioBuffer(int size) {
        ((MediaPlaybackService)serviceRef.get()).setAudioBuffer(size);
    }

    @Override
    public final void setAudioPriority(int priority) {
        ((MediaPlaybackService)serviceRef.get()).setAudioPriority(priority);
    }

    @Override
    public final void setAutoCrossfadeTime(int time) {
        ((MediaPlaybackService)serviceRef.get()).setAutoCrossfadeTime(time);
    }

    @Override
    public final void setManualCrossfadeTime(int time) {
        ((MediaPlaybackService)serviceRef.get()).setManualCrossfadeTime(time);
    }

    @Override
    public final void setGaplessEnabled(boolean enabled) {
        ((MediaPlaybackService)serviceRef.get()).setGaplessEnabled(enabled);
    }

    @Override
    public final boolean isShuffleEnabled() {
        return ((MediaPlaybackService)serviceRef.get()).isShuffleEnabled();
    }

    @Override
    public final void setShakeEnabled(boolean enabled) {
        ((MediaPlaybackService)serviceRef.get()).setShakeEnabled(enabled);
    }

    @Override
    public final void setShakePauseUpsidedown(boolean enabled) {
        ((MediaPlaybackService)serviceRef.get()).setShakePauseUpsidedown(enabled);
    }

    @Override
    public final void setBassBoost(int strength) {
        ((MediaPlaybackService)serviceRef.get()).setBassBoost(strength);
    }

    @Override
    public final int getRating() {
        return ((MediaPlaybackService)serviceRef.get()).getRating();
    }

    @Override
    public final void setRating(int rating) {
        ((MediaPlaybackService)serviceRef.get()).setRating(rating);
    }

    @Override
    public final void setPanning(float left, float right) {
        ((MediaPlaybackService)serviceRef.get()).setPanning(left, right);
    }

    @Override
    public final void setLimiterEnabled(boolean enabled) {
        ((MediaPlaybackService)serviceRef.get()).setLimiterEnabled(enabled);
    }

    @Override
    public final void setReplayGainEnabled(boolean enabled) {
        ((MediaPlaybackService)serviceRef.get()).setReplayGainEnabled(enabled);
    }

    @Override
    public final void setReplayGainMode(int mode) {
        ((MediaPlaybackService)serviceRef.get()).setReplayGainMode(mode);
    }

    @Override
    public final void setReplayGainDefault(float gain) {
        ((MediaPlaybackService)serviceRef.get()).setReplayGainDefault(gain);
    }

    @Override
    public final void setReplayGainPreamp(float gain) {
        ((MediaPlaybackService)serviceRef.get()).setReplayGainPreamp(gain);
    }

    @Override
    public final void setReplayGainClipping(boolean clip) {
        ((MediaPlaybackService)serviceRef.get()).setReplayGainClipping(clip);
    }
}
