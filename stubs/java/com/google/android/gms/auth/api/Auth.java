// Stand-in for the Google sign-in SDK (a sign-in service that is not rebuilt here): the sign-in screen is played by the run or test.
package com.google.android.gms.auth.api;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.OptionalPendingResult;
import com.google.android.gms.common.api.Status;

public final class Auth {
    public static final SignInApi GoogleSignInApi = new SignInApi();

    public static final class SignInApi {
        private Context context;

        private SharedPreferences prefs(GoogleApiClient client) {
            if (client != null) context = client.getContext().getApplicationContext();
            return context.getSharedPreferences("gms_signin", Context.MODE_PRIVATE);
        }

        public Intent getSignInIntent(GoogleApiClient client) {
            prefs(client);
            return new Intent("com.google.android.gms.auth.SIGN_IN");
        }

        /**
         * Done only if an id was stored here, whereas the SDK checks cached credentials through
         * Play services.
         */
        public OptionalPendingResult<GoogleSignInResult> silentSignIn(GoogleApiClient client) {
            return new OptionalPendingResult<GoogleSignInResult>(prefs(client).contains("id"));
        }

        public GoogleSignInResult getSignInResultFromIntent(Intent data) {
            if (data == null) return null;
            String id = data.getStringExtra("id");
            if (id == null) return new GoogleSignInResult(null, new Status(12501));
            if (context != null) prefs(null).edit().putString("id", id).apply();
            return new GoogleSignInResult(new GoogleSignInAccount(id, data.getStringExtra("name"),
                    data.getStringExtra("email"), data.getStringExtra("photo")), new Status(0));
        }

        /**
         * Returns nothing, unlike the SDK's, which returns a PendingResult.
         */
        public void signOut(GoogleApiClient client) {
            prefs(client).edit().clear().apply();
        }
    }
}
