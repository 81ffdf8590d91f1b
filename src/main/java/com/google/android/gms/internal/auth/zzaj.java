/*
 * Result that carries only the Status of a finished call, set once in the constructor and returned
 * as given.
 */
package com.google.android.gms.internal.auth;

import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

final class zzaj implements Result {
    private final Status zza;

    zzaj(Status status) {
        this.zza = status;
    }

    @Override
    public final Status getStatus() {
        return zza;
    }
}
