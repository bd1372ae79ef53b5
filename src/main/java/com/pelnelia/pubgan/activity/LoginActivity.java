package com.pelnelia.pubgan.activity;

import android.os.Bundle;
import android.view.View;

import com.pelnelia.pubgan.R;

/**
 * The launcher. The button starts the sign-in, and an account that signed in before is signed in
 * again at start.
 */
public class LoginActivity extends ActivityUpdatable {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        findViewById(R.id.sign_in_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                signIn();
            }
        });
        checkSignIn();
    }
}
