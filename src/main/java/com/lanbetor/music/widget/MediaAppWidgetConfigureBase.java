package com.lanbetor.music.widget;

import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceScreen;

import com.actionbarsherlock.app.SherlockPreferenceActivity;
import com.lanbetor.music.R;
import com.lanbetor.music.rows.SkinHelper;
import com.lanbetor.music.settings.PlayerSettings;
import com.lanbetor.music.settings.WidgetPreviewPreference;

/**
 * Shown when a player widget is added: a preview of the widget and its options, stored under the
 * widget's id where PlayerSettings reads them. Leaving the screen places the widget.
 */
public abstract class MediaAppWidgetConfigureBase extends SherlockPreferenceActivity {
    private SkinHelper themeHelper;
    private int appWidgetId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        appWidgetId = getIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID,
                AppWidgetManager.INVALID_APPWIDGET_ID);
        setResult(RESULT_CANCELED, new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId));
        themeHelper = new SkinHelper(this, PlayerSettings.create(this), "ppo");

        PreferenceScreen screen = getPreferenceManager().createPreferenceScreen(this);
        WidgetPreviewPreference preview = new WidgetPreviewPreference(this, null);
        preview.setLayoutResource(getWidgetLayout());
        screen.addPreference(preview);
        screen.addPreference(option("appwidget_pref_noart_", R.string.appwidget_pref_noart, false));
        screen.addPreference(option("appwidget_pref_noratings_", R.string.appwidget_pref_noratings, false));
        screen.addPreference(option("appwidget_pref_shuffle_repeat_", R.string.appwidget_pref_shuffle_repeat, true));
        screen.addPreference(option("appwidget_pref_tapart_", R.string.appwidget_pref_tapart, false));
        screen.addPreference(option("appwidget_pref_taptitle_", R.string.appwidget_pref_taptitle, false));
        setPreferenceScreen(screen);
    }

    /**
     * The defaults are those PlayerSettings reads for a widget with no stored value.
     */
    private CheckBoxPreference option(String keyPrefix, int title, boolean defaultValue) {
        CheckBoxPreference pref = new CheckBoxPreference(this);
        pref.setKey(keyPrefix + appWidgetId);
        pref.setTitle(title);
        pref.setDefaultValue(defaultValue);
        return pref;
    }

    public final SkinHelper getThemeHelper() {
        return themeHelper;
    }

    @Override
    public void finish() {
        if (appWidgetId != AppWidgetManager.INVALID_APPWIDGET_ID) {
            updateWidget(appWidgetId);
            setResult(RESULT_OK, new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId));
        }
        super.finish();
    }

    /** The layout of the widget, shown as the preview. */
    protected abstract int getWidgetLayout();

    /** Draws the widget with its options. */
    protected abstract void updateWidget(int appWidgetId);
}
