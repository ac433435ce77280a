/*
 * Holds one in-flight download of a url: the observer of its request, its content type and the
 * callers attached to it as blocks. Each block is kept under a numeric id in insertion order, and
 * completionListeners gathers the completion side for the success path.
 */
package com.calvenia.datacenter.services.download;

import com.calvenia.centralhub.services.IDownloader;

import io.reactivex.internal.observers.ConsumerSingleObserver;

import java.util.LinkedHashMap;
import java.util.LinkedList;

/**
 * One shared request for a url and the callers (blocks) waiting on it, keyed by block id.
 */
public final class DownloadingTask {
    public final ConsumerSingleObserver observer;
    public final int contentType;
    public long nextBlockId;
    public final LinkedHashMap<Long, DownloadingTaskBlock> blocks = new LinkedHashMap<>();

    public DownloadingTask(ConsumerSingleObserver observer, int contentType) {
        this.observer = observer;
        this.contentType = contentType;
    }

    /**
     * Builds a fresh list in block insertion order, so the caller loops over a snapshot rather
     * than the map; with no blocks it is empty.
     */
    public LinkedList<IDownloader.CompletionListener> completionListeners() {
        LinkedList<IDownloader.CompletionListener> listeners = new LinkedList<>();
        for (DownloadingTaskBlock block : blocks.values()) {
            listeners.add(block.completionListener);
        }
        return listeners;
    }

    /**
     * One caller's pair of listeners, one for progress and one for completion.
     */
    public static final class DownloadingTaskBlock {
        public final IDownloader.ProgressListener progressListener;
        public final IDownloader.CompletionListener completionListener;

        public DownloadingTaskBlock(IDownloader.ProgressListener progressListener, IDownloader.CompletionListener completionListener) {
            this.progressListener = progressListener;
            this.completionListener = completionListener;
        }
    }
}
