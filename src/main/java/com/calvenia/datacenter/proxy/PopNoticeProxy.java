/*
 * Caches the notice list in memory and mirrors it as a JSON array in the data_center MMKV store.
 * The list is read once when the shared instance is first built. setNotices replaces it and
 * rewrites the stored copy on every call without comparing to the old value.
 */
package com.calvenia.datacenter.proxy;

import com.calvenia.centralhub.CentralHub;
import com.calvenia.centralhub.services.ILogger;
import com.calvenia.datacenter.proxy.beans.PopNoticeBean;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.tencent.mmkv.MMKV;

import java.lang.reflect.Type;
import java.util.Collections;
import java.util.List;

public class PopNoticeProxy {
    public List<PopNoticeBean> notices;

    public static PopNoticeProxy instance;

    public static PopNoticeProxy getInstance() {
        if (instance == null) {
            PopNoticeProxy popNoticeProxy = new PopNoticeProxy();
            String v = MMKV.mmkvWithID("data_center").decodeString("data_center_pop_notices");
            // Starts from the shared immutable empty list. When nothing is stored or parsing
            // throws, notices is empty rather than null and must not be changed in place.
            List<PopNoticeBean> list = Collections.EMPTY_LIST;
            if (v != null) {
                try {
                    Gson gson = new Gson();
                    // A parameterised type token is needed so Gson builds PopNoticeBean elements
                    // for List<PopNoticeBean> instead of generic maps.
                    TypeToken<?> parameterizedType = TypeToken.getParameterized(List.class, PopNoticeBean.class);
                    Type type = parameterizedType.getType();
                    list = gson.fromJson(v, type);
                } catch (Exception e) {
                    CentralHub.get(ILogger.class).error("com.calvenia.datacenter.proxy.PopNoticeProxy", "Parse [PopNoticeBean] failed", e);
                    CentralHub.get(ILogger.class).warn("com.calvenia.datacenter.proxy.PopNoticeProxy", "Local kv invalid, k: data_center_pop_notices, v: " + v);
                    MMKV.mmkvWithID("data_center").removeValueForKey("data_center_pop_notices");
                }
            }
            popNoticeProxy.notices = list;
            instance = popNoticeProxy;
        }
        return instance;
    }

    public void setNotices(List<PopNoticeBean> notices) {
        this.notices = notices;
        // Assigning before writing means readers of notices see the new list even while the store
        // is being updated.
        MMKV.mmkvWithID("data_center").encode("data_center_pop_notices", new Gson().toJson(notices));
    }
}
