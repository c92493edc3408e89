package com.lanbetor.music;

import android.graphics.drawable.AnimationDrawable;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

/**
 * Turns holding a button into repeated calls to a ButtonActionListener. A long click starts the
 * repeats, which run every 100 ms while the button stays pressed; releasing it (touch up, or
 * centre/enter key up) sends one last call with repeat count -1. A plain tap is left to the
 * button's own click listener.
 *
 * With a controls layout and a press animation, a touch also shows the animation centred over the
 * button, as OverlayTouchListener does for shuffle and repeat.
 */
public final class RepeatingButtonHandler implements View.OnLongClickListener, View.OnTouchListener, View.OnKeyListener {
    private static final long INTERVAL = 100L;

    private final View button;
    private final LinearLayout controlsLayout;
    private final AnimationDrawable pressDrawable;
    private ButtonActionListener listener;
    private long startTime;
    private int repeatCount;

    private final Runnable repeater = new Runnable() {
        @Override
        public void run() {
            doRepeat(false);
            if (button.isPressed()) {
                button.postDelayed(this, INTERVAL);
            }
        }
    };

    public RepeatingButtonHandler(View button) {
        this(button, null, null);
    }

    public RepeatingButtonHandler(View button, LinearLayout controlsLayout, AnimationDrawable pressDrawable) {
        this.button = button;
        this.controlsLayout = controlsLayout;
        this.pressDrawable = pressDrawable;
    }

    public final void setRepeatListener(ButtonActionListener listener) {
        this.listener = listener;
    }

    private void doRepeat(boolean last) {
        long now = SystemClock.elapsedRealtime();
        if (listener != null) {
            listener.onAction(now - startTime, last ? -1 : repeatCount++);
        }
    }

    private void stopRepeating() {
        button.removeCallbacks(repeater);
        if (startTime != 0) {
            doRepeat(true);
            startTime = 0;
        }
    }

    @Override
    public final boolean onLongClick(View v) {
        startTime = SystemClock.elapsedRealtime();
        repeatCount = 0;
        v.post(repeater);
        return true;
    }

    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        int action = event.getAction();
        if (action == MotionEvent.ACTION_DOWN) {
            showPress(v);
        } else if (action == MotionEvent.ACTION_UP) {
            stopRepeating();
            if (controlsLayout != null && pressDrawable != null) {
                pressDrawable.start();
            }
        } else if (action == MotionEvent.ACTION_CANCEL) {
            stopRepeating();
        }
        // Not consumed, so the button still handles clicks and long clicks.
        return false;
    }

    @Override
    public final boolean onKey(View v, int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER)
                && event.getAction() == KeyEvent.ACTION_UP) {
            stopRepeating();
        }
        return false;
    }

    // Places the press animation, rewound to frame 0, centred over the touched button.
    private void showPress(View v) {
        if (controlsLayout == null || pressDrawable == null) {
            return;
        }
        controlsLayout.removeAllViews();
        ImageView p = new ImageView(v.getContext());
        p.setScaleType(ImageView.ScaleType.CENTER);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                pressDrawable.getIntrinsicWidth(), pressDrawable.getIntrinsicHeight());
        lp.setMargins((v.getLeft() + v.getRight() - pressDrawable.getIntrinsicWidth()) / 2,
                (v.getTop() + v.getBottom() - pressDrawable.getIntrinsicHeight()) / 2, 0, 0);
        p.setLayoutParams(lp);
        controlsLayout.addView(p);
        p.setImageDrawable(pressDrawable);
        pressDrawable.stop();
        pressDrawable.selectDrawable(0);
    }
}
