/*
 * Maps a local configuration document onto plain getter and setter classes: two rule sets of the
 * same shape, a Google client id, a chat widget setting, a privacy flag, a platform name and a
 * nested server configuration. The classes do no validation, so any field missing from the source
 * stays null, or false for needCheckPrivacy. @Keep on the outer and every nested class stops the
 * shrinker from removing or renaming them, which keeps the field names matching the document keys
 * when the mapping is done by name.
 */
package com.calvenia.centralhub.services.config.beans;

import androidx.annotation.Keep;

@Keep
public class LocalConfigBean {
    /**
     * black_rule and rule share the LocalRuleConfig shape, each carrying global, in and out
     * strings.
     */
    private LocalRuleConfig black_rule;
    private LocalGoogleConfig google;
    /**
     * A primitive, so an absent value reads as false rather than null.
     */
    private boolean needCheckPrivacy;
    private String platform;
    private LocalRuleConfig rule;
    private LocalSalesiqConfig salesiq;
    private ServerConfigBean serverConfig;

    public LocalRuleConfig getBlack_rule() {
        return black_rule;
    }

    public LocalGoogleConfig getGoogle() {
        return google;
    }

    public String getPlatform() {
        return platform;
    }

    public LocalRuleConfig getRule() {
        return rule;
    }

    public LocalSalesiqConfig getSalesiq() {
        return salesiq;
    }

    public ServerConfigBean getServerConfig() {
        return serverConfig;
    }

    public boolean isNeedCheckPrivacy() {
        return needCheckPrivacy;
    }

    public void setBlack_rule(LocalRuleConfig black_rule) {
        this.black_rule = black_rule;
    }

    public void setGoogle(LocalGoogleConfig google) {
        this.google = google;
    }

    public void setNeedCheckPrivacy(boolean needCheckPrivacy) {
        this.needCheckPrivacy = needCheckPrivacy;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public void setRule(LocalRuleConfig rule) {
        this.rule = rule;
    }

    public void setSalesiq(LocalSalesiqConfig salesiq) {
        this.salesiq = salesiq;
    }

    public void setServerConfig(ServerConfigBean serverConfig) {
        this.serverConfig = serverConfig;
    }

    /**
     * Wraps only the server client id string for the google section.
     */
    @Keep
    public static class LocalGoogleConfig {
        private String serverClientId;

        public String getServerClientId() {
            return serverClientId;
        }

        public void setServerClientId(String serverClientId) {
            this.serverClientId = serverClientId;
        }
    }

    /**
     * Used for both black_rule and rule; the three strings are stored as given, with no parsing
     * here.
     */
    @Keep
    public static class LocalRuleConfig {
        private String global;
        private String in;
        private String out;

        public String getGlobal() {
            return global;
        }

        public String getIn() {
            return in;
        }

        public String getOut() {
            return out;
        }

        public void setGlobal(String global) {
            this.global = global;
        }

        public void setIn(String in) {
            this.in = in;
        }

        public void setOut(String out) {
            this.out = out;
        }
    }

    /**
     * Holds the single wc string of the salesiq section.
     */
    @Keep
    public static class LocalSalesiqConfig {
        private String wc;

        public String getWc() {
            return wc;
        }

        public void setWc(String wc) {
            this.wc = wc;
        }
    }
}
