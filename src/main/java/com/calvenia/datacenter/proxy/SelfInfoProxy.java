/*
 * Holds a token and the user info, each persisted under its own key in the data_center MMKV store.
 * On first use getInstance moves an older combined record, which held both, into the two separate
 * keys and deletes it, then reads both keys. setToken and setInfo write through only when the
 * value changes. When a SelfRepository is attached through repositoryHolder, setInfo also posts a
 * SelfInfoChangedEvent on its event bus.
 */
package com.calvenia.datacenter.proxy;

import app.callback.CallbackDispatcher;

import com.calvenia.centralhub.CentralHub;
import com.calvenia.centralhub.services.ILogger;
import com.calvenia.datacenter.base.EventDispatcher;
import com.calvenia.datacenter.event.SelfInfoChangedEvent;
import com.calvenia.datacenter.http.modules.base.user.beans.InfoBean;
import com.calvenia.datacenter.proxy.beans.SelfInfo;
import com.calvenia.datacenter.repository.SelfRepository;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.tencent.mmkv.MMKV;

import java.util.Objects;

public final class SelfInfoProxy extends BaseProxy {
    public String token;
    public InfoBean info;

    /**
     * Its target must be a SelfRepository, because setInfo casts it to that type to reach the
     * event bus.
     */
    public CallbackDispatcher repositoryHolder;

    public static SelfInfoProxy instance;

    public static SelfInfoProxy getInstance() {
        if (SelfInfoProxy.instance == null) {
            SelfInfoProxy selfInfoProxy = new SelfInfoProxy();
            String legacy = MMKV.mmkvWithID("data_center").decodeString("data_center_self_info");
            // The migration runs before the new keys are read, so migrated values are picked up by
            // the same call.
            if (legacy != null) {
                try {
                    Gson gson = new Gson();
                    SelfInfo selfInfo = gson.fromJson(legacy, new TypeToken<SelfInfo>() {
                    });
                    // Only non-null parts are copied, so a legacy record without a token leaves an
                    // existing token key untouched.
                    if (selfInfo.getToken() != null) {
                        MMKV.mmkvWithID("data_center").encode("data_center_token", selfInfo.getToken());
                    }
                    if (selfInfo.getInfo() != null) {
                        MMKV.mmkvWithID("data_center").encode("data_center_self_user_info_1", new Gson().toJson(selfInfo.getInfo()));
                    }
                } catch (Exception e) {
                    CentralHub.get(ILogger.class).error("com.calvenia.datacenter.proxy.SelfInfoProxy", "SelfInfoProxy migration parse SelfInfo failed", e);
                } finally {
                    // The legacy key is removed whether or not parsing succeeded. A stored legacy
                    // value is therefore tried once and a bad one is dropped.
                    MMKV.mmkvWithID("data_center").removeValueForKey("data_center_self_info");
                }
            }
            // The token is kept as a plain string, not JSON, and is null when absent.
            selfInfoProxy.token = MMKV.mmkvWithID("data_center").decodeString("data_center_token");
            String v = MMKV.mmkvWithID("data_center").decodeString("data_center_self_user_info_1");
            InfoBean infoBean = null;
            if (v != null) {
                try {
                    infoBean = new Gson().fromJson(v, new TypeToken<InfoBean>() {
                    });
                } catch (Exception e) {
                    CentralHub.get(ILogger.class).error("com.calvenia.datacenter.proxy.SelfInfoProxy", "Parse InfoBean failed", e);
                    CentralHub.get(ILogger.class).warn("com.calvenia.datacenter.proxy.SelfInfoProxy", "Local kv invalid, k: data_center_self_user_info_1, v: " + v);
                    // Removing the unreadable user info leaves info null for this process and the
                    // next start.
                    MMKV.mmkvWithID("data_center").removeValueForKey("data_center_self_user_info_1");
                }
            }
            selfInfoProxy.info = infoBean;
            instance = selfInfoProxy;
        }
        return SelfInfoProxy.instance;
    }

    public void setToken(String token) {
        // Equal values, including null and null, skip the write entirely.
        if (!Objects.equals(this.token, token)) {
            this.token = token;
            MMKV.mmkvWithID("data_center").encode("data_center_token", this.token);
        }
    }

    public void setInfo(InfoBean info) {
        if (!Objects.equals(this.info, info)) {
            this.info = info;
            MMKV.mmkvWithID("data_center").encode("data_center_self_user_info_1", new Gson().toJson(this.info));
            CallbackDispatcher repositoryHolder = this.repositoryHolder;
            if (repositoryHolder != null) {
                // The event is posted after the value is stored, so handlers that read storage see
                // the new info. With no holder attached, the change is saved but not announced.
                EventDispatcher dispatcher = (SelfRepository) repositoryHolder.target;
                ILogger logger = CentralHub.get(ILogger.class);
                logger.info("com.calvenia.datacenter.repository.SelfRepository", "onSelfInfoChanged: " + info);
                dispatcher.getEventBus().post(new SelfInfoChangedEvent(info));
            }
        }
    }

    public interface Listener {}
}
