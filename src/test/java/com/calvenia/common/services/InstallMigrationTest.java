package com.calvenia.common.services;

import static com.calvenia.common.services.DeviceServicesTest.await;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.blankj.utilcode.util.ClipboardUtils;
import com.blankj.utilcode.util.Utils;
import com.calvenia.centralhub.CentralHub;
import com.calvenia.centralhub.services.IDeviceId;
import com.calvenia.centralhub.services.IInstallHelper;
import com.calvenia.common.utils.GUIDHelper;
import com.calvenia.core.Optional;
import com.calvenia.core.utils.PathUtil;
import com.calvenia.datacenter.proxy.AppProxy;
import com.calvenia.datacenter.proxy.SelfInfoProxy;
import com.calvenia.datacenter.repository.RepositoryTask;
import com.calvenia.stubs.migration.MigrationDataProvider;
import com.calvenia.vpn.service.MigrationImpl;
import com.calvenia.vpn.util.ClipboardUtil;
import com.tencent.mmkv.MMKV;

import io.reactivex.Single;
import io.reactivex.internal.operators.single.SingleCreate;
import io.reactivex.internal.operators.single.SingleSubscribeOn;
import io.reactivex.observers.TestObserver;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class InstallMigrationTest {
    private static InstallHelperImpl freshInstall() {
        MMKV.mmkvWithID("common").removeValueForKey(InstallHelperImpl.INSTALL_CHECK_KEY);
        InstallHelperImpl helper = new InstallHelperImpl();
        CentralHub.register(IInstallHelper.class, helper);
        return helper;
    }

    @Test
    public void firstInstallUntilRestart() {
        InstallHelperImpl helper = freshInstall();
        assertTrue(helper.isFirstInstall());
        assertEquals(Boolean.TRUE, await(helper.checkInstall()));
        assertTrue(helper.isNewInstall());
        assertFalse(new InstallHelperImpl().isFirstInstall());
    }

    @Test
    public void runAfterInstallCheckWaitsInOrder() {
        InstallHelperImpl helper = freshInstall();
        List<String> ran = new ArrayList<>();
        TestObserver check = helper.checkInstall().test();
        List<TestObserver> waiting = new ArrayList<>();
        for (String name : new String[]{"a", "b", "c"}) {
            Single source = Single.fromCallable(() -> ran.add(name + helper.checked));
            waiting.add(helper.runAfterInstallCheck(new SingleSubscribeOn<>(source, Schedulers.trampoline())).test());
        }
        shadowOf(Looper.getMainLooper()).idle();
        check.assertValue(Boolean.TRUE);
        assertEquals(Arrays.asList("atrue", "btrue", "ctrue"), ran);
        for (TestObserver observer : waiting) observer.assertValue(true);
    }

    @Test
    public void installFilesAreReplacedByAssets() throws Exception {
        PathUtil.installPath = null;
        File dir = new File(Utils.getApp().getFilesDir(), "app/install");
        dir.mkdirs();
        assertTrue(new File(dir, "old.txt").createNewFile());
        await(new SingleCreate<>(new RepositoryTask(20)));
        String[] assets = Utils.getApp().getAssets().list("app/install");
        String[] files = dir.list();
        Arrays.sort(assets);
        Arrays.sort(files);
        assertArrayEquals(assets, files);
    }

    private static void migrate(String clipboard) {
        ClipboardUtils.copyText(clipboard);
        await(freshInstall().checkInstall().map(new RepositoryTask(22)));
    }

    @Test
    public void migrationAppliesThePreviousAppsData() {
        Robolectric.setupContentProvider(MigrationDataProvider.class, "com.old.app.migrationdataprovider");
        MigrationDataProvider.token = "tok-1";
        MigrationDataProvider.guid = "guid-old";
        MigrationDataProvider.hasAutoGuestLoggedIn = true;
        MigrationDataProvider.servesData = true;
        SelfInfoProxy.getInstance().setToken(null);
        AppProxy.getInstance().info.setHasAutoGuestLoggedIn(false);
        GUIDHelper.instance = null;

        migrate("");
        assertNull(SelfInfoProxy.getInstance().token);

        migrate("com.old.app");
        assertEquals("tok-1", SelfInfoProxy.getInstance().token);
        assertEquals("guid-old", await(CentralHub.getService(IDeviceId.class).getGuid()));
        assertTrue(AppProxy.getInstance().info.isHasAutoGuestLoggedIn());
        assertEquals("", ClipboardUtil.getText());

        // An older previous app without /data: the token comes from /token.
        MigrationDataProvider.servesData = false;
        MigrationDataProvider.token = "tok-2";
        SelfInfoProxy.getInstance().setToken(null);
        migrate("com.old.app");
        assertEquals("tok-2", SelfInfoProxy.getInstance().token);
        assertEquals("", ClipboardUtil.getText());
    }

    @Test
    public void migrateReleasesEveryWaiter() {
        MigrationImpl.instance = new MigrationImpl();
        TestObserver first = MigrationImpl.instance.migrate().test();
        TestObserver second = MigrationImpl.instance.migrate().test();
        shadowOf(Looper.getMainLooper()).idle();
        first.assertNoValues();
        new RepositoryTask(23).accept(null);
        first.assertValue(Optional.EMPTY);
        second.assertValue(Optional.EMPTY);
        assertEquals(Optional.EMPTY, await(MigrationImpl.instance.migrate()));
    }
}
