/*
 * Removes the rule row at the index fixed at construction when clicked. The index is final, so it
 * does not follow rows that shift later.
 */
package com.lanbetor.music.playlist;

import android.view.View;

final class SPLEditIndexClickListener implements View.OnClickListener {

    final SPLEditActivity activity;

    final int index;

    SPLEditIndexClickListener(SPLEditActivity activity, int index) {
        this.activity = activity;
        this.index = index;
    }

    @Override
    public final void onClick(View v) {
        activity.removeRuleRow(index);
    }

}
