/*
 * Result wrapping only the Status given to its constructor; getStatus hands back that same object.
 */
package com.google.android.gms.internal.auth;

import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

final class zzbu implements Result {
    private final Status zza;

    zzbu(Status status) {
        this.zza = status;
    }

    @Override
    public final Status getStatus() {
        return zza;
    }
}
