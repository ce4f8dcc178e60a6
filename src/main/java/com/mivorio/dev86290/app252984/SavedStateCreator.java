/*
 * Parcelable.Creator that rebuilds SlidingPanel.SavedState objects when a saved view state is
 * restored.
 */
package com.mivorio.dev86290.app252984;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Makes SlidingPanel.SavedState objects from a Parcel.
 */
final class SavedStateCreator implements Parcelable.Creator<SlidingPanel.SavedState> {

	@Override
	public SlidingPanel.SavedState createFromParcel(Parcel in) {
		return new SlidingPanel.SavedState(in, (byte) 0);
	}

	@Override
	public SlidingPanel.SavedState[] newArray(int size) {
		// Array of the requested size, left empty for the framework to fill.
		return new SlidingPanel.SavedState[size];
	}
}
