/*
 * Draws a square that blends white, the current hue and black, so the user can pick saturation and
 * brightness for that hue; setHue changes the hue and triggers a redraw.
 */
package com.lanbetor.music.settings;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ComposeShader;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

/**
 * The colour picker's saturation and brightness square for one hue: saturation grows from left to
 * right and brightness falls from top to bottom, matching ColorPickerSaturationTouchListener.
 */
public class ColorView extends View {
	private final Paint paint = new Paint();
	/**
	 * Hue, saturation and value in the order HSVToColor takes them; saturation and value stay at
	 * 1, so only the hue slot changes.
	 */
	private final float[] hueColor = new float[] { 0f, 1f, 1f };

	public ColorView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public ColorView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ColorView(Context context) {
		super(context);
	}

	final void setHue(float hue) {
		hueColor[0] = hue;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		Shader brightness = new LinearGradient(0f, 0f, 0f, getMeasuredHeight(),
				Color.WHITE, Color.BLACK, Shader.TileMode.CLAMP);
		Shader saturation = new LinearGradient(0f, 0f, getMeasuredWidth(), 0f,
				Color.WHITE, Color.HSVToColor(hueColor), Shader.TileMode.CLAMP);
		// Multiplying the vertical white-to-black ramp by the horizontal white-to-hue ramp gives
		// white at the top left, the pure hue at the top right and black along the bottom; with
		// hue 120 the top-right corner is pure green.
		paint.setShader(new ComposeShader(brightness, saturation, PorterDuff.Mode.MULTIPLY));
		canvas.drawRect(0f, 0f, getMeasuredWidth(), getMeasuredHeight(), paint);
	}
}
