/*
 * Carries a non-null name and a non-null byte array in safe-parcel form. The version goes under
 * field id 1, the name under 2 and the bytes under 3, and CREATOR is a zzba.
 */
package com.google.android.gms.internal.auth;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.Preconditions;
import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

public final class zzaz extends AbstractSafeParcelable {
    public static final Parcelable.Creator<zzaz> CREATOR = new zzba();

    final int zza;
    public final String zzb;
    public final byte[] zzc;

    /**
     * The version argument is not stored, so zza is 1 for every instance; a null name or null data
     * makes checkNotNull throw, and the array reference is kept as given.
     */
    zzaz(int version, String name, byte[] data) {
        this.zza = 1;
        this.zzb = Preconditions.checkNotNull(name);
        this.zzc = Preconditions.checkNotNull(data);
    }

    public zzaz(String name, byte[] data) {
        this(1, name, data);
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        // finishObjectHeader needs the start position from beginObjectHeader to fill in the
        // block's total size once the name and bytes are written.
        int started = SafeParcelWriter.beginObjectHeader(dest);
        SafeParcelWriter.writeInt(dest, 1, zza);
        SafeParcelWriter.writeString(dest, 2, zzb, false);
        SafeParcelWriter.writeByteArray(dest, 3, zzc, false);
        SafeParcelWriter.finishObjectHeader(dest, started);
    }
}
