/*
 * Tests that pickFastestApiServer moves the base url to a reachable server from the config's api
 * list and keeps the old url when none answers. pick swaps in a config holding only the given
 * servers, waits for the pick, restores the config and returns the resulting base url.
 */
package com.calvenia.datacenter.manager;

import static com.calvenia.datacenter.repository.CommonRepositoryTest.run;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.calvenia.centralhub.services.config.beans.ServerConfigBean;
import com.calvenia.datacenter.http.HttpMethods;
import com.calvenia.datacenter.proxy.ServerConfigProxy;
import com.calvenia.datacenter.repository.CommonRepository;
import com.calvenia.stubs.server.ApiServer;
import com.google.gson.Gson;

import io.reactivex.disposables.Disposable;

import java.util.concurrent.locks.LockSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ApiServerManagerTest {

    /** Picks among the given servers, starting from base url "http://127.0.0.1:2". */
    static String pick(String... servers) {
        ServerConfigProxy proxy = ServerConfigProxy.getInstance();
        ServerConfigBean old = proxy.config;
        // Gson serialises the array, so the urls are escaped inside {"data":{"api":[...]}}.
        proxy.config = new Gson().fromJson("{\"data\":{\"api\":" + new Gson().toJson(servers) + "}}", ServerConfigBean.class);
        ApiServerManager.setApiServer("http://127.0.0.1:2");
        Disposable picking = ApiServerManager.pickFastestApiServer();
        // Stops once picking reports disposed, or after 1000 rounds of about 10 ms.
        for (int i = 0; i < 1000 && !picking.isDisposed(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            LockSupport.parkNanos(10_000_000L);
        }
        proxy.config = old;
        return HttpMethods.getInstance().baseUrl;
    }

    @Test
    public void fastestServerBecomesBaseUrl() {
        ApiServer server = ApiServer.start(0);
        try {
            // Port 1 refuses connections, so the local server wins after a single ping.
            // fetchConfig then reaches it through the new base url.
            assertEquals(server.url(), pick("http://127.0.0.1:1", server.url()));
            assertEquals(1, server.count("/ping"));
            run(CommonRepository.fetchConfig());
            assertEquals(1, server.count("/api/base/config"));
            assertEquals(server.url(), pick(server.url()));
            // The ping count stays at 1, so with one candidate no ping is sent, yet it still
            // becomes the base url.
            assertEquals(1, server.count("/ping"));
            // Neither candidate answers, so the base url set by pick stays.
            assertEquals("http://127.0.0.1:2", pick("http://127.0.0.1:1", "http://127.0.0.1:3"));
        } finally {
            server.stop();
        }
    }
}
