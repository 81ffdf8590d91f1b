/*
 * Carries a non-null name and an int count in safe-parcel form. The version goes under field id 1,
 * the name under 2 and the count under 3, and CREATOR is a zzaw.
 */
package com.google.android.gms.internal.auth;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.Preconditions;
import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

public final class zzav extends AbstractSafeParcelable {
    public static final Parcelable.Creator<zzav> CREATOR = new zzaw();

    final int zza;
    public final String zzb;
    public final int zzc;

    /**
     * The version argument is not stored, so zza is 1 for every instance; a null name makes
     * checkNotNull throw.
     */
    zzav(int version, String name, int count) {
        this.zza = 1;
        this.zzb = Preconditions.checkNotNull(name);
        this.zzc = count;
    }

    public zzav(String name, int count) {
        this(1, name, count);
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        // finishObjectHeader needs the start position from beginObjectHeader to fill in the
        // block's total size once the three fields are written.
        int started = SafeParcelWriter.beginObjectHeader(dest);
        SafeParcelWriter.writeInt(dest, 1, zza);
        SafeParcelWriter.writeString(dest, 2, zzb, false);
        SafeParcelWriter.writeInt(dest, 3, zzc);
        SafeParcelWriter.finishObjectHeader(dest, started);
    }
}
