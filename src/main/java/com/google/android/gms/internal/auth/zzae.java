/*
 * Issues one remote call that passes a stored string and a zzad wrapping this call to the
 * service's w0. A failed call yields a zzai built from the status and a null second argument.
 */
package com.google.android.gms.internal.auth;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.internal.BaseImplementation;

final class zzae extends BaseImplementation.ApiMethodImpl {
    final String zza;

    zzae(
            zzal client, Api api, GoogleApiClient googleApiClient,
            String scope) {
        super(api, googleApiClient);
        this.zza = scope;
    }

    @Override
    protected final Result createFailedResult(Status status) {
        return new zzai(status, null);
    }

    /**
     * No result is set in this method; w0 receives a zzad built from this call instead, and the
     * cast requires a zzam client.
     */
    @Override
    protected final void doExecute(Api.b_2 client) {
        ((zzam) client).getService()
                .w0(new zzad(this), zza);
    }
}
