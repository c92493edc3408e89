package com.lanbetor.music.settings;

import android.view.View;

final class LeftMinusClickListener implements View.OnClickListener {
    final AudioBalancePreference preference;

    LeftMinusClickListener(final AudioBalancePreference preference) {
        this.preference = preference;
    }

    /**
     * Lowers the left channel by 5 and applies both values. A click at 0 is ignored.
     */
    @Override
    public final void onClick(final View v) {
        if (preference.leftValue > 0) {
            preference.leftValue -= 5;
            preference.updateLeftLabel(preference.leftValue);
            AudioBalancePreference.applyBalance(preference.leftValue, preference.rightValue);
        }
    }
}
