/*
 * Passes download progress to a ProgressCallback only while the Single subscriber has not
 * disposed. Disposal is checked on each report, so it takes effect from the next one.
 */
package com.calvenia.datacenter.repository;

import com.calvenia.centralhub.services.IDownloader;
import com.calvenia.vpn.manager.ProgressCallback;

import io.reactivex.SingleEmitter;

public final class ProgressForwarder implements IDownloader.ProgressListener{

    public final SingleEmitter<String> emitter;

    public final ProgressCallback listener;

    public ProgressForwarder(SingleEmitter<String> emitter, ProgressCallback listener) {
        this.emitter = emitter;
        this.listener = listener;
    }

    @Override
    public final void onProgress(long curr, long total) {
        if (!emitter.isDisposed()) {
            listener.onProgress(curr, total);
        }
    }
}
