/*
 * Parcelable creator that rebuilds PlaylistInfo objects from a Parcel and allocates typed arrays
 * of them for Android unparceling.
 */
package com.mivorio.dev86290.app252984;

import android.os.Parcel;
import android.os.Parcelable;

final class PlaylistInfoCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        return new PlaylistInfo(parcel, (byte)0);
    }

    @Override
    public final Object[] newArray(int size) {
        return new PlaylistInfo[size];
    }
}
