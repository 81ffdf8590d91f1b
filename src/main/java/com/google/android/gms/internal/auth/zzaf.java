package com.google.android.gms.internal.auth;

/**
 * Callback handed to the account service for the call that removes an account.
 */
final class zzaf {
    final zzag zza;

    /**
     * The call is fixed at construction, so each callback serves just one call.
     */
    zzaf(zzag call) {
        this.zza = call;
    }
}
