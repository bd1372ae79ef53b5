/*
 * A JUnit test run under Robolectric that drives the app from launch to main screen and prints
 * what it finds, without asserting anything. A BackendServer is started once for the class, and
 * its address is published as the pubgan.server system property before any activity is built. The
 * test answers the sign-in screen with a made-up account result. It then builds MainActivity from
 * the intent LoginActivity started and polls until the lottery list has rows. The idle helper
 * alternates sleeping with running the main looper so that background work can reach the UI.
 */
package com.pelnelia.pubgan;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.pelnelia.pubgan.activity.LoginActivity;
import com.pelnelia.pubgan.activity.MainActivity;
import com.pelnelia.pubgan.thing.Thing;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import stubserver.BackendServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as a user would: the backend replacement on a free localhost port, the launcher
 * activity under Robolectric, the sign-in with the account given as -Daccount=EMAIL (or a
 * default one), then prints what the login and main screens show. Run it with the README's
 * start command.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    private static BackendServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        // Port 0 lets the server bind any free port. getPort then gives the port actually bound,
        // which is used to build the URL.
        server = BackendServer.start(0);
        // This is set before run() builds any activity, so the app sees the local server's address
        // from its first request.
        System.setProperty("pubgan.server", "http://localhost:" + server.getPort());
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Test
    public void run() throws Exception {
        String email = System.getProperty("account", "player@example.com");
        System.out.println("== Server: " + System.getProperty("pubgan.server"));

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        Button signIn = login.findViewById(R.id.sign_in_button);
        System.out.println("== Login screen: " + login.getString(R.string.app_name) + " [" + signIn.getText() + "]");
        signIn.performClick();
        ShadowActivity shadowLogin = shadowOf(login);
        // This is null when the click requested no permission. In that case the first click
        // already went on to the sign-in screen.
        String[] asked = shadowLogin.getLastRequestedPermission() == null ? null
                : shadowLogin.getLastRequestedPermission().requestedPermissions;
        if (asked != null) {
            System.out.println("   asks for permission " + asked[0] + ": the user allows it");
            // The first click stopped at the permission request, so the permission is granted and
            // the button clicked again to go on. Only the first requested permission name is
            // printed.
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            signIn.performClick();
        }
        // The sign-in screen was started for a result. receiveResult hands the made-up account
        // back to LoginActivity's onActivityResult as though the user had picked it.
        Intent signInScreen = shadowLogin.getNextStartedActivityForResult().intent;
        System.out.println("   sign-in screen: " + signInScreen.getAction() + ", the user picks " + email);
        Intent account = new Intent()
                .putExtra("id", Integer.toString(Math.abs(email.hashCode())))
                .putExtra("name", email.substring(0, email.indexOf('@') < 0 ? email.length() : email.indexOf('@')))
                .putExtra("email", email);
        shadowLogin.receiveResult(signInScreen, Activity.RESULT_OK, account);

        Intent next = shadowLogin.getNextStartedActivity();
        // If LoginActivity did not start MainActivity, one short idle lets any pending toast be
        // posted, and its text is printed as the reason.
        if (next == null || !next.getComponent().getClassName().equals(MainActivity.class.getName())) {
            idle(1);
            System.out.println("== Still on the login screen: " + org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
            return;
        }
        // MainActivity is built from the started intent so it receives exactly the extras
        // LoginActivity put on it.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        ListView lotteries = main.findViewById(R.id.list);
        // The loop polls for up to 15 seconds, in 100 ms steps, until the list has an adapter with
        // at least one row. Past the deadline it goes on and prints whatever is there.
        long deadline = System.currentTimeMillis() + 15000;
        while (lotteries.getAdapter() == null || lotteries.getAdapter().getCount() == 0) {
            if (System.currentTimeMillis() > deadline) break;
            idle(100);
        }
        // A further half second lets work posted after the list filled, such as the balance label
        // and the daily dialog, run before reading the screen.
        idle(500);

        TabLayout tabs = main.findViewById(R.id.tabs);
        StringBuilder titles = new StringBuilder();
        for (int i = 0; i < tabs.getTabCount(); i++) {
            // Titles are joined with " | ", with none before the first: "A | B | C".
            titles.append(i == 0 ? "" : " | ").append(tabs.getTabAt(i).getText());
        }
        System.out.println("== Main screen: user " + User.ID + " (" + User.GEO + "), referral code " + User.REF_CODE);
        System.out.println("   tabs: " + titles);
        System.out.println("   balance: " + ((TextView) main.findViewById(R.id.balance)).getText());
        Dialog wheel = ShadowDialog.getLatestDialog();
        // The daily reward is reported as open only if the latest dialog exists and is still
        // showing. Anything else prints "taken today".
        System.out.println("   daily reward: " + (wheel != null && wheel.isShowing()
                ? "the wheel is open [" + ((Button) wheel.findViewById(R.id.btn_dialog)).getText() + "]" : "taken today"));
        ListAdapter adapter = lotteries.getAdapter();
        System.out.println("   lotteries (" + adapter.getCount() + "):");
        for (int i = 0; i < adapter.getCount(); i++) {
            Thing thing = (Thing) adapter.getItem(i);
            // getTime may span lines, so newlines are replaced by spaces to keep each lottery on
            // one printed line.
            System.out.println("   - #" + thing.getId() + " " + thing.getName() + " [" + thing.getRarity() + ", bet type "
                    + thing.getTypeBet() + "] " + thing.getCost() + " DC, chance " + thing.getChance() + "%, "
                    + thing.getTime(main).replace('\n', ' '));
        }
    }

    /**
     * The sleep gives background threads time to post their results. Idling then runs everything
     * queued on the main looper on this test thread.
     */
    private static void idle(long millis) throws InterruptedException {
        Thread.sleep(millis);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
