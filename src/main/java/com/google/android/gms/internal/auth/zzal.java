package com.google.android.gms.internal.auth;

/**
 * The work account API that the account calls are made through.
 */
final class zzal {
}
