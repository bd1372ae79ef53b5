/*
 * Drives the earn tab's rows under Robolectric against the test backend. It uses signIn, server,
 * waitFor and settle inherited from UiTestBase. Each test signs in with its own id, then waits
 * until the static Fragment3.adapterOrders has the expected number of rows. It clicks rows on
 * freshly bound views and follows what the app starts, in order: OrderActivity, InstallAppService,
 * CheckCurrentApp, settings screens and shares. Started activities and services are taken from the
 * application shadow's queues, so each intent can be consumed once, and openEarn clears the queue
 * first. Rewards are checked both in User.BALANCE and on the server through Network.
 */
package com.pelnelia.pubgan;

import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Process;
import android.provider.Settings;
import android.support.v4.app.DialogFragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import co.welvito.init.WelviTo;

import com.pelnelia.pubgan.activity.MainActivity;
import com.pelnelia.pubgan.activity.OrderActivity;
import com.pelnelia.pubgan.activity.fragment.Fragment3;
import com.pelnelia.pubgan.activity.fragment.OtherDialog;
import com.pelnelia.pubgan.services.CheckCurrentApp;
import com.pelnelia.pubgan.services.InstallAppService;
import com.pelnelia.pubgan.services.NotificationMan;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The earn tab's rows, each from sign-in as a user would use them. */
@RunWith(RobolectricTestRunner.class)
public class EarnTest extends UiTestBase {

    /**
     * install() adds these packages to the shadow package manager. The tests check that the
     * orders' "package" extras name them.
     */
    private static final String GAME1 = "com.example.game1", GAME2 = "com.example.game2";
    private final Application app = RuntimeEnvironment.getApplication();
    private MainActivity main;

    @Test
    public void videoRowPlaysTapjoyThenRewardVideoWithinTheDailyLimit() throws Exception {
        openEarn("video", 6);
        // The limit is changed after the tab has loaded. With two views allowed, the third click
        // below must be refused.
        server.setSetting("video_limit", 2);
        Button watch = button(0);
        watch.performClick();
        // The next Tapjoy video is not loaded before the first one ends, so the "reward" ad plays.
        assertFalse(MainActivity.tapjoyHelper.videoPlacement.isContentReady());
        // The second click can only be served by the "reward" ad, which must be ready by now.
        assertTrue(WelviTo.isAvailableAd("reward"));
        watch.performClick();
        // Both the field and the label are waited for, because the label is updated after the
        // balance is.
        waitFor(() -> User.BALANCE == 102 && "102 DC".equals(text(main, R.id.balance)));
        assertEquals(102f, Network.getBalance(User.ID), 0);

        watch.performClick();
        assertEquals(main.getString(R.string.video_is_not_today), ShadowToast.getTextOfLatestToast());
        // After settling, the server balance is checked again to make sure the refused click sent
        // no late credit.
        settle();
        assertEquals(102f, Network.getBalance(User.ID), 0);
    }

    @Test
    public void orderRowWithoutUsageAccessAsksForIt() throws Exception {
        openEarn("noaccess", 6);
        // MODE_DEFAULT means usage access has not been granted, so taking a task must ask for it
        // first.
        setUsageAccess(AppOpsManager.MODE_DEFAULT);
        button(rowOf("1")).performClick();
        settle();
        DialogFragment dialog = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("permission");
        assertNotNull(dialog);
        assertTrue(dialog.getDialog().isShowing());
        // Because the task was not taken, the row is not switched to its continue state.
        assertFalse(Fragment3.adapterOrders.getItem(rowOf("1")).isContinue());
        ((AlertDialog) dialog.getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals(Settings.ACTION_USAGE_ACCESS_SETTINGS, nextStarted().getAction());

        // Made again from its arguments alone, as after a rotation, it opens the settings too.
        OtherDialog restored = new OtherDialog();
        // Only the arguments are copied. The restored dialog must rebuild its settings action from
        // them.
        restored.setArguments(dialog.getArguments());
        restored.show(main.getSupportFragmentManager(), "restored");
        settle();
        ((AlertDialog) restored.getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals(Settings.ACTION_USAGE_ACCESS_SETTINGS, nextStarted().getAction());
    }

    @Test
    public void takenTaskWaitsForTheInstallAndThenOpensTheApp() throws Exception {
        openEarn("install", 6);
        grantUsageAccess();
        Intent order = takeTask("2");
        assertEquals(GAME2, order.getStringExtra("package"));
        assertEquals("-1", order.getStringExtra("userRetention"));
        assertEquals("8", order.getStringExtra("installCost"));
        assertEquals("3", order.getStringExtra("retentionCost"));
        assertEquals("http://localhost/apps/game2.apk", order.getStringExtra("link"));
        // Taking the task switches the row to its continue state.
        assertTrue(Fragment3.adapterOrders.getItem(rowOf("2")).isContinue());

        OrderActivity screen = Robolectric.buildActivity(OrderActivity.class, order).setup().get();
        assertEquals("Game Two", text(screen, R.id.order_title));
        // "-1" selects the install cost, so the reward shows 8.
        assertEquals("Reward: 8 PC", text(screen, R.id.order_reward));
        Button install = screen.findViewById(R.id.button_order);
        assertEquals("Install", install.getText().toString());
        install.performClick();
        // The install click starts InstallAppService with the forwarded extras, including the
        // order id.
        Intent wait = shadowOf(app).getNextStartedService();
        assertEquals(InstallAppService.class.getName(), wait.getComponent().getClassName());
        assertEquals("2", wait.getStringExtra("orderId"));

        // A restart after the process is killed gets the task's intent again.
        InstallAppService waiting = Robolectric.buildService(InstallAppService.class, wait).create().get();
        // START_REDELIVER_INTENT lets the system restart the service with the same intent. Its
        // first step opens the task's download link.
        assertEquals(Service.START_REDELIVER_INTENT, waiting.onStartCommand(wait, 0, 1));
        assertEquals(Uri.parse("http://localhost/apps/game2.apk"), nextStarted().getData());
        Thread.sleep(1500); // the wait polls a while before the install ends
        // Once the package appears, the service starts OrderActivity again with the same task
        // extras. Now that the package is installed, the open button applies.
        install(GAME2);
        Intent back = nextStarted();
        assertEquals(OrderActivity.class.getName(), back.getComponent().getClassName());
        assertEquals("2", back.getStringExtra("orderId"));
        assertEquals("8", back.getStringExtra("installCost"));
        Intent check = open(back);
        assertEquals("2", check.getStringExtra("orderId"));
        // userRetention stays "-1" through the loop, so the counting service still treats this as
        // the first install.
        assertEquals("-1", check.getStringExtra("userRetention"));
    }

    @Test
    public void countdownCreditsTheInstallAndCancelStopsIt() throws Exception {
        openEarn("countdown", 6);
        grantUsageAccess();
        install(GAME1);
        final Intent check = open(takeTask("1"));

        // The first run gets start id 1 and is cancelled from its notification before any time is
        // counted.
        final CheckCurrentApp cancelled = Robolectric.buildService(CheckCurrentApp.class, check).create().startCommand(0, 1).get();
        waitFor(() -> shadowOf(cancelled).getLastForegroundNotification() != null);
        Notification.Action cancel = shadowOf(cancelled).getLastForegroundNotification().actions[0];
        assertEquals("Cancel", cancel.title.toString());
        // The saved intent of the action's PendingIntent is delivered straight to the receiver, as
        // a tap on Cancel would deliver it.
        new NotificationMan.switchButtonListener().onReceive(app, shadowOf(cancel.actionIntent).getSavedIntent());
        waitFor(() -> shadowOf(cancelled).isStoppedBySelf());
        assertEquals(app.getString(R.string.task_failed), notice());
        // Cancelling credits nothing, so the balance stays at 100.
        assertEquals(100f, Network.getBalance(User.ID), 0);

        // The app is in front for 20 s on end.
        shadowOf((UsageStatsManager) app.getSystemService(Context.USAGE_STATS_SERVICE))
                .addEvent(GAME1, System.currentTimeMillis(), UsageEvents.Event.MOVE_TO_FOREGROUND);
        // A second service gets start id 2 and counts from the foreground event added just before.
        final CheckCurrentApp counting = Robolectric.buildService(CheckCurrentApp.class, check).create().startCommand(0, 2).get();
        // At 19 seconds, still under the 20-second countdown, the service must not have finished.
        Thread.sleep(19000);
        assertTrue(CheckCurrentApp.isAlive());
        waitFor(() -> shadowOf(counting).isStoppedBySelf());
        assertEquals(app.getString(R.string.get_coins), notice());
        // The finished countdown adds 5, taking the balance from 100 to 105, locally and on the
        // server.
        assertEquals(105f, User.BALANCE, 0);
        assertEquals(105f, Network.getBalance(User.ID), 0);
    }

    @Test
    public void retentionDayPaysTheRetentionCostOnlyOnALaterDay() throws Exception {
        openEarn("retention", 6);
        grantUsageAccess();
        install(GAME1);
        shadowOf((UsageStatsManager) app.getSystemService(Context.USAGE_STATS_SERVICE))
                .addEvent(GAME1, System.currentTimeMillis(), UsageEvents.Event.MOVE_TO_FOREGROUND);
        countDown(open(takeTask("1")));
        // Day one pays the install cost, taking the balance from 100 to 105.
        assertEquals(105f, User.BALANCE, 0);

        refresh();
        // Right after day one, the row hides its button and shows when the app should next be
        // opened.
        View row = Fragment3.adapterOrders.getView(rowOf("1"), null, list());
        assertEquals(View.GONE, row.findViewById(R.id.buttonEarn).getVisibility());
        assertTrue(((TextView) row.findViewById(R.id.text_retention)).getText().toString().startsWith("Open the app between"));

        // Moving the server clock one day and one minute forward puts the task into its next day.
        server.shiftClock(24 * 3600 * 1000L + 60000);
        refresh();
        Button next = button(rowOf("1"));
        assertEquals(View.VISIBLE, next.getVisibility());
        assertEquals("Continue", next.getText().toString());
        next.performClick();
        Intent order = nextStarted();
        // A "0" retention makes OrderActivity show the retention cost, 2, instead of the install
        // cost.
        assertEquals("0", order.getStringExtra("userRetention"));
        OrderActivity screen = Robolectric.buildActivity(OrderActivity.class, order).setup().get();
        assertEquals("Reward: 2 PC", text(screen, R.id.order_reward));
        countDown(open(order));
        // The second countdown adds 2, taking the balance from 105 to 107.
        assertEquals(107f, User.BALANCE, 0);
        assertEquals(107f, Network.getBalance(User.ID), 0);
    }

    @Test
    public void shareSendsTheReferralText() throws Exception {
        openEarn("share", 6);
        // In this layout the share row is third from the end.
        button(Fragment3.adapterOrders.getCount() - 3).performClick();
        Intent chooser = nextStarted();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertFalse(User.REF_CODE.isEmpty());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains(User.REF_CODE));
    }

    @Test
    public void offerWallsOpenOnlyWhenTheServerAllowsThem() throws Exception {
        openEarn("walls", 6);
        // A row recycled from the share row does nothing until the check answers, and a late
        // answer leaves the row alone once it is the share row again.
        View recycled = Fragment3.adapterOrders.getView(3, null, list());
        // Rebinding the same view as row 4, an offer-wall row, clears its action until that row's
        // server check answers.
        Fragment3.adapterOrders.getView(4, recycled, list());
        Button button = recycled.findViewById(R.id.buttonEarn);
        button.performClick();
        assertNull(shadowOf(app).getNextStartedActivity());
        // Binding the view back to row 3 before the late answer arrives means the answer must
        // leave it as the share button.
        Fragment3.adapterOrders.getView(3, recycled, list());
        settle();
        button.performClick();
        assertEquals(Intent.ACTION_CHOOSER, nextStarted().getAction());

        wallButton(4).performClick();
        settle();
        boolean shown = false;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("LOL"))
            shown |= item.msg.equals("onContentShow for placement Placement");
        assertTrue(shown);
        wallButton(5).performClick();
        assertEquals("com.offertoro.sdk.OFFER_WALL", nextStarted().getAction());

        // With both walls switched off on the server, freshly bound wall buttons must refuse with
        // a toast.
        server.setSetting("tapjoy", false);
        server.setSetting("offertoro", false);
        wallButton(4).performClick();
        assertEquals("Don't available", ShadowToast.getTextOfLatestToast());
        // The toast is reset so the next assertion cannot pass on the first button's toast.
        ShadowToast.reset();
        wallButton(5).performClick();
        assertEquals("Don't available", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void sngUsersGetTheTopUpAndVkRows() throws Exception {
        // A "ru" SIM country makes the user count as SNG, and the tab then has 9 rows instead of
        // 6.
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setSimCountryIso("ru");
        openEarn("sng", 9);
        assertEquals(1, User.SNG);
        // rowOf throws if order 3 is absent, so this line is the assertion.
        rowOf("3"); // the order offered only in ru, ua, by, kz
        button(1).performClick();
        assertEquals(Uri.parse("http://shop.example/topup.html"), nextStarted().getData());
        button(8).performClick();
        assertEquals(Uri.parse("https://vk.com/examplegroup"), nextStarted().getData());
        // The extra rows shift positions, so here the share row is at 5.
        button(5).performClick();
        assertEquals(Intent.ACTION_CHOOSER, nextStarted().getAction());
    }

    private void openEarn(String id, final int rows) throws Exception {
        main = signIn(id);
        // The exact count is waited for, not a minimum, so a tab still missing rows cannot pass.
        waitFor(() -> Fragment3.adapterOrders != null && Fragment3.adapterOrders.getCount() == rows);
        settle();
        // Activities started while signing in are dropped, so nextStarted returns only what the
        // test's own clicks start.
        shadowOf(app).clearNextStartedActivities();
    }

    /** Pulls the list down and waits for the reload. */
    private void refresh() throws Exception {
        // onRefresh is called directly on each Fragment3, and the test waits until the spinner is
        // off.
        final SwipeRefreshLayout swipe = main.findViewById(R.id.refresh);
        for (android.support.v4.app.Fragment f : main.getSupportFragmentManager().getFragments())
            if (f instanceof Fragment3) ((Fragment3) f).onRefresh();
        waitFor(() -> !swipe.isRefreshing());
        settle();
    }

    private ListView list() {
        return main.findViewById(R.id.list2);
    }

    private Button button(int position) {
        // Passing a null convertView builds a new row view on every call. A listener the adapter
        // sets later lands only on that view.
        return Fragment3.adapterOrders.getView(position, null, list()).findViewById(R.id.buttonEarn);
    }

    /** An offer-wall row's button once the server's answer has set its listener. */
    private Button wallButton(int position) throws Exception {
        final Button button = button(position);
        // Offer-wall rows get their listener only after the server answers, so this waits for it.
        waitFor(() -> button.hasOnClickListeners());
        return button;
    }

    private int rowOf(String orderId) {
        for (int i = 0; i < Fragment3.adapterOrders.getCount(); i++)
            if (orderId.equals(Fragment3.adapterOrders.getItem(i).getId())) return i;
        // The test fails here if no row's item id matches.
        throw new AssertionError("no row for order " + orderId);
    }

    private Intent takeTask(String orderId) throws Exception {
        button(rowOf(orderId)).performClick();
        assertNull(shadowOf(app).getNextStartedActivity());  // the click does not wait for the server
        // nextStarted polls until the OrderActivity intent, sent after the server answers,
        // appears.
        Intent intent = nextStarted();
        assertEquals(OrderActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(orderId, intent.getStringExtra("orderId"));
        return intent;
    }

    /** OrderActivity with the app installed: its button opens the app and starts the countdown. */
    private Intent open(Intent order) {
        OrderActivity screen = Robolectric.buildActivity(OrderActivity.class, order).setup().get();
        Button button = screen.findViewById(R.id.button_order);
        assertEquals("Open app", button.getText().toString());
        button.performClick();
        // The first started activity must be the target app's launcher activity, checked by its
        // package.
        assertEquals(order.getStringExtra("package"), shadowOf(app).getNextStartedActivity().getComponent().getPackageName());
        Intent check = shadowOf(app).getNextStartedService();
        assertEquals(CheckCurrentApp.class.getName(), check.getComponent().getClassName());
        return check;
    }

    /** Runs CheckCurrentApp with a 1-second countdown (the 20-second one is tested once above). */
    private void countDown(Intent check) throws Exception {
        // The service is created but not started, so the countdown can be changed before
        // onStartCommand runs.
        final CheckCurrentApp service = Robolectric.buildService(CheckCurrentApp.class, check).create().get();
        // The field name must match CheckCurrentApp's private field, or getDeclaredField throws
        // NoSuchFieldException.
        Field timeOut = CheckCurrentApp.class.getDeclaredField("timeOut");
        timeOut.setAccessible(true);
        timeOut.setInt(service, 1);
        // onStartCommand is called directly so its return value can be checked.
        assertEquals(Service.START_REDELIVER_INTENT, service.onStartCommand(check, 0, 1));
        waitFor(() -> shadowOf(service).isStoppedBySelf());
        assertEquals(app.getString(R.string.get_coins), notice());
    }

    private Intent nextStarted() throws Exception {
        final Intent[] next = new Intent[1];
        // A lambda cannot assign a local variable, so the one-element array carries the intent out
        // of the polling condition.
        waitFor(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null);
        return next[0];
    }

    private void grantUsageAccess() {
        setUsageAccess(AppOpsManager.MODE_ALLOWED);
    }

    private void setUsageAccess(int mode) {
        // The mode is set for the usage-stats operation of this app's uid and package, which is
        // what usage-access checks look up.
        shadowOf((AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE)).setMode(
                AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), app.getPackageName(), mode);
    }

    private void install(String pkg) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        shadowOf(app.getPackageManager()).installPackage(info);
        ResolveInfo launcher = new ResolveInfo();
        launcher.activityInfo = new ActivityInfo();
        launcher.activityInfo.packageName = pkg;
        launcher.activityInfo.name = pkg + ".Main";
        // Without this launcher entry, getLaunchIntentForPackage would give null and
        // OrderActivity's open button would launch nothing.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(pkg), launcher);
    }

    private String notice() {
        // Notification id 0 is read. If there is none, the result is "".
        Notification n = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(0);
        return n == null ? "" : n.extras.getCharSequence(Notification.EXTRA_TEXT).toString();
    }

    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
