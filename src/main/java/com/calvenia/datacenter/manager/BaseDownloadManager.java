package com.calvenia.datacenter.manager;

import io.reactivex.Single;

/**
 * Downloads a file and verifies it. Must declare no anonymous class: BaseDownloadManager$1 is a
 * class of its own.
 */
public abstract class BaseDownloadManager {
    public final String name;

    public BaseDownloadManager(String name) {
        this.name = name;
    }

    /**
     * Emits whether the file at path holds what this manager expects.
     */
    public abstract Single<Boolean> verify(String path);

    /**
     * Downloads url as a file (type 4), verifies it on the main thread and emits its path; a file
     * that fails verification fails with datacenter_download_content_invalid naming this manager.
     */
    public Single<String> load(String url) {
        return Single.just(0L)
                .flatMap(new LoadChainFunction(this, url, 0))
                .flatMap(new LoadChainFunction(this, url, 1));
    }
}
