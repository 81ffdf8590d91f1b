// Stand-in for Play services' BaseImplementation: ApiMethodImpl, one API call that runs against
// the connected client and keeps the result it is given.
package com.google.android.gms.common.api.internal;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

public final class BaseImplementation {

    private BaseImplementation() {
    }

    public abstract static class ApiMethodImpl {
        private Result result;

        protected ApiMethodImpl(Api api, GoogleApiClient googleApiClient) {
        }

        protected abstract Result createFailedResult(Status status);

        protected abstract void doExecute(Api.b_2 client);

        public final void setResult(Result result) {
            this.result = result;
        }

        /** The result set so far, or null. */
        public final Result await() {
            // This never waits, unlike Play services' await, which blocks until a result is set.
            return result;
        }
    }
}
