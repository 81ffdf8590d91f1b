// Stand-in for Play services' GoogleApiClient: the connection an API call is made through.
package com.google.android.gms.common.api;

public abstract class GoogleApiClient {
}
