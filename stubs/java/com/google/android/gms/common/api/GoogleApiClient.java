// Stand-in for the Google sign-in SDK (a sign-in service that is not rebuilt here): a client that holds its Context.
package com.google.android.gms.common.api;

import android.content.Context;

import com.google.android.gms.common.ConnectionResult;

public class GoogleApiClient {
    private final Context context;

    private GoogleApiClient(Context context) { this.context = context; }

    public Context getContext() { return context; }

    public void connect() { }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult connectionResult);
    }

    public static class Builder {
        private final Context context;

        public Builder(Context context) { this.context = context; }

        public GoogleApiClient build() { return new GoogleApiClient(context); }
    }
}
