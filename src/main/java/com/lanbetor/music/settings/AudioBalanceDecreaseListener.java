/*
 * Click handler that lowers the preference's right balance value in steps of 5, refreshes its
 * label and sends both channel values to applyBalance.
 */
package com.lanbetor.music.settings;

import android.view.View;

final class AudioBalanceDecreaseListener implements View.OnClickListener {
    final AudioBalancePreference preference;

    AudioBalanceDecreaseListener(final AudioBalancePreference preference) {
        this.preference = preference;
    }

    @Override
    public final void onClick(final View v) {
        // A click at 5 gives 0; at 0 further clicks are ignored.
        if (preference.rightValue > 0) {
            preference.rightValue -= 5;
            preference.updateRightLabel(preference.rightValue);
            AudioBalancePreference.applyBalance(preference.leftValue, preference.rightValue);
        }
    }
}
