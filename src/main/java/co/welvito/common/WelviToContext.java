/*
 * Holds the state the mediation shares: the current activity, the provider lists per ad type and
 * the set of disabled providers. The constructor reads the JSON settings once, either from the
 * assets file or from a given string. A parse failure is logged, and only the ad types fully read
 * before it are kept. Managers then query the sorted lists and the disabled set, and WelviTo swaps
 * the activity on resume.
 */
package co.welvito.common;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import co.welvito.logger.AdsATALog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The activity the ads run in, the mediation settings read from assets/welvito.json and the
 * targeting parameters set by the app.
 */
public class WelviToContext {

    public static final String SETTINGS_FILE = "welvito.json";
    private static final String GMS_PACKAGE = "com.google.android.gms";

    private Activity activity;
    /**
     * Maps each ad type to its providers sorted by priority. Only readSettings fills it, and
     * getProviders hands out copies.
     */
    private final Map<String, List<AdProviderDTO>> providers = new HashMap<>();
    /**
     * Keys have the form "adType/providerName", so a provider disabled for one ad type stays
     * enabled for the others.
     */
    private final Set<String> disabled = new HashSet<>();
    private final Map<String, String> targetingParams = new HashMap<>();

    public WelviToContext(Activity activity) {
        // A missing or unreadable asset yields "{}", which gives a context with no providers.
        this(activity, readAsset(activity, SETTINGS_FILE));
    }

    /**
     * Settings given as the JSON text of a settings file; unreadable settings name no providers.
     */
    public WelviToContext(Activity activity, String settingsJson) {
        this.activity = activity;
        try {
            readSettings(settingsJson);
        } catch (JSONException | RuntimeException e) {
            AdsATALog.e("Failed to read the mediation settings: " + e.getMessage());
        }
    }

    private static String readAsset(Context context, String name) {
        try {
            InputStream in = context.getAssets().open(name);
            try {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                int n;
                // Copies the asset in 4 KB chunks until read reports end of stream.
                while ((n = in.read(buffer)) > 0) {
                    out.write(buffer, 0, n);
                }
                // Bytes are decoded only after the whole file is read, so a multibyte UTF-8
                // character split across two chunks stays intact.
                return out.toString("UTF-8");
            } finally {
                in.close();
            }
        } catch (IOException e) {
            AdsATALog.e("Failed to read " + name + ": " + e.getMessage());
            return "{}";
        }
    }

    /**
     * Each ad type holds an array of {id, name, appId, appKey, priority, enabled}; a lower priority
     * number comes first.
     */
    private void readSettings(String json) throws JSONException {
        JSONObject root = new JSONObject(json);
        // names() is null for an empty object, and the loop condition handles that, so "{}" leaves
        // the map empty.
        JSONArray adTypes = root.names();
        for (int i = 0; adTypes != null && i < adTypes.length(); i++) {
            String adType = adTypes.getString(i);
            // Every top-level value must be an array. Any other value throws JSONException and
            // ends the reading.
            JSONArray entries = root.getJSONArray(adType);
            List<AdProviderDTO> list = new ArrayList<>();
            for (int j = 0; j < entries.length(); j++) {
                JSONObject entry = entries.getJSONObject(j);
                // id and name are required and throw when missing. appId and appKey default to
                // empty, and priority defaults to the 1-based position, e.g. the third entry gets
                // 3.
                AdProviderDTO dto = new AdProviderDTO(entry.getInt("id"), entry.getString("name"),
                        entry.optString("appId", ""), entry.optString("appKey", ""), entry.optInt("priority", j + 1));
                list.add(dto);
                if (!entry.optBoolean("enabled", true)) {
                    // Disabled entries stay in the list. Only isProviderDisabled tells them apart
                    // later.
                    disabled.add(adType + "/" + dto.getProviderName());
                }
            }
            // Collections.sort is stable, so entries with equal priority keep their JSON order.
            Collections.sort(list, new Comparator<AdProviderDTO>() {
                @Override
                public int compare(AdProviderDTO a, AdProviderDTO b) {
                    return a.getPriority() - b.getPriority();
                }
            });
            providers.put(adType, list);
        }
    }

    public Activity getActivity() {
        return activity;
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public Context getContext() {
        // Requires an activity to have been set.
        return activity.getApplicationContext();
    }

    public String getTargetingParam(String name) {
        return targetingParams.get(name);
    }

    /**
     * All providers configured for the ad type, enabled or not, in priority order.
     */
    public List<AdProviderDTO> getProviders(String adType) {
        List<AdProviderDTO> list = providers.get(adType);
        // Returns a fresh list, empty for an unknown ad type, so callers may change it without
        // touching the settings.
        return list == null ? new ArrayList<AdProviderDTO>() : new ArrayList<>(list);
    }

    public boolean isProviderDisabled(String adType, String providerName) {
        return disabled.contains(adType + "/" + providerName);
    }

    /**
     * True when the provider needs no Google Play services (0) or the installed version's major
     * number is at least the one the provider was built for.
     */
    public boolean isGooglePlayServicesValidForProvider(int majorVersion) {
        if (majorVersion <= 0) {
            return true;
        }
        try {
            int versionCode = activity.getPackageManager().getPackageInfo(GMS_PACKAGE, 0).versionCode;
            // Integer division keeps the digits above the millions. For example, versionCode
            // 12451000 gives 12, which passes majorVersion 12 and fails 13.
            return versionCode / 1000000 >= majorVersion;
        } catch (PackageManager.NameNotFoundException e) {
            // When the package is not installed, every provider that needs a version above 0 is
            // rejected.
            return false;
        }
    }
}
