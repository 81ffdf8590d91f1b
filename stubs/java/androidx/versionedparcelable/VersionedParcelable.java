// Stand-in for AndroidX VersionedParcelable: the marker of objects that a ParcelImpl wraps.
package androidx.versionedparcelable;

public interface VersionedParcelable {
}
