/*
 * Runs one remote call on a zzbe client by wrapping the stored zzbo and the caller's
 * TaskCompletionSource in a zzbm. It passes that zzbm, with the stored Feature, to the service's
 * zze.
 */
package com.google.android.gms.internal.auth;

import com.google.android.gms.common.Feature;
import com.google.android.gms.common.api.internal.RemoteCall;
import com.google.android.gms.tasks.TaskCompletionSource;

public final class zzbl implements RemoteCall {

    public final zzbo zza;
    public final Feature zzb;

    public zzbl(final zzbo holder,
                final Feature feature) {
        this.zza = holder;
        this.zzb = feature;
    }

    @Override
    public final void accept(final Object client, final Object taskSource) {
        final zzbe gmsClient = (zzbe) client;
        final zzbm callback = new zzbm(zza, (TaskCompletionSource) taskSource);
        gmsClient.getService().zze(callback, zzb);
    }
}
