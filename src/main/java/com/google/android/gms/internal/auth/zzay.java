/*
 * Rebuilds a zzax from a parcel. createFromParcel reads an int and a String by their headers until
 * the object's end, then constructs the result, and newArray makes typed arrays for Parcelable.
 */
package com.google.android.gms.internal.auth;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

/**
 * Reads back the fields that zzax.writeToParcel wrote.
 */
public final class zzay implements Parcelable.Creator<zzax> {

    @Override
    public final zzax createFromParcel(Parcel in) {
        // The end position comes from the object header. A missing value leaves version at 0 and
        // name at null.
        int end = SafeParcelReader.validateObjectHeader(in);
        int version = 0;
        String name = null;
        while (in.dataPosition() < end) {
            int header = SafeParcelReader.readHeader(in);
            switch (header) {
                case 1:
                    version = SafeParcelReader.readInt(in, header);
                    break;
                case 2:
                    name = SafeParcelReader.createString(in, header);
                    break;
                default:
                    // Headers other than the two handled are skipped by length, so later values
                    // are still read from the right place.
                    SafeParcelReader.skipUnknownField(in, header);
            }
        }
        return new zzax(version, name);
    }

    @Override
    public final zzax[] newArray(int size) {
        return new zzax[size];
    }
}
