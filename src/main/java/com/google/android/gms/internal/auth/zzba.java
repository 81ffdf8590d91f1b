/*
 * Rebuilds a zzaz from a parcel. It reads an int, a String and a byte array by their headers until
 * the object's end, then passes all three to the constructor. newArray makes typed arrays for
 * Parcelable.
 */
package com.google.android.gms.internal.auth;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

/**
 * Reads back the fields that zzaz.writeToParcel wrote.
 */
public final class zzba implements Parcelable.Creator<zzaz> {

    @Override
    public final zzaz createFromParcel(Parcel in) {
        // The loop stops at the end position found in the object header. A value that is absent
        // leaves its default: 0, or null for the name and the bytes.
        int end = SafeParcelReader.validateObjectHeader(in);
        int version = 0;
        String name = null;
        byte[] data = null;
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
                    // createByteArray reads the length-prefixed bytes of this value into a new
                    // array.
                    data = SafeParcelReader.createByteArray(in, header);
                    break;
                default:
                    // Unrecognised headers are skipped by length, keeping the reads aligned.
                    SafeParcelReader.skipUnknownField(in, header);
            }
        }
        return new zzaz(version, name, data);
    }

    @Override
    public final zzaz[] newArray(int size) {
        return new zzaz[size];
    }
}
