// Stand-in for Play services' Api: names one API; b_2 stands in for the client connected to its service.
package com.google.android.gms.common.api;

public final class Api {

    public interface b_2 {
    }
}
