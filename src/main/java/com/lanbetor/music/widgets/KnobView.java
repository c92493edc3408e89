package com.lanbetor.music.widgets;

import android.widget.SeekBar;

/**
 * A slider of the equalizer screen, backed by a SeekBar of the layout (a VerticalSeekBar in
 * skins). A view of any other type gives a stale knob: the skin was made for an older version.
 */
public final class KnobView implements SeekBar.OnSeekBarChangeListener {
    private final SeekBar seekBar;
    private Object tag;
    private KnobChangeListener listener;

    KnobView(SeekBar seekBar) {
        this.seekBar = seekBar;
    }

    public final boolean isStale() {
        return seekBar == null;
    }

    public final void setMaxValue(int max) {
        seekBar.setMax(max);
    }

    public final void setValue(int value) {
        seekBar.setProgress(value);
    }

    public final int getValue() {
        return seekBar.getProgress();
    }

    public final void setKnobTag(Object tag) {
        this.tag = tag;
    }

    /** The tag given by setKnobTag: the band index as a Short. */
    public final Object getBand() {
        return tag;
    }

    public final void setOnKnobChangeListener(KnobChangeListener listener) {
        this.listener = listener;
        seekBar.setOnSeekBarChangeListener(this);
    }

    @Override
    public final void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
        if (listener != null)
            listener.onProgressChanged(this, progress, fromUser);
    }

    @Override
    public final void onStartTrackingTouch(SeekBar bar) {
        if (listener != null)
            listener.onStartTracking(this);
    }

    @Override
    public final void onStopTrackingTouch(SeekBar bar) {
        if (listener != null)
            listener.onStopTracking(this);
    }
}
