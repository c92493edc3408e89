/*
 * Dialog preference for picking a colour in HSV. The hsv array holds the colour being edited and
 * is shared with the touch listeners, which get this preference. The colour is saved as a packed
 * int. onSetInitialValue loads the saved colour into initialColor and hsv. Binding shows the
 * colour on both swatches and installs the hue touch listener, the saturation/brightness touch
 * listener and a global layout listener. A positive close asks the change listener and then
 * persists; any other close resets hsv from initialColor.
 */
package com.lanbetor.music.settings;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.lanbetor.music.R;

public class ColorPickerPreference extends CustomDialogPreference {
	/**
	 * The last accepted colour, used to undo edits when the dialog is cancelled.
	 */
	private int initialColor;
	/**
	 * Holds hue in 0..360 and saturation and value in 0..1, the layout Color.HSVToColor and
	 * Color.colorToHSV use.
	 */
	float[] hsv = new float[3];
	View hueView;
	ColorView satBriView;
	private ImageView cursorView;
	private View sourceView;
	View destView;
	private ImageView targetView;
	private ViewGroup viewContainer;

	public ColorPickerPreference(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public ColorPickerPreference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
	}

	public ColorPickerPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ColorPickerPreference(Context context) {
		super(context);
	}

	/**
	 * Hue runs from bottom to top; with a measured height of 360, hue 90 gives y = 270, and hue 0
	 * gives y = 360, which is wrapped to 0 so hue 0 and hue 360 both sit at the top.
	 */
	final protected void positionCursor() {
		float hue = hsv[0];
		float y = hueView.getMeasuredHeight() - hue * hueView.getMeasuredHeight()
				/ 360.0f;
		if (y == hueView.getMeasuredHeight()) {
			y = 0;
		}
		RelativeLayout.LayoutParams layoutParams =
				(RelativeLayout.LayoutParams) cursorView.getLayoutParams();
		// The cursor is centred on the hue strip's left edge, and padding is subtracted because
		// margins are measured inside the container's padding; a left of 20, cursor width 10 and
		// padding 4 give 11.
		int left = (int) (hueView.getLeft() - Math.floor(cursorView.getMeasuredWidth() / 2) - viewContainer.getPaddingLeft());
		int top = (int) (y + hueView.getTop() - Math.floor(cursorView
				.getMeasuredHeight() / 2) - viewContainer.getPaddingTop());
		layoutParams.leftMargin = left;
		layoutParams.topMargin = top;
		cursorView.setLayoutParams(layoutParams);
	}

	final protected void positionTarget() {
		// Saturation maps to x and brightness to y, with y inverted; on a 200 by 200 panel, s 0.25
		// and v 0.75 give x 50 and y 50.
		float x = satBriView.getMeasuredWidth() * hsv[1];
		float y = satBriView.getMeasuredHeight() * (1 - hsv[2]);
		RelativeLayout.LayoutParams layoutParams =
				(RelativeLayout.LayoutParams) targetView.getLayoutParams();
		int left = (int) (x + satBriView.getLeft() - Math.floor(targetView
				.getMeasuredWidth() / 2) - viewContainer.getPaddingLeft());
		int top = (int) (y + satBriView.getTop() - Math.floor(targetView
				.getMeasuredHeight() / 2) - viewContainer.getPaddingTop());
		layoutParams.leftMargin = left;
		layoutParams.topMargin = top;
		targetView.setLayoutParams(layoutParams);
	}

	final public int getColor() {
		return Color.HSVToColor(hsv);
	}

	@Override
	protected void onBindDialogView(View view) {
		super.onBindDialogView(view);

		// Both swatches start with the current colour; sourceView is set only here, so it keeps
		// the colour the dialog opened with.
		int savedColor = Color.HSVToColor(hsv);

		hueView = view.findViewById(R.id.colorpicker_viewhue);
		satBriView = (ColorView) view.findViewById(R.id.colorpicker_viewsatbri);
		cursorView = (ImageView) view.findViewById(R.id.colorpicker_cursor);
		sourceView = view.findViewById(R.id.colorpicker_src);
		destView = view.findViewById(R.id.colorpicker_dest);
		targetView = (ImageView) view.findViewById(R.id.colorpicker_target);
		viewContainer = (ViewGroup) view.findViewById(R.id.colorpicker_viewcontainer);
		satBriView.setHue(hsv[0]);
		sourceView.setBackgroundColor(savedColor);
		destView.setBackgroundColor(savedColor);
		hueView.setOnTouchListener(new ColorPickerHueTouchListener(this));
		satBriView.setOnTouchListener(new ColorPickerSaturationTouchListener(this));
		// positionCursor and positionTarget read measured sizes, which are zero before the first
		// layout pass, so a global layout listener is registered on the root view.
		view.getViewTreeObserver().addOnGlobalLayoutListener(new ColorPickerLayoutListener(this, view));
	}

	@Override
	protected View onCreateDialogView() {
		LayoutInflater inflater = LayoutInflater.from(getContext());
		return inflater.inflate(R.layout.colorpicker, null);
	}

	@Override
	protected void onDialogClosed(boolean positiveResult) {
		super.onDialogClosed(positiveResult);

		if (positiveResult) {
			int value = Color.HSVToColor(hsv);
			// If the change listener rejects the value, initialColor and the saved value stay as
			// they were.
			if (callChangeListener(value)) {
				initialColor = value;
				if (shouldPersist()) {
					persistInt(value);
				}
			}
		} else {
			// Resetting hsv makes the next opening show the last accepted colour.
			Color.colorToHSV(initialColor, hsv);
		}
	}

	@Override
	public Object onGetDefaultValue(TypedArray a, int index) {
		// The default attribute is read as an int, or 0 when it is missing.
		return a.getInt(index, 0);
	}

	@Override
	protected void onSetInitialValue(boolean restoreValue, Object defaultValue) {
		// With no default given, 0 is used; when the value is not restored, the default is written
		// so the saved value exists from then on.
		int defaultColor = defaultValue != null ? (Integer) defaultValue: 0;
		initialColor = restoreValue ? getPersistedInt(defaultColor) : defaultColor;
		Color.colorToHSV(initialColor, hsv);
		if (!restoreValue && shouldPersist())
			persistInt(initialColor);
	}

}
