package com.calvenia.datacenter.repository;

import android.text.TextUtils;

import com.calvenia.datacenter.proxy.SelfInfoProxy;

import java.util.concurrent.Callable;

/**
 * One verification run for AsyncTaskManager: with a token and no autoLogout it refreshes the self
 * info (which verifies the modules too), otherwise it verifies the modules, logging out if
 * autoLogout.
 */
public final class VerifyTask implements Callable {
    public final VerifyRepository repository;
    public final boolean autoLogout;
    public final int path;

    public VerifyTask(VerifyRepository repository, boolean autoLogout, int path) {
        this.repository = repository;
        this.autoLogout = autoLogout;
        this.path = path;
    }

    @Override
    public Object call() {
        if (!autoLogout && !TextUtils.isEmpty(SelfInfoProxy.getInstance().token)) {
            return repository.fetchSelfInfo(path);
        }
        return repository.verifyModules(path, autoLogout);
    }
}
