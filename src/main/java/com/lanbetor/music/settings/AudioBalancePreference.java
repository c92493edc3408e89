/*
 * Dialog preference that sets left and right channel levels as whole percentages. The levels are
 * read from PlayerSettings when the preference is built, with floats multiplied by 100. The four
 * step buttons each get a listener built with this preference, and those listeners work on
 * leftValue and rightValue. A positive close converts the levels back to floats and commits them.
 * Any other close restores the saved levels and sends them to the playback service through
 * applyBalance.
 */
package com.lanbetor.music.settings;

import android.content.Context;
import android.content.res.Resources;
import android.os.RemoteException;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.lanbetor.music.IPlaybackService;
import com.lanbetor.music.MusicUtils;
import com.lanbetor.music.R;

public class AudioBalancePreference extends CustomDialogPreference {
	private TextView leftLevelLabel, rightLevelLabel;
	private Button leftMinusButton, leftPlusButton, rightMinusButton, rightPlusButton;
	private String leftLabelText, rightLabelText;
	private PlayerSettings balanceSettings;
	/**
	 * Package-private so the button listener classes in this package can read and change the
	 * levels.
	 */
	int leftValue, rightValue;
	/**
	 * The last persisted levels, used to undo changes when the dialog is cancelled.
	 */
	private int savedLeft, savedRight;
	public AudioBalancePreference(Context context, AttributeSet attrs,
			int defStyle, int defStyleRes) {
		super(context, attrs, defStyle, defStyleRes);
		loadBalance(context);
	}

	public AudioBalancePreference(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		loadBalance(context);
	}

	public AudioBalancePreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		loadBalance(context);
	}

	public AudioBalancePreference(Context context) {
		super(context);
		loadBalance(context);
	}

	/**
	 * The label is null until the dialog view is bound; a value of 80 shows the left label text
	 * followed by two spaces and "80%".
	 */
	final void updateLeftLabel(int value) {
		if (leftLevelLabel != null)
			leftLevelLabel.setText(leftLabelText + "  " + value + "%");
	}

	final void updateRightLabel(int value) {
		if (rightLevelLabel != null)
			rightLevelLabel.setText(rightLabelText + "  " + value + "%");
	}

	/**
	 * All four constructors call this, so the labels and levels are set before any dialog opens.
	 */
	private void loadBalance(Context context) {
		Resources res = context.getResources();
		leftLabelText = res.getString(R.string.audio_balance_left_label);
		rightLabelText = res.getString(R.string.audio_balance_right_label);
		balanceSettings = PlayerSettings.create(context);
		// The cast truncates; a stored 0.5 becomes 50.
		savedLeft = (int) (balanceSettings.getBalanceLeft() * 100f);
		savedRight = (int) (balanceSettings.getBalanceRight() * 100f);
		leftValue = savedLeft;
		rightValue = savedRight;
	}

	/**
	 * Converts the percentages to fractions, so 100 becomes 1.0 and 75 becomes 0.75, and does
	 * nothing when no service is bound; if the remote call fails, the panning stays as it was.
	 */
	static void applyBalance(int left, int right) {
		IPlaybackService service = MusicUtils.service;
		if (service != null) {
			float leftScaled = left / 100.0f;
			float rightScaled = right / 100.0f;
			try {
				service.setPanning(leftScaled, rightScaled);
			} catch (RemoteException e) {}
		}
	}

	@Override
	protected void onBindDialogView(View view) {
		super.onBindDialogView(view);
		// Each step button gets its own listener class, and all of them share this preference's
		// state.
		leftMinusButton = (Button) view
				.findViewById(R.id.audio_balance_left_minusfive);
		leftMinusButton.setOnClickListener(new LeftMinusClickListener(this));
		leftPlusButton = (Button) view
				.findViewById(R.id.audio_balance_left_plusfive);
		leftPlusButton.setOnClickListener(new AudioBalanceStepClickListener(this));
		leftLevelLabel = (TextView) view.findViewById(R.id.audio_balance_left_label);
		rightMinusButton = (Button) view
				.findViewById(R.id.audio_balance_right_minusfive);
		rightMinusButton.setOnClickListener(new AudioBalanceDecreaseListener(this));
		rightPlusButton = (Button) view
				.findViewById(R.id.audio_balance_right_plusfive);
		rightPlusButton.setOnClickListener(new AudioBalanceIncreaseListener(this));
		rightLevelLabel = (TextView) view.findViewById(R.id.audio_balance_right_label);

		// The labels exist only after the lookups above, so they are filled in at the end.
		updateLeftLabel(leftValue);
		updateRightLabel(rightValue);
	}

	@Override
	protected View onCreateDialogView() {
		LayoutInflater inflater = LayoutInflater.from(getContext());
		return inflater.inflate(R.layout.audio_balance, null);
	}

	@Override
	protected void onDialogClosed(boolean positiveResult) {
		super.onDialogClosed(positiveResult);

		if (positiveResult) {
			// The percentages go back to fractions, so 75 is stored as 0.75.
			balanceSettings.setBalanceLeft(leftValue / 100.0f);
			balanceSettings.setBalanceRight(rightValue / 100.0f);
			balanceSettings.commit();
			savedLeft = leftValue;
			savedRight = rightValue;
		} else {
			// Revert the live preview to the stored balance
			leftValue = savedLeft;
			rightValue = savedRight;
			// The service gets the stored levels again, which undoes any preview sent while the
			// dialog was open.
			applyBalance(leftValue, rightValue);
		}
	}

}
