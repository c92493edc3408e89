package com.lanbetor.music;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;

/**
 * Timestamps are event nanoseconds. Evaluations are spaced at least 100000000 (100 ms) apart, and
 * 500000000 (0.5 s) after a triggered action.
 */
final class ShakeDetector implements SensorEventListener
{
    private int threshold;
    private int negativeThreshold;
    private float deltaX;
    private float deltaY;
    private float deltaZ;
    private float filteredX;
    private float filteredY;
    private float filteredZ;
    private long lastTimestamp;
    private long cooldown;
    private boolean enabled;
    private boolean flipEnabled;
    private float previousDeltaX;
    private float delta;
    final MediaPlaybackService service;

    /**
     * sensitivity is the required change, in m/s², of high-passed X between two evaluations.
     */
    public ShakeDetector(MediaPlaybackService srv, boolean enable, int sensitivity, boolean flip) {
        this.service = srv;
        this.cooldown = 100000000;
        this.enabled = enable;
        setSensitivity(sensitivity);
        this.flipEnabled = flip;
    }

    public final void setSensitivity(int sensitivity) {
        this.negativeThreshold = -sensitivity;
        this.threshold = sensitivity;
    }

    public final void setEnabled(boolean flag) {
        this.enabled = flag;
    }

    public final boolean isEnabled() {
        return this.enabled;
    }

    public final void setFlipEnabled(boolean flag) {
        this.flipEnabled = flag;
    }

    public final boolean isFlipEnabled() {
        return this.flipEnabled;
    }

    @Override
    public final void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    @Override
    public final void onSensorChanged(SensorEvent event) {
        // Low-pass filter of the accelerometer readings
        this.filteredX = this.filteredX * 0.8f + event.values[0] * 0.19999999f;
        if (this.flipEnabled) {
            // Y and Z are filtered only while flip is on, so after enabling it they start from old
            // values.
            this.filteredY = this.filteredY * 0.8f + event.values[1] * 0.19999999f;
            this.filteredZ = this.filteredZ * 0.8f + event.values[2] * 0.19999999f;
        }
        // lastTimestamp starts at 0, so the first event always passes.
        if (event.timestamp - this.lastTimestamp > this.cooldown) {
            this.cooldown = 100000000;
            this.previousDeltaX = deltaX;
            // High-pass X: the raw reading minus its low-passed value.
            this.deltaX = event.values[0] - this.filteredX;
            // A zero previousDeltaX means no baseline yet, which is always the case right after a
            // reset.
            if (this.enabled && this.previousDeltaX != 0.0f) {
                // Example: previous -4, current 5, delta 9. With sensitivity 8 that triggers
                // prev.
                this.delta = deltaX - this.previousDeltaX;
                if (this.delta > this.threshold) {
                    this.service.prev();
                    this.cooldown = 500000000;
                    this.previousDeltaX = 0;
                    this.deltaX = 0.0f;
                } else if (this.delta < this.negativeThreshold) {
                    this.service.next(true);
                    this.cooldown = 500000000;
                    this.previousDeltaX = 0.0f;
                    this.deltaX = 0.0f;
                }
            }
            // Device lying still with the screen facing down
            if (flipEnabled) {
                // filteredZ must lie within 1.8 of -9.80665, that is about minus one g, and each
                // axis must move less than 6.
                if (Math.abs(deltaX) < 6.0f
                        && Math.abs(this.filteredZ + 9.80665f) < 1.8f) {
                    this.deltaY = event.values[1] - this.filteredY;
                    if (Math.abs(this.deltaY) < 6.0f) {
                        this.deltaZ = event.values[2] - this.filteredZ;
                        if (Math.abs(this.deltaZ) < 6.0f) {
                            this.service.pause();
                            this.cooldown = 500000000;
                            this.previousDeltaX = 0.0f;
                            this.deltaX = 0.0f;
                        }
                    }
                }
            }
            this.lastTimestamp = event.timestamp;
        }
    }
}
