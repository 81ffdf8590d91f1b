// Stand-in for Play services' SafeParcelWriter. Each field is its id, its length in bytes and its
// value; the object is a header field (OBJECT_HEADER) whose value is all its fields. A null value
// is left out.
package com.google.android.gms.common.internal.safeparcel;

import android.os.Parcel;
import android.os.Parcelable;

public final class SafeParcelWriter {
    static final int OBJECT_HEADER = 0x4f45;

    private SafeParcelWriter() {
    }

    private static int beginField(Parcel p, int id) {
        p.writeInt(id);
        p.writeInt(0);
        return p.dataPosition();
    }

    private static void finishField(Parcel p, int start) {
        int end = p.dataPosition();
        p.setDataPosition(start - 4);
        p.writeInt(end - start);
        p.setDataPosition(end);
    }

    public static int beginObjectHeader(Parcel p) {
        return beginField(p, OBJECT_HEADER);
    }

    public static void finishObjectHeader(Parcel p, int start) {
        finishField(p, start);
    }

    public static void writeInt(Parcel p, int id, int value) {
        int start = beginField(p, id);
        p.writeInt(value);
        finishField(p, start);
    }

    public static void writeString(Parcel p, int id, String value, boolean writeNull) {
        // writeNull is ignored: a null is always left out, where Play services writes an empty
        // field when writeNull is true.
        if (value != null) {
            int start = beginField(p, id);
            p.writeString(value);
            finishField(p, start);
        }
    }

    public static void writeByteArray(Parcel p, int id, byte[] value, boolean writeNull) {
        if (value != null) {
            int start = beginField(p, id);
            p.writeByteArray(value);
            finishField(p, start);
        }
    }

    public static void writeParcelable(Parcel p, int id, Parcelable value, int flags,
            boolean writeNull) {
        if (value != null) {
            int start = beginField(p, id);
            value.writeToParcel(p, flags);
            finishField(p, start);
        }
    }
}
