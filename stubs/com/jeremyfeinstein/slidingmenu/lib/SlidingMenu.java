package com.jeremyfeinstein.slidingmenu.lib;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Stand-in for the SlidingMenu library (com.jeremyfeinstein.slidingmenu.lib), which is not served.
 * Written for this project from its callers, with only the members they use: a menu view lying
 * beside the content view, open, close and toggle, and the open, close and slide callbacks. The
 * content slides right by the menu's width to uncover the menu.
 */
public class SlidingMenu extends FrameLayout {

	public interface OnOpenListener {
		void onOpen();
	}

	public interface OnCloseListener {
		void onClose();
	}

	public interface OnSlideListener {
		/** offset runs from 0 (content covers the menu) to 1 (menu fully shown). */
		void onSlide(float offset);
	}

	private final FrameLayout menuFrame;
	private final FrameLayout contentFrame;
	private OnOpenListener openListener;
	private OnCloseListener closeListener;
	private OnSlideListener slideListener;
	private ValueAnimator animator;
	private float offset;
	private boolean menuShowing;
	private boolean slidingEnabled = true;
	private int behindOffset;

	public SlidingMenu(Context context) {
		super(context);
		menuFrame = new FrameLayout(context);
		contentFrame = new FrameLayout(context);
		addView(menuFrame, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		addView(contentFrame, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		menuFrame.setVisibility(View.INVISIBLE);
	}

	public void setMenu(View menu) {
		menuFrame.removeAllViews();
		menuFrame.addView(menu, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void setContent(View content) {
		contentFrame.removeAllViews();
		contentFrame.addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	/**
	 * Moves the activity's current content view into this menu's content and puts the menu in its
	 * place.
	 */
	public void attachToActivity(Activity activity) {
		ViewGroup root = (ViewGroup) activity.findViewById(android.R.id.content);
		View content = root.getChildAt(0);
		root.removeView(content);
		setContent(content);
		root.addView(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
	}

	/** The part of the content, in pixels, that stays visible while the menu is open. */
	public void setBehindOffset(int behindOffset) {
		this.behindOffset = behindOffset;
		menuFrame.setPadding(0, 0, behindOffset, 0);
	}

	public void setSlidingEnabled(boolean enabled) {
		slidingEnabled = enabled;
	}

	public boolean isSlidingEnabled() {
		return slidingEnabled;
	}

	public void setOnOpenListener(OnOpenListener listener) {
		openListener = listener;
	}

	public void setOnCloseListener(OnCloseListener listener) {
		closeListener = listener;
	}

	public void setOnSlideListener(OnSlideListener listener) {
		slideListener = listener;
	}

	public boolean isMenuShowing() {
		return menuShowing;
	}

	public void toggle() {
		if (menuShowing) {
			closeMenu();
		} else {
			openMenu();
		}
	}

	public void openMenu() {
		if (!menuShowing) {
			menuShowing = true;
			menuFrame.setVisibility(View.VISIBLE);
			if (openListener != null) {
				openListener.onOpen();
			}
			slideTo(1f);
		}
	}

	public void closeMenu() {
		if (menuShowing) {
			menuShowing = false;
			slideTo(0f);
		}
	}

	private void slideTo(final float target) {
		if (animator != null) {
			animator.cancel();
		}
		animator = ValueAnimator.ofFloat(offset, target);
		animator.setDuration(250);
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				setOffset((Float) animation.getAnimatedValue());
			}
		});
		animator.addListener(new AnimatorListenerAdapter() {
			private boolean cancelled;

			@Override
			public void onAnimationCancel(Animator animation) {
				cancelled = true;
			}

			@Override
			public void onAnimationEnd(Animator animation) {
				if (cancelled) {
					return;
				}
				setOffset(target);
				if (target == 0f) {
					menuFrame.setVisibility(View.INVISIBLE);
					if (closeListener != null) {
						closeListener.onClose();
					}
				}
			}
		});
		animator.start();
	}

	private void setOffset(float value) {
		offset = value;
		int menuWidth = getWidth() - behindOffset;
		contentFrame.setTranslationX(menuWidth * value);
		if (slideListener != null) {
			slideListener.onSlide(value);
		}
	}
}
