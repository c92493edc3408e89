/*
 * Copies each checkbox toggle in a multi-choice dialog into the preference's checked array at the
 * clicked index.
 */
package com.lanbetor.music.settings;

import android.content.DialogInterface;

final class MultiChoiceCheckListener implements DialogInterface.OnMultiChoiceClickListener {
    final MultiChoiceListPreference preference;

    MultiChoiceCheckListener(final MultiChoiceListPreference preference) {
        this.preference = preference;
    }

    @Override
    public final void onClick(final DialogInterface dialogInterface, final int which,
            final boolean isChecked) {
        // which must be less than the checked array's length.
        preference.checked[which] = isChecked;
    }
}
