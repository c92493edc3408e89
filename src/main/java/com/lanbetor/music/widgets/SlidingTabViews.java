/*
 * Builds and positions the three views of one sliding tab, an icon, a label and an arrow, all
 * added to the given parent. layoutTab has to run before any slide, because it records the tab's
 * side and the parent edge the tab slides toward. slideOut, slideIn and animateIn compute
 * translations from those values and the icon's current bounds. setTabState switches between the
 * pressed, active and normal looks and remembers the state so that refreshState can apply it
 * again.
 */
package com.lanbetor.music.widgets;

import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanbetor.music.R;

/**
 * Provides the basic assets for a sliding tab
 * 
 */
final class SlidingTabViews {

  // The on-screen views
  final ImageView iconView;
  final TextView labelView;
  private final ImageView arrowView;
  /**
   * Picks between the left and the right normal text appearance wherever the tab returns to its
   * normal look.
   */
  private final boolean leftSide;

  // The slide state
  private int anchorPosition; // The parent's edge on the side of the tab
  private int tabState = 0;
  /**
   * The default 4 makes the slide methods treat the tab as bottom-side until layoutTab records its
   * real side.
   */
  private int slideSide = 4;

  /**
   * @param layoutResId
   *          the background resource of the icon
   * @param imageResId
   *          the id of the icon image resource
   * @param parent
   *          our parent viewgroup
   * @param slider_tab_state_neutral
   *          the background resource of the label
   * @param left
   *          true if we're on the left, false otherwise
   */
  SlidingTabViews(ViewGroup parent, int imageResId, int layoutResId, int slider_tab_state_neutral, boolean left) {
      leftSide = left;

      // icon
      iconView = new ImageView(parent.getContext());
      iconView.setBackgroundResource(layoutResId);
      iconView.setScaleType(ImageView.ScaleType.CENTER);
      iconView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
          ViewGroup.LayoutParams.WRAP_CONTENT));
      iconView.setImageResource(imageResId);

      // textview
      labelView = new TextView(parent.getContext());
      labelView.setLayoutParams(new ViewGroup.LayoutParams(
              ViewGroup.LayoutParams.WRAP_CONTENT,
              ViewGroup.LayoutParams.FILL_PARENT));
      labelView.setGravity(Gravity.RIGHT);
      labelView.setBackgroundResource(slider_tab_state_neutral);
      if (left) {
          labelView.setTextAppearance(parent.getContext(), R.style.TextAppearance_SlidingTabLeftNormal);
      } else {
          labelView.setTextAppearance(parent.getContext(), R.style.TextAppearance_SlidingTabRightNormal);
      }

      // arrow
      arrowView = new ImageView(parent.getContext());
      arrowView.setImageResource(R.drawable.jog_tab_target_green);
      arrowView.setScaleType(ImageView.ScaleType.CENTER);
      arrowView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
          ViewGroup.LayoutParams.WRAP_CONTENT));
      // The arrow starts hidden and is shown only by fadeInArrow.
      arrowView.setVisibility(View.INVISIBLE);

      // Later children draw on top, so the arrow sits under the icon and the label is drawn last.
      parent.addView(arrowView);
      parent.addView(iconView);
      parent.addView(labelView);
  }

  final void slideOut() {
      // Animate tab off the screen
      boolean horiz = slideSide == 0
              || slideSide == 1;
      // Moves the icon's outer edge onto the recorded parent edge: for side 0 the icon's right
      // edge goes to the left edge, e.g. anchor 0 and icon right 80 give deltaX -80, which slides
      // the tab fully off.
      int deltaX = horiz ? (slideSide == 0
              ? anchorPosition - iconView.getRight()
              : anchorPosition - iconView.getLeft()) : 0;
      int deltaY = !horiz ? (slideSide == 2
              ? anchorPosition - iconView.getBottom()
              : anchorPosition - iconView.getTop()) : 0;
      Animation anim = new TranslateAnimation(0, deltaX, 0, deltaY);
      anim.setDuration(250);
      // Fill-after keeps both views drawn at the moved position after the 250 ms animation,
      // although their layout bounds stay where they were.
      anim.setFillAfter(true);
      iconView.startAnimation(anim);
      labelView.startAnimation(anim);
      arrowView.setVisibility(View.INVISIBLE);
  }

  final void setIcon(int resourceId) {
      iconView.setImageResource(resourceId);
  }

  final void layoutTab(int parentLeft, int parentTop, int parentRight, int parentBottom,
          int side) {
      slideSide = side;
      Drawable iconDrawable = iconView.getBackground();
      // Sizes come from the icon's background and the arrow's image drawable, not from
      // measurement, so both drawables must be set before layout.
      int iconWidth = iconDrawable.getIntrinsicWidth();
      int iconHeight = iconDrawable.getIntrinsicHeight();
      Drawable arrowDrawable = arrowView.getDrawable();
      int arrowWidth = arrowDrawable.getIntrinsicWidth();
      int arrowHeight = arrowDrawable.getIntrinsicHeight();
      int parentWidth = parentRight - parentLeft;
      int parentHeight = parentBottom - parentTop;

      int arrowTop = (parentHeight - arrowHeight) / 2;
      int arrowBottom = arrowTop + arrowHeight;
      // Arrow x positions near the two-thirds and one-third marks, each shifted by half an icon.
      // With width 300, icon 60 and arrow 40, arrowLeft1 = 200 - 40 + 30 = 190. The float product
      // 99.99999 truncates to 99, so arrowLeft2 = 69.
      int arrowLeft1 = (int)(0.6666667f * parentWidth) - arrowWidth + iconWidth / 2;
      int arrowLeft2 = (int)(0.3333333f * parentWidth) - iconWidth / 2;
      // Vertical counterparts of the arrow positions: side 2 uses arrowTop1 near two-thirds of the
      // height, and the bottom side uses arrowTop2 near one-third.
      int arrowTop1 = (int)(0.6666667f * parentHeight) + iconHeight / 2 - arrowHeight;
      int arrowTop2 = (int)(0.3333333f * parentHeight) - iconHeight / 2;

      int iconLeft = (parentWidth - iconWidth) / 2;
      int iconRight = iconLeft + iconWidth;

      // Sides 0 and 1 are horizontal, 2 is the top and anything else the bottom
      if (side == 0 || side == 1) {
          int iconTop = (parentHeight - iconHeight) / 2;
          int iconBottom = (iconHeight + parentHeight) / 2;

          if (side == 0) {
              // Side 0: the icon is flush left and the label spans a full parent width off to its
              // left, ending at the icon.
              iconView.layout(0, iconTop, iconWidth, iconBottom);
              labelView.layout(0 - parentWidth, iconTop, 0, iconBottom);
              labelView.setGravity(Gravity.RIGHT);
              arrowView.layout(arrowLeft1, arrowTop, arrowLeft1 + arrowWidth, arrowBottom);
              anchorPosition = parentLeft;
          } else {
              // Side 1 mirrors this on the right, with the label a full width beyond the right
              // edge.
              iconView.layout(parentWidth - iconWidth, iconTop, parentWidth, iconBottom);
              labelView.layout(parentWidth, iconTop, parentWidth + parentWidth, iconBottom);
              arrowView.layout(arrowLeft2, arrowTop, arrowLeft2 + arrowWidth, arrowBottom);
              labelView.setGravity(Gravity.TOP);
              anchorPosition = parentRight;
          }
      } else {
          int arrowLeft = (parentWidth - arrowWidth) / 2;
          int arrowRight = (parentWidth + arrowWidth) / 2;
          if (side == 2) {
              // Side 2 centres the icon at the top with the label a full height above it; the
              // bottom branch mirrors this below.
              iconView.layout(iconLeft, 0, iconRight, iconHeight);
              labelView.layout(iconLeft, 0 - parentHeight, iconRight, 0);
              arrowView.layout(arrowLeft, arrowTop1, arrowRight, arrowTop1 + arrowHeight);
              anchorPosition = parentTop;
          } else {
              iconView.layout(iconLeft, parentHeight - iconHeight, iconRight, parentHeight);
              labelView.layout(iconLeft, parentHeight, iconRight, parentHeight + parentHeight);
              arrowView.layout(arrowLeft, arrowTop2, arrowRight, arrowTop2 + arrowHeight);
              anchorPosition = parentBottom;
          }
      }
  }

  public final void startAnimations(Animation iconAnim, Animation textAnim) {
      iconView.startAnimation(iconAnim);
      labelView.startAnimation(textAnim);
  }

  final void setLabel(String label) {
      labelView.setText(label);
  }

  /**
   * Resets the tab to its normal look and makes the icon and label visible. It then translates
   * both so that the icon edge facing the anchor lands on it. Without animation the layout bounds
   * are offset at once, and every animation is cleared, including a fill-after left by slideOut.
   */
  final void slideIn(boolean animate) {
      setTabState(0); // Set to regular colors
      labelView.setVisibility(View.VISIBLE);
      if (leftSide) {
          labelView.setTextAppearance(labelView.getContext(), R.style.TextAppearance_SlidingTabLeftNormal);
      } else {
          labelView.setTextAppearance(labelView.getContext(), R.style.TextAppearance_SlidingTabRightNormal);
      }
      iconView.setVisibility(View.VISIBLE);
      arrowView.setVisibility(View.INVISIBLE);
      boolean horiz = slideSide == 0
              || slideSide == 1;
      int deltaX = horiz ? (slideSide == 0
              ? anchorPosition - iconView.getLeft()
              : anchorPosition - iconView.getRight()) : 0;
      int deltaY = !horiz ? (slideSide == 2
              ? anchorPosition - iconView.getTop()
              : anchorPosition - iconView.getBottom()) : 0;
      if (animate) {
          Animation anim = new TranslateAnimation(0, deltaX, 0, deltaY);
          anim.setDuration(250);
          // With fill-after off, the views snap back to their layout bounds when the 250 ms
          // animation ends.
          anim.setFillAfter(false);
          labelView.startAnimation(anim);
          iconView.startAnimation(anim);
      } else {
          if (horiz) {
              labelView.offsetLeftAndRight(deltaX);
              iconView.offsetLeftAndRight(deltaX);
          } else {
              labelView.offsetTopAndBottom(deltaY);
              iconView.offsetTopAndBottom(deltaY);
          }
          // Stop the animations of all views
          labelView.clearAnimation();
          iconView.clearAnimation();
          arrowView.clearAnimation();
      }
  }

  /**
   * Slides the icon and label in from one icon size outside toward their laid-out place; e.g. side
   * 0 with icon width 80 starts at x -80 and ends at 0.
   */
  final void animateIn() {
      labelView.setVisibility(View.VISIBLE);
      iconView.setVisibility(View.VISIBLE);
      boolean horiz = slideSide == 0
              || slideSide == 1;
      int deltaX = horiz ? (slideSide == 0
              ? iconView.getWidth()
              : -iconView.getWidth()) : 0;
      int deltaY = !horiz ? (slideSide == 2
              ? iconView.getHeight()
              : -iconView.getHeight()) : 0;
      TranslateAnimation trans2 = new TranslateAnimation(-deltaX, 0, -deltaY, 0);
      trans2.setDuration(250);
      iconView.startAnimation(trans2);
      labelView.startAnimation(trans2);
  }

  final void setIconBackground(int resourceId) {
      iconView.setBackgroundResource(resourceId);
  }

  final void fadeInArrow() {
      AlphaAnimation anim = new AlphaAnimation(0, 1);
      anim.setDuration(500);
      // Visibility is set once the 500 ms fade has started, so the arrow shows up fading in from
      // transparent.
      arrowView.startAnimation(anim);
      arrowView.setVisibility(View.VISIBLE);
  }

  final void setLabelBackground(int color) {
    labelView.setBackgroundResource(color);
  }

  public final void refreshState() {
      setTabState(tabState);
  }

  /**
   * Sets the view's state: 1 is pressed, 2 is active, anything else is normal.
   */
  final void setTabState(int state) {
    // Pressed is set for state 1 and cleared for every other state.
    labelView.setPressed(state == 1);
    iconView.setPressed(state == 1);
    if (state == 2) {
      int[] activeSet = {
        android.R.attr.state_active
      };
      // Only stateful backgrounds are given the active state set.
      if (labelView.getBackground().isStateful()) {
        labelView.getBackground().setState(activeSet);
      }
      if (iconView.getBackground().isStateful()) {
        iconView.getBackground().setState(activeSet);
      }
      labelView.setTextAppearance(labelView.getContext(), R.style.TextAppearance_SlidingTabActive);
    } else {
      if (leftSide) {
        labelView.setTextAppearance(labelView.getContext(), R.style.TextAppearance_SlidingTabLeftNormal);
      } else {
        labelView.setTextAppearance(labelView.getContext(), R.style.TextAppearance_SlidingTabRightNormal);
      }
    }
    // Remembered so that refreshState can apply it again, e.g. after a background has been
    // replaced.
    tabState = state;
  }

  final void setLabelText(int resId) {
    labelView.setText(resId);
    }

  /**
   * UNSPECIFIED specs let getIconWidth and getIconHeight report the views' natural sizes, whatever
   * the parent's size.
   */
  public final void measureViews() {
      iconView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
              View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
      labelView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
              View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
  }

  public final int getIconWidth() {
      return iconView.getMeasuredWidth();
  }

  final void setArrowIcon(int target) {
      arrowView.setImageResource(target);
  }

  public final int getIconHeight() {
      return iconView.getMeasuredHeight();
  }

  /**
   * The running fade is cleared before hiding, so that it stops rather than finishing on a hidden
   * view.
   */
  public final void hideArrow() {
      arrowView.clearAnimation();
      arrowView.setVisibility(View.INVISIBLE);
  }
}
