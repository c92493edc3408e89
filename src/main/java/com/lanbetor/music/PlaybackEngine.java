package com.lanbetor.music;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.IBinder;
import android.os.Message;
import android.os.PowerManager;
import android.os.RemoteException;
import android.util.Log;
import android.widget.Toast;

import com.lanbetor.music.equalizer.EffectsManager;
import com.lanbetor.music.equalizer.EqualizerPreset;
import com.lanbetor.music.soundpack.SoundPackService;
import com.lanbetor.music.soundpack.SoundPackStub;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;

/**
 * Plays through either the platform MediaPlayer or a bound sound pack service. useSoundPack
 * selects the sound pack route. nativePlayerActive sends the current track back to MediaPlayer
 * when the sound pack is off or could not open it.
 */
final class PlaybackEngine implements ServiceConnection
{
    final MediaPlaybackService service;
    MediaPlayer mediaPlayer;
    MediaPlayer.OnCompletionListener completionListener;
    MediaPlayer.OnPreparedListener preparedListener;
    MediaPlayer.OnErrorListener errorListener;
    /**
     * CompletionHandler sets this. seek and a successful native open clear it. While it is set,
     * start() posts message 1 instead of restarting the finished MediaPlayer.
     */
    volatile boolean completed;
    volatile boolean playing;
    private boolean useSoundPack;
    private SoundPackService soundPack;
    private boolean soundPackBound;
    /**
     * MediaPlayer gets volume times each balance per channel. The balances start at 0.0f until
     * setStereoBalance runs.
     */
    private float volume;
    private float balanceLeft;
    private float balanceRight;
    private boolean nativePlayerActive;
    /**
     * Only one waiter is kept. It is read and cleared under this object's lock in
     * onServiceConnected.
     */
    private ConnectionCallback pendingCallback;

    public PlaybackEngine(MediaPlaybackService service, boolean useSoundPack) {
        this.service = service;
        this.completionListener = new CompletionHandler(this);
        this.preparedListener = new PreparedHandler(this);
        this.errorListener = new ErrorHandler(this);
        this.useSoundPack = useSoundPack;
        if (this.useSoundPack) {
            Intent serviceIntent = new Intent();
            serviceIntent.setComponent(new ComponentName("com.tbig.lanbetor.soundpack", "com.tbig.lanbetor.soundpack.SoundPackService"));
            // If binding fails, soundPackBound stays false, soundPack stays null and
            // isSoundPackReady reports false.
            this.soundPackBound = service.bindService(serviceIntent, this, Context.BIND_AUTO_CREATE);
        }
        // The MediaPlayer is created even in sound pack mode because setDataSourceAt falls back to
        // it.
        this.mediaPlayer = new MediaPlayer();
        // A partial wake lock keeps the CPU running while MediaPlayer plays with the screen off.
        this.mediaPlayer.setWakeMode(service, PowerManager.PARTIAL_WAKE_LOCK);
        this.volume = 1.0f;
    }

    /**
     * On the sound pack route this returns -1 when the service is null or the remote call throws.
     * MediaPlayer.seekTo takes an int, so pos is narrowed to int milliseconds.
     */
    public final long seek(long pos) {
        if (this.useSoundPack && !this.nativePlayerActive) {
            if (this.soundPack != null) {
                try {
                    return this.soundPack.seek(pos);
                } catch (Exception e) {
                }
            } else {
                Log.e("MediaPlaybackService", "seek(long whereto): Sound pack service is null");
            }
            return -1;
        } else {
            this.mediaPlayer.seekTo((int) pos);
            // Without this, a start() after seeking a finished track would advance instead of
            // playing from pos.
            this.completed = false;
            return pos;
        }
    }

    public final void setVolume(float vol) {
        this.volume = vol;
        // MediaPlayer is updated on both routes, so its level is already right if a track falls
        // back. Example: vol 0.5 with balances 1.0 and 0.6 gives 0.5 and 0.3.
        this.mediaPlayer.setVolume(vol * this.balanceLeft, vol * this.balanceRight);
        if (this.useSoundPack && !this.nativePlayerActive) {
            if (this.soundPack != null) {
                try {
                    this.soundPack.setVolume(vol);
                } catch (Exception e) {
                }
            } else {
                Log.e("MediaPlaybackService", "setVolume(float vol): Sound pack service is null");
            }
        }
    }

    public final void setStereoBalance(float left, float right) {
        this.balanceLeft = left;
        this.balanceRight = right;
        // Unlike volume, balance goes to the sound pack whatever nativePlayerActive is.
        if (this.useSoundPack) {
            if (this.soundPack != null) {
                try {
                    this.soundPack.setStereoBalance(left, right);
                } catch (Exception e) {
                }
            } else {
                Log.e("MediaPlaybackService", "setStereoBalance(): Sound pack service is null");
            }
        }
        // Reapplies the stored volume so MediaPlayer picks up the new balance.
        setVolume(this.volume);
    }

    public final void setAudioBuffer(int size) {
        if (this.useSoundPack) {
            if (this.soundPack != null) {
                try {
                    this.soundPack.setAudioBuffer(size);
                } catch (Exception e) {
                }
            } else {
                Log.e("MediaPlaybackService", "setAudioBuffer(): Sound pack service is null");
            }
        }
    }

    /**
     * Always uses MediaPlayer and returns before preparation ends. playing is already true here,
     * and PreparedHandler reports when the track is ready. Completion and error listeners are
     * attached only when prepareAsync did not throw.
     */
    public final void setDataSourceAsync(String path) {
        this.nativePlayerActive = true;
        try {
            this.mediaPlayer.reset();
            this.mediaPlayer.setDataSource(path);
            this.mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            this.mediaPlayer.setOnPreparedListener(this.preparedListener);
            this.mediaPlayer.prepareAsync();
        } catch (Exception e) {
            this.playing = false;
            return;
        }
        this.mediaPlayer.setOnCompletionListener(this.completionListener);
        this.mediaPlayer.setOnErrorListener(this.errorListener);
        this.playing = true;
        this.completed = false;
    }

    /**
     * Tries the sound pack first. Only the sound pack gets pos; the MediaPlayer fallback opens at
     * the start. nativePlayerActive is cleared only when the sound pack reports success.
     */
    public final void setDataSourceAt(String path, long pos) {
        this.nativePlayerActive = true;
        if (this.useSoundPack) {
            if (this.soundPack != null) {
                try {
                    this.playing = this.soundPack.setDataSource(path, pos);
                    this.nativePlayerActive = !this.playing;
                } catch (Exception e) {
                    this.playing = false;
                }
            } else {
                this.playing = false;
                Log.e("MediaPlaybackService", "setDataSource(): Sound pack service is null");
            }
        }
        // Fall back to the platform player when the sound pack is not used or failed
        if (this.nativePlayerActive) {
            try {
                this.mediaPlayer.reset();
                // Removes the async prepared listener so PreparedHandler does not run for this
                // synchronous open.
                this.mediaPlayer.setOnPreparedListener(null);
                if (path.startsWith("content://")) {
                    this.mediaPlayer.setDataSource(this.service, Uri.parse(path));
                } else {
                    this.mediaPlayer.setDataSource(path);
                }
                this.mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                EqualizerPreset rev = EffectsManager.getReverb();
                if (rev != null) rev.attach(this.mediaPlayer);
                this.mediaPlayer.prepare();
            } catch (IOException ex) {
                this.playing = false;
                return;
            } catch (IllegalArgumentException ex) {
                this.playing = false;
                return;
            }
            this.mediaPlayer.setOnCompletionListener(this.completionListener);
            this.mediaPlayer.setOnErrorListener(this.errorListener);
            this.playing = true;
            this.completed = false;
        }
    }

    /**
     * The sound pack gets reset as given, while MediaPlayer is always reset. The playback watcher
     * stops on both routes.
     */
    public final void stop(boolean reset) {
        this.playing = false;
        if (this.useSoundPack && !this.nativePlayerActive) {
            if (this.soundPack != null) {
                try {
                    this.soundPack.stop(reset);
                } catch (Exception e) {
                }
            } else {
                Log.e("MediaPlaybackService", "stop(): Sound pack service is null");
            }
        } else {
            this.mediaPlayer.reset();
        }
        this.service.playbackWatcher.stop();
    }

    /**
     * Always true when the sound pack is not used.
     */
    public final boolean isSoundPackReady() {
        if (this.useSoundPack) {
            synchronized (this) {
                return this.soundPackBound && this.soundPack != null;
            }
        }
        return true;
    }

    /**
     * Returns true only while bound but not yet connected. The callback then runs from
     * onServiceConnected, and a second call replaces the first waiter.
     */
    public final boolean awaitConnection(ConnectionCallback callback) {
        if (this.useSoundPack) {
            synchronized (this) {
                if (this.soundPackBound && this.soundPack == null) {
                    this.pendingCallback = callback;
                    return true;
                }
            }
        }
        return false;
    }

    public final SoundPackService getSoundPack() {
        synchronized (this) {
            return this.soundPack;
        }
    }

    /**
     * This and the other sound pack setters ignore nativePlayerActive, so settings reach the
     * service even while a track plays on MediaPlayer. Remote exceptions are dropped.
     */
    public final void setReplayGainDefault(float gain) {
        if (this.useSoundPack) {
            if (this.soundPack != null) {
                try {
                    this.soundPack.setReplayGainDefault(gain);
                } catch (Exception e) {
                }
            } else {
                Log.e("MediaPlaybackService", "setReplayGainDefault(): Sound pack service is null");
            }
        }
    }

    public final void setReplayGainMode(int mode) {
        if (this.useSoundPack) {
            if (this.soundPack != null) {
                try {
                    this.soundPack.setReplayGainMode(mode);
                } catch (Exception e) {
                }
            } else {
                Log.e("MediaPlaybackService", "setReplayGainMode(): Sound pack service is null");
            }
        }
    }

    public final void setLimiter(boolean enable) {
        if (this.useSoundPack) {
            if (this.soundPack != null) {
                try {
                    this.soundPack.setLimiter(enable);
                } catch (Exception e) {
                }
            } else {
                Log.e("MediaPlaybackService", "setLimiter(): Sound pack service is null");
            }
        }
    }

    public final void setReplayGainPreamp(float gain) {
        if (this.useSoundPack) {
            if (this.soundPack != null) {
                try {
                    this.soundPack.setReplayGainPreamp(gain);
                } catch (Exception e) {
                }
            } else {
                Log.e("MediaPlaybackService", "setReplayGainPreamp(): Sound pack service is null");
            }
        }
    }

    /**
     * Crossfade, priority and gapless failures are logged, unlike the other setters.
     */
    public final void setAutoCrossfadeTime(int sec) {
        if (this.useSoundPack) {
            if (this.soundPack != null) {
                try {
                    this.soundPack.setAutoCrossfadeTime(sec);
                } catch (Exception e) {
                    Log.e("MediaPlaybackService", "Failed to setAutoCrossfadeTime: ", e);
                }
            } else {
                Log.e("MediaPlaybackService", "setAutoCrossfadeTime(): Sound pack service is null");
            }
        }
    }

    public final void setReplayGainActive(boolean active) {
        if (this.useSoundPack) {
            if (this.soundPack != null) {
                try {
                    this.soundPack.setReplayGainActive(active);
                } catch (Exception e) {
                }
            } else {
                Log.e("MediaPlaybackService", "setReplayGainActive(): Sound pack service is null");
            }
        }
    }

    public final boolean isPlaying() {
        return this.playing;
    }

    /**
     * A completed native track is not restarted; message 1 carrying TRUE goes to the service
     * handler instead. The watcher starts only when its preference is on, but pause and stop
     * always stop it.
     */
    public final void start() {
        if (this.useSoundPack && !this.nativePlayerActive) {
            if (this.soundPack != null) {
                try {
                    this.soundPack.start();
                } catch (Exception e) {
                }
            } else {
                Log.e("MediaPlaybackService", "start(): Sound pack service is null");
            }
        } else if (this.completed) {
            Message msg = this.service.handler.obtainMessage(1);
            msg.obj = Boolean.TRUE;
            this.service.handler.sendMessage(msg);
        } else {
            this.mediaPlayer.start();
        }
        if (this.service.prefs.isLockscreenLanbeTor()) {
            this.service.playbackWatcher.start();
        }
    }

    public final void setManualCrossfadeTime(int sec) {
        if (this.useSoundPack) {
            if (this.soundPack != null) {
                try {
                    this.soundPack.setManualCrossfadeTime(sec);
                } catch (Exception e) {
                    Log.e("MediaPlaybackService", "Failed to setManualCrossfadeTime: ", e);
                }
            } else {
                Log.e("MediaPlaybackService", "setManualCrossfadeTime(): Sound pack service is null");
            }
        }
    }

    public final void setReplayGainClipping(boolean clip) {
        if (this.useSoundPack) {
            if (this.soundPack != null) {
                try {
                    this.soundPack.setReplayGainClipping(clip);
                } catch (Exception e) {
                }
            } else {
                Log.e("MediaPlaybackService", "setReplayGainClipping(): Sound pack service is null");
            }
        }
    }

    /**
     * stop(true) runs before the sound pack is released. Unbinding happens at most once, and the
     * MediaPlayer is released last, after which the engine cannot play.
     */
    public final void release() {
        stop(true);
        if (this.useSoundPack) {
            if (this.soundPack != null) {
                try {
                    this.soundPack.release();
                } catch (Exception e) {
                }
            } else {
                Log.e("MediaPlaybackService", "release(): Sound pack service is null");
            }
            if (this.soundPackBound) {
                this.soundPackBound = false;
                this.service.unbindService(this);
            }
        }
        this.mediaPlayer.release();
    }

    public final void setPriority(int priority) {
        if (this.useSoundPack) {
            if (this.soundPack != null) {
                try {
                    this.soundPack.setPriority(priority);
                } catch (Exception e) {
                    Log.e("MediaPlaybackService", "Failed to setPriority(): ", e);
                }
            } else {
                Log.e("MediaPlaybackService", "setPriority(): Sound pack service is null");
            }
        }
    }

    public final void setGapless(boolean enable) {
        if (this.useSoundPack) {
            if (this.soundPack != null) {
                try {
                    this.soundPack.setGapless(enable);
                } catch (Exception e) {
                    Log.e("MediaPlaybackService", "Failed to setGapless(): ", e);
                }
            } else {
                Log.e("MediaPlaybackService", "setGapless(): Sound pack service is null");
            }
        }
    }

    public final void pause() {
        if (this.useSoundPack && !this.nativePlayerActive) {
            if (this.soundPack != null) {
                try {
                    this.soundPack.pause();
                } catch (Exception e) {
                }
            } else {
                Log.e("MediaPlaybackService", "pause(): Sound pack service is null");
            }
        } else {
            this.mediaPlayer.pause();
        }
        this.service.playbackWatcher.stop();
    }

    /**
     * Returns -1 when the sound pack cannot answer; MediaPlayer gives milliseconds.
     */
    public final long duration() {
        if (this.useSoundPack && !this.nativePlayerActive) {
            if (this.soundPack != null) {
                try {
                    return this.soundPack.duration();
                } catch (Exception ex) {
                }
            } else {
                Log.e("MediaPlaybackService", "duration(): Sound pack service is null");
            }
            return -1;
        }
        return this.mediaPlayer.getDuration();
    }

    public final long position() {
        if (this.useSoundPack && !this.nativePlayerActive) {
            if (this.soundPack != null) {
                try {
                    return this.soundPack.position();
                } catch (Exception ex) {
                }
            } else {
                Log.e("MediaPlaybackService", "position(): Sound pack service is null");
            }
            return -1;
        }
        return this.mediaPlayer.getCurrentPosition();
    }

    /**
     * Returns 0 when the reflective method is absent or inaccessible. Unchecked exceptions thrown
     * by the player are rethrown unchanged; checked ones are wrapped.
     */
    public final int getAudioSessionId() {
        if (MediaPlaybackService.getAudioSessionIdMethod != null) {
            try {
                return (Integer) MediaPlaybackService.getAudioSessionIdMethod.invoke(this.mediaPlayer);
            } catch (InvocationTargetException e) {
                Throwable cause = e.getCause();
                if (cause instanceof RuntimeException) {
                    throw (RuntimeException) cause;
                } else if (cause instanceof Error) {
                    throw (Error) cause;
                } else {
                    throw new RuntimeException(e);
                }
            } catch (IllegalAccessException e) {
                Log.e("MediaPlaybackService", "Unexpected error while getting session id: ", e);
            }
        }
        return 0;
    }

    /**
     * Setters called while soundPack was null only logged. So every current preference is pushed
     * here, and the service starts in step with them.
     */
    @Override
    public final void onServiceConnected(ComponentName name, IBinder binder) {
        Log.i("MediaPlaybackService", "Connected to sound pack service");
        synchronized (this) {
            this.soundPack = SoundPackStub.asInterface(binder);
            try {
                this.soundPack.setCallback(new SoundPackCallback(this));
                this.soundPack.setPriority(this.service.prefs.getDspAudioPriority());
                this.soundPack.setAudioBuffer(this.service.prefs.getDspBufferSize());
                // -1 turns crossfade off. Auto crossfade gets it when disabled, or when it is set
                // for shuffle only and shuffle is off.
                if (this.service.prefs.isAutoCfadeShuffle() && this.service.shuffleMode == 0
                        || !this.service.prefs.isAutoCfade()) {
                    this.soundPack.setAutoCrossfadeTime(-1);
                } else {
                    this.soundPack.setAutoCrossfadeTime(this.service.prefs.getAutoCfadeTime());
                }
                if (this.service.prefs.isManualCfade()) {
                    this.soundPack.setManualCrossfadeTime(this.service.prefs.getManualCfadeTime());
                } else {
                    this.soundPack.setManualCrossfadeTime(-1);
                }
                this.soundPack.setGapless(this.service.prefs.isUseGapless());
                this.soundPack.setReplayGain(this.service.prefs.isReplayGain(), this.service.prefs.getRgSourceType(), this.service.prefs.getRgPreamp(), this.service.prefs.getRgDg(), this.service.prefs.isRgClipping());
                this.soundPack.setLimiter(this.service.prefs.isUseLimiter());
            } catch (RemoteException e) {
                Log.e("MediaPlaybackService", "Failed to init service: ", e);
            }
            // The callback runs while this lock is held, then is cleared so it fires once.
            ConnectionCallback callback = this.pendingCallback;
            if (callback != null) {
                callback.onReady();
                this.pendingCallback = null;
            }
        }
    }

    /**
     * Loss is treated as permanent: useSoundPack becomes false, so later calls use MediaPlayer.
     * Message 3 is also what ErrorHandler posts after the media server dies.
     */
    @Override
    public final void onServiceDisconnected(ComponentName name) {
        Log.e("MediaPlaybackService", "Disconnected from sound pack service!");
        synchronized (this) {
            this.soundPackBound = false;
            this.service.unbindService(this);
            this.useSoundPack = false;
            this.soundPack = null;
            this.playing = false;
        }
        EffectsManager.releaseAll();
        Toast.makeText(this.service, R.string.audio_effects_sp_failed, Toast.LENGTH_LONG).show();
        this.service.handler.sendMessage(this.service.handler.obtainMessage(3));
    }
}
