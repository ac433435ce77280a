/*
 * Lazily builds one shared holder for the ConfigBean from the test beans package, which is a
 * different type from the API ConfigBean. It is restored from JSON under data_center_test_config
 * in the data_center MMKV store. config stays null when nothing is stored or parsing fails, and a
 * bad value is logged and deleted.
 */
package com.calvenia.datacenter.proxy;

import com.calvenia.centralhub.CentralHub;
import com.calvenia.centralhub.services.ILogger;
import com.calvenia.datacenter.http.modules.base.base.test.beans.ConfigBean;
import com.calvenia.datacenter.repository.ConfigRepository;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.tencent.mmkv.MMKV;

public class TestConfigProxy extends BaseProxy {

    public ConfigRepository repository;
    public ConfigBean config;

    public static TestConfigProxy instance;

    public static TestConfigProxy getInstance() {
        if (instance == null) {
            TestConfigProxy testConfigProxy = new TestConfigProxy();
            String v = MMKV.mmkvWithID("data_center").decodeString("data_center_test_config");
            ConfigBean configBean = null;
            if (v != null) {
                try {
                    configBean = new Gson().fromJson(v, new TypeToken<ConfigBean>() {
                    });
                } catch (Exception e) {
                    CentralHub.get(ILogger.class).error("com.calvenia.datacenter.proxy.TestConfigProxy", "Parse TestConfigBean failed", e);
                    CentralHub.get(ILogger.class).warn("com.calvenia.datacenter.proxy.TestConfigProxy", "Local kv invalid, k: data_center_test_config, v: " + v);
                    MMKV.mmkvWithID("data_center").removeValueForKey("data_center_test_config");
                }
            }
            testConfigProxy.config = configBean;
            // The instance is published only after config is set, so the returned proxy already
            // holds the restored value.
            instance = testConfigProxy;
        }
        return instance;
    }

    public interface Listener {}
}
