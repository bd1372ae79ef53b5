// Stand-in for the Google sign-in SDK (a sign-in service that is not rebuilt here): a failed connection's result (never produced here).
package com.google.android.gms.common;

public class ConnectionResult {
}
