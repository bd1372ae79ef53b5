/*
 * Calls the app's Network client directly against a fresh stub backend for each test, with no
 * views apart from one history load. Each test registers user g1, then checks balances, payments,
 * draws, transfers, referer codes, daily prizes, ad limits and order credits. Server settings and
 * a movable server clock drive limits, ends of lotteries and day boundaries. The result lists are
 * positional string rows, read by index.
 */
package com.pelnelia.pubgan;

import android.support.v4.app.FragmentActivity;

import com.pelnelia.pubgan.activity.fragment.Fragment4;
import com.pelnelia.pubgan.helpers.HistoryListViewAdapter;
import com.pelnelia.pubgan.thing.Thing;
import com.pelnelia.pubgan.thing.Things;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

import stubserver.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/** Network against the backend replacement: seed items 1 (cost 5, type 2, ends in 45 s),
 *  2 (cost 10, type 1, ends in 60 s), 6 (cost 150); order 1 (install 5, retention 2 x 3 days). */
@RunWith(RobolectricTestRunner.class)
public class NetworkTest {

    /**
     * One day in milliseconds, used both to move the server clock and as the expected retention
     * wait.
     */
    private static final long DAY = 24 * 3600 * 1000L;
    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        server = BackendServer.start(0);
        Network.setServer("http://localhost:" + server.getPort() + "/");
        // The id at index 0 of g1's registration row becomes the static User.ID that the Network
        // calls use.
        User.ID = register("g1", "Ann").get(0);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static ArrayList<String> register(String id, String name) throws Exception {
        return AppUtils.jsonStringToArray(Network.registration(id, name, "undef", "us", id + "@example.com"));
    }

    private static ArrayList<String> row(ArrayList<ArrayList<String>> rows, String id) {
        // Rows are matched on their first column, which holds the id; null means the id is absent.
        for (ArrayList<String> row : rows) if (row.get(0).equals(id)) return row;
        return null;
    }

    @Test
    public void payDeductsRefusesLowBalanceAndTypeOnePaysOnce() throws Exception {
        assertEquals("true", Network.thingPay("1", User.ID));
        assertEquals("true", Network.thingPay("1", User.ID));
        // Two payments of 5 on item 1 leave 100 - 10 = 90.
        assertEquals(90f, Network.getBalance(User.ID), 0);
        assertEquals("Balance is not enough", Network.thingPay("6", User.ID));
        assertEquals("true", Network.thingPay("2", User.ID));
        // Item 2 is of type 1 and takes one payment per user, so the second payment is refused and
        // 90 - 10 = 80.
        assertNotEquals("true", Network.thingPay("2", User.ID));
        assertEquals(80f, Network.getBalance(User.ID), 0);

        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        Things bets = new Things(activity, activity, "activeHistory");
        // The static adapter is in place during the load and then reset to null, since other tests
        // share it.
        Fragment4.adapter = new HistoryListViewAdapter(bets, activity, activity);
        bets.load();
        Fragment4.adapter = null;
        // Active bets are items 1 and 2, listed with item 2 (cost 10.0) first.
        assertEquals(2, bets.size());
        assertEquals("10.0", bets.get(0).getCountMoney());
        assertEquals("1", bets.get(1).getTypeBet());
        assertTrue(bets.get(0).getLongTime() > 0);
        assertEquals(2, Network.getActiveUsersThings().length);
    }

    @Test
    public void drawGoesToAPayerSeenInHistoryAndInventory() throws Exception {
        String bob = register("g2", "Bob").get(0);
        Network.thingPay("1", User.ID);
        Network.thingPay("1", User.ID);
        Network.thingPay("1", bob);
        // Index 2 holds the participant count, and each row at index 0 is itself a JSON array.
        ArrayList<String> participants = AppUtils.jsonStringToArray(Network.getParticipants("1", User.ID));
        assertEquals("2", participants.get(2));
        // Ann paid twice and Bob once, so her chance at index 3 is 2/3.
        assertEquals(2 / 3f, Float.parseFloat(AppUtils.jsonStringToArray(participants.get(0)).get(3)), 1e-4);

        // 61 s passes the ends of both item 1 (45 s) and item 2 (60 s).
        server.shiftClock(61000);
        Thing thing = Network.getThing("1", User.ID);
        assertEquals("complete", thing.getStatus());
        String winner = thing.getWinnerId();
        assertTrue(winner.equals(User.ID) || winner.equals(bob));
        ArrayList<String> history = row(Network.getThings(Network.GET_HISTORY_THINGS), "1");
        assertEquals(winner, history.get(7));
        // Index 8 is the amount collected, 3 payments x 5 = 15.
        assertEquals("15", history.get(8));
        // Nobody paid for item 2: it runs again instead of closing.
        assertEquals("active", Network.getThing("2", User.ID).getStatus());
        // A drawn item takes no more payments.
        assertEquals("Thing is not active", Network.thingPay("1", User.ID));

        String loser = winner.equals(bob) ? User.ID : bob;
        User.ID = loser;
        // Inventory follows User.ID, so the loser sees no row for item 1 and cannot transfer it.
        assertNull(row(Network.getThings(Network.GET_INVENTORY_THINGS), "1"));
        assertEquals("failed", Network.transferThing("1", loser));
        User.ID = winner;
        assertEquals("false", row(Network.getThings(Network.GET_INVENTORY_THINGS), "1").get(5));
        // The winner's transfer is refused until a trade URL is sent; index 5 of the inventory row
        // holds the transfer state.
        assertEquals("wrong_trade_url", Network.transferThing("1", winner));
        assertTrue(Network.sendTradeUrl("https://example.com/trade?id=1", winner));
        assertEquals("wait", Network.transferThing("1", winner));
        assertEquals("wait", row(Network.getThings(Network.GET_INVENTORY_THINGS), "1").get(5));
    }

    @Test
    public void refererCodeOfAnotherUserCreditsOnce() throws Exception {
        ArrayList<String> ann = register("g1", "Ann");
        String bobCode = register("g2", "Bob").get(3);
        // A user's own code and an unknown code are both refused.
        assertFalse(Network.sendReferer(ann.get(3), User.ID));
        assertFalse(Network.sendReferer("NOCODE", User.ID));
        assertTrue(Network.sendReferer(bobCode, User.ID));
        // The same code credits only once, so the balance is 100 + 20.
        assertFalse(Network.sendReferer(bobCode, User.ID));
        assertEquals(120f, Network.getBalance(User.ID), 0);
        ArrayList<String> again = register("g1", "Ann");
        assertEquals(ann.get(3), again.get(3));
        // Registering again returns the same row; index 5 now holds the code that was used.
        assertEquals(bobCode, again.get(5));
    }

    @Test
    public void dailyPrizeAndVideosOncePerDayLimit() throws Exception {
        // Index 6 of the registration row tells whether today's prize can be taken.
        assertEquals("true", register("g1", "Ann").get(6));
        int prize = Network.getDailyPrize();
        assertTrue(prize >= 1 && prize <= 10);
        assertEquals(100f + prize, Network.getBalance(User.ID), 0);
        // The second call on the same day must throw.
        try {
            Network.getDailyPrize();
            fail("second prize on the same day");
        } catch (Exception expected) {
        }
        assertEquals("false", register("g1", "Ann").get(6));

        server.setSetting("video_limit", 1);
        assertTrue(Network.watchAd(User.ID, true));
        assertTrue(Network.watchAd(User.ID, false));
        // With video_limit 1, the third watch is refused; together the two accepted watches added
        // 1 to the balance.
        assertFalse(Network.watchAd(User.ID, true));
        assertEquals(101f + prize, Network.getBalance(User.ID), 0);

        server.shiftClock(DAY);
        // A day later, both the prize and the ads become available again.
        assertEquals("true", register("g1", "Ann").get(6));
        assertTrue(Network.watchAd(User.ID, true));
    }

    @Test
    public void orderCreditsInstallThenRetentionADayLater() throws Exception {
        // takeOrders returns three lists of rows, read here at indexes 0, 1 and 2.
        ArrayList<ArrayList<ArrayList<String>>> orders = Network.takeOrders(User.ID, "us");
        assertEquals("game one", row(orders.get(2), "1").get(8));
        // No credit is given before the order is taken.
        assertFalse(Network.updateEarnHistory(User.ID, "1"));
        assertTrue(Network.takeOrder(User.ID, "1"));
        assertEquals("-1", row(Network.takeOrders(User.ID, "us").get(0), "1").get(6));

        assertTrue(Network.updateEarnHistory(User.ID, "1"));
        // The install credit of 5 takes 100 to 105; repeating it at once gives nothing more.
        assertEquals(105f, Network.getBalance(User.ID), 0);
        assertFalse(Network.updateEarnHistory(User.ID, "1"));
        ArrayList<String> waiting = row(Network.takeOrders(User.ID, "us").get(1), "1");
        // The next credit is due one day ahead, within 2 s of the server time.
        assertEquals(DAY, AppUtils.parseTime(waiting.get(9)).getTime() - Network.getTime().getTime(), 2000);

        server.shiftClock(DAY);
        assertEquals("0", row(Network.takeOrders(User.ID, "us").get(0), "1").get(6));
        assertTrue(Network.updateEarnHistory(User.ID, "1"));
        // After a day, retention adds 2, giving 107.
        assertEquals(107f, Network.getBalance(User.ID), 0);
    }

    @Test
    public void registrationRefusesOldVersionAndFailsWithoutServer() throws Exception {
        // A minimum version above the app's makes registration answer with a message that mentions
        // the version.
        server.setSetting("min_version", Network.APP_VERSION + 1);
        assertTrue(Network.registration("g1", "Ann", "undef", "us", "a@example.com").contains("version"));
        server.stop();
        // With the server stopped, each call returns its failure value instead of throwing.
        assertEquals("failed", Network.registration("g1", "Ann", "undef", "us", "a@example.com"));
        assertFalse(Network.watchAd(User.ID, true));
        assertEquals(0, Network.getActiveUsersThings().length);
    }
}
