package com.google.android.gms.internal.auth;

import com.google.android.gms.tasks.TaskCompletionSource;

/**
 * Callback handed to the service by zzbl: the holder of the call and the task it completes.
 */
final class zzbm {
    final zzbo zza;
    final TaskCompletionSource zzb;

    /**
     * A TaskCompletionSource completes once, and a second setResult throws.
     */
    zzbm(zzbo holder, TaskCompletionSource taskSource) {
        this.zza = holder;
        this.zzb = taskSource;
    }
}
