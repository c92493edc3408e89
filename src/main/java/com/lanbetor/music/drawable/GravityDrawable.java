/*
 * Draws a wrapped drawable scaled, with its aspect ratio kept, until it covers the whole area,
 * then places it by gravity, optionally desaturated and dimmed. setBounds records only the width
 * and height. draw uses the canvas size until bounds are set, takes the larger of the two axis
 * scale factors, and computes the wrapped drawable's bounds for top, bottom or center placement,
 * shifted by the offsets. The one-argument constructor uses top gravity without gray, and the
 * two-argument one uses center gravity with the given gray flag.
 */
package com.lanbetor.music.drawable;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.Gravity;

/**
 * Draw the child from the top, bottom or center according to the given gravity --
 * resized such that the view gets filled up.
 */
public final class GravityDrawable extends Drawable {

    private final Drawable wrapped;

    private final int gravity;

    /**
     * -1 until setBounds is called; draw then falls back to the canvas size.
     */
    private int boundsWidth;

    private int boundsHeight;

    /**
     * Translate drawable to right or left of the desired space.
     */
    private int offsetX;

    private int offsetY;

    private int extraTop;

    private final boolean grayscale;

    /**
     * Built on the first grayscale draw and reused after that.
     */
    private ColorFilter grayFilter;

    /**
     * Top gravity and no gray filter.
     */
    public GravityDrawable(Drawable wrappedIn) {
        wrapped = wrappedIn;
        grayscale = false;
        boundsWidth = -1;
        boundsHeight = -1;
        offsetX = 0;
        offsetY = 0;
        gravity = Gravity.TOP;
    }

    /**
     * Center gravity; the flag decides whether draw applies the gray filter.
     */
    public GravityDrawable(Drawable wrappedIn, boolean grayscaleIn) {
        wrapped = wrappedIn;
        this.grayscale = grayscaleIn;
        boundsWidth = -1;
        boundsHeight = -1;
        offsetX = 0;
        offsetY = 0;
        gravity = Gravity.CENTER;
    }

    /**
     * Sets the vertical offset of the drawn child.
     */
    public void setOffsetY(int heightIn) {
        offsetY = heightIn;
    }

    @Override
    public void draw(Canvas canvas) {
        int picW = wrapped.getIntrinsicWidth();
        int picH = wrapped.getIntrinsicHeight();
        // Scale such that it fills the whole view.
        int viewWidth = boundsWidth > 0 ? boundsWidth : canvas.getWidth();
        // A bounds size of zero or less, including the initial -1, falls back to the canvas size.
        int viewHeight = boundsHeight > 0 ? boundsHeight : canvas.getHeight();
        // The larger factor makes the picture cover both axes. Example: a 400x300 view with a
        // 200x200 picture gives max(2, 1.5) = 2, so the picture is drawn 400x400 and overflows the
        // view vertically by 100.
        float scale = Math.max(viewWidth / (float) picW, viewHeight / (float) picH);
        int top;
        int bottom;
        int left;
        int right;
        if (gravity == Gravity.TOP) {
            // Centered horizontally, then shifted by offsetX; in the example, left = (400 - 400) /
            // 2 = 0.
            left = (int) ((viewWidth - scale * picW) / 2) + offsetX;
            right = offsetX + (int) ((viewWidth + scale * picW) / 2);
            int mid = (int) (scale * picH);
            // If the scaled picture shifted by offsetY would not reach the view's bottom (plus
            // extraTop), it is pinned to the bottom instead. Example: height 400, view 300,
            // offsetY -150 gives 400 - 150 - 300 = -50, so top = -100 and bottom = 300.
            if (mid + offsetY - viewHeight < extraTop) {
                top = viewHeight - (int) (scale * picH) + extraTop;
                bottom = viewHeight + extraTop;
            } else {
                top = 0 + offsetY;
                bottom = mid + offsetY;
            }
        } else if (gravity == Gravity.BOTTOM) {
            // Bottom
            left = (int) ((viewWidth - scale * picW) / 2) + offsetX;
            right = offsetX + (int) ((viewWidth + scale * picW) / 2);
            // The bottom edge goes to the view bottom plus offsetY, without the clamping the other
            // gravities do.
            top = viewHeight - (int) (scale * picH) + offsetY;
            bottom = viewHeight + offsetY;
        } else {
            // Do it from the center.
            left = (int) ((viewWidth - scale * picW) / 2) + offsetX;
            right = offsetX + (int) ((viewWidth + scale * picW) / 2);
            // mid is the bottom edge of the vertically centered picture. If offsetY would raise it
            // above the view bottom, the picture is pinned to the bottom. Example: view 300,
            // scaled height 400 gives mid = 350; with offsetY -60, 350 - 60 - 300 = -10, so top =
            // -100 and bottom = 300.
            int mid = (int) ((viewHeight + scale * picH) / 2);
            if (mid + offsetY - viewHeight < 0) {
                top = viewHeight - (int) (scale * picH);
                bottom = viewHeight;
            } else {
                top = (int) ((viewHeight - scale * picH) / 2) + offsetY;
                bottom = mid + offsetY;
            }
        }
        wrapped.setBounds(left, top, right, bottom);
        wrapped.setFilterBitmap(true);
        if (grayscale) {
            if (grayFilter == null) {
                // Saturation 0 turns the picture gray, then postConcat scales red, green and blue
                // to 30% while keeping alpha, so the gray version is also darkened.
                ColorMatrix sat = new ColorMatrix();
                sat.setSaturation(0);
                ColorMatrix dim = new ColorMatrix();
                dim.setScale(.3f, .3f, .3f, 1);
                sat.postConcat(dim);
                grayFilter = new ColorMatrixColorFilter(sat);
            }
            // Set on every draw, so while grayscale is on, any filter passed to setColorFilter is
            // replaced.
            wrapped.setColorFilter(grayFilter);
        }
        wrapped.draw(canvas);
    }

    @Override
    public void setAlpha(int alpha) {
        wrapped.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(int color, PorterDuff.Mode mode) {
        wrapped.setColorFilter(color, mode);
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
        wrapped.setColorFilter(cf);
    }

    @Override
    public int getOpacity() {
        return wrapped.getOpacity();
    }

    @Override
    public void setBounds(int left, int top, int right, int bottom) {
        // Only the size is kept; draw positions the picture from the canvas origin, not from the
        // bounds' left and top.
        super.setBounds(left, top, right, bottom);
        this.boundsWidth = right - left;
        this.boundsHeight = bottom - top;
    }
}
