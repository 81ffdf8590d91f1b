// Stand-in for Play services' SafeParcelReader: reads back what SafeParcelWriter wrote. A CREATOR
// calls validateObjectHeader, then readHeader and the matching read for each field up to the end.
package com.google.android.gms.common.internal.safeparcel;

import android.os.Parcel;
import android.os.Parcelable;

public final class SafeParcelReader {

    private SafeParcelReader() {
    }

    /** Reads the object header and gives the position where the object's fields end. */
    public static int validateObjectHeader(Parcel p) {
        if (readHeader(p) != SafeParcelWriter.OBJECT_HEADER) {
            // Play services throws its ParseException here, and also when the length runs past the
            // parcel.
            throw new IllegalArgumentException("Expected object header");
        }
        int length = p.readInt();
        return p.dataPosition() + length;
    }

    /** Reads the id of the next field. */
    public static int readHeader(Parcel p) {
        return p.readInt();
    }

    public static int readInt(Parcel p, int header) {
        p.readInt();
        return p.readInt();
    }

    public static String createString(Parcel p, int header) {
        p.readInt();
        return p.readString();
    }

    public static byte[] createByteArray(Parcel p, int header) {
        p.readInt();
        return p.createByteArray();
    }

    public static <T extends Parcelable> T createParcelable(Parcel p, int header,
            Parcelable.Creator<T> creator) {
        p.readInt();
        return creator.createFromParcel(p);
    }

    public static void skipUnknownField(Parcel p, int header) {
        int length = p.readInt();
        p.setDataPosition(p.dataPosition() + length);
    }
}
