package com.calvenia.datacenter.repository;

import com.calvenia.datacenter.manager.ConfigResultMapper;
import com.calvenia.datacenter.proxy.SelfInfoProxy;

import io.reactivex.functions.Function;

/**
 * kind 2: saves the fetched InfoBean (posting SelfInfoChangedEvent when it changed) and emits it;
 * kind 1: the end of fetchSelfInfo: logged in and verified, login listeners told, emits the info;
 * kind 0: the end of verifyModules: verified, the result passes through.
 */
public final class VerifyResultHandler implements Function {
    public final VerifyRepository repository;
    public final int path;
    public final int kind;

    public VerifyResultHandler(VerifyRepository repository, int path, int kind) {
        this.repository = repository;
        this.path = path;
        this.kind = kind;
    }

    @Override
    public Object apply(Object o) {
        switch (kind) {
            case 2:
                return new ConfigResultMapper(20).apply(o);
            case 1:
                repository.loggedIn = true;
                repository.verified = true;
                repository.getLoginDispatcher().dispatchLogin(SelfInfoProxy.getInstance().info);
                return SelfInfoProxy.getInstance().info;
            default:
                repository.verified = true;
                return o;
        }
    }
}
