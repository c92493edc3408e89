/*
 * Lays out a main child and a sliding panel, drags the panel with a ViewDragHelper and reports the
 * panel's position. onMeasure takes child 0 as the main content and any later child as the panel,
 * with the last one winning. onLayout places the panel from slideOffset, and the drag helper's
 * callback feeds new tops back through onPanelDragged while the two touch methods route events to
 * the helper. slideState is the settled state kept across instance-state saves; slideOffset is
 * recomputed while dragging and used by the next layout. Expanding or collapsing before the first
 * layout moves the panel without animation.
 */
package com.lanbetor.music.widgets;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.ViewDragHelper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;

/**
 * A layout of two children: the main content, and a panel that slides up over it from the bottom
 * edge (or down from the top edge when isSlidingUp is false). While collapsed only the panel's top
 * panelHeight pixels show; dragging that strip, or expandPane(), opens it.
 *
 * slideOffset runs from 0 (expanded) to 1 (collapsed). PanelDragCallback does the dragging.
 */
public class SlidingUpPanelLayout extends ViewGroup {
    private static final int DEFAULT_PANEL_HEIGHT = 68; // dp

    int panelHeight;
    boolean isSlidingUp = true;
    boolean dragDisabled;
    /**
     * Offset used for ANCHORED when state is restored; nothing in this class changes it from 0.
     */
    float anchorPoint = 0.0f;
    /**
     * Pixels the panel travels between expanded and collapsed: its measured height minus
     * panelHeight, set in onLayout.
     */
    int slideRange;
    /**
     * Starts at 1.0 (collapsed), matching slideState.
     */
    float slideOffset = 1.0f;
    PanelState slideState = PanelState.COLLAPSED;
    final ViewDragHelper dragHelper;

    private View slideableView;
    private PanelSlideCallback panelSlideListener;
    /**
     * True from attach until the end of the first onLayout.
     */
    private boolean firstLayout = true;

    public SlidingUpPanelLayout(Context context) {
        this(context, null);
    }

    public SlidingUpPanelLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SlidingUpPanelLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Converts dp to pixels, rounded to nearest: at density 1.5, 68 becomes 102; at 2.0 it
        // becomes 136.
        panelHeight = (int) (DEFAULT_PANEL_HEIGHT * context.getResources().getDisplayMetrics().density + 0.5f);
        // 0.5 is the helper's touch sensitivity, and the callback is given this layout to call
        // back into.
        dragHelper = ViewDragHelper.create(this, 0.5f, new PanelDragCallback(this));
        // ViewGroups are created with the will-not-draw flag set; this clears it.
        setWillNotDraw(false);
    }

    public void setPanelSlideListener(PanelSlideCallback listener) {
        panelSlideListener = listener;
    }

    public boolean isExpanded() {
        return slideState == PanelState.EXPANDED;
    }

    public boolean collapsePane() {
        return slideTo(1.0f, PanelState.COLLAPSED);
    }

    public boolean expandPane() {
        return slideTo(0.0f, PanelState.EXPANDED);
    }

    /**
     * Before the first layout the panel is placed at once; afterwards it slides there and
     * PanelDragCallback reports the new state when it settles.
     */
    private boolean slideTo(float offset, PanelState state) {
        // With no panel yet or no layout done, the offset is stored and applied by the requested
        // layout. The listener is told at once, since no drag will settle to report it.
        if (slideableView == null || firstLayout) {
            if (slideState != state) {
                slideOffset = offset;
                slideState = state;
                requestLayout();
                if (state == PanelState.EXPANDED) {
                    dispatchOnPanelExpanded();
                } else {
                    dispatchOnPanelCollapsed();
                }
            }
            // Returns true even when the panel is already in the requested state.
            return true;
        }
        // Sliding up with expanded top 400 and range 464, offset 1 gives a collapsed top of 864
        // and offset 0 gives 400.
        int top = isSlidingUp
                ? getSlidingTop() + (int) (offset * slideRange)
                : getSlidingTop() - (int) (offset * slideRange);
        // smoothSlideViewTo returns false when the panel already sits at that top, so nothing is
        // animated and false is returned.
        if (dragHelper.smoothSlideViewTo(slideableView, slideableView.getLeft(), top)) {
            // Any child hidden by updateViewVisibility is shown again so it stays visible while
            // the panel moves.
            setAllChildrenVisible();
            ViewCompat.postInvalidateOnAnimation(this);
            return true;
        }
        return false;
    }

    /**
     * Top of the panel when expanded.
     */
    int getSlidingTop() {
        // Sliding up, the expanded panel's bottom meets the bottom padding: a 1000-pixel layout
        // with no padding and a 600-pixel panel gives 400. Sliding down, the panel starts at the
        // top padding.
        if (slideableView != null) {
            return isSlidingUp
                    ? getMeasuredHeight() - getPaddingBottom() - slideableView.getMeasuredHeight()
                    : getPaddingTop();
        }
        return getMeasuredHeight() - getPaddingBottom();
    }

    /**
     * Called as the panel moves to a new top: works out the slide offset and reports it.
     */
    void onPanelDragged(int newTop) {
        int topBound = getSlidingTop();
        // The offset is the fraction of slideRange the panel has moved from its expanded top: top
        // 400, range 464 and newTop 632 give 0.5. slideRange comes from the last layout.
        slideOffset = isSlidingUp
                ? (float) (newTop - topBound) / slideRange
                : (float) (topBound - newTop) / slideRange;
        if (panelSlideListener != null) {
            panelSlideListener.onPanelSlide(slideOffset);
        }
    }

    void onPanelCaptured() {
        // When a drag starts, the main content is shown again so it can be seen behind the moving
        // panel.
        setAllChildrenVisible();
    }

    void dispatchOnPanelExpanded() {
        if (panelSlideListener != null) {
            panelSlideListener.onPanelExpanded();
        }
        // Accessibility services are told of the state change as well.
        sendAccessibilityEvent(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED);
    }

    void dispatchOnPanelCollapsed() {
        if (panelSlideListener != null) {
            panelSlideListener.onPanelCollapsed();
        }
        sendAccessibilityEvent(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED);
    }

    /**
     * Hides the main content while an opaque panel covers it completely.
     */
    void updateViewVisibility() {
        if (getChildCount() == 0 || slideableView == null) {
            return;
        }
        View main = getChildAt(0);
        // The main content counts as covered only when the panel's background reports OPAQUE and
        // the panel's rectangle contains the main child's on all four sides. A translucent or
        // missing background keeps the main content visible.
        boolean covered = hasOpaqueBackground(slideableView)
                && slideableView.getLeft() <= main.getLeft() && slideableView.getRight() >= main.getRight()
                && slideableView.getTop() <= main.getTop() && slideableView.getBottom() >= main.getBottom();
        main.setVisibility(covered ? INVISIBLE : VISIBLE);
    }

    private void setAllChildrenVisible() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == INVISIBLE) {
                child.setVisibility(VISIBLE);
            }
        }
    }

    private static boolean hasOpaqueBackground(View v) {
        Drawable bg = v.getBackground();
        return bg != null && bg.getOpacity() == android.graphics.PixelFormat.OPAQUE;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        firstLayout = true;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        int layoutHeight = heightSize - getPaddingTop() - getPaddingBottom();
        int layoutWidth = widthSize - getPaddingLeft() - getPaddingRight();

        // Reset on each measure so a removed panel is not kept.
        slideableView = null;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            LayoutParams lp = (LayoutParams) child.getLayoutParams();
            int height = layoutHeight;
            if (i == 0) {
                // The main content stops where the collapsed panel starts.
                lp.slideable = false;
                // With content height 1000 and panelHeight 136, the main child gets 864, so it
                // stops where the collapsed strip begins.
                height -= panelHeight;
            } else {
                lp.slideable = true;
                slideableView = child;
            }
            // WRAP_CONTENT may use up to the available height, MATCH_PARENT takes all of it, and a
            // fixed size is used exactly; widths follow the same rule. The cast holds because
            // checkLayoutParams makes added children carry this class's LayoutParams.
            int childHeightSpec = lp.height == LayoutParams.WRAP_CONTENT
                    ? MeasureSpec.makeMeasureSpec(height, MeasureSpec.AT_MOST)
                    : MeasureSpec.makeMeasureSpec(lp.height == LayoutParams.MATCH_PARENT ? height : lp.height, MeasureSpec.EXACTLY);
            int childWidthSpec = lp.width == LayoutParams.WRAP_CONTENT
                    ? MeasureSpec.makeMeasureSpec(layoutWidth, MeasureSpec.AT_MOST)
                    : MeasureSpec.makeMeasureSpec(lp.width == LayoutParams.MATCH_PARENT ? layoutWidth : lp.width, MeasureSpec.EXACTLY);
            child.measure(childWidthSpec, childHeightSpec);
        }
        setMeasuredDimension(widthSize, heightSize);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int left = getPaddingLeft();
        int slidingTop = getSlidingTop();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            LayoutParams lp = (LayoutParams) child.getLayoutParams();
            int childHeight = child.getMeasuredHeight();
            if (lp.slideable) {
                // A 600-pixel panel with a 136-pixel strip gets a range of 464.
                slideRange = childHeight - panelHeight;
            }
            int childTop;
            if (lp.slideable) {
                childTop = isSlidingUp
                        ? slidingTop + (int) (slideRange * slideOffset)
                        : slidingTop - (int) (slideRange * slideOffset);
            } else {
                // Sliding down, the collapsed strip sits at the top, so the main content starts
                // below it.
                childTop = isSlidingUp ? getPaddingTop() : getPaddingTop() + panelHeight;
            }
            child.layout(left, childTop, left + child.getMeasuredWidth(), childTop + childHeight);
        }
        // Only the first layout after attach decides whether the main content is hidden; later
        // layouts leave its visibility as it is.
        if (firstLayout) {
            updateViewVisibility();
        }
        // From now on slideTo animates the panel instead of jumping it.
        firstLayout = false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // With dragging off or no panel, any drag in progress is dropped and the touch is handled
        // as a plain ViewGroup would.
        if (dragDisabled || slideableView == null) {
            dragHelper.cancel();
            return super.onInterceptTouchEvent(ev);
        }
        int action = ev.getActionMasked();
        // The gesture is over, so the helper is reset and children keep the event.
        if (action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_UP) {
            dragHelper.cancel();
            return false;
        }
        // Only the visible strip at the panel's top starts a drag, so the queue inside scrolls.
        if (action == MotionEvent.ACTION_DOWN && !isInDragStrip((int) ev.getY())) {
            return false;
        }
        return dragHelper.shouldInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (dragDisabled || slideableView == null) {
            return super.onTouchEvent(ev);
        }
        dragHelper.processTouchEvent(ev);
        // Every event is consumed so the helper sees the whole gesture.
        return true;
    }

    private boolean isInDragStrip(int y) {
        int top = slideableView.getTop();
        // Sliding up with panel top 864 and a 136-pixel strip, y from 864 to 999 is accepted.
        // Sliding down, the strip is the panel's bottom panelHeight pixels.
        return isSlidingUp ? (y >= top && y < top + panelHeight)
                : (y < slideableView.getBottom() && y >= slideableView.getBottom() - panelHeight);
    }

    @Override
    public void computeScroll() {
        // Each frame advances the settle animation and asks for another frame until the animation
        // ends.
        if (dragHelper.continueSettling(true)) {
            ViewCompat.postInvalidateOnAnimation(this);
        }
    }

    @Override
    public Parcelable onSaveInstanceState() {
        SavedState ss = new SavedState(super.onSaveInstanceState());
        // Only the state is saved; the offset is derived from it on restore.
        ss.slideState = slideState;
        return ss;
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        SavedState ss = (SavedState) state;
        super.onRestoreInstanceState(ss.getSuperState());
        slideState = ss.slideState;
        // EXPANDED maps to 0, ANCHORED to anchorPoint and anything else to 1; the panel moves
        // there on the next layout.
        slideOffset = slideState == PanelState.EXPANDED ? 0.0f : slideState == PanelState.ANCHORED ? anchorPoint : 1.0f;
    }

    @Override
    protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    @Override
    protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        // Margins are kept when the source carries them.
        return p instanceof MarginLayoutParams ? new LayoutParams((MarginLayoutParams) p) : new LayoutParams(p);
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        // Returning false makes ViewGroup convert other params through generateLayoutParams when a
        // child is added.
        return p instanceof LayoutParams && super.checkLayoutParams(p);
    }

    @Override
    public ViewGroup.LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new LayoutParams(getContext(), attrs);
    }

    public static class LayoutParams extends ViewGroup.MarginLayoutParams {
        /**
         * True for the panel that slides; set during measure.
         */
        boolean slideable;

        public LayoutParams(int width, int height) {
            super(width, height);
        }

        public LayoutParams(ViewGroup.LayoutParams source) {
            super(source);
        }

        public LayoutParams(MarginLayoutParams source) {
            super(source);
        }

        public LayoutParams(Context c, AttributeSet attrs) {
            super(c, attrs);
        }
    }

    static class SavedState extends BaseSavedState {
        PanelState slideState;

        SavedState(Parcelable superState) {
            super(superState);
        }

        SavedState(Parcel in) {
            super(in);
            // Reads the state by its enum name, as writeToParcel wrote it; an unknown name throws
            // from valueOf.
            slideState = PanelState.valueOf(in.readString());
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            super.writeToParcel(out, flags);
            out.writeString(slideState.name());
        }

        public static final Parcelable.Creator CREATOR = new SavedStateCreator();
    }
}
