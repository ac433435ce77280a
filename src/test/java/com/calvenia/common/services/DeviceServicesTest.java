/*
 * Robolectric tests for the device services reached through CentralHub: GUID, client id and OAID
 * lookups, request headers that wait for migration, crash reporting, logging and toasts. Before
 * each test, the app start's install check and migration are awaited. The id helpers' singletons
 * are then cleared, so ids are looked up again as after a restart. The static run and await
 * helpers drive a Single to its result by idling the main looper, and the other test classes reuse
 * them.
 */
package com.calvenia.common.services;

import static java.util.concurrent.TimeUnit.MILLISECONDS;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.bun.miitmdid.core.MdidSdkHelper;
import com.calvenia.centralhub.CentralHub;
import com.calvenia.centralhub.services.IDeviceId;
import com.calvenia.centralhub.services.IHttpHeader;
import com.calvenia.centralhub.services.ILogger;
import com.calvenia.centralhub.services.IToast;
import com.calvenia.common.utils.ClientIDHelper;
import com.calvenia.common.utils.GUIDHelper;
import com.calvenia.common.utils.OAIDHelper;
import com.calvenia.core.Optional;
import com.calvenia.datacenter.DataCenter;
import com.calvenia.datacenter.db.DatabaseException;
import com.calvenia.datacenter.http.exceptions.ApiException;
import com.calvenia.datacenter.manager.ApiServerManager;
import com.calvenia.datacenter.proxy.AppProxy;
import com.calvenia.datacenter.repository.CommonRepository;
import com.calvenia.datacenter.repository.RepositoryTask;
import com.calvenia.datacenter.repository.VerifyRepository;
import com.calvenia.logger.LogUtil;
import com.calvenia.stubs.server.ApiServer;
import com.calvenia.vpn.service.MigrationImpl;
import com.tencent.mmkv.MMKV;

import io.reactivex.Single;
import io.reactivex.internal.operators.single.SingleSubscribeOn;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.observers.TestObserver;

import java.io.IOException;
import java.nio.file.Files;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DeviceServicesTest {
    private final IDeviceId ids = CentralHub.getService(IDeviceId.class);

    /**
     * Subscribes once, then runs at most 300 rounds that idle the main looper and sleep 10 ms. The
     * loop stops at the first value or error, so a Single gets about three seconds. On timeout the
     * observer is returned with nothing in it instead of failing here.
     */
    static TestObserver run(Single single) {
        TestObserver observer = single.test();
        for (int i = 0; i < 300 && observer.valueCount() + observer.errorCount() == 0; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try { Thread.sleep(10); } catch (InterruptedException ignored) { }
        }
        return observer;
    }

    /**
     * Fails on an error. If run timed out with no value, get(0) throws IndexOutOfBoundsException.
     */
    static Object await(Single single) {
        return run(single).assertNoErrors().values().get(0);
    }

    /**
     * Reads the whole first file that LogUtil lists and decodes it with the platform default
     * charset. Tests only check that it contains an expected piece.
     */
    static String logs() throws IOException {
        return new String(Files.readAllBytes(LogUtil.getLogFiles().get(0).toPath()));
    }

    /** Waits until the start's launch work (install check, migration) is done. */
    static void settle() {
        // The trampoline subscribeOn makes Single.just(0) run on the calling thread once the
        // install check lets it through, so its value shows the check has finished. migrate() must
        // then resolve to Optional.EMPTY.
        await(InstallHelperImpl.instance.runAfterInstallCheck(new SingleSubscribeOn<>(Single.just(0), Schedulers.trampoline())));
        assertEquals(Optional.EMPTY, await(MigrationImpl.instance.migrate()));
    }

    @Before
    public void reset() {
        settle();
        // With the singletons cleared, the next id request builds a fresh helper.
        // MdidSdkHelper.oaid sets the OAID the SDK helper reports.
        GUIDHelper.instance = null;
        ClientIDHelper.instance = null;
        OAIDHelper.instance = null;
        MdidSdkHelper.oaid = "oaid-1";
    }

    @Test
    public void guidIsKeptAndReplaced() {
        // The GUID must be stored in MMKV "common" under common_guid. It must come back unchanged
        // once the helper is dropped. setGuid replaces the value both in memory and in storage.
        String guid = (String) await(ids.getGuid());
        assertEquals(guid, MMKV.mmkvWithID("common").decodeString("common_guid"));
        GUIDHelper.instance = null; // restart
        assertEquals(guid, await(ids.getGuid()));
        ids.setGuid("guid-2");
        assertEquals("guid-2", await(ids.getGuid()));
        GUIDHelper.instance = null;
        assertEquals("guid-2", await(ids.getGuid()));
    }

    @Test
    public void clientIdIsStable() {
        String id = (String) await(ids.getClientId());
        assertEquals(id, await(ids.getClientId()));
        ClientIDHelper.instance = null;
        assertEquals(id, await(ids.getClientId()));
    }

    @Test
    public void oaidFailureWritesNoCrashValue() {
        // The first call yields oaid-1. Then the helper is dropped and no OAID is available, and
        // privacy is accepted. The crash report must not gain an OAID key, even as an empty entry.
        assertEquals("oaid-1", await(ids.getOAID()));
        OAIDHelper.instance = null;
        MdidSdkHelper.oaid = null;
        AppProxy.getInstance().info.setPrivacyAgreed(true);
        CrashReportImpl crash = new CrashReportImpl();
        // A 50 ms timer run through run is only a wait that keeps the main looper idling, so
        // asynchronous OAID work can finish.
        run(Single.timer(50, MILLISECONDS));
        assertFalse(crash.userData.containsKey("OAID"));
    }

    @Test
    public void headersWaitForMigrationAndGoWithoutAnOaid() {
        ApiServer server = ApiServer.start(0);
        try {
            ApiServerManager.setApiServer(server.url());
            DataCenter.getInstance().headers.clear();
            // With ready cleared, prepareHeaders must stay pending after the looper idles. The
            // config request that started first waits as well.
            MigrationImpl.instance.ready = false;
            HttpHeaderImpl headers = new HttpHeaderImpl();
            CentralHub.register(IHttpHeader.class, headers);
            TestObserver request = CommonRepository.fetchConfig().test();
            TestObserver waiting = headers.prepareHeaders().test();
            shadowOf(Looper.getMainLooper()).idle();
            waiting.assertNoValues();
            // Accepting RepositoryTask 23 releases migration, as migrateReleasesEveryWaiter also
            // shows. After that, the waiting observer gets TRUE and both config requests succeed.
            new RepositoryTask(23).accept(null);
            run(CommonRepository.fetchConfig()).assertNoErrors();
            waiting.assertValue(Boolean.TRUE);
            request.assertNoErrors();
            // The server keeps the last headers per path. The oaid header and machinecode, which
            // is the client id, must both have been sent.
            Map<String, String> seen = server.lastHeaders.get("/api/base/config");
            assertEquals("oaid-1", seen.get("oaid"));
            assertEquals(await(ids.getClientId()), seen.get("machinecode"));

            // A device without an OAID: the start's requests go without the header.
            DataCenter.getInstance().headers.clear();
            OAIDHelper.instance = null;
            MdidSdkHelper.oaid = null;
            // Rerunning Application.onCreate rebuilds the start on a device without an OAID. The
            // server url is set again afterwards, so the following requests reach the local
            // server.
            RuntimeEnvironment.getApplication().onCreate();
            ApiServerManager.setApiServer(server.url());
            settle();
            run(CommonRepository.fetchConfig()).assertNoErrors();
            seen = server.lastHeaders.get("/api/base/config");
            assertEquals(await(ids.getClientId()), seen.get("machinecode"));
            // Without an OAID, the header is left out rather than sent empty.
            assertFalse(seen.containsKey("oaid"));
        } finally {
            server.stop();
        }
    }

    @Test
    public void crashReportLogsUserAndAddsOaidAfterConsent() throws IOException {
        // Before consent, postException writes the user id, the user data and the stack trace into
        // the log file, and no OAID is added. After acceptPrivacy, the OAID is in the user data
        // within 50 ms.
        AppProxy.getInstance().info.setPrivacyAgreed(false);
        CrashReportImpl crash = new CrashReportImpl();
        crash.setUserId("u1");
        crash.putUserData("plan", "free");
        crash.postException(new IOException("boom"));
        assertTrue(logs().contains("userID: u1, userData: {plan=free}, throwable:\njava.io.IOException: boom"));
        run(Single.timer(50, MILLISECONDS));
        assertNull(crash.userData.get("OAID"));
        CommonRepository.getInstance().acceptPrivacy();
        run(Single.timer(50, MILLISECONDS));
        assertEquals("oaid-1", crash.userData.get("OAID"));
    }

    @Test
    public void loggerWritesLogcatAndFiles() throws IOException {
        ILogger logger = CentralHub.getService(ILogger.class);
        logger.log("T", "m-log");
        logger.warn("T", "m-warn");
        logger.error("T", "m-error", new IllegalStateException("x"));
        // Each of the three calls reaches logcat under tag T exactly once. The file lines use the
        // logcat priority letter, with the error's stack trace on the next line.
        assertEquals(3, ShadowLog.getLogsForTag("T").size());
        for (String m : new String[]{"I/T: m-log", "W/T: m-warn", "E/T: m-error\njava.lang.IllegalStateException: x"}) {
            assertTrue(m, logs().contains(m));
        }
    }

    @Test
    public void toastsShowAndStaySilentWhereTheyShould() {
        IToast toast = CentralHub.getService(IToast.class);
        toast.showMessage("hello");
        assertEquals("hello", ShadowToast.getTextOfLatestToast());
        int shown = ShadowToast.shownToastCount();
        // While not verified, showError and handleError show nothing, which the unchanged toast
        // count proves. Once verified, a DatabaseException shows its message. Other errors show
        // the common_failed string followed by the exception's toString, which is only the class
        // name for an IOException without a message.
        VerifyRepository.getInstance().verified = false;
        toast.showError(new DatabaseException("DB not open!"));
        toast.handleError(new ApiException("expired", 101, null));
        assertEquals(shown, ShadowToast.shownToastCount());
        VerifyRepository.getInstance().verified = true;
        toast.showError(new DatabaseException("DB not open!"));
        assertEquals("DB not open!", ShadowToast.getTextOfLatestToast());
        toast.handleError(new IOException());
        assertEquals(com.blankj.utilcode.util.Utils.getApp().getString(com.pulseglow.flow.R.string.common_failed)
                + "java.io.IOException", ShadowToast.getTextOfLatestToast());
    }
}
