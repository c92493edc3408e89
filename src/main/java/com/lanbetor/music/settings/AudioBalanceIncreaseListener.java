/*
 * Click handler that raises the preference's right balance value in steps of 5, refreshes its
 * label and sends both channel values to applyBalance.
 */
package com.lanbetor.music.settings;

import android.view.View;

final class AudioBalanceIncreaseListener implements View.OnClickListener {
    final AudioBalancePreference preference;

    AudioBalanceIncreaseListener(final AudioBalancePreference preference) {
        this.preference = preference;
    }

    @Override
    public final void onClick(final View v) {
        // A click at 95 gives 100; at 100 further clicks are ignored.
        if (preference.rightValue < 100) {
            preference.rightValue += 5;
            preference.updateRightLabel(preference.rightValue);
            AudioBalancePreference.applyBalance(preference.leftValue, preference.rightValue);
        }
    }
}
