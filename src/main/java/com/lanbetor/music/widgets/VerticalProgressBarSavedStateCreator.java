/*
 * Parcelable creator that restores VerticalProgressBar.SavedState from a parcel and allocates
 * typed arrays of it.
 */
package com.lanbetor.music.widgets;

import android.os.Parcel;
import android.os.Parcelable;

final class VerticalProgressBarSavedStateCreator implements Parcelable.Creator {
        @Override
        public final Object createFromParcel(Parcel in) {
            return new VerticalProgressBar.SavedState(in);
        }

        @Override
        public final Object[] newArray(int size) {
            return new VerticalProgressBar.SavedState[size];
        }
}
