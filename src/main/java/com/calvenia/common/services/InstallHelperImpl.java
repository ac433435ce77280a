package com.calvenia.common.services;

import com.calvenia.centralhub.services.IInstallHelper;
import com.calvenia.core.utils.AsyncTaskManager;
import com.tencent.mmkv.MMKV;

import io.reactivex.SingleEmitter;
import io.reactivex.internal.operators.single.SingleSubscribeOn;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class InstallHelperImpl implements IInstallHelper {
    public static InstallHelperImpl instance;
    public final List pendingRequests;
    public final boolean firstInstall;
    public final AsyncTaskManager taskManager;
    // Written to the "common" store by the install check (InstallCheckTask kind 4).
    public static final String INSTALL_CHECK_KEY = "common_install_check";
    // Set once the install check has run; guarded by pendingRequests.
    public boolean checked;

    public InstallHelperImpl() {
        taskManager = new AsyncTaskManager();
        // Wrapped for synchronized access from more than one thread.
        pendingRequests = Collections.synchronizedList(new LinkedList<>());
        // Decided once at construction: first install when the install check has never written
        // its key to the "common" MMKV store.
        firstInstall = MMKV.mmkvWithID("common").decodeInt(INSTALL_CHECK_KEY, -1) == -1;
    }

    @Override
    public boolean isFirstInstall() {
        return firstInstall;
    }

    @Override
    public SingleSubscribeOn runAfterInstallCheck(SingleSubscribeOn source) {
        // Each call schedules a new InstallCheckCallable around source on taskManager.
        return taskManager.schedule(new InstallCheckCallable(this, source));
    }

    @Override
    public SingleSubscribeOn checkInstall() {
        return taskManager.schedule(new InstallCheckTask(this, 4));
    }

    /**
     * Body of RequestCallback kind 4 (built by InstallCheckCallable): subscribes source into
     * emitter once the install check has run; until then the request waits in pendingRequests,
     * and checkInstall releases the waiting ones in order.
     */
    public void runWhenChecked(SingleSubscribeOn source, SingleEmitter emitter) {
        Runnable request = () -> source.subscribe(emitter::onSuccess, e -> emitter.onError((Throwable) e));
        synchronized (pendingRequests) {
            if (!checked) {
                pendingRequests.add(request);
                return;
            }
        }
        request.run();
    }
}
