/*
 * Gives download tests a fresh DownloaderImpl and a listener whose outcome can be awaited.
 * resetDownloader closes and drops the download database handle, clears PathUtil.downloadPath and
 * registers a new DownloaderImpl with CentralHub, so records and tasks from an earlier test are
 * not reused. A listener puts its outcome into done: a file path on success, a Throwable on
 * failure. result polls that queue while idling the main looper.
 */
package com.calvenia.datacenter.services.download;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.calvenia.centralhub.CentralHub;
import com.calvenia.centralhub.services.IDownloader;
import com.calvenia.core.utils.PathUtil;
import com.calvenia.datacenter.services.download.db.DownloadDatabaseHelper;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/** A downloader of this test's app, and waiting for results while the main looper runs. */
public final class DownloadTestSupport implements IDownloader.CompletionListener, IDownloader.ProgressListener {
    public final BlockingQueue<Object> done = new LinkedBlockingQueue<>();
    /**
     * Holds the last current byte count reported, and stays -1 until progress arrives. It is
     * volatile because progress may be reported on another thread than the test's.
     */
    public volatile long progress = -1;

    public static DownloaderImpl resetDownloader() {
        DownloadDatabaseHelper helper = DownloadDatabaseHelper.getInstance();
        if (helper.database != null) {
            helper.database.close();
            helper.database = null;
        }
        PathUtil.downloadPath = null;
        DownloaderImpl.instance = new DownloaderImpl();
        CentralHub.register(IDownloader.class, DownloaderImpl.instance);
        return DownloaderImpl.instance;
    }

    /**
     * Runs up to 1000 rounds of idling the main looper and then waiting 10 ms for an item, about
     * 10 s in all, and fails the test if nothing arrives. Callbacks posted to the main looper
     * would never run without the idle.
     */
    public static <T> T await(BlockingQueue<T> queue) throws InterruptedException {
        for (int i = 0; i < 1000; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            T t = queue.poll(10, TimeUnit.MILLISECONDS);
            if (t != null) {
                return t;
            }
        }
        fail("no result");
        // Never reached, since fail throws; it is only there so the method compiles.
        return null;
    }

    public Object result() throws InterruptedException {
        return await(done);
    }

    @Override
    public void onDownloadFailed(IDownloader downloader, Throwable throwable) {
        done.add(throwable);
    }

    @Override
    public void onDownloadFinished(IDownloader downloader, String path) {
        done.add(path);
    }

    @Override
    public void onProgress(long current, long total) {
        progress = current;
    }
}
