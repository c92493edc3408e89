/*
 * Forwards a click on the editor's second button to SPLEditActivity.cancel(), ignoring which view
 * was clicked.
 */
package com.lanbetor.music.playlist;

import android.view.View;

final class SPLEditButtonTwoListener implements View.OnClickListener {

    final SPLEditActivity activity;

    SPLEditButtonTwoListener(SPLEditActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        activity.cancel();
    }

}
