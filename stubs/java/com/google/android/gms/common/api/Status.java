// Stand-in for the Google sign-in SDK (a sign-in service that is not rebuilt here): a result's status code (0 ok, 12501 cancelled).
package com.google.android.gms.common.api;

public class Status {
    private final int code;

    public Status(int code) { this.code = code; }

    public int getStatusCode() { return code; }
}
