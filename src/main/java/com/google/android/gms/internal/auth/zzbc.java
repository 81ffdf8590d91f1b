/*
 * Rebuilds a zzbb from a parcel. It reads an int, a String and a PendingIntent by their headers
 * until the object's end, then constructs the result. newArray makes typed arrays for Parcelable.
 */
package com.google.android.gms.internal.auth;

import android.app.PendingIntent;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

/**
 * Reads back the fields that zzbb.writeToParcel wrote.
 */
public final class zzbc implements Parcelable.Creator<zzbb> {

    @Override
    public final zzbb createFromParcel(Parcel in) {
        // The end position from the object header bounds the loop. Absent values stay at 0 or
        // null, so pendingIntent is null when the parcel holds none.
        int end = SafeParcelReader.validateObjectHeader(in);
        int version = 0;
        String name = null;
        PendingIntent pendingIntent = null;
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
                    // The nested PendingIntent is unparcelled through its own CREATOR, which reads
                    // only the bytes of this value.
                    pendingIntent = SafeParcelReader.createParcelable(in, header, PendingIntent.CREATOR);
                    break;
                default:
                    // Unrecognised headers are skipped by their length so the following values are
                    // still read correctly.
                    SafeParcelReader.skipUnknownField(in, header);
            }
        }
        return new zzbb(version, name, pendingIntent);
    }

    @Override
    public final zzbb[] newArray(int size) {
        return new zzbb[size];
    }
}
