/*
 * Result callback that ignores its argument and calls notifyChanged on the widget preview
 * preference each time a result arrives.
 */
package com.lanbetor.music.settings;

import com.lanbetor.music.ResultCallback;

final class WidgetPreviewChangeListener implements ResultCallback {
    final WidgetPreviewPreference preference;

    WidgetPreviewChangeListener(final WidgetPreviewPreference preference) {
        this.preference = preference;
    }

    @Override
    public final void accept(final Object obj) {
        preference.notifyChanged();
    }
}
