/*
 * Lets the user set the ReplayGain gain in a dialog. The seek bar position is the stored value
 * plus 150, and the label shows dB while the user drags. The value is committed only on OK, and
 * only if the change listener accepts it.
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

/**
 * ReplayGain gain in tenths of a dB, picked on a seek bar spanning -15.0 to +15.0 dB. The value
 * is stored as an int, so 35 means 3.5 dB (see PlayerSettings.getRgPreamp()).
 */
public class RGGainPreference extends CustomDialogPreference implements
		SeekBar.OnSeekBarChangeListener {
	/**
	 * The current gain in tenths of a dB, from -150 to 150.
	 */
	private int gainTenths;
	private TextView gainText;
	private SeekBar seekBar;

	public RGGainPreference(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public RGGainPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public RGGainPreference(Context context) {
		super(context);
	}

	/**
	 * For example, 35 shows as 3.5 followed by the units string; before the dialog is bound there
	 * is no label and nothing happens.
	 */
	private void updateGainText(int tenths) {
		if (gainText != null)
			gainText.setText((tenths / 10f) + getContext().getString(R.string.rg_gain_units));
	}

	@Override
	protected void onBindDialogView(View view) {
		super.onBindDialogView(view);
		seekBar = (SeekBar) view.findViewById(R.id.rg_gain_seekbar);
		seekBar.setOnSeekBarChangeListener(this);
		// The seek bar is offset by the -150 minimum
		seekBar.setMax(300);
		// For example, a stored 35 sets progress 185.
		seekBar.setProgress(gainTenths + 150);
		gainText = (TextView) view.findViewById(R.id.rg_gain_text);
		updateGainText(gainTenths);
	}

	@Override
	protected View onCreateDialogView() {
		LayoutInflater inflater = LayoutInflater.from(getContext());
		return inflater.inflate(R.layout.rg_gain, null);
	}

	@Override
	protected void onDialogClosed(boolean positiveResult) {
		super.onDialogClosed(positiveResult);

		if (positiveResult) {
			if (seekBar != null) {
				// Progress 185 gives back 35; without a bound seek bar the last value is kept.
				gainTenths = seekBar.getProgress() - 150;
			}
			if (callChangeListener(gainTenths) && shouldPersist()) {
				persistInt(gainTenths);
			}
		}
	}

	@Override
	public Object onGetDefaultValue(TypedArray a, int index) {
		// The default attribute is read as an int, and is 0 when absent.
		return a.getInt(index, 0);
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		// Only the label follows the drag; nothing is stored until OK.
		updateGainText(progress - 150);
	}

	@Override
	protected void onSetInitialValue(boolean restoreValue, Object defaultValue) {
		int defaultGain = defaultValue != null ? (Integer) defaultValue : 0;
		gainTenths = restoreValue ? getPersistedInt(defaultGain) : defaultGain;
		// A new preference writes its default at once, so later reads find a stored value.
		if (!restoreValue && shouldPersist())
			persistInt(gainTenths);
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
	}
}
