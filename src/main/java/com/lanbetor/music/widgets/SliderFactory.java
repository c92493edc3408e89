package com.lanbetor.music.widgets;

import android.view.View;
import android.widget.SeekBar;

/**
 * Wraps a slider view of the equalizer layout in a KnobView.
 */
public final class SliderFactory {

    /**
     * Returns null for a missing view, and a stale KnobView for a view that is not a SeekBar.
     */
    public static KnobView create(View view) {
        if (view == null)
            return null;
        if (view instanceof SeekBar)
            return new KnobView((SeekBar) view);
        return new KnobView(null);
    }
}
