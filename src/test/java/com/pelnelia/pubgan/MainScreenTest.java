/*
 * Drives the main screen and the activities it opens through their real views and drawer handlers,
 * each test starting from sign-in against a fresh stub backend. Clicks go through list adapters,
 * drawer menu items and dialog fragments. Results are awaited with waitFor, because server replies
 * arrive after the click returns. The server clock is moved forward so that timed lotteries end
 * and their draw or expiry can be observed. Static adapters on Fragment1, Fragment4 and
 * InventoryActivity are read directly as the shared state between the screen and the assertions.
 */
package com.pelnelia.pubgan;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import co.welvito.init.WelviTo;

import com.google.firebase.messaging.FirebaseMessaging;
import com.jaredrummler.materialspinner.MaterialSpinner;
import com.pelnelia.pubgan.activity.InventoryActivity;
import com.pelnelia.pubgan.activity.MainActivity;
import com.pelnelia.pubgan.activity.ThingActivity;
import com.pelnelia.pubgan.activity.WebViewActivity;
import com.pelnelia.pubgan.activity.fragment.Fragment1;
import com.pelnelia.pubgan.activity.fragment.Fragment4;
import com.pelnelia.pubgan.participant.Participant;
import com.pelnelia.pubgan.thing.Thing;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

import stubserver.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * What the main screen does, each from the sign-in on, by clicks on the real views. Seed things used:
 * 1 (cost 5, ends in 45 s), 2 (cost 10, type "1"), 3 (cost 15), 4 (cost 25), 6 (cost 150).
 */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest extends UiTestBase {

    /** Each test starts on the seed data, so draws and clock shifts of one test do not reach another. */
    @Before
    public void freshServer() throws Exception {
        // The inherited server is replaced rather than reused, and port 0 lets the system pick a
        // free port; the client is then pointed at that port, so this must follow the start.
        server.stop();
        server = BackendServer.start(0);
        Network.setServer("http://localhost:" + server.getPort());
    }

    @Test
    public void mainScreenShowsTheLotteriesAndTheBalance() throws Exception {
        // Every test begins here, and the inherited signIn returns the main activity whose views
        // and static adapters the checks below read.
        MainActivity main = signIn("main");
        // Six seed lotteries are expected in the list right after sign-in, read straight from the
        // static adapter.
        assertEquals(6, Fragment1.adapter.getCount());
        assertEquals("Rusty Blade", text(row("1"), R.id.name_thing));
        // Polled, not asserted, since the balance is filled in by a later server reply; a new user
        // starts at 100 DC.
        waitFor(() -> balance(main).equals("100 DC"));
    }

    @Test
    public void betFromTheListPaysRaisesTheChanceAndRefusesWhatItMust() throws Exception {
        // Before the user's first bet, the rival already holds one paid share of thing 4.
        rival("4");
        MainActivity main = signIn("bettor");
        // 50.00% is one share against the rival's one.
        assertTrue(text(row("4"), R.id.buttonBet).endsWith("50.00%"));
        bet("4");
        // Thing 4 costs 25, so one bet takes 100 to 75 and a second to 50.
        waitFor(() -> balance(main).equals("75 DC"));
        bet("4");
        waitFor(() -> balance(main).equals("50 DC"));
        // 66.67% is the user's two shares out of three, counting the rival's one.
        assertTrue(text(row("4"), R.id.buttonBet).endsWith("66.67%"));
        bet("2");
        // Thing 2 costs 10, so 50 becomes 40.
        waitFor(() -> balance(main).equals("40 DC"));
        bet("2");
        // Thing 2 is of type "1", which takes one payment per user, so the second click is refused
        // with a toast.
        assertEquals(main.getString(R.string.only_one_pay), ShadowToast.getTextOfLatestToast());
        bet("6");
        // Thing 6 costs 150, more than the 40 left, so the refusal shows as a toast and the
        // balance stays unchanged.
        waitFor(() -> main.getString(R.string.balance_is_not_enough).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("40 DC", balance(main));
    }

    @Test
    public void thingScreenShowsParticipantsAndTheWinnerFirstOnceComplete() throws Exception {
        // With the rival paid in, the participant list opens with one row.
        rival("1");
        MainActivity main = signIn("player");
        row("1").findViewById(R.id.img_thing).performClick();
        // Clicking the image starts ThingActivity through an intent, which next builds and sets
        // up.
        ThingActivity thing = next(main, ThingActivity.class);
        ListView list = thing.findViewById(R.id.list);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        thing.findViewById(R.id.buttonBet).performClick();
        // Thing 1 costs 5, so 100 becomes 95 and the player appears as the second participant.
        waitFor(() -> list.getAdapter().getCount() == 2 && text(thing, R.id.balance).equals("95 DC"));

        // Thing 1 ends 45 s after seeding, so 46 s puts the server past its end and the next
        // refresh sees it drawn.
        server.shiftClock(46000);
        thing.onRefresh();
        // A hidden bet button marks the lottery as complete.
        waitFor(() -> thing.findViewById(R.id.buttonBet).getVisibility() == View.GONE && list.getAdapter().getCount() == 2);
        assertTrue(Arrays.asList("rival", "player").contains(thing.getWinnerId()));
        // The winner, whichever of the two it is, must be the first participant row.
        assertEquals(thing.getWinnerId(), ((Participant) list.getAdapter().getItem(0)).getId());
        assertEquals("Participants: 2", text(thing, R.id.participants));

        // With the server gone, the refresh ends and says so.
        server.stop();
        // The server is already stopped, so this refresh can only fail; the test waits for the
        // spinner to stop before reading the toast.
        thing.onRefresh();
        SwipeRefreshLayout refresh = thing.findViewById(R.id.refresh);
        waitFor(() -> !refresh.isRefreshing());
        assertEquals(main.getString(R.string.something_wrong), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void historySpinnerSwitchesBetweenActiveBetsAndFinishedItems() throws Exception {
        MainActivity main = signIn("hist");
        // Bets on things 1 (cost 5) and 3 (cost 15) give 100 - 20 = 80.
        bet("1");
        bet("3");
        waitFor(() -> balance(main).equals("80 DC"));
        Fragment4 history = history(main);
        // Thing 1 ends after 46 s while thing 3 is still running, so the two spinner entries then
        // hold one item each.
        server.shiftClock(46000);
        MaterialSpinner spinner = main.findViewById(R.id.spinner);
        // The spinner starts on active bets, so picking the other entry shows the finished items.
        pickOther(spinner);
        waitFor(() -> Fragment4.adapter.getCount() == 1);
        Thing won = Fragment4.adapter.getItem(0);
        // As the only payer, hist wins thing 1, which is why the row shows a 100.00% chance.
        assertEquals("1 complete hist", won.getId() + " " + won.getStatus() + " " + won.getWinnerId());
        View row = Fragment4.adapter.getView(0, null, new FrameLayout(main));
        assertEquals("User hist / Winner's chance 100.00%", text(row, R.id.winner_name) + " / " + text(row, R.id.winner_probability));
        // The tab's view made again shows the finished items still, and the other entry is the active bets.
        main.getSupportFragmentManager().beginTransaction().detach(history).commitNow();
        // Detach then attach rebuilds the tab's view while keeping the fragment; the finished list
        // must survive this.
        main.getSupportFragmentManager().beginTransaction().attach(history).commitNow();
        waitFor(() -> Fragment4.adapter.getCount() == 1 && Fragment4.adapter.getItem(0).getId().equals("1"));
        // The spinner is looked up again because the rebuilt view holds a new instance.
        spinner = history.getView().findViewById(R.id.spinner);
        pickOther(spinner);
        // Switching back shows the active bets, where only thing 3 remains.
        waitFor(() -> Fragment4.adapter.getCount() == 1 && Fragment4.adapter.getItem(0).getId().equals("3"));
        history.onRefresh();  // what a swipe on the list does
        // The refresh layout is found through the spinner's parent view, inside the rebuilt tab.
        SwipeRefreshLayout refresh = ((View) spinner.getParent()).findViewById(R.id.refresh);
        waitFor(() -> !refresh.isRefreshing());
        assertEquals(1, Fragment4.adapter.getCount());
        // The bet button stays visible for a lottery that is still running.
        assertEquals(View.VISIBLE, Fragment4.adapter.getView(0, null, new FrameLayout(main)).findViewById(R.id.buttonBet).getVisibility());
    }

    @Test
    public void inventoryShowsTransferStatesAndAsksForTheTradeUrlFirst() throws Exception {
        MainActivity main = signIn("winner");
        // As the only payer on thing 1, winner is sure to win once the clock passes its end.
        bet("1");
        waitFor(() -> balance(main).equals("95 DC"));
        server.shiftClock(46000);
        InventoryActivity inventory = drawer(main, R.id.menu_inventory, InventoryActivity.class);
        waitFor(() -> InventoryActivity.adapter.getCount() == 1);
        // A freshly won item shows the not-transferred state.
        assertEquals(main.getString(R.string.transfer_false), text(inventoryRow(), R.id.is_transfer));

        // Without a saved trade URL, the transfer button opens the trade_url dialog instead of
        // sending a transfer.
        inventoryRow().findViewById(R.id.button_transfer).performClick();
        waitFor(() -> inventory.getSupportFragmentManager().findFragmentByTag("trade_url") != null);
        submit(dialog(inventory, "trade_url"), "https://steamcommunity.com/tradeoffer/new/?partner=1");
        // With the URL saved, the same button now sends the transfer, and the row changes to
        // waiting and hides the button.
        inventoryRow().findViewById(R.id.button_transfer).performClick();
        waitFor(() -> InventoryActivity.adapter.getCount() == 1
                && text(inventoryRow(), R.id.is_transfer).equals(main.getString(R.string.transfer_wait)));
        assertEquals(View.GONE, inventoryRow().findViewById(R.id.button_transfer).getVisibility());
    }

    @Test
    public void tradeUrlDialogRefusesOtherSitesAndSavesSteamCommunityUrls() throws Exception {
        MainActivity main = signIn("trader");
        // A URL from another site is refused with a toast and nothing is stored.
        submit(drawerDialog(main, R.id.menu_trade_url, "trade_url"), "https://example.com/tradeoffer/new/");
        assertEquals(main.getString(R.string.trade_url_is_wrong), ShadowToast.getTextOfLatestToast());
        // The trade URL is held in the static User.TRANSFER_CODE, which stays empty after the
        // refusal.
        assertEquals("", User.TRANSFER_CODE);
        String url = "https://steamcommunity.com/tradeoffer/new/?partner=7";
        submit(drawerDialog(main, R.id.menu_trade_url, "trade_url"), url);
        assertEquals(main.getString(R.string.trade_url_saved), ShadowToast.getTextOfLatestToast());
        // Only a steamcommunity.com URL is accepted and stored as given.
        assertEquals(url, User.TRANSFER_CODE);
    }

    @Test
    public void refererCodeCreditsTwentyAndRemovesTheMenuItem() throws Exception {
        // Index 3 of a registration row is the user's own referer code.
        String code = rival(null).get(3);
        MainActivity main = signIn("newcomer");
        submit(drawerDialog(main, R.id.set_referer, "set_referer"), code);
        // A valid code adds 20 to the starting 100.
        waitFor(() -> balance(main).equals("120 DC"));
        // Once a code is used, the drawer item is removed, so findItem returns null.
        assertNull(((NavigationView) main.findViewById(R.id.nav_view)).getMenu().findItem(R.id.set_referer));
        assertEquals(main.getString(R.string.referer_saved), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void notificationSwitchUnsubscribesAndSubscribesAgain() throws Exception {
        MainActivity main = signIn("listener");
        bet("3");
        // The same set is checked again after each switch click, so it must reflect later changes.
        Set<String> topics = FirebaseMessaging.getInstance().getSubscribedTopics();
        // The expected topics are the user's prize topic, the country "us", and two topics tied to
        // thing 3 after the bet.
        List<String> expected = Arrays.asList("prize_listener", "us", "remove_3", "before_remove_3");
        waitFor(() -> topics.containsAll(expected));
        Switch notify = drawerDialog(main, R.id.menu_parameters, "parameters").findViewById(R.id.parameter_notify);
        assertTrue(notify.isChecked());
        notify.performClick();
        // The switch is disabled while its change is applied; it is enabled again and relabelled
        // when done.
        waitFor(() -> notify.isEnabled() && text(notify).equals(main.getString(R.string.enable_notifications)));
        // Switching off unsubscribes from every topic and clears User.ALLOW_NOTIFICATIONS.
        assertTrue(topics.isEmpty());
        assertFalse(User.ALLOW_NOTIFICATIONS);
        notify.performClick();
        waitFor(() -> notify.isEnabled() && text(notify).equals(main.getString(R.string.disable_notifications)));
        // Switching back on subscribes to the same four topics again.
        assertTrue(topics.containsAll(expected));
    }

    @Test
    public void dailyWheelSpinsCreditsThePrizeThenShowsAnImageInterstitial() throws Exception {
        MainActivity main = signIn("lucky");
        // The wheel dialog is the latest one shown after sign-in.
        Dialog wheel = ShadowDialog.getLatestDialog();
        Button button = wheel.findViewById(R.id.btn_dialog);
        button.performClick();
        // Once the click has been handled, the wheel image has a running animation.
        waitFor(() -> wheel.findViewById(R.id.circle).getAnimation() != null);
        // The prize is read from the server as the balance above the starting 100.
        int prize = (int) Network.getBalance("lucky") - 100;
        assertEquals(main.getString(R.string.get_daily_reward, prize), text(button));
        // Moving the main looper 4 s ahead lets the spin finish, after which the button is shown
        // again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertEquals(View.VISIBLE, button.getVisibility());
        assertTrue(WelviTo.isAvailableAd("image"));
        // A second click closes the wheel, and the interstitial is expected to be shown at that
        // point.
        button.performClick();
        assertFalse(wheel.isShowing());
        // The balance on screen catches up to 100 plus the prize.
        waitFor(() -> balance(main).equals((100 + prize) + " DC"));
        boolean shown = false;
        // Proof that the interstitial was shown is a WelviToSDK log line with "#SHOW" and
        // "(image)".
        for (ShadowLog.LogItem log : ShadowLog.getLogsForTag("WelviToSDK")) shown |= log.msg.matches("#SHOW .*\\(image\\)");
        assertTrue(shown);
    }

    @Test
    public void rulesAndPrivacyPolicyOpenTheirPages() throws Exception {
        MainActivity main = signIn("reader");
        // Each drawer item starts WebViewActivity with a "page" extra, which decides the HTML file
        // loaded.
        WebViewActivity rules = drawer(main, R.id.menu_rules, WebViewActivity.class);
        assertEquals("rules", rules.getIntent().getStringExtra("page"));
        assertTrue(shadowOf((WebView) rules.findViewById(R.id.webView)).getLastLoadedUrl().endsWith("/user-agreement.html"));
        WebViewActivity policy = drawer(main, R.id.menu_privacy_policy, WebViewActivity.class);
        assertEquals("privacy_policy", policy.getIntent().getStringExtra("page"));
        assertTrue(shadowOf((WebView) policy.findViewById(R.id.webView)).getLastLoadedUrl().endsWith("/privacy-policy.html"));
    }

    /** Another user, registered and paying (when thingId is set) through the app's client; returns its registration row. */
    private static List<String> rival(String thingId) throws Exception {
        // Index 0 of the returned row is the id; NetworkTest reads index 3 as the referer code.
        List<String> row = AppUtils.jsonStringToArray(Network.registration("rival", "Rival", "undef", "us", "rival@example.com"));
        // The payment must succeed, or the chances and participant counts later in the test would
        // be wrong.
        if (thingId != null) assertEquals("true", Network.thingPay(thingId, "rival"));
        return row;
    }

    /** The lotteries list's row of a thing, as the list draws it. */
    private static View row(String thingId) {
        for (int i = 0; i < Fragment1.adapter.getCount(); i++) {
            if (Fragment1.adapter.getItem(i).getId().equals(thingId)) {
                // A new view is drawn for each call with a throwaway parent, so clicks on it go
                // through the adapter's own listeners rather than a visible row.
                return Fragment1.adapter.getView(i, null, new FrameLayout(RuntimeEnvironment.getApplication()));
            }
        }
        // Failing loudly here keeps a missing seed thing from turning into a null view later.
        throw new AssertionError("no thing " + thingId);
    }

    /**
     * Looks up the history tab among the activity's fragments; the test fails if it is absent.
     */
    private static Fragment4 history(MainActivity main) {
        for (Fragment tab : main.getSupportFragmentManager().getFragments()) {
            if (tab instanceof Fragment4) return (Fragment4) tab;
        }
        throw new AssertionError("no history tab");
    }

    private static void bet(String thingId) {
        // A bet is a click on the row's bet button, exactly as a user makes it.
        row(thingId).findViewById(R.id.buttonBet).performClick();
    }

    private static View inventoryRow() {
        // Only the first inventory item is drawn; the callers expect exactly one.
        return InventoryActivity.adapter.getView(0, null, new FrameLayout(RuntimeEnvironment.getApplication()));
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    private static String text(View parent, int id) {
        return text(parent.findViewById(id));
    }

    private static String text(Activity activity, int id) {
        return text(activity.findViewById(id));
    }

    private static String balance(MainActivity main) {
        return text(main, R.id.balance);
    }

    /** The popup lists the entries other than the selected one; with two entries it holds just the other. */
    private static void pickOther(MaterialSpinner spinner) {
        spinner.expand();
        // Index 0 of the popup list is always the entry that is not selected.
        spinner.getListView().performItemClick(null, 0, 0);
    }

    private static <T extends Activity> T next(Activity from, Class<T> type) {
        // Takes the intent the activity just started; the component check fails the test if
        // another activity was launched.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // The target activity is built from that same intent, so its extras reach it.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static void select(MainActivity main, int item) {
        // The drawer handler is called directly with the menu item instead of opening the drawer.
        main.onNavigationItemSelected(((NavigationView) main.findViewById(R.id.nav_view)).getMenu().findItem(item));
        // Idling runs the posted work, such as fragment transactions and activity starts, before
        // the caller looks for the result.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static <T extends Activity> T drawer(MainActivity main, int item, Class<T> type) {
        select(main, item);
        return next(main, type);
    }

    private static Dialog drawerDialog(MainActivity main, int item, String tag) {
        select(main, item);
        return dialog(main, tag);
    }

    private static Dialog dialog(android.support.v4.app.FragmentActivity activity, String tag) {
        // Idling first lets the pending transaction add the dialog fragment; otherwise
        // findFragmentByTag may return null.
        shadowOf(Looper.getMainLooper()).idle();
        return ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag)).getDialog();
    }

    /** Types into the dialog's field and presses OK; the dialog waits for the server before it closes. */
    private static void submit(Dialog dialog, String text) {
        ((EditText) dialog.findViewById(R.id.trade_url_edit_text)).setText(text);
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the main looper so the work posted by OK, such as the toast and the dialog closing,
        // is done before any assertion.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
