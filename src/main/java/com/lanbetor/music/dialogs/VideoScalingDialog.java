/*
 * Offers the video scaling options from a string array as a single-choice list with the current
 * option checked. A tap dismisses the fragment and reports the tapped index to the hosting
 * activity as a ScalingListener.
 */
package com.lanbetor.music.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.lanbetor.music.R;
import com.lanbetor.music.rows.SkinHelper;

public final class VideoScalingDialog extends BaseDialogFragment {
	public static VideoScalingDialog newInstance(SkinHelper skinHelper, int currentOption) {
		VideoScalingDialog dialog = new VideoScalingDialog();
		Bundle args = new Bundle();
		args.putInt("currentoption", currentOption);
		putPlayerColor(args, skinHelper);
		dialog.setArguments(args);
		
		return dialog;
	}
	
	@Override
	public final Dialog onCreateDialog(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Activity activity = getActivity();
		Resources resources = activity.getResources();
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		String[] items = resources.getStringArray(R.array.video_scaling_options);
		Bundle args = getArguments();
		// Index into video_scaling_options; reads as 0 if absent.
		int currentOption = args.getInt("currentoption");
		// Always the activity; the target fragment is not consulted, so the host activity must
		// implement ScalingListener.
		ScalingListener listener = (ScalingListener) activity;
		
		// On API 14 and up a hand-built ListView with the app's single-choice row layout replaces
		// the builder's list; both paths pass the tapped position unchanged.
		if (Build.VERSION.SDK_INT >= 14) {
			ListView list = new ListView(activity);
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(activity, R.layout.select_dialog_singlechoice, items);
			list.setAdapter(adapter);
			list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
			list.setItemChecked(currentOption, true);
			list.setOnItemClickListener(new ScalingItemClickListener(this, listener));
			builder.setView(list);
		} else {
			builder.setSingleChoiceItems(items, currentOption, new ScalingClickListener(this, listener));
		}
		
		return builder.create();
	}
}
