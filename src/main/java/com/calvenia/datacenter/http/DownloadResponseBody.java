package com.calvenia.datacenter.http;

import okhttp3.MediaType;
import okhttp3.ResponseBody;

import okio.BufferedSource;
import okio.Okio;

/**
 * A response body that reports read progress to its listener (through DownloadResponseBody$1).
 * Declares no anonymous class, so javac's name DownloadResponseBody$1 stays free.
 */
public class DownloadResponseBody extends ResponseBody {
    public final ResponseBody responseBody;
    public final Listener listener;
    public long lastNotifyTime;
    private BufferedSource source;

    public DownloadResponseBody(ResponseBody responseBody, Listener listener) {
        this.responseBody = responseBody;
        this.listener = listener;
    }

    @Override
    public MediaType contentType() {
        return responseBody.contentType();
    }

    @Override
    public long contentLength() {
        return responseBody.contentLength();
    }

    @Override
    public BufferedSource source() {
        if (source == null) {
            source = Okio.buffer(new DownloadResponseBody$1(this, responseBody.source()));
        }
        return source;
    }

    public interface Listener {
        void onProgress(long curr, long total);
    }
}
