package com.calvenia.datacenter.http;

import android.os.SystemClock;

import java.io.IOException;

import okhttp3.ResponseBody;

import okio.Buffer;
import okio.BufferedSource;
import okio.ForwardingSource;

// 只拦截body的读相关属性
class DownloadResponseBody$1 extends ForwardingSource {

    public final DownloadResponseBody body;
    public long bytesRead = 0;

    public DownloadResponseBody$1(DownloadResponseBody body, BufferedSource source) {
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
