/*
 * Drag-helper callback that reads and writes SlidingUpPanelLayout's fields directly. A child is
 * captured only when dragging is enabled and its layout params are slideable. Vertical positions
 * are clamped to the slide range, and a released view is settled at one of the stops. When the
 * helper goes idle, the slide offset decides which PanelState is recorded and which event fires.
 */
package com.lanbetor.music.widgets;

import android.view.View;
import android.view.accessibility.AccessibilityEvent;

final class PanelDragCallback extends android.support.v4.widget.ViewDragHelper.Callback {

  final SlidingUpPanelLayout layout;

  PanelDragCallback(SlidingUpPanelLayout layout) {
    this.layout = layout;
  }

  @Override
  public final boolean tryCaptureView(View child, int pointerId) {
      if (layout.dragDisabled) {
          return false;
      }

      return ((SlidingUpPanelLayout.LayoutParams) child.getLayoutParams()).slideable;
  }

  @Override
  public final void onViewDragStateChanged(int state) {
      // The drag helper is idle
      if (layout.dragHelper.getViewDragState() == android.support.v4.widget.ViewDragHelper.STATE_IDLE) {
          // The anchor is truncated to whole pixels before it is turned back into an offset, so
          // that a panel settled at the anchor matches exactly; e.g. anchorPoint 0.5 and
          // slideRange 301 give 150, so the offset is 150/301.
          final int anchor = (int) (layout.anchorPoint * layout.slideRange);

          // A settled offset of 0 counts as EXPANDED; each branch checks the recorded state first,
          // so its event fires once per settle and not on every idle callback.
          if (layout.slideOffset == 0) {
              if (layout.slideState != PanelState.EXPANDED) {
                  layout.updateViewVisibility();
                  
                  layout.dispatchOnPanelExpanded();

                  layout.slideState = PanelState.EXPANDED;
              }
          } else if (layout.slideOffset == (float) anchor / layout.slideRange) {
              if (layout.slideState != PanelState.ANCHORED) {
                  layout.updateViewVisibility();
                  layout.sendAccessibilityEvent(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED);

                  layout.slideState = PanelState.ANCHORED;
              }
          } else if (layout.slideState != PanelState.COLLAPSED) {
              layout.dispatchOnPanelCollapsed();

              layout.slideState = PanelState.COLLAPSED;
          }
      }
  }

  @Override
  public final void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
      // The new top is passed straight through to work out the slide offset.
      layout.onPanelDragged(top);
      layout.invalidate();
  }

  @Override
  public final void onViewReleased(View releasedChild, float xvel, float yvel) {
      // Starting top; when sliding up it equals the collapsed top used by
      // clampViewPositionVertical, and adding slideRange reaches the other end.
      int top = layout.isSlidingUp
          ? layout.getSlidingTop()
          : layout.getSlidingTop() - layout.slideRange;
      if (layout.anchorPoint != 0) {
          float anchorPercent;
          if (layout.isSlidingUp) {
              anchorPercent = (float) ((int) (layout.anchorPoint * layout.slideRange)) / layout.slideRange;
          } else {
              int anchorTop = layout.panelHeight - (int) (layout.anchorPoint * layout.slideRange);
              anchorPercent = (float) (layout.panelHeight - anchorTop) / layout.slideRange;
          }
          // With an anchor set, a downward fling or a resting offset at or past the midpoint
          // between the anchor and 1 goes the full range. At zero velocity, an offset between half
          // the anchor and that midpoint goes to the anchor; otherwise the view stays at the
          // start. E.g. anchorPercent 0.4: 0.75 goes full, 0.5 goes to the anchor, 0.1 stays.
          if (yvel > 0 || (yvel == 0 && layout.slideOffset >= (1.f + anchorPercent) / 2)) {
              top += layout.slideRange;
          } else if (yvel == 0 && layout.slideOffset < (1.f + anchorPercent) / 2 && layout.slideOffset >= anchorPercent / 2) {
              top += layout.slideRange * layout.anchorPoint;
          }
      } else if (yvel > 0 || (yvel == 0 && layout.slideOffset > 0.5f)) {
          top += layout.slideRange;
      }
      layout.dragHelper.settleCapturedViewAt(releasedChild.getLeft(), top);
      layout.invalidate();
  }

  @Override
  public final int clampViewPositionVertical(View child, int top, int dy) {
    final int expandedTop;
    final int collapsedTop;
    if (layout.isSlidingUp) {
      collapsedTop = layout.getSlidingTop();
      expandedTop = collapsedTop + layout.slideRange;
    } else {
      expandedTop = layout.getPaddingTop();
      collapsedTop = expandedTop - layout.slideRange;
    }

    // E.g. collapsedTop 100 and slideRange 300 turn a drag to 450 into 400, and a drag to 50 into
    // 100.
    return Math.min(Math.max(top, collapsedTop), expandedTop);
}

  @Override
  public final int getViewVerticalDragRange(View child) {
      return layout.slideRange;
  }

  @Override
  public final void onViewCaptured(View child, int activePointerId) {
      layout.onPanelCaptured();
  }
}
