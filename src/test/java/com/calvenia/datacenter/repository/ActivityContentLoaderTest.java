/*
 * A single test runs ActivityContentLoader as a Single.create source against a local ApiServer. It
 * checks that the downloaded file matches the served bytes and that the last progress callback
 * reports the full size.
 */
package com.calvenia.datacenter.repository;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.blankj.utilcode.util.FileIOUtils;
import com.calvenia.datacenter.manager.ApiServerManager;
import com.calvenia.datacenter.services.download.DownloadTestSupport;
import com.calvenia.stubs.server.ApiServer;

import io.reactivex.Single;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

@RunWith(RobolectricTestRunner.class)
public class ActivityContentLoaderTest {
    private final ApiServer server = ApiServer.start(0);

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void type0DownloadsWithProgress() throws Exception {
        ApiServerManager.setApiServer(server.url());
        DownloadTestSupport.resetDownloader();
        byte[] banner = new byte[20000];
        // One non-zero byte makes the array comparison check the content, not just a 20000-byte
        // buffer of zeros.
        banner[7] = 7;
        server.files.put("banner.png", banner);
        // Holds the latest current and total values from the callback, since the lambda cannot
        // assign locals; both must end at 20000.
        long[] last = new long[2];
        BlockingQueue<Object> result = new LinkedBlockingQueue<>();
        Single.create(new ActivityContentLoader(CommonRepository.getInstance(), server.url() + "/files/banner.png",
                (current, total) -> {
                    last[0] = current;
                    last[1] = total;
                })).subscribe(result::add, result::add);
        String path = (String) DownloadTestSupport.await(result);
        assertArrayEquals(banner, FileIOUtils.readFile2BytesByStream(path));
        assertEquals(20000, last[0]);
        assertEquals(20000, last[1]);
    }
}
