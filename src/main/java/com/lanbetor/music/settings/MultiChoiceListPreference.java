package com.lanbetor.music.settings;

import android.app.AlertDialog;
import android.content.Context;
import android.util.AttributeSet;
import android.preference.ListPreference;

/**
 * A list preference where several entries can be ticked. On OK the ticked entry values, joined
 * with commas, go to the change listener and are stored only if it accepts them.
 */
public class MultiChoiceListPreference extends ListPreference {
	boolean[] checked = new boolean[0];

	public MultiChoiceListPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MultiChoiceListPreference(Context context) {
		super(context);
	}

	@Override
	public void setEntries(CharSequence[] entries) {
		super.setEntries(entries);
		checked = new boolean[entries.length];
	}

	final void checkAll() {
		for (int i = 0; i < checked.length; i++) {
			checked[i] = true;
		}
	}

	@Override
	protected void onPrepareDialogBuilder(AlertDialog.Builder builder) {
		builder.setMultiChoiceItems(getEntries(), checked, new MultiChoiceCheckListener(this));
	}

	@Override
	protected void onDialogClosed(boolean positiveResult) {
		if (positiveResult) {
			CharSequence[] values = getEntryValues();
			StringBuilder value = new StringBuilder();
			for (int i = 0; i < checked.length; i++) {
				if (checked[i]) {
					if (value.length() > 0) {
						value.append(',');
					}
					value.append(values[i]);
				}
			}
			if (value.length() > 0 && callChangeListener(value.toString())) {
				setValue(value.toString());
			}
		}
	}
}
