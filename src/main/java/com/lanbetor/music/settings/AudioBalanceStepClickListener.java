/*
 * Click handler that raises the balance preference's left value by 5 while it is below 100, then
 * refreshes the left label and reapplies the balance from both the left and right values.
 */
package com.lanbetor.music.settings;

import android.view.View;

final class AudioBalanceStepClickListener implements View.OnClickListener {
    final AudioBalancePreference preference;

    AudioBalanceStepClickListener(AudioBalancePreference preference) {
        super();
        this.preference = preference;
    }

    @Override
    public final void onClick(View view) {
        if(this.preference.leftValue < 100) {
            this.preference.leftValue += 5;
            this.preference.updateLeftLabel(this.preference.leftValue);
            AudioBalancePreference.applyBalance(this.preference.leftValue, this.preference.rightValue);
        }
    }
}
