/*
 * Self-info helpers. The singleton wires SelfInfoProxy and MessageManager on first use,
 * tryInitSelfInfo seeds a token on a fresh install, and saveSelfInfo stores user info.
 */
package com.calvenia.datacenter.repository;

import android.text.TextUtils;

import app.callback.CallbackDispatcher;

import com.calvenia.centralhub.CentralHub;
import com.calvenia.centralhub.services.IInstallHelper;
import com.calvenia.core.Optional;
import com.calvenia.datacenter.http.modules.base.user.beans.InfoBean;
import com.calvenia.datacenter.manager.ConfigResultMapper;
import com.calvenia.datacenter.manager.MessageManager;
import com.calvenia.datacenter.proxy.SelfInfoProxy;

import io.reactivex.Single;
import io.reactivex.internal.operators.single.SingleJust;

public class SelfRepository extends BaseRepository {
    public static SelfRepository instance;

    public static SelfRepository getInstance() {
        if (instance == null) {
            SelfRepository selfRepository = new SelfRepository();
            SelfInfoProxy.getInstance().repositoryHolder = new CallbackDispatcher(selfRepository, 15);
            MessageManager.getInstance().mapper = new ConfigResultMapper(18);
            instance = selfRepository;
        }
        return instance;
    }

    /**
     * Stores the token only on a new install whose proxy has no token yet, and returns whether it
     * did. On an older install, or with a token already set, nothing changes and it returns false.
     */
    public static boolean tryInitSelfInfo(String token) {
        IInstallHelper helper = CentralHub.getService(IInstallHelper.class);

        if (helper.isNewInstall() && TextUtils.isEmpty(SelfInfoProxy.getInstance().token)) {
            SelfInfoProxy.getInstance().setToken(token);
            return true;
        }
        return false;
    }

    /**
     * The info is stored when this method is called, not when the returned Single is subscribed;
     * the Single only emits Optional.EMPTY.
     */
    public static SingleJust saveSelfInfo(InfoBean info) {
        SelfInfoProxy.getInstance().setInfo(info);
        return new SingleJust<>(Optional.EMPTY);
    }
}
