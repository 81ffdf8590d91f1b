package com.google.android.gms.internal.auth;

import android.content.Context;

import com.google.android.gms.common.api.Api;

/**
 * Client connected to the auth service, with the context it runs in.
 */
final class zzbe implements Api.b_2 {
    private final Context zza;
    private final zzbh zzb;

    /**
     * The context and service are kept as given, and neither is checked for null.
     */
    zzbe(Context context, zzbh service) {
        this.zza = context;
        this.zzb = service;
    }

    public final Context getContext() {
        return zza;
    }

    public final zzbh getService() {
        return zzb;
    }
}
