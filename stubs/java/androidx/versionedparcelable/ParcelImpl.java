// Stand-in for AndroidX ParcelImpl: the Parcelable that wraps one VersionedParcelable.
package androidx.versionedparcelable;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Unlike AndroidX's ParcelImpl, this has no CREATOR, so it is never read back from a Parcel.
 */
public class ParcelImpl implements Parcelable {
    private final VersionedParcelable parcel;

    public ParcelImpl(VersionedParcelable parcel) {
        this.parcel = parcel;
    }

    @SuppressWarnings("unchecked")
    public <T extends VersionedParcelable> T getVersionedParcel() {
        return (T) parcel;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Not sent across processes here: only the wrapped object in memory is used.
    }
}
