/*
 * Tests interstitial ads under Robolectric, both through the WelviTo facade and through an
 * InterstitialAdsManager built from generated settings JSON. A Recorder stands in for the app's
 * listener and keeps load events apart from show events. Provider loads and shows complete on the
 * main looper, so each test calls idle() before checking what a provider reported. The tests cover
 * the show and close sequence of each ad type, mapping ids to provider classes, priority order
 * with fallback, dropping disabled and unknown entries, lifecycle updates, and keeping a reward of
 * one ad type away from another's listener.
 */
package co.welvito.interstitialads;

import android.app.Activity;
import android.os.Looper;

import co.welvito.ads.rtb.InterstitialAdEventListener;
import co.welvito.common.ProviderUpdateAction;
import co.welvito.common.WelviToContext;
import co.welvito.init.WelviTo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class InterstitialAdsManagerTest {
    private Activity activity;
    /**
     * JUnit makes a new test instance per method, so each test starts with an empty recorder.
     */
    private final Recorder app = new Recorder();

    /** Records the app-facing events; load events are kept apart from show events. */
    static class Recorder implements InterstitialAdEventListener {
        final List<String> loads = new ArrayList<>();
        final List<String> shows = new ArrayList<>();

        public void onAdLoadSuccess(int providerId) { loads.add("load:" + providerId); }
        /**
         * The error text is dropped. Tests only count failures alongside successful loads.
         */
        public void onAdLoadFailure(String error) { loads.add("fail"); }
        public void onAdShow() { shows.add("show"); }
        public void onAdClick() { shows.add("click"); }
        public void onAdClose() { shows.add("close"); }
        public void onAdShowFailed() { shows.add("showFailed"); }
        public void onAdRewardComplete() { shows.add("reward"); }
    }

    @Before
    public void setUp() {
        activity = Robolectric.setupActivity(Activity.class);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Settings JSON for one ad type; each entry is {id, name, priority} or {id, name, priority, "off"}. */
    private InterstitialAdsManager manager(String adType, Recorder listener, Object[]... entries) {
        // For example, with adType "image" and entry {1, "InHouse", 1} this builds {"image":
        // [{"id": 1, "name": "InHouse", "appId": "app-1", "appKey": "image-key", "priority": 1,
        // "enabled": true}]}. A fourth element of any value makes "enabled" false.
        StringBuilder json = new StringBuilder("{\"" + adType + "\": [");
        for (int i = 0; i < entries.length; i++) {
            json.append(i > 0 ? "," : "").append(String.format(
                    "{\"id\": %s, \"name\": \"%s\", \"appId\": \"app-%s\", \"appKey\": \"%s-key\", \"priority\": %s, \"enabled\": %s}",
                    entries[i][0], entries[i][1], entries[i][0], adType, entries[i][2], entries[i].length < 4));
        }
        InterstitialAdsManager manager = new InterstitialAdsManager(adType,
                new WelviToContext(activity, json.append("]}").toString()), listener);
        // initialize has already requested every provider's load before the manager is returned.
        // Their results arrive only after the next idle().
        manager.initialize(activity);
        return manager;
    }

    @Test
    public void imageInterstitialIsShownAndClosedForTheApp() {
        // init sets up the ad managers for the app's ad types. idle() lets their loads complete
        // before availability is checked.
        WelviTo.init(activity, app);
        idle();
        assertTrue(WelviTo.isAvailableAd("image"));
        WelviTo.showInterstitialAd("image");
        idle();
        // An image ad reports a show and then a close, with no reward event in between.
        assertEquals(Arrays.asList("show", "close"), app.shows);
    }

    @Test
    public void rewardVideoRewardReachesTheApp() {
        WelviTo.init(activity, app);
        idle();
        assertTrue(WelviTo.isAvailableAd("reward"));
        WelviTo.showInterstitialAd("reward");
        idle();
        // A reward ad reports its reward between the show and the close.
        assertEquals(Arrays.asList("show", "reward", "close"), app.shows);
    }

    @Test
    public void nothingIsShownWhileNoProviderIsReady() {
        // The loads of these SDKs come back later, on the main looper.
        InterstitialAdsManager manager = manager("image", app, new Object[]{1, "InHouse", 1},
                new Object[]{31, "Facebook", 2}, new Object[]{26, "Yandex", 3}, new Object[]{15, "Woobi", 4});
        // Right after initialize no load has reported yet, so nothing is available. The showAd
        // below does nothing and is not kept for later.
        assertFalse(manager.isAvailable());
        manager.showAd();
        idle();
        assertTrue(app.shows.isEmpty());
        // Each of the four providers reports a load once the looper runs, and only then does the
        // manager become available.
        assertEquals(4, app.loads.size());
        assertTrue(manager.isAvailable());
    }

    @Test
    public void lifecycleResumeReachesProviders() {
        WelviTo.init(activity, app);
        idle();
        // Loads from init are cleared, so only loads caused by the pause and resume below are
        // counted.
        app.loads.clear();
        WelviTo.onPause(activity);
        idle();
        // A pause alone must not reload provider 31.
        assertFalse(app.loads.contains("load:31"));
        WelviTo.onResume(activity);
        idle();
        assertTrue(app.loads.contains("load:31"));
    }

    @Test
    public void facebookResumeReplacesTheAdWithoutItsStaleLoad() {
        for (String adType : new String[]{"image", "reward"}) {
            Recorder listener = new Recorder();
            InterstitialAdsManager manager = manager(adType, listener, new Object[]{31, "Facebook", 1});
            // After a RESUME, exactly one load of provider 31 must be reported. The load started
            // by initialize is replaced rather than reported on top of the new one.
            manager.updateProviderSDK(ProviderUpdateAction.RESUME, activity);
            idle();
            // The ad type is the assertion message, so a failure names which loop pass broke.
            assertEquals(adType, Arrays.asList("load:31"), listener.loads);
        }
    }

    @Test
    public void adMobLoadsAgainAfterAStopDuringALoad() {
        InterstitialAdsManager manager = manager("reward", app, new Object[]{7, "AdMob", 1});
        InterstitialProviderBase adMob = manager.getProviders().get(0);
        // The provider is stopped before its load can report. Initializing it again must still end
        // in a usable load.
        adMob.stop();
        adMob.initializeProviderSDK(activity);
        idle();
        assertTrue(adMob.isAvailable());
    }

    @Test
    public void everyProviderIsDrivenThroughLoadShowAndClose() {
        // Each entry gives an ad type, an id and the expected class name under
        // co.welvito.interstitialads. The same id can map to different classes for different
        // types: 8, for example, maps to ProviderAppLovin for image and rewarded.ProviderAppLovin
        // for reward.
        String[][] all = {
                {"image", "1", "ProviderInHouse"}, {"image", "2", "ProviderChartBoost"},
                {"image", "8", "ProviderAppLovin"}, {"image", "9", "ProviderAdColony"},
                {"image", "12", "ProviderNativeX"}, {"image", "15", "ProviderWoobi"},
                {"image", "23", "ProviderAvocarrot"}, {"image", "26", "ProviderYandex"},
                {"image", "31", "ProviderFacebook"}, {"reward", "7", "rewarded.ProviderAdMob"},
                {"reward", "8", "rewarded.ProviderAppLovin"}, {"reward", "9", "rewarded.ProviderAdColony"},
                {"reward", "12", "rewarded.ProviderNativeX"}, {"reward", "31", "rewarded.ProviderFacebook"}};
        for (String[] p : all) {
            Recorder listener = new Recorder();
            // The id is a string here. String.format with %s writes it as the same bare JSON
            // number as an int would.
            InterstitialAdsManager manager = manager(p[0], listener, new Object[]{p[1], p[2], 1});
            assertEquals("co.welvito.interstitialads." + p[2], manager.getProviders().get(0).getClass().getName());
            idle();
            // The provider's class name is the assertion message, so a failure names the provider.
            assertTrue(p[2], manager.isAvailable() && listener.loads.contains("load:" + p[1]));
            manager.showAd();
            idle();
            List<String> expected = p[0].equals("reward") ? Arrays.asList("show", "reward", "close") : Arrays.asList("show", "close");
            assertEquals(p[2], expected, listener.shows);
            // Each manager is stopped before the next pass builds another one with a fresh
            // listener.
            manager.stop();
        }
    }

    @Test
    public void providersAreTriedInPriorityOrder() {
        // The entries are given out of priority order. The manager orders providers by priority,
        // so priority 1 ends up first.
        InterstitialAdsManager manager = manager("image", app,
                new Object[]{31, "Facebook", 2}, new Object[]{1, "InHouse", 1});
        idle();
        List<InterstitialProviderBase> providers = manager.getProviders();
        assertTrue(providers.get(0) instanceof ProviderInHouse);
        manager.showAd();
        // Choosing a provider happens during the showAd call itself. Provider 0 is no longer
        // available before any idle, while provider 1 still is.
        assertFalse(providers.get(0).isAvailable());
        assertTrue(providers.get(1).isAvailable());
        idle();
        assertEquals(Arrays.asList("show", "close"), app.shows);
        // With the first one not ready, the next one is shown.
        providers.get(0).stop();
        // With provider 0 stopped, this showAd falls back to provider 1, and afterwards neither is
        // available.
        manager.showAd();
        assertFalse(providers.get(1).isAvailable());
        idle();
        assertEquals(Arrays.asList("show", "close", "show", "close"), app.shows);
    }

    @Test
    public void disabledAndUnknownProvidersAreLeftOut() {
        InterstitialAdsManager manager = manager("image", app,
                new Object[]{31, "Facebook", 1, "off"}, new Object[]{99, "Nobody", 2}, new Object[]{7, "AdMob", 3});
        assertTrue(manager.getProviders().isEmpty());
        idle();
        assertFalse(manager.isAvailable());
    }

    @Test
    public void unknownAdTypeHasNothingToShow() {
        WelviTo.init(activity, app);
        idle();
        // "banner" has no manager, so it is never available, and showing it calls nothing on the
        // listener.
        assertFalse(WelviTo.isAvailableAd("banner"));
        WelviTo.showInterstitialAd("banner");
        idle();
        assertTrue(app.shows.isEmpty());
    }

    @Test
    public void sharedSdkListenerDoesNotRewardForAnotherAdType() {
        Recorder rewards = new Recorder();
        // Two managers use provider id 9 for different ad types. Showing the image ad must not
        // give the reward manager's listener a show, close or reward.
        manager("reward", rewards, new Object[]{9, "AdColony", 1});
        InterstitialAdsManager images = manager("image", app, new Object[]{9, "AdColony", 1});
        idle();
        images.showAd();
        idle();
        assertEquals(Arrays.asList("show", "close"), app.shows);
        assertTrue(rewards.shows.isEmpty());
    }
}
