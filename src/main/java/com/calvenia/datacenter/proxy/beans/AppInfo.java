/*
 * Plain holder of app-wide state with one getter and setter per field. The rule managers change a
 * URL through a setter and then call AppProxy.save themselves, so a setter alone does not store
 * anything.
 */
package com.calvenia.datacenter.proxy.beans;

/**
 * App-wide state stored under data_center_app_info.
 */
public class AppInfo {
    private String vpnMode2;
    /**
     * Boolean fields start false in a new instance.
     */
    private boolean privacyAgreed;
    private boolean hasAutoGuestLoggedIn;
    private String lastSuccessBlackGlobalRuleUrl;
    private String lastSuccessBlackInRuleUrl;
    private String lastSuccessBlackOutRuleUrl;
    /**
     * Null until the matching rule manager first succeeds; BaseRuleManager skips null or empty
     * URLs and duplicates of earlier candidates, so a null here just removes one fallback.
     */
    private String lastSuccessGlobalRuleUrl;
    private String lastSuccessInRuleUrl;
    private String lastSuccessOutRuleUrl;

    public String getVpnMode2() {
        return vpnMode2;
    }

    public void setVpnMode2(String vpnMode2) {
        this.vpnMode2 = vpnMode2;
    }

    public boolean isPrivacyAgreed() {
        return privacyAgreed;
    }

    public void setPrivacyAgreed(boolean privacyAgreed) {
        this.privacyAgreed = privacyAgreed;
    }

    public boolean isHasAutoGuestLoggedIn() {
        return hasAutoGuestLoggedIn;
    }

    public void setHasAutoGuestLoggedIn(boolean hasAutoGuestLoggedIn) {
        this.hasAutoGuestLoggedIn = hasAutoGuestLoggedIn;
    }

    public String getLastSuccessBlackGlobalRuleUrl() {
        return lastSuccessBlackGlobalRuleUrl;
    }

    public void setLastSuccessBlackGlobalRuleUrl(String url) {
        this.lastSuccessBlackGlobalRuleUrl = url;
    }

    public String getLastSuccessBlackInRuleUrl() {
        return lastSuccessBlackInRuleUrl;
    }

    public void setLastSuccessBlackInRuleUrl(String url) {
        this.lastSuccessBlackInRuleUrl = url;
    }

    public String getLastSuccessBlackOutRuleUrl() {
        return lastSuccessBlackOutRuleUrl;
    }

    public void setLastSuccessBlackOutRuleUrl(String url) {
        this.lastSuccessBlackOutRuleUrl = url;
    }

    public String getLastSuccessGlobalRuleUrl() {
        return lastSuccessGlobalRuleUrl;
    }

    /**
     * GlobalRuleManager calls this only when the URL differs from the stored one, and saves right
     * after.
     */
    public void setLastSuccessGlobalRuleUrl(String url) {
        this.lastSuccessGlobalRuleUrl = url;
    }

    public String getLastSuccessInRuleUrl() {
        return lastSuccessInRuleUrl;
    }

    /**
     * Set by InRuleManager only on a change, followed by a save.
     */
    public void setLastSuccessInRuleUrl(String url) {
        this.lastSuccessInRuleUrl = url;
    }

    public String getLastSuccessOutRuleUrl() {
        return lastSuccessOutRuleUrl;
    }

    /**
     * Set by OutRuleManager only on a change, followed by a save.
     */
    public void setLastSuccessOutRuleUrl(String url) {
        this.lastSuccessOutRuleUrl = url;
    }
}
