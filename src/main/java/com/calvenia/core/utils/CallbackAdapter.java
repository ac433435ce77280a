package com.calvenia.core.utils;

import com.calvenia.centralhub.CentralHub;
import com.calvenia.centralhub.services.IDownloader;
import com.calvenia.datacenter.manager.BaseDownloadManager;
import com.calvenia.datacenter.manager.LoadResultHandler;

import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleSource;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

/**
 * Kind 2 maps a verify result to the verified path, or forgets the file of the url in key and
 * maps to the content-invalid error of the manager. The ping form passes the first server that
 * answers to the emitter and drops the other pings.
 */
public final class CallbackAdapter implements Function<Boolean, SingleSource<String>>, Consumer<String> {
    public final int kind;
    public final BaseDownloadManager manager;
    public final String path;
    public final String key;
    public final SingleEmitter<String> emitter;
    public final CompositeDisposable disposable;

    public CallbackAdapter(int kind, BaseDownloadManager manager, String path, String key) {
        this.kind = kind;
        this.manager = manager;
        this.path = path;
        this.key = key;
        this.emitter = null;
        this.disposable = null;
    }

    public CallbackAdapter(SingleEmitter<String> emitter, String server, CompositeDisposable disposable) {
        this.kind = 0;
        this.manager = null;
        this.path = server;
        this.key = null;
        this.emitter = emitter;
        this.disposable = disposable;
    }

    @Override
    public SingleSource<String> apply(Boolean verified) {
        if (verified) {
            return Single.just(path);
        }
        // The file that failed verification is forgotten, so the next load downloads it again.
        return ((Single<Boolean>) CentralHub.get(IDownloader.class).requestInfo(key))
                .map(new LoadResultHandler(manager, 2));
    }

    @Override
    public void accept(String pingResult) {
        emitter.onSuccess(path);
        disposable.dispose();
    }
}
