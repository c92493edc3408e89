/*
 * Gives the base configuration screen this widget's layout for its preview, and redraws the widget
 * through MediaAppWidgetProvider when the screen finishes.
 */
package com.lanbetor.music.widget;

import com.lanbetor.music.MediaAppWidgetProvider;
import com.lanbetor.music.R;

/**
 * Options of a MediaAppWidgetProvider widget.
 */
public class MediaAppWidgetConfigure extends MediaAppWidgetConfigureBase {

    @Override
    protected int getWidgetLayout() {
        return R.layout.appwidget;
    }

    @Override
    protected void updateWidget(int appWidgetId) {
        // The base calls this from finish, only for a valid widget id, before it sets RESULT_OK.
        MediaAppWidgetProvider.update(this, appWidgetId);
    }
}
