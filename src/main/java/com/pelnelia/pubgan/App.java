package com.pelnelia.pubgan;

import android.app.Application;
import android.content.Context;

import com.google.android.gms.common.api.GoogleApiClient;

/**
 * Points Network at the server (the system property "pubgan.server", else the server_url
 * setting) and holds the sign-in client shared by the activities.
 */
public class App extends Application {

    private static GoogleApiHelper googleApiHelper;

    @Override
    public void onCreate() {
        super.onCreate();
        Network.setServer(System.getProperty("pubgan.server", getString(R.string.server_url)));
        googleApiHelper = new GoogleApiHelper(this);
    }

    public static GoogleApiHelper getGoogleApiHelper() {
        return googleApiHelper;
    }

    public static class GoogleApiHelper {
        private GoogleApiClient googleApiClient;

        GoogleApiHelper(Context context) {
            googleApiClient = new GoogleApiClient.Builder(context).build();
            googleApiClient.connect();
        }

        public GoogleApiClient getGoogleApiClient() {
            return googleApiClient;
        }
    }
}
