// Stand-in for Play services' Status: a status code; RESULT_SUCCESS is success.
package com.google.android.gms.common.api;

/**
 * Unlike Play services' Status, this has no equals, so only RESULT_SUCCESS itself equals
 * RESULT_SUCCESS.
 */
public final class Status {
    public static final Status RESULT_SUCCESS = new Status(0);

    private final int statusCode;

    public Status(int statusCode) {
        this.statusCode = statusCode;
    }
}
