/*
 * Builds the reverb preset picker from activity.envEffect's preset names, with the current preset
 * already checked. On API 14 and later it supplies its own ListView using the
 * select_dialog_singlechoice layout and PresetItemClickListener. Older versions use the builder's
 * single-choice items with PresetDialogClickListener. Both listeners receive this fragment so they
 * can dismiss it after applying the choice.
 */
package com.lanbetor.music.equalizer;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Build;
import android.os.Bundle;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.lanbetor.music.R;
import com.lanbetor.music.dialogs.BaseDialogFragment;
import com.lanbetor.music.rows.SkinHelper;

public final class PresetListDialogFragment extends BaseDialogFragment {
	public static PresetListDialogFragment newInstance(final SkinHelper skinHelper) {
		final PresetListDialogFragment dialog = new PresetListDialogFragment();
		final Bundle args = new Bundle();
		putPlayerColor(args,skinHelper);
		dialog.setArguments(args);
		return dialog;
	}

	@Override
	public final Dialog onCreateDialog(final Bundle savedInstanceState) {
		final EqualizerActivity activity = (EqualizerActivity)getActivity();
		final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		
		builder.setTitle(activity.getString(R.string.prompt_presets));

		if (Build.VERSION.SDK_INT >= 14) {
			final ListView listView = new ListView(activity);
			listView.setAdapter(new ArrayAdapter<>(activity, R.layout.select_dialog_singlechoice, activity.envEffect.getPresetNames()));
			listView.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);
			// getCurrentPreset is used as the row to check, and the listeners pass the row
			// position back as the preset index, so preset indices and list positions must line
			// up.
			listView.setItemChecked(activity.envEffect.getCurrentPreset(), true);
			listView.setOnItemClickListener(new PresetItemClickListener(this, activity));
			builder.setView(listView);			
		} else {
			builder.setSingleChoiceItems(activity.envEffect.getPresetNames(), activity.envEffect.getCurrentPreset(), new PresetDialogClickListener(this, activity));
		}

		final AlertDialog dialog = builder.create();
		dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		return dialog;
	}
}
