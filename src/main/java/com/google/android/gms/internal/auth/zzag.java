/*
 * Issues one remote call that passes a stored Account and a zzaf wrapping this call to the
 * service's z0. A failed call yields a zzak carrying the status.
 */
package com.google.android.gms.internal.auth;

import android.accounts.Account;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.internal.BaseImplementation;

final class zzag extends BaseImplementation.ApiMethodImpl {
    final Account zza;

    zzag(zzal client, Api api, GoogleApiClient googleApiClient,
            Account account) {
        super(api, googleApiClient);
        this.zza = account;
    }

    @Override
    protected final Result createFailedResult(Status status) {
        return new zzak(status);
    }

    /**
     * No result is set in this method; z0 receives a zzaf built from this call instead, and the
     * cast requires a zzam client.
     */
    @Override
    protected final void doExecute(Api.b_2 client) {
        ((zzam) client).getService()
                .z0(new zzaf(this), zza);
    }
}
