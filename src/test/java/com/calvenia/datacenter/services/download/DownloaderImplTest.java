/*
 * Tests DownloaderImpl against a local ApiServer serving three small text files under /files/.
 * Each test resets the downloader and its database, starts downloads through startDownload with
 * DownloadTestSupport listeners, and checks the saved file, each listener's outcome and how many
 * requests reached the server. The cases are: reusing a finished file, one shared request for
 * concurrent callers of a URL, cancelling one caller, a type mismatch, a deleted file, a failing
 * request and requestInfo.
 */
package com.calvenia.datacenter.services.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.blankj.utilcode.util.EncryptUtils;
import com.blankj.utilcode.util.FileIOUtils;
import com.blankj.utilcode.util.Utils;
import com.calvenia.datacenter.http.exceptions.ApiException;
import com.calvenia.datacenter.manager.ApiServerManager;
import com.calvenia.stubs.server.ApiServer;
import com.pulseglow.flow.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class DownloaderImplTest {
    private ApiServer server;
    private DownloaderImpl downloader;

    @Before
    public void setUp() {
        server = ApiServer.start(0);
        ApiServerManager.setApiServer(server.url());
        downloader = DownloadTestSupport.resetDownloader();
        for (String name : new String[]{"a.txt", "b.txt", "c.txt"}) {
            // Each file holds "file <name>" plus a newline. a.txt is therefore 11 bytes: "file
            // a.txt" is 10 characters, plus the newline.
            server.files.put(name, ("file " + name + "\n").getBytes());
        }
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Starts one download with a new listener as both the completion and the progress listener,
     * and waits for its outcome, which is either a path String or a Throwable.
     */
    private Object download(String url, int type) throws Exception {
        DownloadTestSupport listener = new DownloadTestSupport();
        downloader.startDownload(url, null, type, listener, listener);
        return listener.result();
    }

    /**
     * Polls the server's request count for the path every 10 ms, for about 10 s at most, without
     * idling the looper. It returns silently on timeout.
     */
    private void awaitRequests(String path, int n) throws Exception {
        for (int i = 0; i < 1000 && server.count(path) < n; i++) {
            Thread.sleep(10);
        }
    }

    @Test
    public void savesReportsStoresAndReuses() throws Exception {
        String url = server.url() + "/files/a.txt";
        DownloadTestSupport listener = new DownloadTestSupport();
        downloader.startDownload(url, null, 4, listener, listener);
        String path = (String) listener.result();
        // The expected file name is the MD5 of the full URL plus the URL's extension, under
        // app/download/file in the app's files directory.
        String name = "app/download/file/" + EncryptUtils.encryptMD5ToString(url) + ".txt";
        assertEquals(new File(Utils.getApp().getFilesDir(), name).getAbsolutePath(), path);
        assertEquals("file a.txt\n", FileIOUtils.readFile2String(path));
        // The last progress report equals the full 11-byte size.
        assertEquals(11, listener.progress);
        // A second download of the same URL gives back the stored path without a new request; the
        // count stays at 1.
        assertEquals(path, download(url, 4));
        assertEquals(1, server.count("/files/a.txt"));
        assertEquals(path, downloader.parseFileName(url));
    }

    @Test
    public void callersShareOneRequestAndCancelAlone() throws Exception {
        String url = server.url() + "/files/b.txt";
        // The 300 ms delay keeps the request open, so b can join it and a can be cancelled while
        // it runs.
        server.delays.put("/files/b.txt", 300);
        DownloadTestSupport a = new DownloadTestSupport();
        DownloadTestSupport b = new DownloadTestSupport();
        long id = downloader.startDownload(url, null, 4, a, a);
        downloader.startDownload(url, null, 4, b, b);
        awaitRequests("/files/b.txt", 1);
        // Cancelling a's id fails only a, with code -1 and the canceled message. b still gets the
        // file from the same single request.
        downloader.cancelById(id);
        ApiException canceled = (ApiException) a.result();
        assertEquals(-1, canceled.code);
        assertEquals(Utils.getApp().getString(R.string.datacenter_http_canceled), canceled.getMessage());
        assertTrue(new File((String) b.result()).isFile());
        assertEquals(1, server.count("/files/b.txt"));

        // After c.txt's only caller cancels, and with b.txt already finished, tasksByUrl holds no
        // task.
        String last = server.url() + "/files/c.txt";
        server.delays.put("/files/c.txt", 300);
        DownloadTestSupport c = new DownloadTestSupport();
        id = downloader.startDownload(last, null, 4, c, c);
        awaitRequests("/files/c.txt", 1);
        downloader.cancelById(id);
        assertEquals(-1, ((ApiException) c.result()).code);
        assertTrue(downloader.tasksByUrl.isEmpty());
    }

    @Test
    public void wrongTypeAndDeletedFile() throws Exception {
        String url = server.url() + "/files/a.txt";
        String path = (String) download(url, 4);
        // Asking for type 1 on a file stored under type 4 fails with the wrong-content-type
        // message and makes no request. The final count of 2 comes from the first download and the
        // one after deleting.
        assertEquals(Utils.getApp().getString(R.string.datacenter_download_wrong_content_type),
                ((ApiException) download(url, 1)).getMessage());
        // Deleting the stored file makes the next call download again, to the same path.
        assertTrue(new File(path).delete());
        assertEquals(path, download(url, 4));
        assertEquals(2, server.count("/files/a.txt"));
    }

    @Test
    public void failingRequestTellsEveryCaller() throws Exception {
        String url = server.url() + "/files/missing.txt";
        // missing.txt is not in files, so the server answers 404 after 300 ms. Both callers,
        // joined on one request, get a Throwable, and no file name is recorded.
        server.delays.put("/files/missing.txt", 300);
        DownloadTestSupport a = new DownloadTestSupport();
        DownloadTestSupport b = new DownloadTestSupport();
        downloader.startDownload(url, null, 4, a, a);
        downloader.startDownload(url, null, 4, b, b);
        assertTrue(a.result() instanceof Throwable);
        assertTrue(b.result() instanceof Throwable);
        assertEquals(1, server.count("/files/missing.txt"));
        assertNull(downloader.parseFileName(url));
    }

    @Test
    public void requestInfoForgetsTheFile() throws Exception {
        String url = server.url() + "/files/a.txt";
        String path = (String) download(url, 4);
        // requestInfo answers true, the stored file is deleted and its record forgotten, so the
        // next download requests the file again.
        assertEquals(true, downloader.requestInfo(url).blockingGet());
        assertTrue(!new File(path).exists());
        assertNull(downloader.parseFileName(url));
        assertEquals(path, download(url, 4));
        assertEquals(2, server.count("/files/a.txt"));
    }
}
