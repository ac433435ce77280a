/*
 * Serves as the deferred body of startDownload, run on the single scheduler. Under the
 * wrappersById lock it returns at once if the id is gone, meaning it was cancelled. Otherwise it
 * calls fetchOrDownload and stores the returned key on the wrapper, so cancelById can later cancel
 * through cancelByKey. The caller's completion listener is wrapped so that finishing or failing
 * first drops the id from wrappersById and only then reaches the caller.
 */
package com.calvenia.datacenter.services.download;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.calvenia.centralhub.services.IDownloader;

import io.reactivex.functions.Action;

public final class StartDownloadAction implements Action {

    public final DownloaderImpl owner;
    public final long id;
    public final String url;
    /**
     * Passed to fetchOrDownload as its key, which is matched as an MD5 when not null.
     */
    public final String name;
    public final int type;
    public final IDownloader.ProgressListener progressListener;
    public final IDownloader.CompletionListener completionListener;

    public StartDownloadAction(@NonNull final DownloaderImpl owner,
                               final long id,
                               @NonNull final String url,
                               @Nullable final String name,
                               final int type,
                               @NonNull final IDownloader.ProgressListener pl,
                               @NonNull final IDownloader.CompletionListener cl) {
        this.owner = owner;
        this.id = id;
        this.url = url;
        this.name = name;
        this.type = type;
        this.progressListener = pl;
        this.completionListener = cl;
    }

    @Override
    public final void run() {
        final DownloaderImpl owner = this.owner;
        final long id = this.id;
        final String url = this.url;
        final String name = this.name;
        final int type = this.type;
        final IDownloader.ProgressListener progressListener = this.progressListener;
        final IDownloader.CompletionListener completionListener = this.completionListener;

        synchronized (owner.wrappersById) {
            final DownloaderImpl.DownloadWrapper wrapper = owner.wrappersById.get(id);
            if (null == wrapper) {
                return;
            }
            // fetchOrDownload may call the wrapped listener before it returns, removing the id
            // under this same reentrant lock. The key is still written to the wrapper held here,
            // even though that wrapper has already left the map. fetchOrDownload takes tasksByUrl
            // inside this lock, which keeps the documented lock order.
            wrapper.key = owner.fetchOrDownload(url, name, type, progressListener, new IDownloader.CompletionListener() {
                @Override
                public final void onDownloadFinished(@NonNull IDownloader downloader, @NonNull String path) {
                    // Removing the id first stops a later cancelById from reporting a second
                    // outcome for a finished download.
                    synchronized (owner.wrappersById) {
                        owner.wrappersById.remove(id);
                    }
                    completionListener.onDownloadFinished(downloader, path);
                }

                @Override
                public final void onDownloadFailed(@NonNull IDownloader downloader, @NonNull Throwable error) {
                    // Failure follows the same order, so the id is gone before the caller hears of
                    // the error.
                    synchronized (owner.wrappersById) {
                        owner.wrappersById.remove(id);
                    }
                    completionListener.onDownloadFailed(downloader, error);
                }
            });
        }
    }
}
