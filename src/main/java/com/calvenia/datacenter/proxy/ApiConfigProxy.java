/*
 * Lazily builds one shared holder for the API config, restored from JSON under
 * data_center_api_config_8 in the data_center MMKV store. config stays null when nothing is stored
 * or parsing fails, and in that case the bad value is logged and deleted. repository and config
 * are public fields that callers fill in or replace.
 */
package com.calvenia.datacenter.proxy;

import com.calvenia.centralhub.CentralHub;
import com.calvenia.centralhub.services.ILogger;
import com.calvenia.datacenter.http.modules.base.base.beans.ConfigBean;
import com.calvenia.datacenter.repository.ConfigRepository;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.tencent.mmkv.MMKV;

public class ApiConfigProxy extends BaseProxy {

    public ConfigRepository repository;
    public ConfigBean config;

    public static ApiConfigProxy instance;

    public static ApiConfigProxy getInstance() {
        if (instance == null) {
            ApiConfigProxy apiConfigProxy = new ApiConfigProxy();
            String v = MMKV.mmkvWithID("data_center").decodeString("data_center_api_config_8");
            ConfigBean apiConfigBean = null;
            if (v != null) {
                try {
                    apiConfigBean = new Gson().fromJson(v, new TypeToken<ConfigBean>() {
                    });
                } catch (Exception e) {
                    CentralHub.get(ILogger.class).error("com.calvenia.datacenter.proxy.ApiConfigProxy", "Parse ApiConfigBean failed", e);
                    CentralHub.get(ILogger.class).warn("com.calvenia.datacenter.proxy.ApiConfigProxy", "Local kv invalid, k: data_center_api_config_8, v: " + v);
                    MMKV.mmkvWithID("data_center").removeValueForKey("data_center_api_config_8");
                }
            }
            apiConfigProxy.config = apiConfigBean;
            // The instance is published only after config is set, so a returned proxy already
            // carries the restored config.
            instance = apiConfigProxy;
        }
        return instance;
    }

    public interface Listener {}
}
