/*
 * Carries one non-null name in safe-parcel form. The version goes under field id 1 and the name
 * under 2, and CREATOR is a zzay.
 */
package com.google.android.gms.internal.auth;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.Preconditions;
import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

public final class zzax extends AbstractSafeParcelable {
    public static final Parcelable.Creator<zzax> CREATOR = new zzay();

    final int zza;
    public final String zzb;

    /**
     * The version argument is not stored, so zza is 1 for every instance; a null name makes
     * checkNotNull throw.
     */
    zzax(int version, String name) {
        this.zza = 1;
        this.zzb = Preconditions.checkNotNull(name);
    }

    public zzax(String name) {
        this(1, name);
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        // finishObjectHeader needs the start position from beginObjectHeader to fill in the
        // block's total size after the fields are written.
        int started = SafeParcelWriter.beginObjectHeader(dest);
        SafeParcelWriter.writeInt(dest, 1, zza);
        SafeParcelWriter.writeString(dest, 2, zzb, false);
        SafeParcelWriter.finishObjectHeader(dest, started);
    }
}
