/*
 * Tests the account, servers, notices, message and lottery managers against a local API server.
 * setUp waits for the start's migration and its requests. It then points requests at a fresh
 * server, logs in as a guest, and clears the managers' and proxies' singletons so each test builds
 * them anew. A logger that records only error messages lets each test wait for a manager's failure
 * log once serverDown has cut off the server. The test object itself subscribes to the VPN
 * repository's event bus to collect events.
 */
package com.calvenia.datacenter.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.CountDownTimer;
import android.os.Looper;

import com.calvenia.centralhub.CentralHub;
import com.calvenia.centralhub.services.ILogger;
import com.calvenia.datacenter.event.ServersLoadingStateChangedEvent;
import com.calvenia.datacenter.http.modules.base.hall.beans.NoticesBean;
import com.calvenia.datacenter.http.modules.base.hall.beans.ServersBean;
import com.calvenia.datacenter.http.modules.base.user.beans.InfoBean;
import com.calvenia.datacenter.manager.notice.NoticesManager;
import com.calvenia.datacenter.proxy.AccountInfoProxy;
import com.calvenia.datacenter.proxy.PopNoticeProxy;
import com.calvenia.datacenter.proxy.ServersProxy;
import com.calvenia.datacenter.proxy.beans.AccountInfoBean;
import com.calvenia.datacenter.proxy.beans.PopNoticeBean;
import com.calvenia.datacenter.repository.CommonRepository;
import com.calvenia.datacenter.repository.RepositoryTask;
import com.calvenia.datacenter.repository.VerifyRepository;
import com.calvenia.datacenter.repository.VPNRepository;
import com.calvenia.stubs.server.ApiServer;
import com.google.gson.Gson;
import com.tencent.mmkv.MMKV;

import org.greenrobot.eventbus.Subscribe;
import com.calvenia.vpn.service.MigrationImpl;
import java.util.concurrent.TimeUnit;
import com.calvenia.datacenter.repository.CommonRepositoryTest;
import io.reactivex.Single;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class ManagersTest {
    private ApiServer server;
    /**
     * A synchronized list, so the logger can add to it from any thread while idleUntil reads it.
     */
    private final List<String> errors = Collections.synchronizedList(new ArrayList<>());
    private final List<Object> events = new ArrayList<>();
    private final ILogger logger = new ILogger() {
        public void log(String tag, String msg) {
        }

        public void info(String tag, String msg) {
        }

        public void warn(String tag, String msg) {
        }

        public void error(String tag, String msg, Throwable throwable) {
            errors.add(msg);
        }
    };

    @Before
    public void setUp() throws Exception {
        CommonRepositoryTest.run(MigrationImpl.getInstance().migrate()); // the start's launch work is done
        CommonRepositoryTest.run(Single.timer(500, TimeUnit.MILLISECONDS)); // and its requests have ended
        server = ApiServer.start(0);
        ApiServerManager.setApiServer(server.url());
        guestLogin();
        CentralHub.register(ILogger.class, logger);
        AccountManager.instance = null;
        ServersManager.instance = null;
        NoticesManager.instance = null;
        MessageManager.instance = null;
        LotteryManager.instance = null;
        AccountInfoProxy.instance = null;
        ServersProxy.instance = null;
        PopNoticeProxy.instance = null;
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static void guestLogin() throws Exception {
        // The single slot takes either the result or the error, so the wait ends in both cases.
        // The assertion then requires the login to have succeeded.
        Object[] done = {null};
        VerifyRepository.getInstance().loginByGuest().subscribe(r -> done[0] = r, e -> done[0] = e);
        idleUntil(() -> done[0] != null);
        assertTrue(VerifyRepository.getInstance().loggedIn);
    }

    private static void idleUntil(BooleanSupplier done) throws InterruptedException {
        // Up to 500 rounds of idling plus 10 ms sleep, about five seconds, then fails if the
        // condition still does not hold.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(done.getAsBoolean());
    }

    /** Later requests go to a port nobody listens on. */
    private static void serverDown() {
        // The stopped server's url points at a port nothing listens on, so later requests fail to
        // connect.
        ApiServer dead = ApiServer.start(0);
        dead.stop();
        ApiServerManager.setApiServer(dead.url());
    }

    private static InfoBean info(String json) {
        return new Gson().fromJson(json, InfoBean.class);
    }

    @Subscribe
    public void onServersLoadingStateChanged(ServersLoadingStateChangedEvent event) {
        events.add(event);
    }

    @Test
    public void managersStartOnceAndMessageManagerHearsLogins() throws Exception {
        List<InfoBean> logins = new ArrayList<>();
        // Records each onLogin call and keeps the real behaviour. Accepting RepositoryTask 21
        // twice must call onLogin once and add the manager to the login dispatcher's listeners
        // once. A later guest login must reach it again.
        MessageManager.instance = new MessageManager() {
            @Override
            public void onLogin(InfoBean info) {
                logins.add(info);
                super.onLogin(info);
            }
        };
        new RepositoryTask(21).accept(null);
        new RepositoryTask(21).accept(null);
        assertEquals(1, logins.size());
        assertEquals(1, Collections.frequency(VerifyRepository.getInstance().getLoginDispatcher().listeners, MessageManager.instance));
        guestLogin();
        assertEquals(2, logins.size());
    }

    @Test
    public void accountInfoLoadsAndTheExpiryTimerMarksTheVip() throws Exception {
        AccountManager manager = AccountManager.getInstance();
        manager.init();
        idleUntil(() -> AccountInfoProxy.getInstance().info != null);
        assertEquals(new Gson().toJson(AccountInfoProxy.getInstance().info),
                MMKV.mmkvWithID("data_center").decodeString("data_center_account_info"));

        long now = CommonRepository.getServerTime();
        LoadResultHandler load = new LoadResultHandler(manager, 0);
        // The expiry 60 s after server time starts a timer. The next load, with expiry 120 s after
        // server time, replaces that timer. After 90 s of idling the VIP is not yet expired.
        // Another 60 s, 150 s in all, passes the 120 s mark and sets vipExpired.
        load.accept(info("{billing_type:0, expire_time_v2:" + (now + 60000) + "}"));
        CountDownTimer first = manager.expireTimer;
        assertNotNull(first);
        assertFalse(manager.vipExpired);
        load.accept(info("{billing_type:2, expire_time_v2:" + (now + 120000) + "}"));
        assertNotSame(first, manager.expireTimer);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(90));
        assertFalse(manager.vipExpired);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        assertTrue(manager.vipExpired);

        // A lifelong VIP gets no timer and is not expired. An expiry already in the past also gets
        // no timer but is marked expired at once.
        load.accept(info("{billing_type:0, lifelong_vip:true}"));
        assertNull(manager.expireTimer);
        assertFalse(manager.vipExpired);
        load.accept(info("{billing_type:2, expire_time_v2:" + (now - 1000) + "}"));
        assertNull(manager.expireTimer);
        assertTrue(manager.vipExpired);

        // A failed load is reported through the logger with this exact message.
        serverDown();
        manager.init();
        idleUntil(() -> errors.contains("Load account info failed."));
    }

    @Test
    public void trafficRunsOutOnceAndNodeChangesComeAfterInfo() {
        AccountManager manager = AccountManager.getInstance();
        int[] exhausted = {0};
        manager.listener = () -> exhausted[0]++;
        List<String> calls = new ArrayList<>();
        AccountInfoProxy.getInstance().listeners.add(new AccountInfoProxy.Listener() {
            public void onInfoChanged(AccountInfoBean info) {
                calls.add("info");
            }

            public void onNodeChanged() {
                calls.add("node");
            }
        });
        LoadResultHandler load = new LoadResultHandler(manager, 0);
        // Across these four loads the exhaustion listener fires exactly once. Each load notifies
        // onInfoChanged, and only the last, which sets node_group, adds onNodeChanged after its
        // info call.
        load.accept(info("{billing_type:1}"));
        load.accept(info("{billing_type:2, remain_traffic:5, lifelong_vip:true}"));
        load.accept(info("{billing_type:1}"));
        load.accept(info("{billing_type:1, node_group:3}"));
        assertEquals(1, exhausted[0]);
        assertEquals(Arrays.asList("info", "info", "info", "info", "node"), calls);
    }

    @Subscribe
    public void onServers(ServersBean servers) {
        events.add(servers);
    }

    @Test
    public void serversReachTheVpnRepositoryOnceEachAndAFailureIsPostedOnce() throws Exception {
        VPNRepository.instance = null;
        // The start runs with managers and proxies reset and builds the VPNRepository. Its first
        // ServersBean must be the very object ServersProxy holds, and it is stored in MMKV
        // data_center under data_center_servers_1.
        RuntimeEnvironment.getApplication().onCreate(); // a start with the managers and proxies reset
        ApiServerManager.setApiServer(server.url());
        CentralHub.register(ILogger.class, logger);
        VPNRepository repository = VPNRepository.instance; // made by the start
        repository.getEventBus().register(this);
        idleUntil(() -> !events.isEmpty());
        assertSame(ServersProxy.getInstance().servers, events.get(0));
        assertEquals(new Gson().toJson(events.get(0)), MMKV.mmkvWithID("data_center").decodeString("data_center_servers_1"));

        ServersManager manager = ServersManager.getInstance();
        // The reload with unchanged data adds no event. Once one server is removed on the server,
        // the next load posts a second ServersBean holding one server.
        manager.loadingState = 0;
        manager.init();
        idleUntil(() -> manager.loadingState == 2);
        server.data.getAsJsonObject("/api/hall/servers").getAsJsonArray("servers").remove(0);
        manager.init();
        idleUntil(() -> events.size() == 2);
        assertEquals(1, ((ServersBean) events.get(1)).getServers().size());

        // Two loads against the dead server log the failure twice but post only one
        // ServersLoadingStateChangedEvent, with state 3, and leave loadingState at 3.
        serverDown();
        manager.init();
        manager.init();
        idleUntil(() -> Collections.frequency(errors, "Load servers failed.") == 2);
        repository.getEventBus().unregister(this);
        assertEquals(3, manager.loadingState);
        assertEquals(3, events.size());
        assertEquals(3, ((ServersLoadingStateChangedEvent) events.get(2)).state);
    }

    @Test
    public void noticesStampTheRefreshAndKeepPopNoticesOverARestart() throws Exception {
        long[] stamp = {-1};
        // Captures lastRefreshTime as updateNotices starts, so the assertion shows the stamp is
        // already set, not zero, before the update runs.
        NoticesManager.instance = new NoticesManager() {
            @Override
            public void updateNotices(NoticesBean bean) {
                stamp[0] = lastRefreshTime;
                super.updateNotices(bean);
            }
        };
        NoticesManager.getInstance().init();
        idleUntil(() -> stamp[0] != -1);
        assertNotEquals(0, stamp[0]);
        List<PopNoticeBean> pops = PopNoticeProxy.getInstance().notices;
        assertFalse(pops.isEmpty());
        // A show time of 5, once saved, must survive dropping the proxy singleton, where it is
        // read back from storage. It must also survive a later refresh of the notices from the
        // server.
        pops.get(0).setShowTime(5);
        PopNoticeProxy.getInstance().setNotices(pops);
        PopNoticeProxy.instance = null;
        assertEquals(5, PopNoticeProxy.getInstance().notices.get(0).getShowTime());

        stamp[0] = -1;
        NoticesManager.getInstance().init();
        idleUntil(() -> stamp[0] != -1);
        assertEquals(5, PopNoticeProxy.getInstance().notices.get(0).getShowTime());

        serverDown();
        NoticesManager.getInstance().init();
        idleUntil(() -> errors.contains("Load notices failed."));
    }

    @Test
    public void unreadMessagesAndLotteryDescLoad() throws Exception {
        MessageManager messages = MessageManager.getInstance();
        // -1 lets the wait tell when the unread count has been loaded. onLogin(null) and init
        // start the two loads, and after serverDown each must log its own failure message.
        messages.unreadCount = -1;
        messages.onLogin(null);
        LotteryManager.getInstance().init();
        idleUntil(() -> messages.unreadCount >= 0 && LotteryManager.getInstance().desc != null);

        serverDown();
        messages.onLogin(null);
        LotteryManager.getInstance().init();
        idleUntil(() -> errors.contains("Load message unread failed.") && errors.contains("Load lottery desc failed."));
    }
}
