/*
 * Lazily builds one shared holder for the server config. It prefers the copy stored as JSON under
 * data_center_server_config_2 and otherwise takes the server config from the central config
 * provider. A stored value that fails to parse is logged and deleted before the fallback is used.
 */
package com.calvenia.datacenter.proxy;

import com.calvenia.centralhub.CentralHub;
import com.calvenia.centralhub.services.ILogger;
import com.calvenia.centralhub.services.config.IConfigProvider;
import com.calvenia.centralhub.services.config.beans.ServerConfigBean;
import com.calvenia.datacenter.repository.ConfigRepository;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.tencent.mmkv.MMKV;

public final class ServerConfigProxy extends BaseProxy {
    public ConfigRepository repository;
    public ServerConfigBean config;

    public static ServerConfigProxy instance;

    public static ServerConfigProxy getInstance() {
        if (instance == null) {
            ServerConfigProxy serverConfigProxy = new ServerConfigProxy();
            String v = MMKV.mmkvWithID("data_center").decodeString("data_center_server_config_2");

            ServerConfigBean serverConfigBean = null;
            // parsed becomes true only after fromJson returns. It stays false both when the key is
            // absent and when parsing throws. A successful parse is kept as it is, even if it
            // gives null, and skips the fallback.
            boolean parsed = false;
            if (v != null) {
                try {
                    serverConfigBean = new Gson().fromJson(v, new TypeToken<ServerConfigBean>() {
                    });
                    parsed = true;
                } catch (Exception e) {
                    CentralHub.get(ILogger.class).error("com.calvenia.datacenter.proxy.ServerConfigProxy", "Parse ServerConfigBean failed", e);
                    CentralHub.get(ILogger.class).warn("com.calvenia.datacenter.proxy.ServerConfigProxy", "Local kv invalid, k: data_center_server_config_2, v: " +v);
                    MMKV.mmkvWithID("data_center").removeValueForKey("data_center_server_config_2");
                }
            }

            // Fall back to the bundled server config when nothing could be read
            if (!parsed) {
                IConfigProvider provider = CentralHub.get(IConfigProvider.class);
                // The fallback value is not written to storage, so each new process that finds no
                // stored copy reads it from the provider again.
                serverConfigBean = provider.getConfig().getServerConfig();
            }

            serverConfigProxy.config = serverConfigBean;
            // The instance is published only after config is chosen, so callers never see it
            // without the stored or fallback value.
            instance = serverConfigProxy;
        }
        return instance;
    }

    public interface Listener {}
}
