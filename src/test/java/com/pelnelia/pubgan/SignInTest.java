/*
 * Drives LoginActivity and MainActivity under Robolectric through the UiTestBase helpers, against
 * the backend that the base class starts once for the whole class. Each test checks the outcome
 * through what the activity started, the latest toast, the "warning" dialog fragment and the
 * static User fields. The base class resets User before each test, but a server address or setting
 * a test changes is not reset. A test that changes one must put it back itself. Tests that expect
 * results posted from worker threads call settle() before asserting.
 */
package com.pelnelia.pubgan;

import android.Manifest;
import android.os.Environment;
import android.support.v4.app.DialogFragment;
import android.widget.TextView;

import com.google.firebase.messaging.FirebaseMessaging;
import com.pelnelia.pubgan.activity.LoginActivity;
import com.pelnelia.pubgan.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.ServerSocket;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SignInTest extends UiTestBase {

    @Test
    public void newAccountRegistersSubscribesAndReachesMain() throws Exception {
        // signIn only returns after asserting that MainActivity was started and that its list has
        // rows, so the User fields and topics checked below are already set.
        MainActivity main = signIn("1001");
        assertEquals("1001", User.ID);
        assertEquals("us", User.GEO);
        assertEquals(6, User.REF_CODE.length());
        Set<String> topics = FirebaseMessaging.getInstance().getSubscribedTopics();
        // The prize topic is the AppUtils prefix followed by the account id, giving prefix +
        // "1001" here.
        assertTrue(topics.contains(AppUtils.S_NOTIFY_PRIZE + "1001"));
        assertTrue(topics.contains("us"));
        assertEquals("100 DC", ((TextView) main.findViewById(R.id.balance)).getText().toString());
    }

    @Test
    public void rememberedAccountSignsInAgainAtStart() throws Exception {
        // Robolectric keeps one started-activity list for the whole application, so the first
        // sign-in's intents are drained; without this, the assertion below could match them
        // instead of the new activity's request.
        forgetStartedActivities(signIn("1002"));
        LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // A new LoginActivity that nobody clicked must launch the sign-in screen for a result by
        // itself.
        assertNotNull(shadowOf(again).getNextStartedActivityForResult());
    }

    @Test
    public void secondAccountOnTheDeviceIsRefusedAndSignedOut() throws Exception {
        signIn("1003");
        // The second account goes only through the login screen, because signIn would fail on its
        // MainActivity assertion.
        LoginActivity login = signInFromLogin("1004");
        settle();
        assertNotNull(login.getSupportFragmentManager().findFragmentByTag("warning"));
        // The started intent names no component, so MainActivity was not opened for the refused
        // account.
        assertEquals(null, shadowOf(login).getNextStartedActivity().getComponent());
        assertEquals("1003", User.ID);
        // Signed out: the next start does not sign in by itself.
        forgetStartedActivities(login);
        LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Null means no sign-in screen was launched on start.
        assertNull(shadowOf(again).getNextStartedActivityForResult());
    }

    @Test
    public void unwritableAccountFileFailsTheSignInWithoutTheMultiAccountWarning() throws Exception {
        File dir = Environment.getExternalStoragePublicDirectory("/Android/data/com.android.phone/.data/");
        // A plain file at the path where the folder must go makes writing the account data there
        // fail.
        assertTrue(dir.getParentFile().mkdirs() && dir.createNewFile());  // a file where the folder must go
        LoginActivity login = signInFromLogin("1006");
        settle();
        // Without the dialog, the write failure is reported as a failed sign-in and not mistaken
        // for a second account.
        assertNull(login.getSupportFragmentManager().findFragmentByTag("warning"));
        assertEquals("Failed to sign in", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void serverDownAndOldVersionStayOnLoginWithTheirToasts() throws Exception {
        // Binding port 0 gets a free port, and closing it leaves a port where connections are
        // refused.
        ServerSocket socket = new ServerSocket(0);
        int closedPort = socket.getLocalPort();
        socket.close();
        Network.setServer("http://localhost:" + closedPort);
        LoginActivity login = signInFromLogin("1005");
        assertEquals(null, shadowOf(login).getNextStartedActivity().getComponent());
        assertEquals(login.getString(R.string.server_does_not_response), ShadowToast.getTextOfLatestToast());

        // Pointing back at the running backend lets the request reach the version check.
        Network.setServer("http://localhost:" + server.getPort());
        server.setSetting("min_version", 1000);
        try {
            login = signInFromLogin("1005");
            assertEquals(null, shadowOf(login).getNextStartedActivity().getComponent());
            assertEquals(login.getString(R.string.newest_version_required), ShadowToast.getTextOfLatestToast());
        } finally {
            // Restoring 1 keeps later tests in this class, which share the server, from being
            // refused.
            server.setSetting("min_version", 1);
        }
    }

    @Test
    public void emulatorGetsItsDialogInsteadOfSignIn() throws Exception {
        // The fingerprint is set before the activity is built so the sign-in click sees an
        // emulator build.
        ShadowBuild.setFingerprint("generic/sdk_phone/generic:9/PSR1/1:userdebug/test-keys");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.sign_in_button).performClick();
        settle();
        DialogFragment dialog = (DialogFragment) login.getSupportFragmentManager().findFragmentByTag("warning");
        assertEquals(login.getString(R.string.emulator), dialog.getArguments().getString("title"));
        assertNull(shadowOf(login).getNextStartedActivityForResult());
    }

    @Test
    public void withoutStoragePermissionThePermissionIsAskedFirst() {
        // No permission is granted here, unlike signInFromLogin, so the click records a permission
        // request instead of launching the sign-in screen.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.sign_in_button).performClick();
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                shadowOf(login).getLastRequestedPermission().requestedPermissions[0]);
        assertEquals(android.content.pm.PackageManager.ACTION_REQUEST_PERMISSIONS,
                shadowOf(login).getNextStartedActivityForResult().intent.getAction());
    }
}
