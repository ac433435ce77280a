/*
 * Supplies BaseRuleManager with the out rule's candidate URLs: the one in VpnManager's current
 * config, the last one that worked (stored in AppInfo) and the config provider's value. It also
 * stores the URL whose download passed verification. The constructor argument is the manager's
 * name, which appears in its log and error messages.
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
 * Rule manager for the out entry of the rule set, as BlackInRuleManager is for the black one.
 */
public class OutRuleManager extends BaseRuleManager {
    public OutRuleManager(String url) {
        super(url);
    }

    public static OutRuleManager instance;

    @Override
    public final String getLastSuccessRuleUrl() {
        return AppProxy.getInstance().info.getLastSuccessOutRuleUrl();
    }

    @Override
    public final String getConfigRuleUrl() {
        return CentralHub.get(IConfigProvider.class).getConfig().getRule().getOut();
    }

    @Override
    public final String getCachedRuleUrl() {
        ConfigBean configBean = VpnManager.getInstance().config;
        // Null here means VpnManager has no config yet; init skips null or empty candidates.
        if (configBean == null) {
            return null;
        }
        return configBean.getRule().getOut();
    }

    @Override
    public final void setLastSuccessRuleUrl(String url) {
        AppProxy appProxy = AppProxy.getInstance();
        AppInfo appInfo = appProxy.info;
        // Compares before writing, so saving happens only when a different URL succeeded.
        if (!Objects.equals(appInfo.getLastSuccessOutRuleUrl(), url)) {
            appInfo.setLastSuccessOutRuleUrl(url);
            appProxy.save();
        }
    }
}
