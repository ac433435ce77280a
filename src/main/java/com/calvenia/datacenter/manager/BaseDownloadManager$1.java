package com.calvenia.datacenter.manager;

import com.calvenia.centralhub.services.IDownloader;

import io.reactivex.SingleEmitter;

/**
 * Passes a download's outcome to the emitter: the path of the file or the error.
 */
final class BaseDownloadManager$1 implements IDownloader.CompletionListener {
    public final SingleEmitter<String> emitter;

    public BaseDownloadManager$1(SingleEmitter<String> emitter) {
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
