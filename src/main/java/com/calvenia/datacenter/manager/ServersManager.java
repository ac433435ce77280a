package com.calvenia.datacenter.manager;

import com.calvenia.datacenter.http.HttpBuilder;
import com.calvenia.datacenter.http.modules.base.hall.beans.ServersBean;
import com.calvenia.datacenter.proxy.ServersProxy;
import com.calvenia.datacenter.repository.VpnServersListener;

import io.reactivex.android.schedulers.AndroidSchedulers;

/**
 * Loads the VPN servers into ServersProxy. loadingState is 0 before any load, 2 after a load and
 * 3 after a failed one (LoadResultHandler's failure branch).
 */
public class ServersManager {
    public static ServersManager instance;

    public int loadingState;

    public VpnServersListener listener;

    public static ServersManager getInstance() {
        if (instance == null) {
            instance = new ServersManager();
        }
        return instance;
    }

    public void init() {
        new HttpBuilder("/api/hall/servers").executeAs(ServersBean.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(servers -> {
                    loadingState = 2;
                    ServersProxy.getInstance().setServers((ServersBean) servers, false);
                }, new LoadResultHandler(this, 1));
    }
}
