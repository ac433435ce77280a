package com.calvenia.common.services;

import com.calvenia.centralhub.services.IInstallHelper;
import com.calvenia.core.utils.AsyncTaskManager;
import com.tencent.mmkv.MMKV;

import io.reactivex.internal.operators.single.SingleSubscribeOn;

import j$.util.DesugarCollections;

import java.util.LinkedList;
import java.util.List;

public class InstallHelperImpl implements IInstallHelper {
    public static InstallHelperImpl instance;
    public final List pendingRequests;
    public final boolean firstInstall;
    public final AsyncTaskManager taskManager;

    public InstallHelperImpl() {
        taskManager = new AsyncTaskManager();
        // Wrapped for synchronized access from more than one thread.
        pendingRequests = DesugarCollections.synchronizedList(new LinkedList<>());
        // Decided once at construction: first install when b() on the "common" MMKV store returns
        // -1.
        firstInstall = MMKV.mmkvWithID("common").b() == -1;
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
        return taskManager.schedule(new androidx.webkit.internal.a_2(this, 4));
    }
}
