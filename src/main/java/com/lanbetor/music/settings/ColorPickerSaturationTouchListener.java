/*
 * Turns a touch on the saturation/brightness square into hsv[1] and hsv[2] of the shared
 * preference. It then moves the target marker and repaints the preview color. Down, move and up
 * are handled the same way, so a tap and a drag both select.
 */
package com.lanbetor.music.settings;

import android.view.MotionEvent;
import android.view.View;

final class ColorPickerSaturationTouchListener implements View.OnTouchListener {
    final ColorPickerPreference preference;

    ColorPickerSaturationTouchListener(final ColorPickerPreference preference) {
        this.preference = preference;
    }

    @Override
    public final boolean onTouch(final View v, final MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_MOVE ||
                event.getAction() == MotionEvent.ACTION_DOWN ||
                event.getAction() == MotionEvent.ACTION_UP) {

            float x = event.getX();
            float y = event.getY();

            // Touches dragged past any edge are clamped to the square, so both values stay within
            // 0..1.
            if (x < 0f) {
                x = 0;
            }
            if (x > preference.satBriView.getMeasuredWidth()) {
                x = preference.satBriView.getMeasuredWidth();
            }

            if (y < 0f) {
                y = 0;
            }
            if (y > preference.satBriView.getMeasuredHeight()) {
                y = preference.satBriView.getMeasuredHeight();
            }

            // Saturation grows left to right; for example, width 200 and x = 50 give 0.25.
            preference.hsv[1] = x * (1f / preference.satBriView.getMeasuredWidth());
            // Brightness falls top to bottom; for example, height 200 and y = 50 give 1 - 0.25 =
            // 0.75.
            preference.hsv[2] = 1f - (y * (1f / preference.satBriView.getMeasuredHeight()));
            preference.positionTarget();
            preference.destView.setBackgroundColor(preference.getColor());

            return true;
        }

        return false;
    }
}
