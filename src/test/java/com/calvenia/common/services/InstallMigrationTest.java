/*
 * Tests the first-install flag, the reset of install files from assets, and migration of the
 * previous app's session through its content provider. restart clears the install-check key when
 * asked and puts text on the clipboard. It then drops the helpers' singletons, reruns
 * Application.onCreate and waits for the install check and migration. Migration takes data only
 * from a package named on the clipboard that is installed with the same signature as this app.
 */
package com.calvenia.common.services;

import static com.calvenia.common.services.DeviceServicesTest.await;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;
import android.content.pm.ProviderInfo;
import android.content.pm.Signature;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;

import com.blankj.utilcode.util.ClipboardUtils;
import com.blankj.utilcode.util.Utils;
import com.calvenia.centralhub.CentralHub;
import com.calvenia.centralhub.services.IDeviceId;
import com.calvenia.centralhub.services.IInstallHelper;
import com.calvenia.common.utils.GUIDHelper;
import com.calvenia.core.Optional;
import com.calvenia.core.utils.PathUtil;
import com.calvenia.datacenter.manager.ApiServerManager;
import com.calvenia.datacenter.proxy.AppProxy;
import com.calvenia.datacenter.repository.CommonRepository;
import com.calvenia.datacenter.proxy.SelfInfoProxy;
import com.calvenia.datacenter.repository.RepositoryTask;
import com.calvenia.stubs.migration.MigrationDataProvider;
import com.calvenia.stubs.server.ApiServer;
import com.google.gson.JsonObject;
import com.calvenia.vpn.service.MigrationImpl;
import com.calvenia.vpn.util.ClipboardUtil;
import com.tencent.mmkv.MMKV;

import io.reactivex.Single;
import io.reactivex.internal.operators.single.SingleSubscribeOn;
import io.reactivex.observers.TestObserver;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

@RunWith(RobolectricTestRunner.class)
public class InstallMigrationTest {
    /**
     * Static so the static restart can point each new start at it. It is null whenever no test has
     * a server running, and the migration test clears it when done.
     */
    private static ApiServer server;

    @Before
    public void settle() {
        DeviceServicesTest.settle();
    }

    /** Runs the app's start again as after a process restart, then waits for its migration. */
    private static void restart(boolean freshInstall, String clipboard) {
        // Without the key, the start treats this run as a first install. The clipboard text is
        // where a previous app's package name is offered.
        if (freshInstall) MMKV.mmkvWithID("common").removeValueForKey(InstallHelperImpl.INSTALL_CHECK_KEY);
        ClipboardUtils.copyText(clipboard);
        InstallHelperImpl.instance = null;
        MigrationImpl.instance = null;
        GUIDHelper.instance = null;
        PathUtil.installPath = null;
        RuntimeEnvironment.getApplication().onCreate();
        if (server != null) ApiServerManager.setApiServer(server.url()); // knows the migrated tokens
        DeviceServicesTest.settle();
    }

    @Test
    public void firstInstallUntilRestart() {
        restart(true, "");
        // Only the start that found no key reports a first install. The following start finds the
        // key that was written and reports false.
        assertTrue(CentralHub.getService(IInstallHelper.class).isFirstInstall());
        restart(false, "");
        assertFalse(CentralHub.getService(IInstallHelper.class).isFirstInstall());
    }

    @Test
    public void runAfterInstallCheckWaitsInOrder() {
        // A fresh helper that has never checked. All three waiting Singles must stay pending
        // through an idle. After checkInstall emits TRUE, they run in subscription order and each
        // sees checked already true, so the list reads atrue, btrue, ctrue.
        InstallHelperImpl helper = new InstallHelperImpl();
        List<String> ran = new ArrayList<>();
        List<TestObserver> waiting = new ArrayList<>();
        for (String name : new String[]{"a", "b", "c"}) {
            // ran.add returns true, which is the value each waiter must emit.
            Single source = Single.fromCallable(() -> ran.add(name + helper.checked));
            waiting.add(helper.runAfterInstallCheck(new SingleSubscribeOn<>(source, Schedulers.trampoline())).test());
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, ran.size());
        TestObserver check = helper.checkInstall().test();
        shadowOf(Looper.getMainLooper()).idle();
        check.assertValue(Boolean.TRUE);
        assertEquals(Arrays.asList("atrue", "btrue", "ctrue"), ran);
        for (TestObserver observer : waiting) observer.assertValue(true);
    }

    @Test
    public void installFilesAreReplacedByAssets() throws Exception {
        // A stray file in app/install must be gone after a start, leaving exactly the app/install
        // assets. Both listings are sorted because neither list call promises an order.
        File dir = new File(Utils.getApp().getFilesDir(), "app/install");
        dir.mkdirs();
        assertTrue(new File(dir, "old.txt").createNewFile());
        restart(false, "");
        String[] assets = Utils.getApp().getAssets().list("app/install");
        String[] files = dir.list();
        Arrays.sort(assets);
        Arrays.sort(files);
        assertArrayEquals(assets, files);
    }

    @Test
    public void migrationAppliesThePreviousAppsData() {
        // The server maps both tokens to user 7, so either migrated token passes as a logged-in
        // session. The provider is registered under com.old.app before that package is installed.
        server = ApiServer.start(0);
        JsonObject user = new JsonObject();
        user.addProperty("user_id", 7);
        server.users.put(7L, user);
        server.tokens.put("tok-1", 7L);
        server.tokens.put("tok-2", 7L);
        Robolectric.setupContentProvider(MigrationDataProvider.class, "com.old.app.migrationdataprovider");
        MigrationDataProvider.token = "tok-1";
        MigrationDataProvider.guid = "guid-old";
        MigrationDataProvider.hasAutoGuestLoggedIn = true;
        MigrationDataProvider.servesData = true;
        SelfInfoProxy.getInstance().setToken(null);
        AppProxy.getInstance().info.setHasAutoGuestLoggedIn(false);

        // With an empty clipboard no package is named, so no token is taken even though a provider
        // answers.
        restart(true, "");
        assertNull(SelfInfoProxy.getInstance().token);

        // An app signed otherwise is not trusted with the session, whatever its provider answers.
        installApp("com.other.app", "0c0d");
        Robolectric.setupContentProvider(MigrationDataProvider.class, "com.other.app.migrationdataprovider");
        restart(true, "com.other.app");
        assertNull(SelfInfoProxy.getInstance().token);

        installApp("com.old.app", "0a0b");
        // The signature now matches this app's. Token, GUID and the auto-guest flag are taken, and
        // the clipboard is emptied once they are applied.
        restart(true, "com.old.app");
        assertEquals("tok-1", SelfInfoProxy.getInstance().token);
        assertEquals("guid-old", await(CentralHub.getService(IDeviceId.class).getGuid()));
        assertTrue(AppProxy.getInstance().info.isHasAutoGuestLoggedIn());
        assertEquals("", ClipboardUtil.getText());

        // An older previous app without /data: the token comes from /token.
        MigrationDataProvider.servesData = false;
        MigrationDataProvider.token = "tok-2";
        SelfInfoProxy.getInstance().setToken(null);
        restart(true, "com.old.app");
        assertEquals("tok-2", SelfInfoProxy.getInstance().token);
        assertEquals("", ClipboardUtil.getText());
        SelfInfoProxy.getInstance().setToken(null);
        SelfInfoProxy.getInstance().setInfo(null);

        // A previous app whose provider refuses: migrate() is released (restart waits for it)
        // and requests go.
        installApp("com.refused.app", "0a0b");
        // Every query on this provider throws. restart still returns because its settle requires
        // migrate() to give Optional.EMPTY, and a later config request must still complete.
        Robolectric.setupContentProvider(RefusingProvider.class, "com.refused.app.migrationdataprovider");
        restart(true, "com.refused.app");
        assertNull(SelfInfoProxy.getInstance().token);
        await(CommonRepository.fetchConfig());
        // Stopping the server and clearing the field keeps later restarts from pointing at a
        // closed port.
        server.stop();
        server = null;
    }

    /** Installs an app that serves the migration provider, this app being signed "0a0b". */
    private static void installApp(String packageName, String signature) {
        // This app gets signature "0a0b", so the installed package's own signature decides whether
        // the two match.
        ShadowPackageManager packageManager = shadowOf(Utils.getApp().getPackageManager());
        packageManager.getInternalMutablePackageInfo(Utils.getApp().getPackageName()).signatures =
                new Signature[]{new Signature("0a0b")};
        ProviderInfo provider = new ProviderInfo();
        provider.authority = packageName + ".migrationdataprovider";
        provider.packageName = packageName;
        provider.name = MigrationDataProvider.class.getName();
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.providers = new ProviderInfo[]{provider};
        info.signatures = new Signature[]{new Signature(signature)};
        packageManager.installPackage(info);
    }

    /**
     * Behaves like a previous app that denies access: each query throws the SecurityException
     * Android raises on a permission denial.
     */
    public static class RefusingProvider extends MigrationDataProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            throw new SecurityException("Permission Denial");
        }
    }

    @Test
    public void migrateReleasesEveryWaiter() {
        // A fresh MigrationImpl that nothing has released yet. Both subscribers stay pending, then
        // a single accept of RepositoryTask 23 gives each of them Optional.EMPTY, so an earlier
        // waiter is not dropped when a later one subscribes.
        MigrationImpl migration = new MigrationImpl();
        MigrationImpl.instance = migration;
        TestObserver first = migration.migrate().test();
        TestObserver second = migration.migrate().test();
        shadowOf(Looper.getMainLooper()).idle();
        first.assertNoValues();
        new RepositoryTask(23).accept(null);
        first.assertValue(Optional.EMPTY);
        second.assertValue(Optional.EMPTY);
    }
}
