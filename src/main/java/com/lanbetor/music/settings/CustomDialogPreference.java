/*
 * Base dialog preference for the app's settings. After the platform dialog is shown on API 14 and
 * later, it colours the dialog's title text and title divider with the skin colour. A skin is
 * found only when the context is a LanbeTorSettingsActivity or a MediaAppWidgetConfigureBase; in
 * any other context the dialog keeps its default look.
 */
package com.lanbetor.music.settings;

import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.lanbetor.music.rows.SkinHelper;
import com.lanbetor.music.widget.MediaAppWidgetConfigureBase;

public class CustomDialogPreference extends DialogPreference {
	public CustomDialogPreference(Context context, AttributeSet attrs,
			int defStyle, int defStyleRes) {
		super(context, attrs, defStyle, defStyleRes);
	}

	public CustomDialogPreference(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}

	public CustomDialogPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CustomDialogPreference(Context context) {
		super(context);
	}
	
	@Override
	protected void showDialog(Bundle state) {
		// The dialog exists only after super.showDialog, so getDialog is called after it.
		super.showDialog(state);
		Context context = getContext();
		// On versions below 14 the dialog is left unchanged.
		if (Build.VERSION.SDK_INT >= 14) {
			SkinHelper skinHelper = null;
			if (context instanceof LanbeTorSettingsActivity)
				skinHelper = ((LanbeTorSettingsActivity)context).getThemeHelper();
			else if (context instanceof MediaAppWidgetConfigureBase)
				skinHelper = ((MediaAppWidgetConfigureBase)context).getThemeHelper();
			
			// Tint the platform dialog title and divider with the skin colour
			if (skinHelper != null) {
				int lanbeTorColor = skinHelper.getLanbeTorColor();
				Resources res = context.getResources();
				// getIdentifier finds the platform's own view ids by name, and the null checks
				// below cover dialogs whose layout has no such view.
				int alertTitleId = res.getIdentifier("alertTitle", "id", "android");
				View alertTitle = getDialog().findViewById(alertTitleId);
				if (alertTitle != null) {
					((TextView)alertTitle).setTextColor(lanbeTorColor);
				}
				int titleDivId = res.getIdentifier("titleDivider", "id", "android");
				View titleDivider = getDialog().findViewById(titleDivId);
				if (titleDivider != null) {
					// The divider gets the same skin colour as the title text.
					titleDivider.setBackgroundColor(lanbeTorColor);
				}
			}
		}
	}
}
