/*
 * Handles a click for one rule row. If that row's add button is enabled, it asks the activity to
 * add an empty rule row for the stored index; otherwise it calls enableFirstRow().
 */
package com.lanbetor.music.playlist;

import android.view.View;

final class SPLEditRuleClickListener implements View.OnClickListener {

    final SPLEditActivity activity;

    final SPLEditRowViews views;

    final int index;

    SPLEditRuleClickListener(SPLEditActivity activity, SPLEditRowViews views, int index) {
        this.activity = activity;
        this.views = views;
        this.index = index;
    }

    @Override
    public final void onClick(View v) {
        if (views.addButton.isEnabled()) {
            activity.addEmptyRuleRow(index);
        } else {
            activity.enableFirstRow();
        }
    }

}
