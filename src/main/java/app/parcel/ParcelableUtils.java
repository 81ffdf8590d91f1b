/*
 * Static helpers that read VersionedParcelable objects out of Android Bundles, where each object
 * sits as a ParcelImpl inside a nested Bundle.
 */
package app.parcel;

import android.os.Bundle;
import android.os.Parcelable;

import androidx.versionedparcelable.ParcelImpl;
import androidx.versionedparcelable.VersionedParcelable;

public class ParcelableUtils {

    private ParcelableUtils() {
    }

    /**
     * The result type is inferred at the call site, so a mismatch with the parcel's real type
     * surfaces there as a ClassCastException.
     */
    public static <T extends VersionedParcelable> T unwrap(Parcelable p) {
        if (p instanceof ParcelImpl) {
            return ((ParcelImpl) p).getVersionedParcel();
        } else {
            throw new IllegalArgumentException("Invalid parcel");
        }
    }

    public static <T extends VersionedParcelable> T readFromBundle(
            Bundle bundle, String key) {
        // Any RuntimeException raised inside, such as from a null bundle or from unwrap's
        // IllegalArgumentException, makes the method return null.
        try {
            Bundle value = bundle.getParcelable(key);
            if (value == null)
                return null;

            // Uses this class's loader so that the nested parcelable can be unmarshalled with the
            // app's own classes.
            value.setClassLoader(ParcelableUtils.class.getClassLoader());

            // the wrapped parcel is stored under the key "a"
            return unwrap(value.getParcelable("a"));
        } catch (RuntimeException e) {
            // malformed contents: fall through and return null
        }

        return null;
    }
}
