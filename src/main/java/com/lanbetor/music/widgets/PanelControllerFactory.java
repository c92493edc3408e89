/*
 * Returns a PanelController for a view: a direct adapter for SlidingUpPanelLayout and a
 * reflection-based one for any other view.
 */
package com.lanbetor.music.widgets;

import android.view.View;

public final class PanelControllerFactory {

    public static PanelController createController(View v) {
        if (v instanceof SlidingUpPanelLayout)
            return new SlidingUpPanelController((SlidingUpPanelLayout) v);
        else
            return new ReflectivePanelController(v);
    }
}
