/*
 * Tests native ads under Robolectric. It loads an ad and binds it into a NativeAdView, checks that
 * a failure falls through to the next provider, and checks the rules by which the provider
 * selector refuses to create a provider. A single listener appends to the loaded and errors lists,
 * and each test reads those lists after running the main looper. settings() builds a
 * WelviToContext whose provider list and disabled check the test controls.
 */
package co.welvito.nativeads;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.TextView;

import co.welvito.common.AdProviderDTO;
import co.welvito.common.WelviToContext;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NativeAdsManagerTest {
    private Activity activity;
    /**
     * Every ad the manager reports is added here in delivery order, so loaded.get(0) is the first
     * one loaded.
     */
    private final List<NativeAd> loaded = new ArrayList<>();
    private final List<String> errors = new ArrayList<>();
    private final NativeAdsManager.OnNativeAdsLoadListener listener = new NativeAdsManager.OnNativeAdsLoadListener() {
        @Override
        public void onNativeAdsLoaded(List<NativeAd> ads) {
            loaded.addAll(ads);
        }

        @Override
        public void onNativeAdsFailed(String error) {
            errors.add(error);
        }
    };

    @Before
    public void setUp() {
        activity = Robolectric.setupActivity(Activity.class);
    }

    /** Settings with the given "native" providers; a provider named "Off" is disabled. */
    private WelviToContext settings(final AdProviderDTO... providers) {
        // The override ignores the ad type and returns the same providers for every type. Only the
        // exact name "Off" counts as disabled.
        return new WelviToContext(activity) {
            @Override
            public List<AdProviderDTO> getProviders(String adType) {
                return Arrays.asList(providers);
            }

            @Override
            public boolean isProviderDisabled(String adType, String providerName) {
                return providerName.equals("Off");
            }
        };
    }

    @Test
    public void loadsNativeAdAndShowsItInViewThatOpensItsLinkOnClick() {
        // The manager is built from the default settings of a plain WelviToContext. The load
        // finishes on the main looper, hence the idle before counting.
        new NativeAdsManager(new WelviToContext(activity)).loadAds(listener);
        shadowOf(Looper.getMainLooper()).idle();
        // The error list is the assertion message, so a failed load shows why.
        assertEquals(errors.toString(), 1, loaded.size());

        NativeAdView adView = new NativeAdView(activity);
        TextView title = new TextView(activity);
        TextView description = new TextView(activity);
        TextView cta = new TextView(activity);
        ImageView icon = new ImageView(activity);
        MediaLayout media = new MediaLayout(activity);
        adView.setTitleView(title);
        adView.setDescriptionTextView(description);
        adView.setCtaTextView(cta);
        adView.setIconView(icon);
        adView.setMediaLayout(media);
        // The ad is set only after every view is attached, so setNativeAd fills all of them.
        adView.setNativeAd(loaded.get(0));

        assertTrue(title.getText().toString(), title.getText().toString().startsWith("Ad for "));
        assertTrue(description.getText().length() > 0);
        assertEquals("Open", cta.getText().toString());
        assertNotNull(icon.getDrawable());
        // The media image is the MediaLayout's first child, an ImageView holding the ad's picture.
        assertNotNull(((ImageView) media.getChildAt(0)).getDrawable());

        cta.performClick();
        // Clicking the call-to-action view opens the ad's link through a VIEW intent, which is
        // recorded on the application's shadow.
        Intent opened = shadowOf(activity.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertTrue(opened.getDataString(), opened.getDataString().startsWith("http://localhost/ads/"));
    }

    @Test
    public void emptyAppKeyGivesTheProviderLoadFailure() {
        // This is the only provider and both of its strings are empty, so its load fails. The
        // provider's own failure text reaches onNativeAdsFailed unchanged.
        new NativeAdsManager(settings(new AdProviderDTO(11, "RevMob", "", "", 1))).loadAds(listener);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, loaded.size());
        assertEquals(Arrays.asList("RebMob native load fail. APP_ID is empty"), errors);
    }

    @Test
    public void nextProviderLoadsWhenOneFails() {
        // The first provider fails as in the test above, and the manager moves on to the next by
        // priority. Because the second one loads, no error is reported at all.
        new NativeAdsManager(settings(new AdProviderDTO(11, "RevMob", "", "", 1),
                new AdProviderDTO(3, "Smaato", "1100", "1300", 2))).loadAds(listener);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, errors.size());
        assertEquals(1, loaded.size());
    }

    @Test
    public void selectorGivesNoProviderForUnknownIdMissingSdkOrDisabledProvider() {
        NativeAdsManager manager = new NativeAdsManager(settings());
        NativeAdProviderSelectorBase selector = new NativeAdProviderSelectorBase();
        // An id with no matching provider gives null.
        assertNull(selector.create(activity, 99, new AdProviderDTO(99, "Unknown", "", "key", 1), manager, null));
        // Id 8 also gives null, though an AppLovin class exists for interstitials. No native
        // provider is available for it.
        assertNull(selector.create(activity, 8, new AdProviderDTO(8, "AppLovin", "", "key", 1), manager, null));
        // A known id still gives null when the manager's settings mark the name as disabled, which
        // settings() does for "Off".
        assertNull(selector.create(activity, 11, new AdProviderDTO(11, "Off", "", "key", 1), manager, null));
        // The same id under any other name is created.
        assertNotNull(selector.create(activity, 11, new AdProviderDTO(11, "RevMob", "", "key", 1), manager, null));
    }
}
