package com.calvenia.datacenter.repository;

import com.calvenia.datacenter.proxy.SelfInfoProxy;

import io.reactivex.Single;
import io.reactivex.functions.Function;

/**
 * With autoLogout the session ends: token and self info cleared, login listeners told. The
 * result passes through.
 */
public final class ModuleCheckMapper implements Function {
    public final boolean autoLogout;

    public ModuleCheckMapper(boolean autoLogout) {
        this.autoLogout = autoLogout;
    }

    @Override
    public Object apply(Object o) {
        if (autoLogout) {
            SelfRepository.getInstance();
            SelfInfoProxy.getInstance().setToken(null);
            SelfInfoProxy.getInstance().setInfo(null);
            VerifyRepository repository = VerifyRepository.getInstance();
            repository.loggedIn = false;
            repository.getLoginDispatcher().dispatchLogout();
        }
        return Single.just(o);
    }
}
