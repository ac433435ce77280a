/*
 * Defers building a Single that waits for the install check and then runs the wrapped source,
 * scheduled by InstallHelperImpl through its task manager.
 */
package com.calvenia.common.services;

import com.calvenia.datacenter.http.RequestCallback;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.internal.operators.single.SingleCreate;
import io.reactivex.internal.operators.single.SingleSubscribeOn;

import java.util.concurrent.Callable;

public final class InstallCheckCallable implements Callable {
    public final InstallHelperImpl installHelper;
    public final SingleSubscribeOn source;

    public InstallCheckCallable(InstallHelperImpl installHelper, SingleSubscribeOn source) {
        this.installHelper = installHelper;
        this.source = source;
    }

    @Override
    public Object call() {
        // Each call builds a new Single that subscribes on the main thread.
        return new SingleCreate(new RequestCallback(4, installHelper, source))
                .subscribeOn(AndroidSchedulers.mainThread());
    }
}
