/*
 * Runs the two-tab unlock slider as a small touch state machine. onInterceptTouchEvent claims a
 * press that lands on either tab's icon and picks which tab is grabbed. onTouchEvent then drags
 * that tab under the finger and fires onTrigger once it crosses the target zone. Lifting or
 * cancelling slides both tabs back and clears the grab. tracking and triggered record which phase
 * the gesture is in, and grabbedState mirrors the grabbed handle for the listener.
 */
package com.lanbetor.music.widgets;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

/**
 * The lock screen's unlock slider: a tab on the left (handle 1) and one on the right (handle 2).
 * Dragging a tab two thirds of the way across triggers it. The lock screen drives it through
 * UnlockTabProxy, which finds setOnTriggerListener, setLeftHintText, setRightHintText and
 * setRightTabState by name.
 */
public class SlidingTab extends ViewGroup {

    /**
     * Handles: 0 none, 1 the left tab, 2 the right tab.
     */
    public interface OnTriggerListener {
        void onTrigger(View v, int whichHandle);

        void onGrabbedStateChange(View v, int grabbedState);
    }

    /**
     * In a 300-pixel-wide view the left tab triggers past x = 200 and the right tab below x = 100.
     */
    private static final float THRESHOLD = 2.0f / 3.0f;

    private final SlidingTabViews leftSlider;
    private final SlidingTabViews rightSlider;
    private SlidingTabViews currentSlider;
    private SlidingTabViews otherSlider;
    private OnTriggerListener listener;
    private int grabbedState = 0;
    private boolean tracking;
    private boolean triggered;
    /**
     * Fraction of the width the finger must cross, set on each press: THRESHOLD for the left tab,
     * 1 - THRESHOLD for the right.
     */
    private float targetZone;
    /**
     * Reused for both hit tests on every event instead of allocating a new one.
     */
    private final Rect hitRect = new Rect();

    public SlidingTab(Context context) {
        this(context, null);
    }

    public SlidingTab(Context context, AttributeSet attrs) {
        super(context, attrs);
        leftSlider = new SlidingTabViews(this, android.R.drawable.ic_lock_lock,
                android.R.drawable.btn_default, android.R.drawable.btn_default, true);
        rightSlider = new SlidingTabViews(this, android.R.drawable.ic_lock_silent_mode_off,
                android.R.drawable.btn_default, android.R.drawable.btn_default, false);
    }

    public void setOnTriggerListener(OnTriggerListener listener) {
        this.listener = listener;
    }

    public void setLeftHintText(String text) {
        leftSlider.setLabel(text);
    }

    public void setRightHintText(String text) {
        rightSlider.setLabel(text);
    }

    /**
     * On shows the sound-off icon on the right tab, off the sound-on icon.
     */
    public void setRightTabState(boolean on) {
        rightSlider.setIcon(on ? android.R.drawable.ic_lock_silent_mode
                : android.R.drawable.ic_lock_silent_mode_off);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        leftSlider.measureViews();
        rightSlider.measureViews();
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // Height is the taller of the two icons; width takes whatever size the spec offers.
        int height = Math.max(leftSlider.getIconHeight(), rightSlider.getIconHeight());
        setMeasuredDimension(width, resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // The last argument tells each tab which side it belongs to: 0 for left, 1 for right.
        leftSlider.layoutTab(l, t, r, b, 0);
        rightSlider.layoutTab(l, t, r, b, 1);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        int x = (int) event.getX();
        int y = (int) event.getY();
        leftSlider.iconView.getHitRect(hitRect);
        boolean leftHit = hitRect.contains(x, y);
        rightSlider.iconView.getHitRect(hitRect);
        boolean rightHit = hitRect.contains(x, y);
        // A touch outside both icons passes to the children unless a drag is already under way.
        if (!tracking && !leftHit && !rightHit) {
            return false;
        }
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            tracking = true;
            triggered = false;
            // If both icons contain the point, the left tab wins.
            if (leftHit) {
                currentSlider = leftSlider;
                otherSlider = rightSlider;
                targetZone = THRESHOLD;
                setGrabbedState(1);
            } else {
                currentSlider = rightSlider;
                otherSlider = leftSlider;
                targetZone = 1.0f - THRESHOLD;
                setGrabbedState(2);
            }
            currentSlider.setTabState(1);
            currentSlider.fadeInArrow();
            otherSlider.slideOut();
        }
        // Returning true for every event of a claimed gesture routes the rest of it to
        // onTouchEvent.
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Neither dragging nor triggered means no gesture of this view is active.
        if (!tracking && !triggered) {
            return super.onTouchEvent(event);
        }
        int action = event.getAction();
        if (action == MotionEvent.ACTION_MOVE) {
            if (tracking) {
                float x = event.getX();
                moveHandle(x);
                boolean isLeft = currentSlider == leftSlider;
                float target = targetZone * getWidth();
                // The left tab fires when the finger passes right of the target, the right tab
                // when it passes left of it. Clearing tracking makes onTrigger fire at most once
                // per gesture, while triggered keeps later events consumed until up or cancel.
                if (isLeft ? x > target : x < target) {
                    tracking = false;
                    triggered = true;
                    currentSlider.setTabState(2);
                    currentSlider.hideArrow();
                    if (listener != null) {
                        listener.onTrigger(this, isLeft ? 1 : 2);
                    }
                }
            }
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            // Both tabs return to rest whichever was grabbed, and setGrabbedState reports 0 only
            // if a tab was held.
            tracking = false;
            triggered = false;
            leftSlider.slideIn(false);
            rightSlider.slideIn(false);
            setGrabbedState(0);
        }
        return true;
    }

    // Moves the grabbed tab's icon and label so that the icon is centred under x.
    private void moveHandle(float x) {
        View icon = currentSlider.iconView;
        // With icon left 20, icon width 40 and the finger at 100, deltaX is 60, which moves the
        // icon's centre from 40 to 100. The label moves by the same amount so it stays with the
        // icon.
        int deltaX = (int) x - icon.getLeft() - icon.getWidth() / 2;
        icon.offsetLeftAndRight(deltaX);
        currentSlider.labelView.offsetLeftAndRight(deltaX);
        invalidate();
    }

    private void setGrabbedState(int state) {
        // The listener hears only changes, so setting the same state twice sends nothing.
        if (state != grabbedState) {
            grabbedState = state;
            if (listener != null) {
                listener.onGrabbedStateChange(this, state);
            }
        }
    }
}
