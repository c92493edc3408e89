/*
 * Parcelable creator that rebuilds SlidingUpPanelLayout.SavedState from a parcel and allocates
 * typed arrays of it.
 */
package com.lanbetor.music.widgets;

import android.os.Parcel;
import android.os.Parcelable;

final class SavedStateCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel in) {
        return new SlidingUpPanelLayout.SavedState(in);
    }

    @Override
    public final Object[] newArray(int size) {
        return new SlidingUpPanelLayout.SavedState[size];
    }
}
