/*
 * Builds its views in code: a vertically centred text block, a next button at the bottom right and
 * a skip button at the bottom left. By default both buttons hide the overlay. show attaches the
 * overlay to the activity's decor view and hide detaches it, so the same overlay can be shown
 * again. onDraw fills a cached bitmap with the overlay colour and clears a circle around the
 * target's centre point, so the content beneath shows through only there.
 */
package com.lanbetor.music.showcase;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanbetor.music.R;

/**
 * The help overlay: it dims the whole window, leaves a round window over its target point, and
 * shows a title, a text, a next button and, unless turned off, a skip button that finishes the
 * help. It is built by ShowcaseBuilder and lies over the activity's content while shown; it takes
 * every touch that reaches it.
 */
public final class PendingArtwork extends RelativeLayout {

	/**
	 * Host activity, whose window decor view is where show attaches the overlay.
	 */
	private final Activity activity;
	/**
	 * Gives the centre of the hole; when it is null or returns null, no hole is cut.
	 */
	private final PointProvider target;
	private final LinearLayout textBlock;
	private final TextView titleView;
	private final TextView contentView;
	private final Button nextButton;
	private final Button skipButton;
	private final Paint clearPaint;
	private final float radius;
	/**
	 * Not final because setOverlayColor replaces it.
	 */
	private int overlayColor;
	/**
	 * A cached full-size bitmap. It is refilled on every draw and recreated when the view's size
	 * changes or the colour is set.
	 */
	private Bitmap overlay;

	PendingArtwork(Activity activity, PointProvider target, String title, String content,
			boolean noSkip, int overlayColor, int textColor) {
		super(activity);
		this.activity = activity;
		this.target = target;
		this.overlayColor = overlayColor;
		// RelativeLayout is a ViewGroup, and a ViewGroup skips onDraw by default, so without this
		// line neither the dim layer nor the hole would be painted.
		setWillNotDraw(false);
		// Being clickable, together with onTouchEvent returning true, keeps touches from reaching
		// the activity's views beneath.
		setClickable(true);

		// This is 56 dp in pixels. On a screen with density 2.0 it is 112 px, which makes the
		// padding below 37 px.
		radius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 56,
				activity.getResources().getDisplayMetrics());
		int padding = (int) (radius / 3);

		clearPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		// CLEAR sets the pixels it draws to fully transparent, so a circle drawn with this paint
		// cuts a hole in the overlay bitmap instead of painting on it.
		clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));

		textBlock = new LinearLayout(activity);
		textBlock.setOrientation(LinearLayout.VERTICAL);
		textBlock.setPadding(padding, padding, padding, padding);
		titleView = new TextView(activity);
		titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
		titleView.setText(title);
		contentView = new TextView(activity);
		contentView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		contentView.setText(content);
		textBlock.addView(titleView);
		textBlock.addView(contentView);
		RelativeLayout.LayoutParams textParams = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		textParams.addRule(RelativeLayout.CENTER_VERTICAL);
		addView(textBlock, textParams);

		nextButton = new Button(activity);
		nextButton.setText(R.string.help_next);
		nextButton.setOnClickListener(new HideClickListener(this));
		RelativeLayout.LayoutParams nextParams = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		nextParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		nextParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		nextParams.setMargins(padding, padding, padding, padding);
		addView(nextButton, nextParams);

		skipButton = new Button(activity);
		skipButton.setText(R.string.help_done);
		skipButton.setOnClickListener(new HideClickListener(this));
		RelativeLayout.LayoutParams skipParams = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		skipParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		skipParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		skipParams.setMargins(padding, padding, padding, padding);
		addView(skipButton, skipParams);
		if (noSkip) {
			skipButton.setVisibility(View.GONE);
		}
		setTextColor(textColor);
	}

	/**
	 * Lays the overlay over the activity's content.
	 */
	public void show() {
		// The parent check stops a second show from adding the view again, which would throw
		// IllegalStateException because a view can have only one parent.
		if (getParent() == null) {
			ViewGroup root = (ViewGroup) activity.getWindow().getDecorView();
			root.addView(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT));
		}
		setVisibility(View.VISIBLE);
	}

	public void hide() {
		setVisibility(View.GONE);
		// Once removed from its parent, the overlay can be attached again by a later show.
		if (getParent() != null) {
			((ViewGroup) getParent()).removeView(this);
		}
	}

	/**
	 * Moves on from this step: the overlay goes away so the next one can be shown.
	 */
	public void next() {
		hide();
	}

	public void setButtonText(String text) {
		nextButton.setText(text);
	}

	public void setButtonPosition(RelativeLayout.LayoutParams params) {
		nextButton.setLayoutParams(params);
	}

	/**
	 * Places the title and text block.
	 */
	public void setPosition(RelativeLayout.LayoutParams params) {
		textBlock.setLayoutParams(params);
	}

	/**
	 * This replaces the default hide listener, so the new listener must call hide or next itself
	 * if the overlay should close.
	 */
	public void setOnNextListener(View.OnClickListener listener) {
		nextButton.setOnClickListener(listener);
	}

	public void setOnFinishListener(View.OnClickListener listener) {
		skipButton.setOnClickListener(listener);
	}

	public void hideSkipButton() {
		skipButton.setVisibility(View.GONE);
	}

	public void setOverlayColor(int color) {
		overlayColor = color;
		// Dropping the bitmap makes the next onDraw allocate a new one.
		overlay = null;
		invalidate();
	}

	public void setTextColor(int color) {
		titleView.setTextColor(color);
		contentView.setTextColor(color);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Touches outside the buttons stay on the overlay.
		return true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int width = getWidth();
		int height = getHeight();
		// Before the first layout the size is zero, and Bitmap.createBitmap throws for a zero
		// width or height.
		if (width <= 0 || height <= 0) {
			return;
		}
		if (overlay == null || overlay.getWidth() != width || overlay.getHeight() != height) {
			overlay = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		}
		// The bitmap is refilled every time so that the hole from an earlier frame, possibly at
		// another point, does not remain.
		overlay.eraseColor(overlayColor);
		Point point = target != null ? target.getCenterPoint() : null;
		if (point != null) {
			int[] location = new int[2];
			// The centre point is taken as window coordinates and shifted into this view's own.
			// For example, a point at (300, 500) with the overlay placed at (0, 75) in the window
			// gives a circle at (300, 425).
			getLocationInWindow(location);
			new Canvas(overlay).drawCircle(point.x - location[0], point.y - location[1], radius,
					clearPaint);
		}
		// The bitmap already holds both the dim colour and the transparent hole, so it is drawn
		// unscaled at the origin with no paint.
		canvas.drawBitmap(overlay, 0, 0, null);
	}

	/**
	 * The buttons' own action until a listener is set: the overlay goes away.
	 */
	private static final class HideClickListener implements View.OnClickListener {
		private final PendingArtwork overlay;

		HideClickListener(PendingArtwork overlay) {
			this.overlay = overlay;
		}

		@Override
		public void onClick(View v) {
			overlay.hide();
		}
	}
}
