/*
 * Gives BaseRuleManager the candidate URLs of the in rule: VpnManager's current config, the last
 * working URL kept in AppInfo, and the config provider's value. It also persists the URL that
 * finally verified. The constructor argument is only the manager's name, used in its log and error
 * messages.
 */
package com.calvenia.datacenter.manager.rule.download;

import com.calvenia.centralhub.CentralHub;
import com.calvenia.centralhub.services.config.IConfigProvider;
import com.calvenia.datacenter.http.modules.base.base.beans.ConfigBean;
import com.calvenia.datacenter.proxy.AppProxy;
import com.calvenia.datacenter.proxy.beans.AppInfo;
import com.calvenia.vpn.manager.VpnManager;

import java.util.Objects;

/**
 * Rule manager for the in entry of the rule set, as BlackInRuleManager is for the black one.
 */
public class InRuleManager extends BaseRuleManager {
    public InRuleManager(String url) {
        super(url);
    }

    public static InRuleManager instance;

    @Override
    public final String getLastSuccessRuleUrl() {
        return AppProxy.getInstance().info.getLastSuccessInRuleUrl();
    }

    @Override
    public final String getConfigRuleUrl() {
        return CentralHub.get(IConfigProvider.class).getConfig().getRule().getIn();
    }

    @Override
    public final String getCachedRuleUrl() {
        ConfigBean configBean = VpnManager.getInstance().config;
        // With no config in VpnManager this returns null, and init leaves that candidate out.
        if (configBean == null) {
            return null;
        }
        return configBean.getRule().getIn();
    }

    @Override
    public final void setLastSuccessRuleUrl(String url) {
        AppProxy appProxy = AppProxy.getInstance();
        AppInfo appInfo = appProxy.info;
        // The save happens only on a change, so a repeated success with the same URL writes
        // nothing.
        if (!Objects.equals(appInfo.getLastSuccessInRuleUrl(), url)) {
            appInfo.setLastSuccessInRuleUrl(url);
            appProxy.save();
        }
    }
}
