package com.lanbetor.music.widgets;

/**
 * Told when a KnobView is grabbed, moved and let go. fromUser is false for changes made by
 * setValue.
 */
public interface KnobChangeListener {
    void onStartTracking(KnobView knob);

    void onStopTracking(KnobView knob);

    void onProgressChanged(KnobView knob, int value, boolean fromUser);
}
