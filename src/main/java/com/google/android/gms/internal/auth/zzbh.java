package com.google.android.gms.internal.auth;

import com.google.android.gms.common.Feature;

/**
 * The auth service as its clients call it.
 */
interface zzbh {
    /**
     * callback carries the TaskCompletionSource whose task the caller holds.
     */
    void zze(zzbm callback, Feature feature);
}
