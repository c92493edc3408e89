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
    public final int getQueueIndex() {
        return ((MediaPlaybackService)serviceRef.get()).getQueueIndex();
    }

    @Override
    public final int getQueueLength() {
        return ((MediaPlaybackService)serviceRef.get()).getQueueLength();
    }

    @Override
    public final int getRepeatSetting() {
        return ((MediaPlaybackService)serviceRef.get()).getRepeatSetting();
    }

    @Override
    public final void play() {
        ((MediaPlaybackService)serviceRef.get()).play();
    }

    @Override
    public final void suspendPlayback() {
        ((MediaPlaybackService)serviceRef.get()).suspendPlayback();
    }

    /**
     * Always passes true, so callers cannot choose the reset flag.
     */
    @Override
    public final void stopAndReset() {
        ((MediaPlaybackService)serviceRef.get()).stopAndReset(true);
    }

    @Override
    public final void previous() {
        ((MediaPlaybackService)serviceRef.get()).previous();
    }

    @Override
    public final boolean isPrepared() {
        return ((MediaPlaybackService)serviceRef.get()).isPrepared();
    }

    @Override
    public final boolean isLooping() {
        return ((MediaPlaybackService)serviceRef.get()).isLooping();
    }

    @Override
    public final int getShuffleSetting() {
        return ((MediaPlaybackService)serviceRef.get()).getShuffleSetting();
    }

    @Override
    public final int getAudioSession() {
        return ((MediaPlaybackService)serviceRef.get()).getAudioSession();
    }

    @Override
    public final long getPositionAt(long a) {
        return ((MediaPlaybackService)serviceRef.get()).getPositionAt(a);
    }

    @Override
    public final void setVolume(float vol) {
        ((MediaPlaybackService)serviceRef.get()).setVolume(vol);
    }

    @Override
    public final void setPanning(float left, float right) {
        ((MediaPlaybackService)serviceRef.get()).setPanning(left, right);
    }

    @Override
    public final void setRepeatMode(int repeatmode) {
        ((MediaPlaybackService)serviceRef.get()).setRepeatMode(repeatmode);
    }

    @Override
    public final void moveQueueItem(int index1, int index2) {
        ((MediaPlaybackService)serviceRef.get()).moveQueueItem(index1, index2);
    }

    @Override
    public final void openFile(String path) {
        ((MediaPlaybackService)serviceRef.get()).openFile(path);
    }

    /**
     * ui is ignored, and the call goes to openPath rather than openFile.
     */
    @Override
    public final void openFileWithFlag(String path, boolean ui) {
        ((MediaPlaybackService)serviceRef.get()).openPath(path);
    }

    @Override
    public final void setShuffleEnabled(boolean shuffleenabled) {
        ((MediaPlaybackService)serviceRef.get()).setShuffleEnabled(shuffleenabled);
    }

    @Override
    public final void enqueueIds(long[] ids, int action) {
        ((MediaPlaybackService)serviceRef.get()).enqueueIds(ids, action);
    }

    /**
     * The callback is handed to the service unchanged, and the service's result is returned as is.
     */
    @Override
    public final boolean addTrack(ServiceReadyCallback callback) {
        return ((MediaPlaybackService)serviceRef.get()).addTrack(callback);
    }

    @Override
    public final int getShuffleMode() {
        return ((MediaPlaybackService)serviceRef.get()).getShuffleMode();
    }

    @Override
    public final int findTrack(int position, int direction) {
        return ((MediaPlaybackService)serviceRef.get()).findTrack(position, direction);
    }

    /**
     * The packed argument is forwarded without being split here.
     */
    @Override
    public final int getIndexOfId(long packedTrackAndQid) {
        return ((MediaPlaybackService)serviceRef.get()).getIndexOfId(packedTrackAndQid);
    }

    @Override
    public final void setSpeed(float speed) {
        ((MediaPlaybackService)serviceRef.get()).setSpeed(speed);
    }

    @Override
    public final void setShuffleMode(int shufflemode) {
        ((MediaPlaybackService)serviceRef.get()).setShuffleMode(shufflemode);
    }

    @Override
    public final void setRepeatEnabled(boolean repeatenabled) {
        ((MediaPlaybackService)serviceRef.get()).setRepeatEnabled(repeatenabled);
    }

    @Override
    public final void insertIds(long[] ids, int cur) {
        ((MediaPlaybackService)serviceRef.get()).insertIds(ids, cur);
    }

    @Override
    public final int getRepeatMode() {
        return ((MediaPlaybackService)serviceRef.get()).getRepeatMode();
    }

    @Override
    public final void removeQueueItem(int index) {
        ((MediaPlaybackService)serviceRef.get()).removeQueueItem(index);
    }

    @Override
    public final void setMuted(boolean muted) {
        ((MediaPlaybackService)serviceRef.get()).setMuted(muted);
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

    @Override
    public final void setNotificationVisible(boolean visible) {
        ((MediaPlaybackService)serviceRef.get()).setNotificationVisible(visible);
    }

    @Override
    public final void setEqualizerBand(int band) {
        ((MediaPlaybackService)serviceRef.get()).setEqualizerBand(band);
    }

    @Override
    public final void setBalance(int b) {
        ((MediaPlaybackService)serviceRef.get()).setBalance(b);
    }

    @Override
    public final void setCrossfadeEnabled(boolean autocfadeenabled) {
        ((MediaPlaybackService)serviceRef.get()).setCrossfadeEnabled(autocfadeenabled);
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
    public final void pausePlayback() {
        ((MediaPlaybackService)serviceRef.get()).pausePlayback();
    }

    @Override
    public final void setSleepTimer(int minutes) {
        ((MediaPlaybackService)serviceRef.get()).setSleepTimer(minutes);
    }

    @Override
    public final void setGaplessEnabled(boolean gapless) {
        ((MediaPlaybackService)serviceRef.get()).setGaplessEnabled(gapless);
    }

    @Override
    public final void stopPlayback() {
        ((MediaPlaybackService)serviceRef.get()).stopPlayback();
    }

    @Override
    public final void setEqualizerPreset(int preset) {
        ((MediaPlaybackService)serviceRef.get()).setEqualizerPreset(preset);
    }

    @Override
    public final void setRepeatAll(boolean repeatall) {
        ((MediaPlaybackService)serviceRef.get()).setRepeatAll(repeatall);
    }

    @Override
    public final void startPlayback() {
        ((MediaPlaybackService)serviceRef.get()).startPlayback();
    }

    @Override
    public final void setBassBoost(int b) {
        ((MediaPlaybackService)serviceRef.get()).setBassBoost(b);
    }

    /**
     * Always passes true to skipNext.
     */
    @Override
    public final void skipNext() {
        ((MediaPlaybackService)serviceRef.get()).skipNext(true);
    }

    @Override
    public final void setVirtualizer(int v) {
        ((MediaPlaybackService)serviceRef.get()).setVirtualizer(v);
    }

    @Override
    public final void skipPrevious() {
        ((MediaPlaybackService)serviceRef.get()).skipPrevious();
    }

    @Override
    public final void setReverb(int r) {
        ((MediaPlaybackService)serviceRef.get()).setReverb(r);
    }

    /**
     * Always passes true to clearQueue.
     */
    @Override
    public final void clearQueue() {
        ((MediaPlaybackService)serviceRef.get()).clearQueue(true);
    }

    @Override
    public final int getQueueSize() {
        return ((MediaPlaybackService)serviceRef.get()).getQueueSize();
    }

    @Override
    public final long getDuration() {
        return ((MediaPlaybackService)serviceRef.get()).getDuration();
    }

    @Override
    public final long getPosition() {
        return ((MediaPlaybackService)serviceRef.get()).getPosition();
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
    public final long[] getQueueIds() {
        return ((MediaPlaybackService)serviceRef.get()).getQueueIds();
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
    public final long getBufferedPosition() {
        return ((MediaPlaybackService)serviceRef.get()).getBufferedPosition();
    }

    @Override
    public final long getPlayedTime() {
        return ((MediaPlaybackService)serviceRef.get()).getPlayedTime();
    }

    @Override
    public final void reloadQueue() {
        ((MediaPlaybackService)serviceRef.get()).reloadQueue();
    }
}
