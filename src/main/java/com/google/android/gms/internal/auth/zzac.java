/*
 * Issues one remote call that passes a stored boolean to the service's t0 and reports success once
 * that call returns; a failed call yields a zzaj carrying the failure status.
 */
package com.google.android.gms.internal.auth;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.internal.BaseImplementation;

final class zzac extends BaseImplementation.ApiMethodImpl {
    final boolean zza;

    zzac(zzal client, Api api, GoogleApiClient googleApiClient,
            boolean enabled) {
        super(api, googleApiClient);
        this.zza = enabled;
    }

    @Override
    protected final Result createFailedResult(Status status) {
        return new zzaj(status);
    }

    @Override
    protected final void doExecute(Api.b_2 client) {
        ((zzam) client).getService().t0(zza);
        // Set directly after t0 returns, since t0 is given no callback; an exception thrown by t0
        // skips this line.
        setResult(new zzaj(Status.RESULT_SUCCESS));
    }
}
