/*
 * Base for these dialogs: factories store a player colour in the arguments, and onStart tints the
 * platform alert title and divider with it.
 */
package com.lanbetor.music.dialogs;

import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.TextView;

import com.lanbetor.music.rows.SkinHelper;

public class BaseDialogFragment extends DialogFragment {
	protected static void putPlayerColor(Bundle args,
			SkinHelper skinHelper) {
		args.putInt("playercolor", skinHelper.getLanbeTorColor());
	}
	
	@Override
	public void onStart() {
		super.onStart();
		
		if (Build.VERSION.SDK_INT >= 14) {
			// Reads 0 if no colour was stored; getArguments must be non-null, which each factory
			// here ensures.
			int playerColor = getArguments().getInt("playercolor");
			Resources resources = getResources();
			String packageName = "android";
			
			// Set dialog title color
			int textViewId = resources.getIdentifier("alertTitle", "id", packageName);
			View textView = getDialog().findViewById(textViewId);
			
			if (textView != null)
				((TextView) textView).setTextColor(playerColor);
			
			// Set divider color
			int dividerId = resources.getIdentifier("titleDivider", "id", packageName);
			View divider = getDialog().findViewById(dividerId);
			
			if (divider != null)
				divider.setBackgroundColor(playerColor);
		}
	}
}
