package com.google.android.gms.internal.auth;

import com.google.android.gms.common.api.internal.RemoteCall;
import com.google.android.gms.tasks.TaskCompletionSource;

import s5.b_2;

public final class zzbl implements RemoteCall {

    public final zzbo zza;
    public final b_2 zzb;

    public zzbl(final zzbo holder,
                final b_2 feature) {
        this.zza = holder;
        this.zzb = feature;
    }

    @Override
    public final void accept(final Object client, final Object taskSource) {
        final zzbe gmsClient = (zzbe) client;
        final zzbm callback = new zzbm(zza, (TaskCompletionSource) taskSource);
        ((zzbh) gmsClient.getService()).zze(callback, zzb);
    }
}
