/*
 * Shared holder of the API config. The first getInstance seeds it from ApiConfigProxy and
 * registers it on CommonRepository's event bus; after that, each ApiConfigChangedEvent replaces
 * it.
 */
package com.calvenia.vpn.manager;

import com.calvenia.datacenter.event.ApiConfigChangedEvent;
import com.calvenia.datacenter.http.modules.base.base.beans.ConfigBean;
import com.calvenia.datacenter.proxy.ApiConfigProxy;
import com.calvenia.datacenter.repository.CommonRepository;

import org.greenrobot.eventbus.Subscribe;

/**
 * Keeps the API config (null until one is known), following ApiConfigChangedEvent.
 */
public class VpnManager {
    public static VpnManager instance;

    /**
     * Volatile, so a config set by the event handler is seen by readers on other threads.
     */
    public volatile ConfigBean config;

    public static synchronized VpnManager getInstance() {
        if (instance == null) {
            instance = new VpnManager();
            // Seeded before registering, so the value is filled in even if no change event ever
            // arrives.
            instance.config = ApiConfigProxy.getInstance().config;
            CommonRepository.getInstance().getEventBus().register(instance);
        }
        return instance;
    }

    @Subscribe
    public void onApiConfigChanged(ApiConfigChangedEvent event) {
        config = event.config;
    }
}
