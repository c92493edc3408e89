/*
 * One-shot layout listener that places the picker's cursor and target once the views have real
 * sizes, then unregisters itself.
 */
package com.lanbetor.music.settings;

import android.view.View;
import android.view.ViewTreeObserver;

final class ColorPickerLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    final ColorPickerPreference picker;
    final View view;

    ColorPickerLayoutListener(final ColorPickerPreference picker, final View view) {
        this.picker = picker;
        this.view = view;
    }

    @Override
    public final void onGlobalLayout() {
        picker.positionCursor();
        picker.positionTarget();
        // Unregistering here means later layout passes do not move the cursor or target again.
        view.getViewTreeObserver().removeGlobalOnLayoutListener(this);
    }
}
