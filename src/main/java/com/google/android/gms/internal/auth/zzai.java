/*
 * Result of an account call: the Status it ended with and the Account it returned. Both are set
 * once in the constructor and read back unchanged.
 */
package com.google.android.gms.internal.auth;

import android.accounts.Account;

import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

final class zzai implements Result {
    private final Status zza;
    private final Account zzb;

    zzai(Status status, Account account) {
        this.zza = status;
        this.zzb = account;
    }

    @Override
    public final Status getStatus() {
        return zza;
    }

    public final Account getAccount() {
        return zzb;
    }
}
