package com.lanbetor.music.equalizer;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Band levels, preamp, enabled flag and presets of an equalizer, with the settings string.
 * Subclasses pass each change on to the real effect.
 * <p>
 * Settings are stored as
 * "enabled=B;preset=NAME;preamp=P;bands=L1,L2,..;presets=NAME1:P,L1,L2,..|NAME2:P,..", for example
 * "enabled=true;preset=Rock;preamp=500;bands=500,300,-100,300,500;presets=". Preset names may not
 * hold any of the separators ";=:|,".
 */
abstract class AbstractEqualizerEffect implements EqualizerEffect {

	/** Shown once the levels no longer match a preset. */
	static final String CUSTOM = "Custom";

	private static final String SEPARATORS = ";=:|,";

	private short[] levels;

	private short preamp = 500;

	private boolean enabled;

	private String currentPreset = CUSTOM;

	/** User presets by name: the preamp followed by the band levels. */
	private final LinkedHashMap<String, short[]> userPresets = new LinkedHashMap<String, short[]>();

	protected abstract void applyBandLevel(short band, short level);

	protected abstract void applyPreampLevel(short level);

	protected abstract void applyEnabled(boolean enabled);

	/** The built-in presets, which can't be edited. */
	protected abstract String[] getBuiltInPresetNames();

	/** Loads built-in preset number i into the effect and returns its band levels. */
	protected abstract short[] useBuiltInPreset(int i);

	/**
	 * Restores a settings string; called by the subclass constructor once the effect is built.
	 * null or a string that can't be read gives the first state (see loadPreset(null)).
	 */
	protected final void restore(String state) {
		reset();
		if (state == null)
			return;
		try {
			for (String part : state.split(";")) {
				int i = part.indexOf('=');
				if (i == -1)
					continue;
				String key = part.substring(0, i);
				String value = part.substring(i + 1);
				if (key.equals("enabled")) {
					enabled = Boolean.parseBoolean(value);
				} else if (key.equals("preset")) {
					currentPreset = value;
				} else if (key.equals("preamp")) {
					preamp = Short.parseShort(value);
				} else if (key.equals("bands")) {
					copyLevels(parseLevels(value), 0);
				} else if (key.equals("presets") && value.length() > 0) {
					for (String preset : value.split("\\|")) {
						int j = preset.indexOf(':');
						userPresets.put(preset.substring(0, j), parseLevels(preset.substring(j + 1)));
					}
				}
			}
		} catch (RuntimeException e) {
			reset();
		}
		applyAll();
	}

	private void reset() {
		short[] range = getBandLevelRange();
		levels = new short[getNumberOfBands()];
		for (int band = 0; band < levels.length; band++)
			levels[band] = (short) (range[0] + (range[1] - range[0]) / 2);
		preamp = 500;
		enabled = false;
		currentPreset = CUSTOM;
		userPresets.clear();
	}

	private void applyAll() {
		for (short band = 0; band < levels.length; band++)
			applyBandLevel(band, levels[band]);
		applyPreampLevel(preamp);
		applyEnabled(enabled);
	}

	private static short[] parseLevels(String s) {
		String[] parts = s.split(",");
		short[] values = new short[parts.length];
		for (int i = 0; i < parts.length; i++)
			values[i] = Short.parseShort(parts[i]);
		return values;
	}

	/** Copies levels from values[from..]; a preset saved with another band count fills what fits. */
	private void copyLevels(short[] values, int from) {
		for (int band = 0; band < levels.length && from + band < values.length; band++)
			levels[band] = values[from + band];
	}

	private static void appendLevels(StringBuilder sb, short[] values) {
		for (int i = 0; i < values.length; i++) {
			if (i > 0)
				sb.append(',');
			sb.append(values[i]);
		}
	}

	@Override
	public final short getBandLevel(short band) {
		return levels[band];
	}

	@Override
	public final void setBandLevel(short band, short level) {
		levels[band] = level;
		applyBandLevel(band, level);
		currentPreset = CUSTOM;
	}

	@Override
	public final short getPreampLevel() {
		return preamp;
	}

	@Override
	public final void setPreampLevel(short level) {
		preamp = level;
		applyPreampLevel(level);
		currentPreset = CUSTOM;
	}

	@Override
	public final boolean isEnabled() {
		return enabled;
	}

	@Override
	public final void setEnabled(boolean state) {
		enabled = state;
		applyEnabled(state);
	}

	@Override
	public final String getCurrentPresetName() {
		return currentPreset;
	}

	/** "Preset N", with the first N from the number of user presets that is not taken. */
	@Override
	public final String getDefaultPresetName() {
		int n = userPresets.size() + 1;
		while (userPresets.containsKey("Preset " + n))
			n++;
		return "Preset " + n;
	}

	@Override
	public final String[] getPresetNames() {
		ArrayList<String> names = new ArrayList<String>();
		for (String name : getBuiltInPresetNames())
			names.add(name);
		names.addAll(userPresets.keySet());
		return names.toArray(new String[names.size()]);
	}

	@Override
	public final String[] getEditablePresetNames() {
		return userPresets.keySet().toArray(new String[userPresets.size()]);
	}

	/** A user preset name: not empty, no separator, not "Custom" and not a built-in name. */
	@Override
	public final boolean isValidPresetName(String name) {
		if (name.length() == 0 || CUSTOM.equals(name))
			return false;
		for (int i = 0; i < name.length(); i++)
			if (SEPARATORS.indexOf(name.charAt(i)) != -1)
				return false;
		for (String builtIn : getBuiltInPresetNames())
			if (builtIn.equals(name))
				return false;
		return true;
	}

	@Override
	public final void loadPreset(String name) {
		if (name == null) {
			reset();
			applyAll();
			return;
		}
		String[] builtIn = getBuiltInPresetNames();
		for (int i = 0; i < builtIn.length; i++) {
			if (builtIn[i].equals(name)) {
				copyLevels(useBuiltInPreset(i), 0);
				preamp = 500;
				applyPreampLevel(preamp);
				currentPreset = name;
				return;
			}
		}
		short[] values = userPresets.get(name);
		if (values != null) {
			preamp = values[0];
			copyLevels(values, 1);
			for (short band = 0; band < levels.length; band++)
				applyBandLevel(band, levels[band]);
			applyPreampLevel(preamp);
			currentPreset = name;
		}
	}

	@Override
	public final void savePreset(String name) {
		short[] values = new short[levels.length + 1];
		values[0] = preamp;
		System.arraycopy(levels, 0, values, 1, levels.length);
		userPresets.put(name, values);
		currentPreset = name;
	}

	@Override
	public final void renamePreset(String oldName, String newName) {
		short[] values = userPresets.remove(oldName);
		if (values != null) {
			userPresets.put(newName, values);
			if (currentPreset.equals(oldName))
				currentPreset = newName;
		}
	}

	@Override
	public final void deletePreset(String name) {
		userPresets.remove(name);
		if (currentPreset.equals(name))
			currentPreset = CUSTOM;
	}

	@Override
	public final String getState() {
		StringBuilder sb = new StringBuilder();
		sb.append("enabled=").append(enabled).append(";preset=").append(currentPreset)
				.append(";preamp=").append(preamp).append(";bands=");
		appendLevels(sb, levels);
		sb.append(";presets=");
		boolean first = true;
		for (Map.Entry<String, short[]> preset : userPresets.entrySet()) {
			if (!first)
				sb.append('|');
			sb.append(preset.getKey()).append(':');
			appendLevels(sb, preset.getValue());
			first = false;
		}
		return sb.toString();
	}
}
