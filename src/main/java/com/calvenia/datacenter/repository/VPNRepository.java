package com.calvenia.datacenter.repository;

import com.calvenia.datacenter.http.modules.base.hall.beans.ServersBean;
import com.calvenia.datacenter.manager.ServersManager;
import com.calvenia.datacenter.proxy.ServersProxy;

/**
 * A singleton that hears of each new server list from ServersProxy and of the servers' loading
 * state from ServersManager, and posts both on this repository's event bus.
 */
public class VPNRepository extends BaseRepository implements ServersListener {
    public static VPNRepository instance;

    public static VPNRepository getInstance() {
        if (instance == null) {
            VPNRepository vpnRepository = new VPNRepository();
            ServersProxy.getInstance().listener = vpnRepository;
            ServersManager.getInstance().listener = new VpnServersListener(vpnRepository);
            instance = vpnRepository;
        }
        return instance;
    }

    @Override
    public void onServersChanged(ServersBean servers) {
        getEventBus().post(servers);
    }
}
