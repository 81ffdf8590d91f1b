// Stand-in for Play services' RemoteCall: a call run with the connected client and the task it completes.
package com.google.android.gms.common.api.internal;

public interface RemoteCall {
    void accept(Object client, Object taskSource);
}
