/*
 * Draws a progress drawable turned upright so it fills from bottom to top, and keeps progress
 * within 0..max. The setters clamp values under the object's lock, then postRefresh applies them:
 * at once on the thread that built the view, or by posting a ProgressUpdater to the view's queue
 * from any other thread. refreshProgress turns progress / max into a drawable level, and onDraw
 * rotates the canvas so the drawable's length runs up the view. Progress and max survive
 * instance-state saves through SavedState.
 */
package com.lanbetor.music.widgets;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.View;

/**
 * A progress bar that fills bottom to top: its progress drawable is drawn on a canvas turned by
 * -90 degrees, its level set from progress / max. Progress set off the UI thread is posted through
 * a ProgressUpdater, reused while one is pending.
 */
public class VerticalProgressBar extends View {
    /**
     * Positions in this array (0 max, 1 progress, 2 drawable) are the indexes used to read the
     * TypedArray.
     */
    private static final int[] ATTRS = { android.R.attr.max, android.R.attr.progress, android.R.attr.progressDrawable };

    private int progress;
    private int max = 100;
    private Drawable progressDrawable;
    /**
     * The thread that ran the constructor; postRefresh treats it as the UI thread.
     */
    private final long uiThreadId;
    /**
     * A held updater is taken and reused by the next off-thread refresh instead of a new one being
     * made.
     */
    ProgressUpdater progressUpdater;

    public VerticalProgressBar(Context context) {
        this(context, null);
    }

    public VerticalProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VerticalProgressBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        uiThreadId = Thread.currentThread().getId();
        TypedArray a = context.obtainStyledAttributes(attrs, ATTRS, defStyle, 0);
        // The drawable is set before max and progress are read, so the final refreshProgress has a
        // drawable to set.
        setProgressDrawable(a.getDrawable(2));
        max = a.getInt(0, max);
        progress = a.getInt(1, 0);
        a.recycle();
        // Called directly rather than through postRefresh, because the constructor already runs on
        // uiThreadId.
        refreshProgress(progress, max, false);
    }

    public void setProgressDrawable(Drawable d) {
        // The old drawable stops invalidating this view; the new one does so, accepted through
        // verifyDrawable.
        if (progressDrawable != null) {
            progressDrawable.setCallback(null);
        }
        progressDrawable = d;
        if (d != null) {
            d.setCallback(this);
        }
        // The drawable's intrinsic size feeds onMeasure, so the view is measured again.
        requestLayout();
        invalidate();
    }

    public synchronized int getMax() {
        return max;
    }

    public synchronized void setMax(int max) {
        // A negative max becomes 0, and progress above the new max is cut down to it, so progress
        // never exceeds max.
        this.max = max < 0 ? 0 : max;
        if (progress > this.max) {
            progress = this.max;
        }
        postRefresh(false);
    }

    public synchronized int getProgress() {
        return progress;
    }

    public synchronized void setProgress(int progress) {
        setProgress(progress, false);
    }

    public synchronized void setProgress(int progress, boolean animate) {
        // Clamps to 0..max: with max 100, -5 becomes 0 and 150 becomes 100. An unchanged value
        // skips the refresh.
        progress = progress < 0 ? 0 : progress > max ? max : progress;
        if (progress != this.progress) {
            this.progress = progress;
            postRefresh(animate);
        }
    }

    private synchronized void postRefresh(boolean animate) {
        if (uiThreadId == Thread.currentThread().getId()) {
            refreshProgress(progress, max, animate);
        } else {
            // Takes the held updater, clearing the field, and loads it with the current values;
            // without one, a new updater is made. Either way it is posted to run on the view's
            // thread.
            ProgressUpdater r = progressUpdater;
            if (r != null) {
                progressUpdater = null;
                r.update(progress, max, animate);
            } else {
                r = new ProgressUpdater(this, progress, max, animate);
            }
            post(r);
        }
    }

    /**
     * Sets the drawable's level (0..10000) for progress / max, sliding to it when animate is set.
     */
    void refreshProgress(int progress, int max, boolean animate) {
        if (progressDrawable == null) {
            return;
        }
        // 10000L keeps the product in a long, since an int would overflow once progress passes
        // about 214000. Progress 30 of 120 gives level 2500; max 0 gives level 0.
        int level = max > 0 ? (int) (10000L * progress / max) : 0;
        if (animate) {
            // Animates from the drawable's current level to the new one through its setLevel.
            ObjectAnimator.ofInt(progressDrawable, "level", level).start();
        } else {
            progressDrawable.setLevel(level);
        }
        invalidate();
    }

    @Override
    protected boolean verifyDrawable(Drawable who) {
        // Lets the drawable's invalidations reach this view.
        return who == progressDrawable || super.verifyDrawable(who);
    }

    @Override
    protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int w = 0, h = 0;
        if (progressDrawable != null) {
            // The drawable is turned: its height is the bar's width.
            w = Math.max(0, progressDrawable.getIntrinsicHeight());
            // Math.max turns an intrinsic size of -1, reported when there is none, into 0.
            h = Math.max(0, progressDrawable.getIntrinsicWidth());
        }
        w += getPaddingLeft() + getPaddingRight();
        h += getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(w, widthMeasureSpec), resolveSize(h, heightMeasureSpec));
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (progressDrawable == null) {
            return;
        }
        int w = getWidth() - getPaddingLeft() - getPaddingRight();
        int h = getHeight() - getPaddingTop() - getPaddingBottom();
        canvas.save();
        // Moves the origin to the bottom-left of the content area; after the -90 degree turn, the
        // drawable's x axis points up and its y axis points right.
        canvas.translate(getPaddingLeft(), getPaddingTop() + h);
        canvas.rotate(-90);
        // Width and height swap: content 20 wide and 200 tall gives the drawable bounds of 200 by
        // 20, so its level fill grows from the bottom upward.
        progressDrawable.setBounds(0, 0, h, w);
        progressDrawable.draw(canvas);
        canvas.restore();
    }

    @Override
    public Parcelable onSaveInstanceState() {
        SavedState ss = new SavedState(super.onSaveInstanceState());
        ss.progress = progress;
        ss.max = max;
        return ss;
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        SavedState ss = (SavedState) state;
        super.onRestoreInstanceState(ss.getSuperState());
        // Max is restored first so a saved progress above the current max is not clamped to the
        // old limit: a saved 300 of 500 with a current max of 100 would otherwise come back as
        // 100.
        setMax(ss.max);
        setProgress(ss.progress);
    }

    static class SavedState extends BaseSavedState {
        int progress;
        int max;

        SavedState(Parcelable superState) {
            super(superState);
        }

        SavedState(Parcel in) {
            super(in);
            // Fields are read in the order writeToParcel writes them.
            progress = in.readInt();
            max = in.readInt();
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            super.writeToParcel(out, flags);
            out.writeInt(progress);
            out.writeInt(max);
        }

        public static final Parcelable.Creator CREATOR = new VerticalProgressBarSavedStateCreator();
    }
}
