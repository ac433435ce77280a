/*
 * Wraps a response body so that every read through its source adds to a running byte count and,
 * when the throttle allows, reports it to the listener. The type and length calls pass straight to
 * the wrapped body.
 */
package com.calvenia.datacenter.http;

import android.os.SystemClock;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.ResponseBody;

import okio.Buffer;
import okio.BufferedSource;
import okio.ForwardingSource;
import okio.Okio;

/**
 * A response body that reports read progress to its listener (through ProgressSource).
 */
public class DownloadResponseBody extends ResponseBody {
    public final ResponseBody responseBody;
    public final Listener listener;
    /**
     * Starts at 0, so the first read normally notifies at once, since elapsed time since boot is
     * well past 150 ms.
     */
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
        // The wrapped source is built once and cached, so repeated source() calls share one
        // ProgressSource and one byte count.
        if (source == null) {
            source = Okio.buffer(new ProgressSource(this, responseBody.source()));
        }
        return source;
    }

    public interface Listener {
        void onProgress(long curr, long total);
    }

    // 只拦截body的读相关属性
    static class ProgressSource extends ForwardingSource {

        public final DownloadResponseBody body;
        public long bytesRead = 0;

        public ProgressSource(DownloadResponseBody body, BufferedSource source) {
            super(source);
            this.body = body;
        }

        @Override
        public final long read(Buffer sink, long byteCount) throws IOException {
            ResponseBody responseBody = body.responseBody;
            DownloadResponseBody.Listener listener = body.listener;
            long readCount = delegate().read(sink, byteCount);
            // At end of stream the read returns -1, which must not be added to the running total.
            bytesRead += readCount != -1 ? readCount : 0;
            // A null listener still counts bytes but reports nothing.
            if (listener != null) {
                long curTime = SystemClock.elapsedRealtime();
                // 每150ms或者下完一次通知listener
                if (curTime - body.lastNotifyTime >= 150 || bytesRead == responseBody.contentLength()) {
                    body.lastNotifyTime = curTime;
                    listener.onProgress(bytesRead, responseBody.contentLength());
                }
            }
            return readCount;
        }
    }
}
