package com.mivorio.dev86290.app252984;

import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;

/**
 * Only savedValue is kept beyond the base view state.
 */
class SlidingPanel$SavedState extends View.BaseSavedState {
	int savedValue;

	private SlidingPanel$SavedState(Parcel in) {
		super(in);
		savedValue = in.readInt();
	}

	/**
	 * The byte argument is ignored.
	 */
	SlidingPanel$SavedState(Parcel in, byte marker) {
		this(in);
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		// Write order must match the Parcel constructor: base state first, then the int.
		super.writeToParcel(out, flags);
		out.writeInt(savedValue);
	}

	// required field that makes Parcelables from a Parcel
	public static final Parcelable.Creator<SlidingPanel$SavedState> CREATOR = new SavedStateCreator();
}
