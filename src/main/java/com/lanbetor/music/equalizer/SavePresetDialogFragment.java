/*
 * Builds the dialog for saving or renaming an equalizer preset, with the mode taken from the id
 * argument: 2 renames the activity's selected preset, and other values save. The field starts with
 * the selected preset or the equalizer's default name. The same mode goes to the click listener
 * and to PresetNameWatcher, which checks edits against the existing preset names.
 */
package com.lanbetor.music.equalizer;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.lanbetor.music.R;
import com.lanbetor.music.dialogs.BaseDialogFragment;
import com.lanbetor.music.rows.SkinHelper;

import java.util.Arrays;
import java.util.List;

public final class SavePresetDialogFragment extends BaseDialogFragment {

	public static SavePresetDialogFragment newInstance(SkinHelper appearance, int i) {
		SavePresetDialogFragment savepresetdialogfragment = new SavePresetDialogFragment();
		Bundle bundle = new Bundle();
		bundle.putInt("id", i);
		putPlayerColor(bundle, appearance);
		savepresetdialogfragment.setArguments(bundle);
		return savepresetdialogfragment;
	}

	@Override
	public final Dialog onCreateDialog(Bundle bundle) {
		EqualizerActivity activity = (EqualizerActivity) getActivity();
		LayoutInflater layoutinflater = activity.getLayoutInflater();
		android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(
				activity);
		View view = layoutinflater.inflate(R.layout.eq_edit_preset, null);
		TextView textview = (TextView) view.findViewById(R.id.prompt);
		EditText edittext = (EditText) view.findViewById(R.id.preset);
		int i = getArguments().getInt("id");
		// Only mode 4 gets the save title, and every other value gets the rename title; the button
		// text below depends on mode 2 only.
		if (i == 4)
			builder.setTitle(activity.getString(R.string.save_preset_title));
		else
			builder.setTitle(activity.getString(R.string.rename_preset_title));
		int j = R.string.rename_preset_rename;
		if (i != 2)
			j = R.string.save_preset_save;
		builder.setPositiveButton(activity.getString(j), new SavePresetClickListener(
						this, edittext, i, activity))
				.setNegativeButton(
						activity.getString(R.string.rename_preset_cancel),
						new DismissClickListener(this));
		builder.setView(view);
		AlertDialog alertdialog = builder.create();
		String s;
		// The rename prompt is formatted with the current name; the save prompt is used as is.
		if (i == 2)
			s = activity.selectedPreset;
		else
			s = activity.equalizer.getDefaultPresetName();
		String s1;
		if (i == 2)
			s1 = String.format(getString(R.string.rename_preset_text_prompt), s);
		else
			s1 = getString(R.string.save_preset_text_prompt);
		textview.setText(s1);
		List list = Arrays.asList(activity.equalizer.getPresetNames());
		// The text is set before the watcher is attached, so the initial name does not trigger it,
		// and the button keeps the label set above until the first edit.
		edittext.setText(s);
		edittext.addTextChangedListener(new PresetNameWatcher(this,
				edittext, alertdialog, i, s, activity, list));
		alertdialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		return alertdialog;
	}
}
