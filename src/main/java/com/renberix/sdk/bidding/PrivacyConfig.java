package com.renberix.sdk.bidding;

/**
 * 隐私设置：是否成年、是否允许个性化广告（由 TBVivaAd 设置）
 */
public class PrivacyConfig {
    private static final PrivacyConfig instance = new PrivacyConfig();

    private boolean adult = true;
    private boolean personalizedEnabled = true;

    public static PrivacyConfig getInstance() {
        return instance;
    }

    /**
     * @return whether loads are allowed under GDPR; the SDK offers no consent setting, so they always are
     */
    public static boolean isGdprAllowed() {
        return true;
    }

    public boolean isAdult() {
        return adult;
    }

    public void setAdult(boolean adult) {
        this.adult = adult;
    }

    public boolean isPersonalizedEnabled() {
        return personalizedEnabled;
    }

    public void setPersonalizedEnabled(boolean personalizedEnabled) {
        this.personalizedEnabled = personalizedEnabled;
    }
}
