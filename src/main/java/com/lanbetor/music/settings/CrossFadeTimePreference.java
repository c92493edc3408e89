/*
 * Dialog preference that picks a cross-fade time in milliseconds with a seek bar. The bar's
 * progress is the time minus 500, so it covers 500 to 15000 ms. The text under the bar follows the
 * bar while the user drags it. The value is read from the bar and saved only when the dialog
 * closes with a positive result.
 */
package com.lanbetor.music.settings;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.lanbetor.music.R;

public class CrossFadeTimePreference extends CustomDialogPreference implements
		SeekBar.OnSeekBarChangeListener {
	private int crossFadeMillis;
	private TextView timeText;
	private SeekBar seekBar;

	public CrossFadeTimePreference(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public CrossFadeTimePreference(Context context, AttributeSet attrs, int defStyle,
			int defStyleRes) {
		super(context, attrs, defStyle, defStyleRes);
	}

	public CrossFadeTimePreference(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CrossFadeTimePreference(Context context) {
		super(context);
	}

	/**
	 * The units string is added directly after the number, so 3000 shows as "3000" followed by
	 * that string.
	 */
	private void updateTimeText(int progress) {
		if (timeText != null)
			timeText.setText(progress + getContext().getString(R.string.crossfade_units));
	}

	@Override
	protected void onBindDialogView(View view) {
		super.onBindDialogView(view);
		seekBar = (SeekBar) view.findViewById(R.id.crossfade_time_seekbar);
		seekBar.setOnSeekBarChangeListener(this);
		// The seek bar is offset by the 500 ms minimum
		seekBar.setMax(15000 - 500);
		// A stored time of 3000 sets the progress to 2500.
		seekBar.setProgress(crossFadeMillis - 500);
		timeText = (TextView) view.findViewById(R.id.crossfade_time_text);
		// timeText is still null when setProgress fires onProgressChanged, so the text is set here
		// after the lookup.
		updateTimeText(crossFadeMillis);
	}

	@Override
	protected View onCreateDialogView() {
		LayoutInflater inflater = LayoutInflater.from(getContext());
		return inflater.inflate(R.layout.crossfade_time, null);
	}

	@Override
	protected void onDialogClosed(boolean positiveResult) {
		super.onDialogClosed(positiveResult);

		if (positiveResult) {
			if (seekBar != null) {
				// Progress 2500 becomes 3000; if the bar was never bound, the earlier value is
				// kept.
				crossFadeMillis = seekBar.getProgress() + 500;
			}
			// crossFadeMillis already holds the new time, but it is saved only when the change
			// listener accepts it.
			if (callChangeListener(crossFadeMillis) && shouldPersist()) {
				persistInt(crossFadeMillis);
			}
		}
	}

	@Override
	public Object onGetDefaultValue(TypedArray a, int index) {
		return a.getInt(index, 0);
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		if (timeText != null)
			updateTimeText(progress + 500);
	}

	@Override
	protected void onSetInitialValue(boolean restoreValue, Object defaultValue) {
		// With no default given, 0 is used; when the value is not restored, the default is written
		// right away.
		int defaultTime = defaultValue != null ? (Integer) defaultValue: 0;
		crossFadeMillis = restoreValue ? getPersistedInt(defaultTime) : defaultTime;
		if (!restoreValue && shouldPersist())
			persistInt(crossFadeMillis);
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {

	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {

	}

}
