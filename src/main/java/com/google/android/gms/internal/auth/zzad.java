package com.google.android.gms.internal.auth;

/**
 * Callback handed to the account service for the call that adds an account.
 */
final class zzad {
    final zzae zza;

    /**
     * zza is final, so one callback belongs to exactly one call.
     */
    zzad(zzae call) {
        this.zza = call;
    }
}
