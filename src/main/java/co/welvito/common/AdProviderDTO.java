/*
 * Immutable holder of one provider entry's settings. WelviToContext builds one from each JSON
 * entry and the manager hands it to the adapter, which reads its app id and key.
 */
package co.welvito.common;

/**
 * One provider entry of the mediation settings for one ad type.
 */
public class AdProviderDTO {

    private final int providerId;
    private final String providerName;
    private final String appId;
    private final String appKey;
    /**
     * Sort key where lower numbers come first. When the JSON omits it, the entry's 1-based
     * position is used instead.
     */
    private final int priority;

    public AdProviderDTO(int providerId, String providerName, String appId, String appKey, int priority) {
        this.providerId = providerId;
        this.providerName = providerName;
        this.appId = appId;
        this.appKey = appKey;
        this.priority = priority;
    }

    public int getProviderId() {
        return providerId;
    }

    public String getProviderName() {
        return providerName;
    }

    public String getAppId() {
        return appId;
    }

    public String getAppKey() {
        return appKey;
    }

    public int getPriority() {
        return priority;
    }
}
