package com.google.android.gms.internal.auth;

/**
 * The API client whose remote calls zzbl runs.
 */
public final class zzbo {
}
