/*
 * Robolectric tests for the HTTP layer and CommonRepository against a local ApiServer whose data,
 * faults and counters each test edits. An Object handler puts every event type posted on the
 * repository bus into events, and most tests assert counts of that list. fail injects a status and
 * body for the config path. restart rebuilds the config proxies so the tests can check what was
 * persisted.
 */
package com.calvenia.datacenter.repository;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.blankj.utilcode.util.AppUtils;
import com.calvenia.centralhub.services.config.beans.AndroidBean;
import com.calvenia.centralhub.services.config.beans.ServerConfigBean;
import com.calvenia.core.Optional;
import com.calvenia.datacenter.event.NeedUpgradeEvent;
import com.calvenia.datacenter.event.RequestIOErrorEvent;
import com.calvenia.datacenter.http.HttpBuilder;
import com.calvenia.datacenter.http.exceptions.ApiException;
import com.calvenia.datacenter.http.modules.base.base.beans.ConfigBean;
import com.calvenia.datacenter.http.modules.base.base.beans.EmailCodeBean;
import com.calvenia.datacenter.manager.ApiServerManager;
import com.calvenia.datacenter.proxy.ApiConfigProxy;
import com.calvenia.datacenter.proxy.AppProxy;
import com.calvenia.datacenter.proxy.ServerConfigProxy;
import com.calvenia.datacenter.proxy.TestConfigProxy;
import com.calvenia.stubs.server.ApiServer;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.calvenia.vpn.service.MigrationImpl;
import com.tencent.mmkv.MMKV;

import io.reactivex.Single;
import io.reactivex.observers.TestObserver;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.LockSupport;

import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CommonRepositoryTest {
    ApiServer server;
    /**
     * Filled by on(Object), so it holds events of every class the bus delivers, not of one class.
     */
    final List<Object> events = new ArrayList<>();

    /** Runs a request to its end and returns its value or its error. */
    public static Object run(Single single) {
        TestObserver o = single.test();
        // Up to 1000 rounds of idling the main looper and then parking 10 ms, about 10 seconds; if
        // nothing arrived by then, values().get(0) throws IndexOutOfBoundsException.
        for (int i = 0; i < 1000 && o.valueCount() + o.errorCount() == 0; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            LockSupport.parkNanos(10_000_000L);
        }
        return o.errorCount() > 0 ? o.errors().get(0) : o.values().get(0);
    }

    @Before
    public void setUp() {
        run(MigrationImpl.getInstance().migrate()); // the start's launch work is done
        run(Single.timer(500, TimeUnit.MILLISECONDS)); // and its requests have ended
        server = ApiServer.start(0);
        ApiServerManager.setApiServer(server.url());
        CommonRepository.getInstance().getEventBus().register(this);
    }

    @After
    public void tearDown() {
        CommonRepository.getInstance().getEventBus().unregister(this);
        server.stop();
    }

    @Subscribe
    public void on(Object e) {
        events.add(e);
    }

    /** Builds the config proxies again from MMKV, wired as CommonRepository wires them. */
    static void restart() {
        // Dropping the cached instances is what forces the next getInstance calls to construct new
        // proxies.
        ApiConfigProxy.instance = null;
        TestConfigProxy.instance = null;
        ServerConfigProxy.instance = null;
        ApiConfigProxy.getInstance().repository = new ConfigRepository(CommonRepository.instance);
        TestConfigProxy.getInstance().repository = new ConfigRepository(CommonRepository.instance);
        ServerConfigProxy.getInstance().repository = new ConfigRepository(CommonRepository.instance);
    }

    ApiException fail(Single single, int status, String body) {
        server.faults.put("/api/base/config", new Object[]{status, body});
        // The cast throws ClassCastException if the request succeeds instead of failing.
        return (ApiException) run(single);
    }

    @Test
    public void requestsGiveTypedDataOrCodes() {
        HttpBuilder get = new HttpBuilder("/api/base/config");
        get.httpMethod = HttpBuilder.HTTPMethod.GET;
        ConfigBean config = (ConfigBean) run(get.executeAs(ConfigBean.class));
        assertEquals(server.url() + "/files/black_in.rule", config.getBlack_rule().getIn());
        // Expected mapping: a ret other than 0 becomes the code, msg becomes the message and data
        // is kept; a non-JSON body gives code -3 with the path in the message; HTTP 500 gives code
        // 0.
        ApiException e = fail(CommonRepository.fetchConfig(), 200, "{\"ret\":107,\"msg\":\"m\",\"data\":{\"x\":1}}");
        assertEquals(107, e.code);
        assertEquals("m", e.getMessage());
        assertNotNull(e.data);
        e = fail(CommonRepository.fetchConfig(), 200, "<html>");
        assertEquals(-3, e.code);
        assertTrue(e.getMessage().contains("/api/base/config"));
        // A ret of 0 still gives -3 when the data is decoded as AndroidBean.
        e = fail(new HttpBuilder("/api/base/config").executeAs(AndroidBean.class), 200, "{\"ret\":0,\"data\":{\"versionCode\":3}}");
        assertEquals(-3, e.code);
        assertEquals(0, fail(CommonRepository.fetchConfig(), 500, "oops").code);
    }

    @Test
    public void serverDownIsRequestIOError() {
        // Nothing answers at this address, so the failure must be recognised as a request IO error
        // and posted as exactly one event.
        ApiServerManager.setApiServer("http://127.0.0.1:9");
        assertNotNull(HttpBuilder.findRequestIOException((Throwable) run(CommonRepository.fetchConfig())));
        assertEquals(1, events.size());
    }

    @Test
    public void apiV2CryptoAndServerTime() {
        ServerConfigProxy proxy = ServerConfigProxy.getInstance();
        ServerConfigBean old = proxy.config;
        // The flag is set for this one call and restored right after, so it does not carry into
        // the rest of the test.
        proxy.config = new Gson().fromJson("{\"data\":{\"apiV2\":true}}", ServerConfigBean.class);
        run(CommonRepository.fetchConfig());
        proxy.config = old;
        assertEquals(1, server.count("/api/v2/base/config"));

        HttpBuilder form = new HttpBuilder("/api/base/emailCode");
        form.params = new HashMap<>();
        form.params.put("email", "c@d.e");
        // With crypto on, the test still expects a present EmailCodeBean and the server to have
        // recorded the address.
        form.crypto = true;
        assertTrue(((Optional) run(form.executeOptional(EmailCodeBean.class))).isPresent());
        assertTrue(server.codes.containsKey("c@d.e"));

        // A one-hour offset (3,600,000 ms): after a config fetch, getServerTime must be local time
        // plus an hour, within 5000 ms.
        server.timeOffset = 3_600_000L;
        run(CommonRepository.fetchConfig());
        assertEquals(System.currentTimeMillis() + 3_600_000L, CommonRepository.getServerTime(), 5000);
    }

    @Test
    public void configsStoredAndAnnouncedOncePerChange() {
        ApiConfigProxy.getInstance().config = null;
        TestConfigProxy.getInstance().config = null;
        // With both configs cleared, the first call returns Optional.EMPTY and the repeat with
        // unchanged data adds no event, which leaves two. New test-config data then adds a third.
        assertSame(Optional.EMPTY, run(CommonRepository.getConfigs()));
        run(CommonRepository.getConfigs());
        assertEquals(2, events.size());
        server.data.add("/api/base/test/config", JsonParser.parseString("{\"enabled\":true}"));
        run(CommonRepository.fetchTestConfig());
        assertEquals(3, events.size());

        Object config = ApiConfigProxy.getInstance().config;
        // A stored test config that the reload is expected to discard, removing its key while the
        // API config survives.
        MMKV.mmkvWithID("data_center").encode("data_center_test_config", "[1]");
        restart();
        assertEquals(config, ApiConfigProxy.getInstance().config);
        assertNull(TestConfigProxy.getInstance().config);
        assertNull(MMKV.mmkvWithID("data_center").decodeString("data_center_test_config"));
    }

    @Test
    public void serverConfigFallsBackRefreshesAndKeepsOnFailure() {
        MMKV.mmkvWithID("data_center").removeValueForKey("data_center_server_config_2");
        restart();
        assertEquals("http://127.0.0.1:18080", ServerConfigProxy.getInstance().config.getData().getApi().get(0));
        ServerConfigBean fresh = (ServerConfigBean) run(CommonRepository.getServerConfigFromServer());
        assertSame(fresh, ServerConfigProxy.getInstance().config);
        ApiServerManager.setApiServer("http://127.0.0.1:9");
        // A failed refresh returns the same object as the last good one rather than an error.
        assertSame(fresh, run(CommonRepository.getServerConfigFromServer()));
        restart();
        assertEquals(server.url(), ServerConfigProxy.getInstance().config.getData().getApi().get(0));
        assertEquals(2, events.size()); // changed once, then the request IO error
        assertTrue(events.get(1) instanceof RequestIOErrorEvent);
    }

    @Test
    public void updateOfferedOnlyWhenNewer() {
        int installed = AppUtils.getAppVersionCode();
        JsonObject android = server.data.getAsJsonObject("/api/base/serverConfig")
                .getAsJsonObject("version").getAsJsonObject("android");
        // A version equal to the installed one is no update, but installed + 1 is. With 40
        // installed, the first call offers nothing and the second posts a NeedUpgradeEvent
        // carrying 41, the third event overall.
        android.addProperty("versionCode", installed);
        run(CommonRepository.checkUpdate());
        android.addProperty("versionCode", installed + 1);
        run(CommonRepository.checkUpdate());
        assertEquals(3, events.size());
        assertEquals(installed + 1, ((NeedUpgradeEvent) events.get(2)).android.getVersionCode());
    }

    @Test
    public void codesPrivacyAndActivate() {
        run(CommonRepository.requestEmailCode("a@b.c"));
        run(CommonRepository.requestPhoneCode("+123456"));
        assertTrue(server.codes.containsKey("a@b.c") && server.codes.containsKey("+123456"));
        assertEquals("The phone must not be empty.", ((ApiException) run(CommonRepository.requestPhoneCode(""))).getMessage());

        AppProxy.getInstance().info.setPrivacyAgreed(false);
        // Accepting twice posts one event; nulling AppProxy.instance then shows that the agreement
        // was written to storage.
        CommonRepository.getInstance().acceptPrivacy();
        CommonRepository.getInstance().acceptPrivacy();
        assertEquals(1, events.size());
        AppProxy.instance = null;
        assertTrue(AppProxy.getInstance().info.isPrivacyAgreed());

        run(CommonRepository.activate());
        assertEquals(1, server.count("/api/base/activate"));
    }
}
