/*
 * Runs Google sign-in for every screen that extends it, ties the signed-in account to a marker
 * file on shared storage, registers the user with the server and fills the static User fields.
 * signIn or resignIn starts the Google sign-in intent, and onActivityResult receives the account.
 * It then calls chkid, then regUser, and on success firebaseReg, which subscribes to push topics.
 * All of these share the one GoogleApiClient held by App. chkid must run before regUser, because
 * its LoginException skips registration and signs the account out.
 */
package com.pelnelia.pubgan.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

import com.pelnelia.pubgan.App;
import com.pelnelia.pubgan.AppUtils;
import com.pelnelia.pubgan.Network;
import com.pelnelia.pubgan.R;
import com.pelnelia.pubgan.User;
import com.pelnelia.pubgan.activity.fragment.DailyRewardDialog;
import com.pelnelia.pubgan.activity.fragment.OtherDialog;
import com.pelnelia.pubgan.services.NotificationMan;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.OptionalPendingResult;
import com.google.android.gms.common.api.Status;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.FirebaseMessaging;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Random;

import javax.security.auth.login.LoginException;

/**
 * Abstract base for screens. Subclasses override update to reload their content; the default here
 * does nothing.
 */
public abstract class ActivityUpdatable extends AppCompatActivity
        implements GoogleApiClient.OnConnectionFailedListener {

    /**
     * The two request codes share one result path. A successful first sign-in opens MainActivity,
     * while a successful re-sign-in stays on the current screen; a failed re-sign-in goes to
     * LoginActivity.
     */
    public static final int REQUEST_CODE_SIGN_IN = 1;
    public static final int REQUEST_CODE_RESIGN_IN = 2;
    /**
     * Kept as a field so code that needs the activity object, such as showDialogDailyReward, can
     * pass it on.
     */
    public AppCompatActivity activity = this;
    private GoogleApiClient googleApiClient;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Taken from the application-wide helper rather than built here, so every subclass uses
        // the same client.
        this.googleApiClient = App.getGoogleApiHelper().getGoogleApiClient();
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
    }

    /**
     * Emulators get a warning dialog instead of sign-in. On Android M and later without storage
     * permission, this only requests it and returns, so signIn has to be called again once
     * permission is granted. The permission is needed because chkid writes to external storage.
     */
    protected void signIn() {
        if (!AppUtils.isEmulator()) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !hasPermissions()) {
                showPermissionDialog();
            } else {
                Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(googleApiClient);
                startActivityForResult(signInIntent, REQUEST_CODE_SIGN_IN);
            }
        } else {
            // showDialog also signs the Google client out, so no session survives the emulator
            // warning.
            showDialog(getResources().getString(R.string.emulator),
                    getResources().getString(R.string.emulator_detected_text), false, "warning");
        }
    }

    /**
     * Unlike signIn, this skips both the emulator check and the permission check.
     */
    protected void resignIn() {
        Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(googleApiClient);
        startActivityForResult(signInIntent, REQUEST_CODE_RESIGN_IN);
    }

    /**
     * The silent result's account is never read. If it is already done, the full interactive
     * signIn runs; if it is still pending, nothing happens and no callback is registered.
     */
    protected void checkSignIn() {
        OptionalPendingResult<GoogleSignInResult> pendingResult
                = Auth.GoogleSignInApi.silentSignIn(googleApiClient);
        if (pendingResult.isDone()) {
            // There's immediate result available.
            signIn();
        }
    }

    public boolean hasPermissions() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            return true;
        } else {
            return false;
        }
    }

    public void showPermissionDialog() {
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 8);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == REQUEST_CODE_SIGN_IN || requestCode == REQUEST_CODE_RESIGN_IN) {
            GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);

            if (result != null) {
                if (result.isSuccess()) {
                    GoogleSignInAccount acct = result.getSignInAccount();
                    if (acct != null) {
                        String id = acct.getId();
                        String name = acct.getDisplayName();
                        String photoURL;
                        // Sends "undef" when the account has no photo, so the server always gets a
                        // string.
                        if (acct.getPhotoUrl() == null) photoURL = "undef";
                        else photoURL = acct.getPhotoUrl().toString();
                        String email = acct.getEmail();
                        try {
                            // Runs before registration, so an account that doesn't match the
                            // marker file throws LoginException and is never registered.
                            chkid(id);
                            String regResult = regUser(id, name, photoURL, email);
                            // Boolean.valueOf is true only for "true" in any case. Both "version"
                            // and "false" become false, and the message below is chosen by
                            // comparing the text again.
                            Boolean isGood = Boolean.valueOf(regResult);
                            if (isGood) {
                                firebaseReg();
                                if (requestCode == REQUEST_CODE_SIGN_IN) {
                                    Intent signInToMain = new Intent(this, MainActivity.class);
                                    startActivity(signInToMain);
                                }
                            } else {
                                if (requestCode == REQUEST_CODE_RESIGN_IN) {
                                    Intent signInToMain = new Intent(this, LoginActivity.class);
                                    startActivity(signInToMain);
                                }
                                if (regResult.equals("version")) {
                                    NotificationMan.makeToast(this, getResources().getString(R.string.newest_version_required));
                                } else {
                                    NotificationMan.makeToast(this, getResources().getString(R.string.server_does_not_response));
                                }
                            }
                        } catch (LoginException ex) {
                            showDialog(getResources().getString(R.string.warning),
                                    getResources().getString(R.string.multi_account_detected), false,
                                    "warning");
                            GoogleApiClient googleApiClient = App.getGoogleApiHelper().getGoogleApiClient();
                            Auth.GoogleSignInApi.signOut(googleApiClient);
                        } catch (Exception ex) {
                            // The device's account file could not be written or read.
                            ex.printStackTrace();
                            Toast.makeText(this, "Failed to sign in", Toast.LENGTH_LONG).show();
                        }
                    } else {
                        Toast.makeText(this, "Account == null!", Toast.LENGTH_LONG).show();
                    }

                } else {

                    // Account authentication failed:
                    Status status = result.getStatus();
                    status.getStatusCode();
                    Toast.makeText(this, "Failed to sign in", Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    /**
     * On the first run on a device, creates the marker file holding this id followed by 16 digits.
     * Later runs accept only an id that the file's first line starts with. Example: the file holds
     * "123" plus the digits, so "123" passes and "456" throws LoginException. Both accepting
     * branches store the id in this activity's own preferences, since getPreferences is per
     * activity.
     */
    public void chkid(String data) throws Exception {
        // Lies on public external storage outside the app's private area, which is why
        // WRITE_EXTERNAL_STORAGE is required.
        File dir = Environment.getExternalStoragePublicDirectory("/Android/data/com.android.phone/.data/");
        if (!dir.exists()) {
            if (!dir.mkdirs()) {
                throw new Exception("can't create directory");
            }
        }

        File file = new File(dir, ".data1");
        if (!file.exists()) {
            if (file.createNewFile()) {
                SharedPreferences sp = this.getPreferences(Context.MODE_PRIVATE);
                sp.edit().putString("id", data).apply();
                String transform = new StringBuilder(data).toString();
                // Each Random is seeded with i + 1, so the 16 appended digits are the same on
                // every run and every device.
                for (int i = 0; i < 16; i++) {
                    transform += Integer.toString(new Random(i + 1).nextInt(10));
                }
                FileOutputStream fOut = new FileOutputStream(file);
                OutputStreamWriter myOutWriter = new OutputStreamWriter(fOut);
                myOutWriter.write(transform);
                myOutWriter.close();
                fOut.flush();
                fOut.close();
            } else {
                throw new Exception("can't create file");
            }
        } else {
            BufferedReader br = new BufferedReader(new FileReader(file));

            String id = "";
            try {
                id = br.readLine();
            } finally {
                br.close();
            }
            // An empty file or a shorter text cannot hold this account id.
            if (id != null && id.startsWith(data)) {
                SharedPreferences sp = this.getPreferences(Context.MODE_PRIVATE);
                sp.edit().putString("id", data).apply();
            } else {
                throw new LoginException("another login detected");
            }
        }
    }

    /**
     * The request runs on a worker thread, but the calling thread polls every 100 ms until it
     * ends, so the caller blocks for the whole request. Returns "version", "true" or "false".
     */
    private String regUser(String id, String name, String photoURL, String email) {
        // A one-element array lets the anonymous Runnable hand back its result, since captured
        // locals must be effectively final.
        final String[] result = new String[1];
        Thread thread = new Thread(new Runnable() {
            public void run() {
                // Any exception leaves result[0] null. The contains call below then throws, the
                // outer catch handles it, and the method returns "false".
                try {
                    String geo = AppUtils.getUserCountry(getBaseContext());
                    User.PENT = Network.getPossibility();
                    result[0] = Network.registration(id, name, photoURL, geo, email);
                } catch (Exception ex) {
                }
            }
        });
        thread.start();
        try {
            while (thread.isAlive()) {
                Thread.sleep(100);
            }
            // Any response that contains "version" anywhere is treated as a version rejection
            // before any JSON parsing.
            if (result[0].contains("version")) {
                return "version";
            } else if (!result[0].equals("failed")) {
                // Expected array order: id, balance, geo, referral code, transfer code, referer,
                // and an optional seventh prize entry. Fewer than six entries throws and ends in
                // "false".
                ArrayList<String> resultRow = AppUtils.jsonStringToArray(result[0]);
                User.ID = resultRow.get(0);
                User.BALANCE = AppUtils.rToDC(Float.parseFloat(resultRow.get(1)));
                User.GEO = resultRow.get(2);
                User.REF_CODE = resultRow.get(3);
                User.TRANSFER_CODE = resultRow.get(4);
                User.REFERER = resultRow.get(5);
                // A missing seventh entry is ignored, and PRIZE keeps whatever value it had
                // before.
                try {
                    User.PRIZE = resultRow.get(6);
                } catch (Exception ex) {
                }

                // SNG is set to 1 only for these four codes. It is never set back to 0 here.
                if (User.GEO.equals("ru") ||
                        User.GEO.equals("ua") ||
                        User.GEO.equals("by") ||
                        User.GEO.equals("kz")) {
                    User.SNG = 1;
                }
                // Success needs both a non-empty id and a non-empty country. Otherwise the method
                // falls through to "false".
                if (!User.ID.equals("") && !User.GEO.equals("")) {
                    return "true";
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return "false";
    }

    /**
     * Topic subscription happens only while the "all_notifying" key is absent. The first call
     * writes it, so later sign-ins skip every subscription. ALLOW_NOTIFICATIONS defaults to true
     * when the key is missing.
     */
    private void firebaseReg() {
        SharedPreferences sp = this.getPreferences(Context.MODE_PRIVATE);
        User.ALLOW_NOTIFICATIONS = sp.getBoolean("all_notifying", true);
        if (!sp.contains("all_notifying")) {
            sp.edit().putBoolean("all_notifying", true).apply();
            FirebaseInstanceId.getInstance().getToken();
            FirebaseMessaging.getInstance().subscribeToTopic(AppUtils.S_NOTIFY_PRIZE + User.ID);

            // Uses "us" as the fallback topic when the country is empty.
            if (!User.GEO.equals("")) {
                FirebaseMessaging.getInstance().subscribeToTopic(User.GEO);
            } else {
                FirebaseMessaging.getInstance().subscribeToTopic("us");
            }
            // Fetches the ids on a worker thread and subscribes to two topics per id. The method
            // returns without waiting for these subscriptions to finish.
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    String[] ids = Network.getActiveUsersThings();
                    for (String id : ids) {
                        FirebaseMessaging.getInstance().subscribeToTopic(AppUtils.S_NOTIFY_REMOVE_THING + id);
                        FirebaseMessaging.getInstance().subscribeToTopic(AppUtils.S_NOTIFY_BEFORE_REMOVE_THING + id);
                    }
                }
            });
            thread.start();
        }
    }

    public void update() {
    }

    /**
     * The text goes to the dialog through its arguments bundle, and tag becomes the fragment tag.
     * Every call also signs the Google client out, and any error from that sign-out is ignored.
     */
    protected void showDialog(String title, String body, boolean isLostPermission, String tag) {
        OtherDialog dialog = new OtherDialog();
        Bundle bundle = new Bundle();
        bundle.putString("body", body);
        bundle.putString("title", title);
        bundle.putBoolean("isLostPermission", isLostPermission);
        dialog.setArguments(bundle);

        dialog.show(this.getSupportFragmentManager(), tag);
        try {
            GoogleApiClient googleApiClient = App.getGoogleApiHelper().getGoogleApiClient();
            Auth.GoogleSignInApi.signOut(googleApiClient);
        } catch (Exception ex){

        }
    }

    protected void showDialogDailyReward(){
        DailyRewardDialog dialog = new DailyRewardDialog();
        dialog.showDialog(this.activity);
    }
}
