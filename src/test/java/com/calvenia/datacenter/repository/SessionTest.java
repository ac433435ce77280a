/*
 * Robolectric tests for sessions in VerifyRepository and SelfRepository against a local ApiServer:
 * guest, Google and phone logins, self-info fetching, forced logout and self-info updates. setUp
 * nulls the cached singletons so every test gets a new VerifyRepository. It also subscribes this
 * object both as a login listener, which fills told, and on the self-info bus, which fills events.
 * assertLoggedIn ties together the stored token, the header the server saw, the proxy's info and
 * both lists.
 */
package com.calvenia.datacenter.repository;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.credentials.GetCredentialResponse;
import androidx.credentials.PasswordCredential;

import com.calvenia.core.Optional;
import com.calvenia.datacenter.BaseModule;
import com.calvenia.datacenter.DataCenter;
import com.calvenia.datacenter.event.ModuleForceLogoutEvent;
import com.calvenia.datacenter.event.SelfInfoChangedEvent;
import com.calvenia.datacenter.http.HttpMethods;
import com.calvenia.datacenter.http.exceptions.ApiException;
import com.calvenia.datacenter.http.modules.base.user.beans.InfoBean;
import com.calvenia.datacenter.manager.ApiServerManager;
import com.calvenia.datacenter.manager.ConfigResultMapper;
import com.calvenia.datacenter.proxy.SelfInfoProxy;
import com.calvenia.datacenter.proxy.UserSettingInfoProxy;
import com.calvenia.datacenter.proxy.beans.UserSettingInfo;
import com.calvenia.stubs.server.ApiServer;
import com.google.android.libraries.identity.googleid.GoogleIdTokenCredential;
import com.tencent.mmkv.MMKV;

import io.reactivex.Single;
import io.reactivex.observers.TestObserver;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.greenrobot.eventbus.Subscribe;
import com.calvenia.vpn.service.MigrationImpl;
import java.util.concurrent.TimeUnit;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SessionTest implements LoginDispatcher.Listener {
    private ApiServer server;
    private VerifyRepository repository;
    /**
     * The string "logout" marks each onLogout call among the InfoBean entries from onLogin, so the
     * order of logins and logouts can be asserted.
     */
    private final List<Object> told = new ArrayList<>();
    private final List<InfoBean> events = new ArrayList<>();

    @Before
    public void setUp() {
        CommonRepositoryTest.run(MigrationImpl.getInstance().migrate()); // the start's launch work is done
        CommonRepositoryTest.run(Single.timer(500, TimeUnit.MILLISECONDS)); // and its requests have ended
        server = ApiServer.start(0);
        ApiServerManager.setApiServer(server.url());
        DataCenter.getInstance().modules = null;
        SelfInfoProxy.instance = null;
        SelfRepository.instance = null;
        // The old instance must be taken off HttpMethods' listeners before its reference is
        // dropped; after that there is nothing left to remove it by.
        HttpMethods.getInstance().listeners.remove(VerifyRepository.instance);
        VerifyRepository.instance = null;
        repository = VerifyRepository.getInstance();
        repository.getLoginDispatcher().addListener(this);
        SelfRepository.getInstance().getEventBus().register(this);
    }

    @After
    public void tearDown() {
        SelfRepository.getInstance().getEventBus().unregister(this);
        server.stop();
    }

    @Override
    public void onLogin(InfoBean info) {
        told.add(info);
    }

    @Override
    public void onLogout() {
        told.add("logout");
    }

    @Subscribe
    public void onSelfInfoChanged(SelfInfoChangedEvent event) {
        events.add(event.info);
    }

    private static <T> TestObserver<T> await(Single<T> single) throws InterruptedException {
        TestObserver<T> observer = single.test();
        // Up to 500 rounds of idling and a 10 ms sleep, about 5 seconds. The observer comes back
        // unchecked, so a timeout shows up in the caller's assertions.
        for (int i = 0; i < 500 && observer.valueCount() + observer.errorCount() == 0; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return observer;
    }

    private static void idleUntil(BooleanSupplier done) throws InterruptedException {
        // Same 5-second bound, but it fails with an assertion if the condition never holds.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(done.getAsBoolean());
    }

    private String storedToken() {
        return MMKV.mmkvWithID("data_center").decodeString("data_center_token");
    }

    private void assertLoggedIn(String account) {
        String token = storedToken();
        assertNotNull(token);
        assertEquals(token, server.lastHeaders.get("/api/user/info").get("authorization"));
        assertEquals(account, SelfInfoProxy.getInstance().info.getAccount());
        // Exactly one self-info event and one login callback, both carrying the current info, so a
        // login must announce itself once.
        assertEquals(Arrays.asList(SelfInfoProxy.getInstance().info), events);
        assertTrue(repository.loggedIn && repository.verified);
        assertEquals(Arrays.asList(SelfInfoProxy.getInstance().info), told);
    }

    @Test
    public void guestLoginStoresTokenAndInfoThatARestartReadsBack() throws Exception {
        await(repository.loginByGuest()).assertNoErrors();
        assertLoggedIn("guest:" + DataCenter.getInstance().headers.get("machinecode"));
        InfoBean info = SelfInfoProxy.getInstance().info;
        // Nulling the proxy makes getInstance load it again; the token and info must match what
        // was stored.
        SelfInfoProxy.instance = null;
        assertEquals(storedToken(), SelfInfoProxy.getInstance().token);
        assertEquals(info, SelfInfoProxy.getInstance().info);
    }

    @Test
    public void googleLoginTiesTheUserToTheGoogleAccount() throws Exception {
        GoogleIdTokenCredential credential = new GoogleIdTokenCredential.Builder()
                .setId("someone@example.com").setIdToken("google-id-token-1").build();
        await(repository.loginByGoogle(new GetCredentialResponse(credential))).assertNoErrors();
        assertLoggedIn("google:google-id-token-1");

        // Clearing the token first means that a null token afterwards shows the refused credential
        // stored nothing.
        SelfInfoProxy.getInstance().setToken(null);
        await(repository.loginByGoogle(new GetCredentialResponse(new PasswordCredential("id", "pw"))))
                .assertErrorMessage("Received an invalid credential type");
        assertNull(storedToken());
    }

    @Test
    public void dypnsLoginAndARefusedPayload() throws Exception {
        await(repository.loginByDypns("dypns:+15550001111")).assertNoErrors();
        assertLoggedIn("phone:+15550001111");

        SelfInfoProxy.getInstance().setToken(null);
        // The same check for a payload that is not a phone number, which must fail with
        // ApiException.
        await(repository.loginByDypns("not a phone")).assertError(ApiException.class);
        assertNull(storedToken());
    }

    @Test
    public void selfInfoFromCacheOrServerAndARejectedTokenEndsTheSession() throws Exception {
        await(repository.loginByGuest());
        int requests = server.counts.get("/api/user/info").get();
        // Argument 0 must be answered without a server request, and 1 with exactly one more.
        await(repository.fetchSelfInfo(0)).assertNoErrors();
        assertEquals(requests, server.counts.get("/api/user/info").get());
        await(repository.fetchSelfInfo(1)).assertNoErrors();
        assertEquals(requests + 1, server.counts.get("/api/user/info").get());

        // Once the server forgets all tokens, the refresh fails with code 101. Handing that error
        // to RepositoryTask(-1) must end the session quietly: no toast, no token or info, and a
        // logout callback.
        server.tokens.clear();
        told.clear();
        TestObserver<Object> observer = await(repository.fetchSelfInfo(1));
        observer.assertError(e -> e instanceof ApiException && ((ApiException) e).code == 101);
        new RepositoryTask(-1).accept(observer.errors().get(0));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(ShadowToast.getLatestToast());
        assertNull(storedToken());
        assertNull(SelfInfoProxy.getInstance().info);
        assertFalse(repository.loggedIn);
        assertTrue(told.contains("logout"));
    }

    @Test
    public void verificationRerunsOnForceLogoutAndOnReset() throws Exception {
        // Run once with no modules, then again with three modules on a new repository; each
        // verification must emit one value.
        await(repository.verifyModules(0, false)).assertValueCount(1);
        BaseModule module = new BaseModule();
        DataCenter.getInstance().modules = Arrays.asList(module, new BaseModule(), new BaseModule());
        HttpMethods.getInstance().listeners.remove(repository);
        VerifyRepository.instance = null;
        repository = VerifyRepository.getInstance();
        repository.getLoginDispatcher().addListener(this);
        await(repository.verifyModules(0, false)).assertValueCount(1);

        await(repository.loginByGuest());
        int requests = server.counts.get("/api/user/info").get();
        told.clear();
        // The reset must fetch self info once more and report one login while keeping the token.
        repository.onReset();
        idleUntil(() -> told.size() == 1);
        assertEquals(requests + 1, server.counts.get("/api/user/info").get());
        assertNotNull(storedToken());

        // A force-logout event on the first module's bus alone must clear the token and log out;
        // it is recorded after the reset's login at index 0.
        module.getEventBus().post(new ModuleForceLogoutEvent());
        idleUntil(() -> storedToken() == null);
        assertFalse(repository.loggedIn);
        assertEquals("logout", told.get(1));
    }

    @Test
    public void selfInfoChanges() throws Exception {
        // Only the first init takes effect; the token stays "migrated".
        assertTrue(SelfRepository.tryInitSelfInfo("migrated"));
        assertFalse(SelfRepository.tryInitSelfInfo("other"));
        assertEquals("migrated", storedToken());

        Optional result = new Optional<>("done");
        assertSame(result, await((Single) new ConfigResultMapper(19).apply(result)).values().get(0));
        InfoBean info = new InfoBean();
        SelfRepository.saveSelfInfo(info);
        // A copy of the same info posts no second event, so two saves give one event.
        SelfRepository.saveSelfInfo(new InfoBean(info));
        assertEquals(1, events.size());
        // Mappers 19 and 21 pass the result through. As checked below, they set both flags on the
        // stored info, not on the object given to saveSelfInfo, which brings the events to three.
        await((Single) new ConfigResultMapper(19).apply(result)).assertValue(result);
        await((Single) new ConfigResultMapper(21).apply(result)).assertValue(result);
        InfoBean saved = SelfInfoProxy.getInstance().info;
        assertTrue(saved.isSet_password() && saved.isIs_bind_parent());
        assertFalse(info.isSet_password());
        assertEquals(3, events.size());

        UserSettingInfoProxy proxy = UserSettingInfoProxy.getInstance();
        proxy.info = new UserSettingInfo();
        proxy.userId = 1L;
        // Mapper 27 returns the result itself rather than a Single, and it clears the user
        // settings info and the user id.
        assertSame(result, new ConfigResultMapper(27).apply(result));
        assertNull(proxy.info);
        assertNull(proxy.userId);
    }
}
