package com.pelnelia.pubgan;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import com.google.firebase.messaging.FirebaseMessaging;
import com.pelnelia.pubgan.activity.LoginActivity;
import com.pelnelia.pubgan.activity.MainActivity;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.concurrent.Callable;

import stubserver.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app against the backend replacement on a free localhost port, signing in as a user
 * would through the login screen.
 */
public abstract class UiTestBase {

    protected static BackendServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = BackendServer.start(0);
        System.setProperty("pubgan.server", "http://localhost:" + server.getPort());
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void resetUser() {
        User.ID = User.GEO = User.REF_CODE = User.TRANSFER_CODE = User.REFERER = User.PRIZE = "";
        User.BALANCE = 0;
        User.SNG = User.PENT = 0;
        FirebaseMessaging.getInstance().getSubscribedTopics().clear();
    }

    /** Signs in with the storage permission granted and answers the sign-in screen with the account. */
    protected static LoginActivity signInFromLogin(String id) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.sign_in_button).performClick();
        ShadowActivity shadow = shadowOf(login);
        Intent screen = shadow.getNextStartedActivityForResult().intent;
        shadow.receiveResult(screen, Activity.RESULT_OK,
                new Intent().putExtra("id", id).putExtra("name", "User " + id).putExtra("email", id + "@example.com"));
        return login;
    }

    /** Signs in as a new or known user and opens the main screen once its lotteries are loaded. */
    protected static MainActivity signIn(String id) throws Exception {
        LoginActivity login = signInFromLogin(id);
        Intent main = shadowOf(login).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        final MainActivity activity = Robolectric.buildActivity(MainActivity.class, main).setup().get();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                ListView list = activity.findViewById(R.id.list);
                return list.getAdapter() != null && list.getAdapter().getCount() > 0;
            }
        });
        return activity;
    }

    /** Forgets the activities started so far; Robolectric keeps one list for all activities. */
    protected static void forgetStartedActivities(Activity activity) {
        while (shadowOf(activity).getNextStartedActivityForResult() != null) ;
        while (shadowOf(activity).getNextStartedActivity() != null) ;
    }

    /** Lets worker threads run and the main looper take what they posted, until the condition holds. */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        long deadline = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) return;
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            Thread.sleep(20);
        }
    }

    /** Gives worker threads time to answer, then runs what they posted to the main looper. */
    protected static void settle() throws InterruptedException {
        for (int i = 0; i < 10; i++) {
            Thread.sleep(30);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
