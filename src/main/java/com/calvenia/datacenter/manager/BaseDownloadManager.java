package com.calvenia.datacenter.manager;

import com.calvenia.centralhub.services.IDownloader;

import io.reactivex.Single;
import io.reactivex.SingleEmitter;

/**
 * Downloads a file and verifies it.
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

    /**
     * Passes a download's outcome to the emitter: the path of the file or the error.
     */
    static final class CompletionEmitter implements IDownloader.CompletionListener {
        public final SingleEmitter<String> emitter;

        public CompletionEmitter(SingleEmitter<String> emitter) {
            this.emitter = emitter;
        }

        @Override
        public void onDownloadFailed(IDownloader downloader, Throwable throwable) {
            emitter.onError(throwable);
        }

        @Override
        public void onDownloadFinished(IDownloader downloader, String path) {
            emitter.onSuccess(path);
        }
    }
}
