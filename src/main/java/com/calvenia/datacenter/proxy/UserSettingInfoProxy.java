/*
 * Holds user setting info in memory and writes it as JSON into the MMKV store of the user whose id
 * is passed to save.
 */
package com.calvenia.datacenter.proxy;

import com.calvenia.datacenter.proxy.beans.UserSettingInfo;
import com.calvenia.datacenter.utils.MMKVUtil;
import com.google.gson.Gson;

public class UserSettingInfoProxy extends BaseProxy {
    public Long userId;

    public UserSettingInfo info;

    public static UserSettingInfoProxy instance;

    public static UserSettingInfoProxy getInstance() {
        if (instance == null) {
            instance = new UserSettingInfoProxy();
        }
        return instance;
    }

    /**
     * The target store comes from the argument rather than the userId field, so the caller chooses
     * which user's store receives info.
     */
    public void save(long userId) {
        MMKVUtil.getUserMMKV(userId).encode("data_center_user_setting_info", new Gson().toJson(this.info));
    }
}
