package com.calvenia.vpn;

import android.app.Application;
import android.text.TextUtils;

import com.blankj.utilcode.util.Utils;
import com.calvenia.centralhub.CentralHub;
import com.calvenia.centralhub.services.ICrashReport;
import com.calvenia.centralhub.services.IDeviceId;
import com.calvenia.centralhub.services.IDownloader;
import com.calvenia.centralhub.services.IHttpHeader;
import com.calvenia.centralhub.services.IInstallHelper;
import com.calvenia.centralhub.services.ILoading;
import com.calvenia.centralhub.services.ILogger;
import com.calvenia.centralhub.services.IMigration;
import com.calvenia.centralhub.services.IToast;
import com.calvenia.centralhub.services.config.IConfigProvider;
import com.calvenia.common.services.ConfigProviderImpl;
import com.calvenia.common.services.CrashReportImpl;
import com.calvenia.common.services.DeviceIdImpl;
import com.calvenia.common.services.HttpHeaderImpl;
import com.calvenia.common.services.InstallHelperImpl;
import com.calvenia.common.services.ToastImpl;
import com.calvenia.core.Optional;
import com.calvenia.datacenter.manager.ApiServerManager;
import com.calvenia.datacenter.proxy.SelfInfoProxy;
import com.calvenia.datacenter.repository.CommonRepository;
import com.calvenia.datacenter.repository.RepositoryTask;
import com.calvenia.datacenter.repository.RuleRepository;
import com.calvenia.datacenter.repository.SelfRepository;
import com.calvenia.datacenter.repository.VPNRepository;
import com.calvenia.datacenter.repository.VerifyRepository;
import com.calvenia.datacenter.services.download.DownloaderImpl;
import com.calvenia.uikit.manager.LoadingManager;
import com.calvenia.vpn.service.LoggerImpl;
import com.calvenia.vpn.service.MigrationImpl;
import com.tencent.mmkv.MMKV;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.internal.functions.Functions;
import io.reactivex.internal.operators.single.SingleCreate;
import io.reactivex.internal.operators.single.SingleSubscribeOn;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

/**
 * The app's start: the manifest's Application class, created by Android before anything else runs.
 * It registers the services, creates the repositories and sets the launch work going.
 */
public class VPNProvider extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        Application app = this;
        Utils.init(app);
        MMKV.initialize(app);
        // Registered in the order they need each other: the crash report and the downloader
        // reach the repositories, which read the config and log through the others.
        CentralHub.register(ILogger.class, LoggerImpl.INSTANCE);
        CentralHub.register(IConfigProvider.class, new ConfigProviderImpl());
        CentralHub.register(ILoading.class, new LoadingManager());
        ToastImpl.instance = new ToastImpl();
        CentralHub.register(IToast.class, ToastImpl.instance);
        DeviceIdImpl.instance = new DeviceIdImpl();
        CentralHub.register(IDeviceId.class, DeviceIdImpl.instance);
        InstallHelperImpl.instance = new InstallHelperImpl();
        CentralHub.register(IInstallHelper.class, InstallHelperImpl.instance);
        MigrationImpl.instance = new MigrationImpl();
        CentralHub.register(IMigration.class, MigrationImpl.instance);
        HttpHeaderImpl.instance = new HttpHeaderImpl();
        CentralHub.register(IHttpHeader.class, HttpHeaderImpl.instance);
        DownloaderImpl.instance = new DownloaderImpl();
        CentralHub.register(IDownloader.class, DownloaderImpl.instance);
        CrashReportImpl.instance = new CrashReportImpl();
        CentralHub.register(ICrashReport.class, CrashReportImpl.instance);
        RxJavaPlugins.setErrorHandler(new RepositoryTask(19));

        CommonRepository.getInstance();
        VerifyRepository.getInstance();
        SelfRepository.getInstance();
        RuleRepository.getInstance();
        VPNRepository.getInstance();

        // Launch work. The install check goes first on its serial queue. The install files are
        // reset, then, once the check has run, the
        // previous app's data is migrated and the waiters of the migration are released.
        IInstallHelper installHelper = CentralHub.get(IInstallHelper.class);
        installHelper.checkInstall().subscribe(Functions.emptyConsumer(), new RepositoryTask(11));
        Single install = new SingleCreate<>(new RepositoryTask(20)).onErrorReturnItem(false)
                .map(new RepositoryTask(22));
        installHelper.runAfterInstallCheck(new SingleSubscribeOn<>(install, Schedulers.io()))
                // A failed migration is logged, then releases its waiters as one that found nothing.
                .doOnError(new RepositoryTask(11)).onErrorReturnItem(Optional.EMPTY)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(result -> {
                    new RepositoryTask(23).accept(result);
                    startSession();
                }, new RepositoryTask(11));
        CentralHub.get(IHttpHeader.class).prepareHeaders().subscribe(Functions.emptyConsumer(), new RepositoryTask(11));
        ApiServerManager.pickFastestApiServer();
        CommonRepository.getConfigs().subscribe(Functions.emptyConsumer(), new RepositoryTask(11));
        CommonRepository.checkUpdate().subscribe(Functions.emptyConsumer(), new RepositoryTask(11));
        CommonRepository.activate().subscribe(Functions.emptyConsumer(), new RepositoryTask(11));
    }

    /**
     * The login state is known once the migration has applied its token: a stored session is
     * verified from its cached info, then the managers that depend on the user start.
     */
    private static void startSession() {
        Single verified = TextUtils.isEmpty(SelfInfoProxy.getInstance().token) ? Single.just(Optional.EMPTY)
                : VerifyRepository.getInstance().fetchSelfInfo(0);
        verified.subscribe((result, error) -> new RepositoryTask(21).accept(null));
    }
}
