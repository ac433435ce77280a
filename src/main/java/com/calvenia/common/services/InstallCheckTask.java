package com.calvenia.common.services;

import com.tencent.mmkv.MMKV;

import io.reactivex.Single;

import java.util.ArrayList;
import java.util.concurrent.Callable;

/**
 * Kind 4: the install check (InstallHelperImpl.checkInstall). Marks the install as checked in the
 * "common" store, releases the requests waiting in pendingRequests in order, and emits true.
 */
public final class InstallCheckTask implements Callable {
    public final InstallHelperImpl helper;
    public final int kind;

    public InstallCheckTask(InstallHelperImpl helper, int kind) {
        this.helper = helper;
        this.kind = kind;
    }

    @Override
    public Object call() {
        MMKV.mmkvWithID("common").encode(InstallHelperImpl.INSTALL_CHECK_KEY, 1);
        ArrayList<Runnable> released;
        synchronized (helper.pendingRequests) {
            helper.checked = true;
            released = new ArrayList<Runnable>(helper.pendingRequests);
            helper.pendingRequests.clear();
        }
        for (Runnable request : released) {
            request.run();
        }
        return Single.just(Boolean.TRUE);
    }
}
