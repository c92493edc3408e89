/*
 * Shows a single-choice list of equalizer presets, used either to load a preset or to pick one to
 * edit. The id argument chooses the mode: 3 lists the editable preset names under the edit title,
 * and any other id lists all preset names. The same lookup array feeds both the list and the click
 * listener, which receives id as its position field.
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

public final class PresetSelectDialogFragment extends BaseDialogFragment {
	public static PresetSelectDialogFragment newInstance(final SkinHelper skinHelper, final int id) {
		final PresetSelectDialogFragment dialog = new PresetSelectDialogFragment();
		final Bundle args = new Bundle();
		args.putInt("id", id);
		putPlayerColor(args,skinHelper);
		dialog.setArguments(args);
		return dialog;
	}

	@Override
	public final Dialog onCreateDialog(final Bundle savedInstanceState) {
		final EqualizerActivity activity = (EqualizerActivity)getActivity();
		final int id = getArguments().getInt("id");
		final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
			
		builder.setTitle(id==3? activity.getString(R.string.edit_preset_title): activity.getString(R.string.prompt_presets));
		
		final String[] lookup;
		if(id==3){//edit action
			 lookup = activity.equalizer.getEditablePresetNames();
		} else {
			 lookup = activity.equalizer.getPresetNames();
		}
		  
		final String current = activity.equalizer.getCurrentPresetName(); //current preset  
		// startPlace stays -1 when the current name is not in lookup. This happens, for example,
		// when the current preset is missing from the editable list for id 3. For
		// setSingleChoiceItems, -1 means no row is checked.
		int startPlace = -1;  
		for (int i = 0; i < lookup.length; i++) {  
		    // Calling equals on current requires getCurrentPresetName to return non-null, and the
		    // first matching name wins if names repeat.
		    if (current.equals(lookup[i]) ) {  
		            startPlace = i;  
		            break;  
		    }
		}
		
		if (Build.VERSION.SDK_INT >= 14) {
			final ListView listView = new ListView(activity);
			listView.setAdapter(new ArrayAdapter<>(activity, R.layout.select_dialog_singlechoice, lookup));
			listView.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);
			listView.setItemChecked(startPlace, true);
			listView.setOnItemClickListener(new PresetSelectItemClickListener(this, id, activity, lookup));

			builder.setView(listView);			
		} else {
			builder.setSingleChoiceItems(lookup, startPlace, new PresetSelectDialogClickListener(this, id, activity, lookup));
		}

		final AlertDialog dialog = builder.create();
			
		dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		return dialog;
	}
}
