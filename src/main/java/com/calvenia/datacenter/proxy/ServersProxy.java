/*
 * Keeps the server list in memory and in the data_center MMKV store, using the shared Gsons.gson
 * instance both to read and to write. The list is restored once when the shared instance is first
 * built. setServers stores a changed list and reports it to the attached ServersListener, and can
 * be asked to report an unchanged list as well.
 */
package com.calvenia.datacenter.proxy;

import com.calvenia.centralhub.CentralHub;
import com.calvenia.centralhub.services.ILogger;
import com.calvenia.datacenter.gson.Gsons;
import com.calvenia.datacenter.http.modules.base.hall.beans.ServersBean;
import com.calvenia.datacenter.repository.ServersListener;
import com.google.gson.reflect.TypeToken;
import com.tencent.mmkv.MMKV;

import java.util.Objects;

public final class ServersProxy extends BaseProxy {
    public ServersBean servers;

    /**
     * There is a single listener, and assigning one replaces the previous one. When it is null,
     * changes are saved without any callback.
     */
    public ServersListener listener;

    public static ServersProxy instance;

    public static ServersProxy getInstance() {
        if (instance == null) {
            ServersProxy serversProxy = new ServersProxy();
            String v = MMKV.mmkvWithID("data_center").decodeString("data_center_servers_1");
            ServersBean serversBean = null;
            if (v != null) {
                try {
                    serversBean = Gsons.gson.fromJson(v, new TypeToken<ServersBean>() {
                    });
                } catch (Exception e) {
                    CentralHub.get(ILogger.class).error("com.calvenia.datacenter.proxy.ServersProxy", "Parse ServersBean failed", e);
                    CentralHub.get(ILogger.class).warn("com.calvenia.datacenter.proxy.ServersProxy", "Local kv invalid, k: data_center_servers_1, v: " + v);
                    // After removal, servers stays null until setServers supplies a list.
                    MMKV.mmkvWithID("data_center").removeValueForKey("data_center_servers_1");
                }
            }
            serversProxy.servers = serversBean;
            instance = serversProxy;
        }
        return instance;
    }

    /**
     * A list that differs by equals is saved and reported. An equal list is not saved and is
     * reported only when repositoryInformed is true. Example: with list A stored, setServers(A,
     * false) does nothing, while setServers(A, true) calls onServersChanged(A) without writing.
     */
    public void setServers(ServersBean servers, boolean repositoryInformed) {

        if (!Objects.equals(this.servers, servers)) {
            this.servers = servers;
            MMKV.mmkvWithID("data_center").encode("data_center_servers_1", Gsons.gson.toJson(this.servers));
            if (listener != null) {
                listener.onServersChanged(servers);
            }
        } else {
            if (repositoryInformed) {
                if (listener != null) {
                    listener.onServersChanged(servers);
                }
            }
        }
    }

    public interface Listener {}
}
