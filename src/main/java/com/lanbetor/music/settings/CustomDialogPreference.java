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

/**
 * Base for the settings dialogs. On API 14 and later it tints the dialog title and divider with
 * the skin colour.
 */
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
		// Must come first, because getDialog() has a dialog to search only after it is shown.
		super.showDialog(state);
		Context cont = getContext();
		if (Build.VERSION.SDK_INT >= 14) {
			SkinHelper skinHelper = null;
			// Only these two host activities supply a skin. Other contexts keep the default
			// styling.
			if (cont instanceof LanbeTorSettingsActivity)
				skinHelper = ((LanbeTorSettingsActivity)cont).getThemeHelper();
			else if (cont instanceof MediaAppWidgetConfigureBase)
				skinHelper = ((MediaAppWidgetConfigureBase)cont).getThemeHelper();
			
			// Tint the platform dialog title and divider with the skin colour
			if (skinHelper != null) {
				int lanbeTorColor = skinHelper.getLanbeTorColor();
				Resources res = cont.getResources();
				// Platform ids are looked up by name and the views may be absent, so each is
				// null-checked.
				int alertTitleId = res.getIdentifier("alertTitle", "id", "android");
				View alertId = getDialog().findViewById(alertTitleId);
				if (alertId != null) {
					((TextView)alertId).setTextColor(lanbeTorColor);
				}
				int titleDivId = res.getIdentifier("titleDivider", "id", "android");
				View titleDivider = getDialog().findViewById(titleDivId);
				if (titleDivider != null) {
					titleDivider.setBackgroundColor(lanbeTorColor);
				}
			}
		}
	}
}
