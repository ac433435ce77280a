/*
 * Gives the rule-download base class the three URL sources for the black rule's in entry. These
 * are the last successful URL stored in AppProxy's app info, the URL from the central config
 * provider, and the URL from VpnManager's cached config.
 */
package com.calvenia.datacenter.manager.rule.download.black;

import com.calvenia.centralhub.CentralHub;
import com.calvenia.centralhub.services.config.IConfigProvider;
import com.calvenia.datacenter.http.modules.base.base.beans.ConfigBean;
import com.calvenia.datacenter.manager.rule.download.BaseRuleManager;
import com.calvenia.datacenter.proxy.AppProxy;
import com.calvenia.datacenter.proxy.beans.AppInfo;
import com.calvenia.vpn.manager.VpnManager;

import java.util.Objects;

public class BlackInRuleManager extends BaseRuleManager {
    public BlackInRuleManager(String url) {
        super(url);
    }

    public static BlackInRuleManager instance;

    @Override
    public final String getLastSuccessRuleUrl() {
        return AppProxy.getInstance().info.getLastSuccessBlackInRuleUrl();
    }

    @Override
    public final String getConfigRuleUrl() {
        return CentralHub.get(IConfigProvider.class).getConfig().getBlack_rule().getIn();
    }

    @Override
    public final String getCachedRuleUrl() {
        VpnManager vpnManager = VpnManager.getInstance();
        ConfigBean configBean = vpnManager.config;
        // Before VpnManager holds a config there is no cached URL, so null is returned instead.
        if (configBean == null) {
            return null;
        }
        return configBean.getBlack_rule().getIn();
    }

    @Override
    public final void setLastSuccessRuleUrl(String lastSuccessBlackInRuleUrl) {
        AppProxy appProxy = AppProxy.getInstance();
        AppInfo appInfo = appProxy.info;
        // The app info is rewritten only when the URL really changes. Repeated success with the
        // same URL, or null replaced by null, costs no save.
        if (!Objects.equals(appInfo.getLastSuccessBlackInRuleUrl(), lastSuccessBlackInRuleUrl)) {
            appInfo.setLastSuccessBlackInRuleUrl(lastSuccessBlackInRuleUrl);
            appProxy.save();
        }

    }
}
