/*
 * Carries one non-null string in safe-parcel form, with a version field. The version is written
 * under field id 1 and the string under id 2, and CREATOR is a zzar.
 */
package com.google.android.gms.internal.auth;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.Preconditions;
import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

public final class zzaq extends AbstractSafeParcelable {
    public static final Parcelable.Creator<zzaq> CREATOR = new zzar();
    final int zza;
    public final String zzb;

    /**
     * The version argument is not stored, so zza is 1 for every instance; a null value makes
     * checkNotNull throw.
     */
    zzaq(int version, String value) {
        this.zza = 1;
        this.zzb = Preconditions.checkNotNull(value);
    }

    public zzaq(String value) {
        this(1, value);
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        // finishObjectHeader needs the start position from beginObjectHeader to fill in the
        // block's total size after all fields are written.
        int started = SafeParcelWriter.beginObjectHeader(dest);
        SafeParcelWriter.writeInt(dest, 1, zza);
        SafeParcelWriter.writeString(dest, 2, zzb, false);
        SafeParcelWriter.finishObjectHeader(dest, started);
    }
}
