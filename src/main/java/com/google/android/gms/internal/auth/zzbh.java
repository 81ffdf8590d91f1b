package com.google.android.gms.internal.auth;

import s5.b_2;

/**
 * The auth service as its clients call it.
 */
interface zzbh {
    void zze(zzbm callback, b_2 feature);
}
