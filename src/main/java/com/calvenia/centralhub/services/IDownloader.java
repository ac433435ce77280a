/*
 * Declares the download service: deriving a file name from a URL, starting a download that returns
 * a long and reports through the nested progress and completion listeners, and requesting
 * information about a URL as a Single.
 */
package com.calvenia.centralhub.services;

import io.reactivex.internal.operators.single.SingleSubscribeOn;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public interface IDownloader {
    String parseFileName(String url);

    long startDownload(String url, String destinationName, int destinationType, ProgressListener listener, CompletionListener completionListener);

    SingleSubscribeOn requestInfo(String url);

    @Retention(RetentionPolicy.SOURCE)
    @interface ContentType {
    }

    interface CompletionListener {
        void onDownloadFailed(IDownloader downloader, Throwable throwable);

        void onDownloadFinished(IDownloader downloader, String path);
    }

    interface ProgressListener {
        void onProgress(long progress, long total);
    }
}
