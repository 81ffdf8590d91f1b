/*
 * Rebuilds a zzav from a parcel by reading its tagged values, an int, a String and a second int,
 * until the object's end, then calling the constructor with them. newArray serves Parcelable's
 * array creation.
 */
package com.google.android.gms.internal.auth;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

/**
 * Reads back the fields that zzav.writeToParcel wrote.
 */
public final class zzaw implements Parcelable.Creator<zzav> {

    @Override
    public final zzav createFromParcel(Parcel in) {
        // The returned end position bounds the loop below. Any value that is not present keeps its
        // default here: 0 for both ints and null for the name.
        int end = SafeParcelReader.validateObjectHeader(in);
        int version = 0;
        String name = null;
        int count = 0;
        while (in.dataPosition() < end) {
            int header = SafeParcelReader.readHeader(in);
            switch (header) {
                case 1:
                    version = SafeParcelReader.readInt(in, header);
                    break;
                case 2:
                    name = SafeParcelReader.createString(in, header);
                    break;
                case 3:
                    count = SafeParcelReader.readInt(in, header);
                    break;
                default:
                    // Skipping an unrecognised header by its length keeps the next read aligned on
                    // the following value.
                    SafeParcelReader.skipUnknownField(in, header);
            }
        }
        return new zzav(version, name, count);
    }

    @Override
    public final zzav[] newArray(int size) {
        return new zzav[size];
    }
}
