/*
 * Forwards a click on the editor's first button to SPLEditActivity.save(), ignoring which view was
 * clicked.
 */
package com.lanbetor.music.playlist;

import android.view.View;

final class SPLEditButtonOneListener implements View.OnClickListener {

    final SPLEditActivity activity;

    SPLEditButtonOneListener(SPLEditActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        activity.save();
    }

}
