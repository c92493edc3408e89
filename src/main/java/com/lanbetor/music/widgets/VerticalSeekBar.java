/*
 * Shows a SeekBar upright, with progress growing from bottom to top. Measuring, size changes and
 * drawing all give the base class width and height swapped, and onDraw turns the canvas so the
 * horizontal track it paints stands vertically. Touches skip the base class's handling:
 * onTouchEvent maps each pointer height to a progress value through trackTouchEvent and
 * setProgress. The tracking flag is set on down and cleared once by stopTracking, and while it is
 * set onProgressChanged reports changes as coming from the user. The caller's listener is kept
 * here and this view registers itself with the base class, so callbacks reach the listener with
 * this view as their source.
 */
package com.lanbetor.music.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.SeekBar;

/**
 * A SeekBar drawn bottom to top (the equalizer sliders of skins). The bar measures and lays out
 * its track with width and height swapped and the canvas turned by -90 degrees; touches are
 * tracked along the height, with the listener told of start, change (from the user) and stop.
 */
public class VerticalSeekBar extends SeekBar implements SeekBar.OnSeekBarChangeListener {
    /**
     * The caller's listener; the base class holds this view instead, which forwards each callback
     * here.
     */
    private OnSeekBarChangeListener listener;
    /**
     * True from a down event until the up or cancel that ends it; while set, progress changes made
     * by setProgress count as user changes.
     */
    private boolean tracking;

    public VerticalSeekBar(Context context) {
        super(context);
    }

    public VerticalSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VerticalSeekBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // The base class lays its track out along the width, so it is handed the height as the
        // width.
        super.onSizeChanged(h, w, oldh, oldw);
    }

    @Override
    protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The height spec is measured as the track's length, and the result is swapped back so the
        // view reports its upright size.
        super.onMeasure(heightMeasureSpec, widthMeasureSpec);
        setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        // Rotating by -90 turns the x axis upward; translating by -height then moves the origin to
        // the bottom edge, so the base class's left-to-right track runs bottom to top.
        canvas.rotate(-90);
        canvas.translate(-getHeight(), 0);
        super.onDraw(canvas);
    }

    /**
     * The thumb is placed for the swapped size again, as SeekBar places it for the real width.
     */
    @Override
    public synchronized void setProgress(int progress) {
        super.setProgress(progress);
        onSizeChanged(getWidth(), getHeight(), 0, 0);
    }

    @Override
    public void setOnSeekBarChangeListener(OnSeekBarChangeListener l) {
        listener = l;
        // Registering this view rather than l lets onProgressChanged add the tracking flag; with
        // null nothing is registered, so the forwarding methods are never reached with a null
        // listener.
        super.setOnSeekBarChangeListener(l == null ? null : this);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A disabled bar does not consume the touch, so it goes on to the parent.
        if (!isEnabled()) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                setPressed(true);
                if (getParent() != null) {
                    // Keeps a scrolling parent from taking over the vertical drag.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                tracking = true;
                if (listener != null) {
                    listener.onStartTrackingTouch(this);
                }
                // A down event also jumps the thumb to the touched height.
                trackTouchEvent(event);
                break;
            case MotionEvent.ACTION_MOVE:
                trackTouchEvent(event);
                break;
            case MotionEvent.ACTION_UP:
                // The final position is set while tracking is still true, so the listener gets it
                // as a user change before the stop callback.
                trackTouchEvent(event);
                stopTracking();
                break;
            case MotionEvent.ACTION_CANCEL:
                stopTracking();
                break;
        }
        return true;
    }

    private void trackTouchEvent(MotionEvent event) {
        int available = getHeight() - getPaddingTop() - getPaddingBottom();
        float y = getHeight() - getPaddingBottom() - event.getY();
        // Example: height 200 and paddings of 10 give available 180; a touch at y 110 gives 80,
        // scale 0.444, and with max 100 progress 44. A touch at y 195, inside the bottom padding,
        // gives -5 and so 0; one at y 5 gives 185 and so 100.
        float scale = available <= 0 || y < 0 ? 0.0f : y > available ? 1.0f : y / available;
        setProgress(Math.round(scale * getMax()));
    }

    private void stopTracking() {
        // An up followed by a cancel, or a cancel with no down, sends no second stop callback.
        if (tracking) {
            tracking = false;
            setPressed(false);
            if (listener != null) {
                listener.onStopTrackingTouch(this);
            }
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // setProgress from trackTouchEvent arrives here with fromUser false; the tracking flag
        // turns it true for the listener.
        listener.onProgressChanged(this, progress, fromUser || tracking);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        listener.onStartTrackingTouch(this);
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        listener.onStopTrackingTouch(this);
    }
}
