/*
 * Carries a non-null name and a non-null PendingIntent in safe-parcel form. The version goes under
 * field id 1, the name under 2 and the PendingIntent under 3, and CREATOR is a zzbc.
 */
package com.google.android.gms.internal.auth;

import android.app.PendingIntent;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.Preconditions;
import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

public final class zzbb extends AbstractSafeParcelable {
    public static final Parcelable.Creator<zzbb> CREATOR = new zzbc();

    final int zza;
    public final String zzb;
    public final PendingIntent zzc;

    /**
     * The version argument is not stored, so zza is 1 for every instance; a null name or null
     * PendingIntent makes checkNotNull throw.
     */
    zzbb(int version, String name, PendingIntent pendingIntent) {
        this.zza = 1;
        this.zzb = Preconditions.checkNotNull(name);
        this.zzc = Preconditions.checkNotNull(pendingIntent);
    }

    public zzbb(String name, PendingIntent pendingIntent) {
        this(1, name, pendingIntent);
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        // finishObjectHeader needs the start position from beginObjectHeader to fill in the
        // block's total size after the nested PendingIntent is written.
        int started = SafeParcelWriter.beginObjectHeader(dest);
        SafeParcelWriter.writeInt(dest, 1, zza);
        SafeParcelWriter.writeString(dest, 2, zzb, false);
        // The caller's flags are passed on so the nested PendingIntent is written under the same
        // parcel flags as its container.
        SafeParcelWriter.writeParcelable(dest, 3, zzc, flags, false);
        SafeParcelWriter.finishObjectHeader(dest, started);
    }
}
