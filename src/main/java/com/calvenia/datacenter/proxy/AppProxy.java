/*
 * Keeps the app-wide info record, loaded from JSON in the data_center MMKV store when the shared
 * instance is first created. Callers change the info object directly and then call save to write
 * the whole record back, as the black rule managers do. Loading always yields a non-null info,
 * with vpnMode2 set to "rule" when it is missing.
 */
package com.calvenia.datacenter.proxy;

import com.calvenia.centralhub.CentralHub;
import com.calvenia.centralhub.services.ILogger;
import com.calvenia.datacenter.proxy.beans.AppInfo;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.tencent.mmkv.MMKV;

public class AppProxy extends BaseProxy {
    public final AppInfo info;

    public static AppProxy instance;

    public AppProxy() {
        MMKV mmkv = MMKV.mmkvWithID("data_center");
        String v = mmkv.decodeString("data_center_app_info");
        AppInfo appInfo = null;
        if (v != null) {
            try {
                Gson gson = new Gson();
                appInfo = gson.fromJson(v, new TypeToken<AppInfo>() {});
                // A stored record without a vpnMode2 value gets the default here. The filled-in
                // value reaches storage only on the next save.
                if (appInfo.getVpnMode2() == null) {
                    appInfo.setVpnMode2("rule");
                }
            } catch (Exception e) {
                CentralHub.get(ILogger.class).error("com.calvenia.datacenter.proxy.AppProxy", "Parse AppInfoBean failed", e);
                CentralHub.get(ILogger.class).warn("com.calvenia.datacenter.proxy.AppProxy", "Local kv invalid, k: data_center_app_info, v: " + v);
                mmkv.removeValueForKey("data_center_app_info");
                appInfo = null;
            }
        }
        // Covers both a missing key and a record discarded after a parse error.
        if (appInfo == null) {
            appInfo = new AppInfo();
            appInfo.setVpnMode2("rule");
        }
        this.info = appInfo;
    }

    public static AppProxy getInstance() {
        if (instance == null) {
            instance = new AppProxy();
        }
        return instance;
    }

    /**
     * Serialises the full info object every time, so changes to info are lost on restart unless
     * this runs after them.
     */
    public void save() {
        MMKV.mmkvWithID("data_center").encode("data_center_app_info", new Gson().toJson(this.info));
    }

    public Listener listener;


    public interface Listener {
        void onRuleUrlChanged(String url);

        void onRuleUrlUpdated(String url);
    }
}
