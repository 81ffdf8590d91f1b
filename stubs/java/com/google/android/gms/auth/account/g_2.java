// Stand-in for Play services' work account service, as the account calls reach it.
package com.google.android.gms.auth.account;

import android.accounts.Account;

public interface g_2 {
    void t0(boolean enabled);

    void w0(Object callback, String scope);

    void z0(Object callback, Account account);
}
