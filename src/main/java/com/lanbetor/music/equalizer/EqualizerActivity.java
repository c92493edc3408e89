/*
 * Binds the skin's equalizer layout to the audio effects obtained from EffectsManager: band
 * sliders and buttons, a preamp knob, the enable toggle, and the reverb, bass boost, virtualizer
 * and volume controls. onCreate looks up each view by the ids the skin setup returns and skips any
 * the skin lacks. Listener classes in this package act on the equalizer through the
 * package-visible fields. Band sliders use an offset scale where 0 is the lowest band level, and
 * refreshBands and resetBands keep sliders, buttons and the equalizer in step. Effect settings are
 * saved when the activity is destroyed.
 */
package com.lanbetor.music.equalizer;

import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.lanbetor.music.R;
import com.lanbetor.music.rows.EqualizerIds;
import com.lanbetor.music.rows.SkinHelper;
import com.lanbetor.music.settings.PlayerSettings;
import com.lanbetor.music.widgets.KnobView;
import com.lanbetor.music.widgets.SliderFactory;

import java.text.DecimalFormat;

public class EqualizerActivity extends SherlockFragmentActivity {

	/**
	 * Read from the saved state or the launch intent, and stored again in onSaveInstanceState so
	 * the window flag survives recreation.
	 */
	private boolean fullscreen;

	private PlayerSettings settings;

	/**
	 * Result of EffectsManager.updateEnabledState; it picks the layout variant and the error text.
	 */
	private boolean spSupported;

	SkinHelper skinHelper;

	KnobView preampSlider;

	KnobView bandSliders[];

	ImageButton bandButtons[];

	TextView presetLabel;

	TextView envLabel;

	ToggleButton toggleButton;

	EqualizerEffect equalizer;

	AudioEffect volumeBoost;

	AudioEffect virtualizer;

	EqualizerPreset envEffect;

	Vibrator vibrator;

	String selectedPreset;

	/**
	 * Lowest band level reported by the equalizer; slider values are band levels minus this.
	 */
	int minLevel;

	/**
	 * Half the level span, in slider units; a band at this slider value counts as the middle and
	 * its button is not selected.
	 */
	int midLevel;

	/**
	 * Two percent of the level span, for example 60 for a span of 3000.
	 */
	int levelStep;

	/**
	 * Number of bands the equalizer reports; views for the slots from here up to 9 are hidden.
	 */
	int bandCount;

	private View.OnClickListener bandClickListener;

	/**
	 * Shows the error text matching spSupported and closes the screen; onCreate returns right
	 * after each call.
	 */
	private final void showEffectsError() {
		if (spSupported)
			Toast.makeText(this, R.string.audio_effects_sp_failed, Toast.LENGTH_LONG).show();
		else
			Toast.makeText(this, R.string.audio_effects_failed, Toast.LENGTH_LONG).show();
		finish();
	}

	private final void showSkinStale() {
		Toast.makeText(this, R.string.audio_effects_skin_stale, Toast.LENGTH_LONG).show();
		finish();
	}

	public EqualizerActivity() {
		bandClickListener = new BandButtonClickListener(this);
	}

	/**
	 * Copies the equalizer's current preamp and band levels onto the controls and selects each
	 * band button whose band is off the middle. For example, level 300 with minimum -1500 and span
	 * 3000 gives slider 1800, which differs from 1500, so that button is selected.
	 */
	final void refreshBands() {
		if (preampSlider != null)
			preampSlider.setValue(equalizer.getPreampLevel());
		for (short band = 0; band < bandCount; band++) {
			int i = equalizer.getBandLevel(band) - minLevel;
			if (bandSliders[band] != null)
				bandSliders[band].setValue(i);
			if (bandButtons[band] != null)
				if (i != midLevel)
					bandButtons[band].setSelected(true);
				else
					bandButtons[band].setSelected(false);
		}

	}

	// Puts every band back to the middle level.
	static void resetBands(EqualizerActivity activity) {
		// The level written is minLevel + midLevel, for example -1500 + 1500 = 0 for a range of
		// -1500 to 1500. The label is then set to whatever name the equalizer now reports.
		for (short band = 0; band < activity.bandCount; band++) {
			if (activity.bandSliders[band] != null)
				activity.bandSliders[band].setValue(activity.midLevel);
			if (activity.bandButtons[band] != null)
				activity.bandButtons[band].setSelected(false);
			activity.equalizer.setBandLevel(band,
					(short) (activity.minLevel + activity.midLevel));
		}
		activity.presetLabel.setText(activity.equalizer.getCurrentPresetName());
	}

	@Override
	public void onCreate(Bundle bundle) {
		fullscreen = false;
		Intent intent = getIntent();
		// Saved state wins over the intent, so a recreated screen keeps its own values rather than
		// the launch extras; both are read before super.onCreate.
		if (bundle != null) {
			fullscreen = bundle.getBoolean("fullscreen", false);
			selectedPreset = bundle.getString("selectedpreset");
		} else if (intent != null) {
			fullscreen = intent.getBooleanExtra("fullscreen", false);
			selectedPreset = intent.getStringExtra("selectedpreset");
		}
		super.onCreate(bundle);
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFormat(PixelFormat.RGBA_8888);
		// The fullscreen flag hides the status bar for this screen only when requested.
		if (fullscreen)
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
		settings = PlayerSettings.create(this);
		skinHelper = new SkinHelper(this, settings);
		spSupported = EffectsManager.updateEnabledState(this, settings);
		// With no effects support at all, the screen closes before any view lookup, since no
		// layout ids exist.
		EqualizerIds equalizerLookups = null;
		if (spSupported) {
			equalizerLookups = skinHelper.setupEqualizerLayout(this, true);
		} else if (EffectsManager.isSupported()) {
			equalizerLookups = skinHelper.setupEqualizerLayout(this, false);
		} else {
			Toast.makeText(this, R.string.audio_effects_failed, Toast.LENGTH_LONG).show();
			finish();
			return;
		}
		equalizer = EffectsManager.getEqualizer();
		if (equalizer == null) {
			showEffectsError();
			return;
		}
		// At least a minimum and a maximum are needed; anything less aborts the screen.
		short levelRange[] = equalizer.getBandLevelRange();
		if (levelRange == null || levelRange.length < 2) {
			showEffectsError();
			return;
		}
		// With a range of -1500 to 1500, the span is 3000, midLevel 1500 and levelStep 60.
		minLevel = levelRange[0];
		short maxLevel = levelRange[1];
		int levelSpan = maxLevel - minLevel;
		midLevel = levelSpan / 2;
		levelStep = levelSpan * 2 / 100;
		bandCount = equalizer.getNumberOfBands();
		// The layout has ten band slots. Each button's tag is its band index, so one shared click
		// listener can tell them apart.
		bandButtons = new ImageButton[10];
		for (short band = 0; band < 10; band++) {
			bandButtons[band] = (ImageButton) findViewById(equalizerLookups.bandButtonIds[band]);
			if (bandButtons[band] != null) {
				bandButtons[band].setTag(Short.valueOf(band));
				bandButtons[band].setOnClickListener(bandClickListener);
			}
		}

		bandSliders = new KnobView[10];
		int sliderIds[];
		// If the first primary slider id has no view, the alternative id set is used for all ten
		// sliders.
		if (findViewById(equalizerLookups.bandSliderIds[0]) != null)
			sliderIds = equalizerLookups.bandSliderIds;
		else
			sliderIds = equalizerLookups.bandSliderAltIds;
		for (short band = 0; band < 10; band++) {
			bandSliders[band] = SliderFactory.create(findViewById(sliderIds[band]));
			// A stale slider aborts the screen with the skin message. The others get their band
			// index as tag and a range from 0 to the level span.
			if (bandSliders[band] != null)
				if (bandSliders[band].isStale()) {
					showSkinStale();
					return;
				} else {
					bandSliders[band].setKnobTag(Short.valueOf(band));
					bandSliders[band].setMaxValue(levelSpan);
					bandSliders[band]
							.setOnKnobChangeListener(new EqualizerBandListener(this));
				}
		}

		// Slots beyond the equalizer's band count are removed from the layout, together with their
		// extra views.
		for (int j = bandCount; j < 10; j++) {
			View view = findViewById(equalizerLookups.bandViewIds[j]);
			if (view != null)
				view.setVisibility(View.GONE);
			view = findViewById(equalizerLookups.bandExtraViewIds[j]);
			if (view != null)
				view.setVisibility(View.GONE);
		}

		// Axis labels are levels divided by 100 with integer division; for -1500 to 1500 they read
		// -15, 15 and 0.
		String minLabel = String.valueOf(minLevel / 100);
		String maxLabel = String.valueOf(maxLevel / 100);
		int midValue = (minLevel + maxLevel) / 200;
		String midLabel = String.valueOf(midValue);
		for (int band = 0; band < bandCount; band++) {
			TextView textview = (TextView) findViewById(equalizerLookups.bandMinLabelIds[band]);
			if (textview != null)
				textview.setText(minLabel);
			textview = (TextView) findViewById(equalizerLookups.bandMaxLabelIds[band]);
			if (textview != null)
				textview.setText(maxLabel);
			textview = (TextView) findViewById(equalizerLookups.bandMidLabelIds[band]);
			if (textview != null)
				textview.setText(midLabel);
		}

		for (int band = 0; band < bandCount; band++) {
			TextView freqLabel = (TextView) findViewById(equalizerLookups.bandFreqLabelIds[band]);
			if (freqLabel != null) {
				// The centre frequency is divided by 1000. Below 1000 it prints as is; otherwise
				// it is divided again and shown with at most one decimal and a K. So 14000000
				// gives 14000 and then 14K, and 910000 gives 910.
				int freq = equalizer.getCenterFreq((short) band) / 1000;
				String freqText;
				if (freq < 1000) {
					freqText = String.valueOf(freq);
				} else {
					DecimalFormat decimalformat = new DecimalFormat();
					decimalformat.setMaximumFractionDigits(1);
					freqText = (new StringBuilder())
							.append(decimalformat.format((float) freq / 1000F))
							.append("K").toString();
				}
				freqLabel.setText(freqText);
			}
		}

		// Falls back to the alternative preamp id. The knob is wired only when the equalizer has a
		// preamp, with a fixed 0 to 1000 range.
		View preampView = findViewById(equalizerLookups.preampId);
		if (preampView == null)
			preampView = findViewById(equalizerLookups.preampAltId);
		if (preampView != null) {
			preampSlider = SliderFactory.create(preampView);
			if (preampSlider.isStale()) {
				showSkinStale();
				return;
			}
			if (equalizer.hasPreamp()) {
				preampSlider.setMaxValue(1000);
				preampSlider.setValue(equalizer.getPreampLevel());
				preampSlider.setOnKnobChangeListener(new BandSliderListener(this));
			}
		}

		View presetsButton = findViewById(equalizerLookups.presetsButtonId);
		if (presetsButton != null)
			presetsButton.setOnClickListener(new PresetsButtonClickListener(this));
		presetLabel = (TextView) findViewById(equalizerLookups.presetNameId);
		presetLabel.setOnClickListener(new PresetNameClickListener(this));
		TextView presetsLabel = (TextView) findViewById(equalizerLookups.presetsLabelId);
		if (presetsLabel != null)
			presetsLabel.setText(getString(R.string.presets));
		// The label and band controls are filled only after all slider lookups, so refreshBands
		// sees the final arrays.
		presetLabel.setText(equalizer.getCurrentPresetName());
		refreshBands();
		View menuBackground = findViewById(equalizerLookups.menuId);
		if (menuBackground != null) {
			menuBackground.setOnClickListener(new MenuClickListener(this));
			if (menuBackground instanceof TextView)
				((TextView) menuBackground).setText(getString(R.string.eq_menu));
		}
		View resetLabel = findViewById(equalizerLookups.resetId);
		if (resetLabel != null) {
			resetLabel.setOnClickListener(new ResetClickListener(this));
			if (resetLabel instanceof TextView)
				((TextView) resetLabel).setText(getString(R.string.eq_reset));
		}
		View editLabel = findViewById(equalizerLookups.editId);
		if (editLabel != null) {
			editLabel.setOnClickListener(new EditClickListener(this));
			if (editLabel instanceof TextView)
				((TextView) editLabel).setText(getString(R.string.eq_edit));
		}
		View saveLabel = findViewById(equalizerLookups.saveId);
		if (saveLabel != null) {
			saveLabel.setOnClickListener(new SaveClickListener(this));
			if (saveLabel instanceof TextView)
				((TextView) saveLabel).setText(getString(R.string.eq_save));
		}
		View title = findViewById(equalizerLookups.titleId);
		if (title != null && title instanceof TextView)
			((TextView) title).setText(getString(R.string.equalizer));
		// The toggle starts at the equalizer's enabled state; its clicks go to
		// ReverbSwitchListener.
		toggleButton = (ToggleButton) findViewById(equalizerLookups.enableToggleId);
		toggleButton.setOnClickListener(new ReverbSwitchListener(this));
		toggleButton.setChecked(equalizer.isEnabled());
		envLabel = (TextView) findViewById(equalizerLookups.envEffectId);
		if (envLabel != null) {
			// The reverb label becomes clickable only when EffectsManager returns a reverb.
			envEffect = EffectsManager.getReverb();
			if (envEffect != null) {
				envLabel.setOnClickListener(new ChangeReverbClickListener(this));
				envLabel.setText(envEffect.getCurrentPresetName());
			}
		}
		TextView textview = (TextView) findViewById(equalizerLookups.envEffectLabelId);
		if (textview != null)
			textview.setText(getString(R.string.enveffect));
		// The bass boost knob turns through touch rotation and stays inert when no bass boost
		// effect is returned.
		View knob = (ImageView) findViewById(equalizerLookups.bassBoostId);
		if (knob != null) {
			AudioEffect effect = EffectsManager.getBassBoost();
			if (effect != null)
				knob.setOnTouchListener(new RotaryKnobTouchListener(
						(ImageView) knob, effect, vibrator));
		}
		textview = (TextView) findViewById(equalizerLookups.bassBoostLabelId);
		if (textview != null)
			textview.setText(getString(R.string.bassboost));
		// An ImageView gets a touch-driven rotary knob. Any other view is treated as a slider with
		// range 0 to 1000, set to the current strength.
		View effectView = findViewById(equalizerLookups.virtualizerId);
		if (effectView != null) {
			if (effectView instanceof ImageView) {
				ImageView virtualizerKnob = (ImageView) effectView;
				virtualizer = EffectsManager.getVirtualizer();
				if (virtualizer != null)
					virtualizerKnob.setOnTouchListener(new RotaryKnobTouchListener(
							virtualizerKnob, virtualizer, vibrator));
			} else {
				KnobView slider = SliderFactory.create(effectView);
				if (slider.isStale()) {
					showSkinStale();
					return;
				}
				virtualizer = EffectsManager.getVirtualizer();
				if (virtualizer != null) {
					slider.setMaxValue(1000);
					slider.setValue(virtualizer.getStrength());
					slider.setOnKnobChangeListener(new VirtualizerKnobListener(this));
				}
			}
		}
		textview = (TextView) findViewById(equalizerLookups.virtualizerLabelId);
		if (textview != null)
			textview.setText(getString(R.string.virtualizer));
		// The primary volume id is preferred over the alternative; a knob and a slider get
		// different label texts.
		effectView = findViewById(equalizerLookups.volumeId);
		View volumeAltView = findViewById(equalizerLookups.volumeAltId);
		if (effectView == null)
			effectView = volumeAltView;
		TextView volumeLabel = (TextView) findViewById(equalizerLookups.volumeLabelId);
		if (effectView != null)
			if (effectView instanceof ImageView) {
				ImageView volumeKnob = (ImageView) effectView;
				volumeBoost = new VolumeEffect(this);
				volumeKnob.setOnTouchListener(new RotaryKnobTouchListener(
						volumeKnob, volumeBoost, vibrator));
				if (volumeLabel != null)
					volumeLabel.setText(getString(R.string.volume));
			} else {
				KnobView volumeSlider = SliderFactory.create(effectView);
				if (volumeSlider.isStale())
					showSkinStale();
				else {
					volumeBoost = new VolumeEffect(this);
					volumeSlider.setMaxValue(1000);
					volumeSlider.setValue(volumeBoost.getStrength());
					volumeSlider.setOnKnobChangeListener(new VolumeKnobListener(this));
					if (volumeLabel != null)
						volumeLabel.setText(getString(R.string.volumeboost));
				}
			}
	}

	@Override
	public void onDestroy() {
		// Persists the effects' settings through EffectsManager each time the screen is destroyed,
		// including on recreation.
		EffectsManager.saveSettings(settings);
		super.onDestroy();
	}

	@Override
	public void onSaveInstanceState(Bundle bundle) {
		// Stores the two values that onCreate reads back from a saved bundle.
		bundle.putBoolean("fullscreen", fullscreen);
		bundle.putString("selectedpreset", selectedPreset);
		super.onSaveInstanceState(bundle);
	}
}
