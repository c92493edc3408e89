/*
 * Turns a vertical touch on the hue strip into a hue in degrees and writes it to hsv[0] of the
 * shared preference. It then pushes the hue to the saturation/brightness view, moves the cursor
 * and repaints the preview with the new color. Down, move and up are all handled the same way, so
 * a tap and a drag both pick a hue.
 */
package com.lanbetor.music.settings;

import android.view.MotionEvent;
import android.view.View;

final class ColorPickerHueTouchListener implements View.OnTouchListener {
    final ColorPickerPreference preference;

    ColorPickerHueTouchListener(final ColorPickerPreference preference) {
        this.preference = preference;
    }

    @Override
    public final boolean onTouch(final View v, final MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_MOVE ||
                event.getAction() == MotionEvent.ACTION_DOWN ||
                event.getAction() == MotionEvent.ACTION_UP) {
            float y = event.getY();
            // Touches above the strip are pinned to its top edge.
            if (y < 0f) {
                y = 0;
            }
            if (y > preference.hueView.getMeasuredHeight()) {
                y = preference.hueView.getMeasuredHeight() - .001f; // to avoid looping
            }

            // Example: with a 360-pixel strip, y = 90 gives 360 - 90 = 270, and y = 0 gives 360,
            // which is folded to 0 below.
            float hue = 360f - (y * (360f / preference.hueView.getMeasuredHeight()));
            if (hue == 360) {
                hue = 0;
            }
            preference.hsv[0] = hue;
            preference.satBriView.setHue(hue);
            preference.positionCursor();
            preference.destView.setBackgroundColor(preference.getColor());

            return true;
        }

        // Other actions, such as a cancel, are left unconsumed.
        return false;
    }
}
