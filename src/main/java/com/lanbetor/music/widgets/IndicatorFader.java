package com.lanbetor.music.widgets;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;

/**
 * Draws the menu indicator faded in by a position from 0 (invisible) to 1 (fully opaque). The
 * position is kept apart from Drawable's own 0–255 alpha.
 */
final class IndicatorFader extends Drawable {

	private final Drawable wrapped;
	private float position;
	private int alpha = 255;

	IndicatorFader(Drawable wrapped) {
		this.wrapped = wrapped;
	}

	/**
	 * Starts the wrapped drawable when it is animated.
	 */
	void start() {
		if (wrapped instanceof Animatable) {
			((Animatable) wrapped).start();
		}
	}

	void setPosition(float position) {
		this.position = position;
		invalidateSelf();
	}

	float getPosition() {
		return position;
	}

	@Override
	public void draw(Canvas canvas) {
		wrapped.setAlpha((int) (position * alpha));
		wrapped.draw(canvas);
	}

	@Override
	protected void onBoundsChange(Rect bounds) {
		wrapped.setBounds(bounds);
	}

	@Override
	public int getIntrinsicWidth() {
		return wrapped.getIntrinsicWidth();
	}

	@Override
	public int getIntrinsicHeight() {
		return wrapped.getIntrinsicHeight();
	}

	@Override
	public void setAlpha(int alpha) {
		this.alpha = alpha;
		invalidateSelf();
	}

	@Override
	public void setColorFilter(ColorFilter filter) {
		wrapped.setColorFilter(filter);
	}

	@Override
	public int getOpacity() {
		return PixelFormat.TRANSLUCENT;
	}
}
