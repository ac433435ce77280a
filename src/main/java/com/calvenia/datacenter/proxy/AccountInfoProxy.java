/*
 * Holds the account info bean in memory, reads it once from JSON in the data_center MMKV store,
 * and writes each change back there. setInfo stores a differing value and then calls onInfoChanged
 * on every registered listener. It also calls onNodeChanged when both the old and new values exist
 * and their node class or node group differ. A stored value that fails to parse is logged and
 * deleted, leaving info null.
 */
package com.calvenia.datacenter.proxy;

import com.calvenia.centralhub.CentralHub;
import com.calvenia.centralhub.services.ILogger;
import com.calvenia.datacenter.proxy.beans.AccountInfoBean;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.tencent.mmkv.MMKV;

import java.util.Objects;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class AccountInfoProxy extends BaseProxy {
    public AccountInfoBean info;

    public static AccountInfoProxy instance;

    /**
     * Creates the shared instance lazily on the first call, and that is when the stored JSON is
     * read.
     */
    public static AccountInfoProxy getInstance() {
        if (instance == null) {
            instance = new AccountInfoProxy();
        }
        return instance;
    }

    public AccountInfoProxy() {
        String v = MMKV.mmkvWithID("data_center").decodeString("data_center_account_info");
        if (v != null) {
            try {
                info = new Gson().fromJson(v, new TypeToken<AccountInfoBean>() {
                });
            } catch (Exception e) {
                CentralHub.get(ILogger.class).error("com.calvenia.datacenter.proxy.AccountInfoProxy", "Parse AccountInfoBean failed", e);
                CentralHub.get(ILogger.class).warn("com.calvenia.datacenter.proxy.AccountInfoProxy", "Local kv invalid, k: data_center_account_info, v: " + v);
                // Deleting the bad value means the next start begins with no account info instead
                // of failing on the same text again.
                MMKV.mmkvWithID("data_center").removeValueForKey("data_center_account_info");
            }
        }
    }

    /**
     * A raw list that setInfo casts element by element to AccountInfoProxy.Listener, so it must
     * hold only that type.
     */
    public final LinkedList listeners = new LinkedList<>();


    public void setInfo(AccountInfoBean info) {
        if (!Objects.equals(this.info, info)) {
            AccountInfoBean old = this.info;
            this.info = info;
            MMKV.mmkvWithID("data_center").encode("data_center_account_info", new Gson().toJson(this.info));
            // Looping over a copy lets a listener add or remove listeners during its callback
            // without disturbing this loop.
            List listeners = new ArrayList<>(this.listeners);
            final int count = listeners.size();
            for (int i = 0; i < count; i++) {
                AccountInfoProxy.Listener listener = (AccountInfoProxy.Listener) listeners.get(i);
                listener.onInfoChanged(info);
            }
            // Node callbacks run after all info callbacks, on the same snapshot. A change from or
            // to null never counts. Example: old node group 1 and new group 2 fire onInfoChanged
            // and then onNodeChanged on each listener.
            if (old != null && info != null && (old.getNode_class() != info.getNode_class() || old.getNode_group() != info.getNode_group())) {
                final int nodeCount = listeners.size();
                for (int i = 0; i < nodeCount; i++) {
                    AccountInfoProxy.Listener listener = (AccountInfoProxy.Listener) listeners.get(i);
                    listener.onNodeChanged();
                }
            }
        }
    }

    public interface Listener {
        void onInfoChanged(AccountInfoBean info);

        void onNodeChanged();
    }
}
