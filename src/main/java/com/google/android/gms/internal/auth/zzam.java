/*
 * Holds the service it was built with and returns it from getService; the field is final, so the
 * service never changes.
 */
package com.google.android.gms.internal.auth;

import com.google.android.gms.auth.account.g_2;
import com.google.android.gms.common.api.Api;

/**
 * Client connected to the account service.
 */
final class zzam implements Api.b_2 {
    private final g_2 zza;

    zzam(g_2 service) {
        this.zza = service;
    }

    public final g_2 getService() {
        return zza;
    }
}
