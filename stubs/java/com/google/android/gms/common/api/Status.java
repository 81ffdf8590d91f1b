// Stand-in for Play services' Status: a status code; f is success.
package com.google.android.gms.common.api;

public final class Status {
    public static final Status f = new Status(0);

    private final int statusCode;

    public Status(int statusCode) {
        this.statusCode = statusCode;
    }
}
