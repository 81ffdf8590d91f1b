/*
 * Abstract base for remote calls: execution casts the client to zzbe and hands its context and
 * service to the subclass hook zza. A failed call yields a zzbv carrying the status.
 */
package com.google.android.gms.internal.auth;

import android.content.Context;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.internal.BaseImplementation;

import o5.b_2;

abstract class zzbj extends BaseImplementation.ApiMethodImpl {

    public zzbj(final GoogleApiClient apiClient) {
        super(b_2.a, apiClient);
    }

    /**
     * doExecute sets no result itself, so any result must come from this hook or from what it
     * starts.
     */
    protected abstract void zza(final Context context,
            final zzbh service);

    @Override
    protected final Result createFailedResult(final Status status) {
        return new zzbv(status);
    }

    @Override
    protected final void doExecute(final Api.b_2 apiClient) {
        final zzbe client = (zzbe) apiClient;
        zza(client.getContext(), client.getService());
    }
}
