/*
 * Parcelable pair of a playlist's id and name, written and read in that order.
 */
package com.mivorio.dev86290.app252984;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Id and name of a playlist, as a loaded playlist reports them.
 */
public final class PlaylistInfo implements Parcelable {
    /**
     * Android finds the CREATOR field by name when it rebuilds instances from a parcel.
     */
    public static final Parcelable.Creator CREATOR = new PlaylistInfoCreator();

    final String id;
    final String name;

    /**
     * Reads the fields in the order writeToParcel wrote them; changing one order without the other
     * swaps id and name.
     */
    PlaylistInfo(Parcel in, byte unused) {
        id = in.readString();
        name = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(id);
        out.writeString(name);
    }
}
