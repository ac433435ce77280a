package com.calvenia.vpn;

import android.app.Application;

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
import com.calvenia.datacenter.repository.CommonRepository;
import com.calvenia.datacenter.repository.RepositoryTask;
import com.calvenia.datacenter.repository.RuleRepository;
import com.calvenia.datacenter.repository.SelfRepository;
import com.calvenia.datacenter.repository.VerifyRepository;
import com.calvenia.datacenter.services.download.DownloaderImpl;
import com.calvenia.uikit.manager.LoadingManager;
import com.calvenia.vpn.service.LoggerImpl;
import com.calvenia.vpn.service.MigrationImpl;
import com.tencent.mmkv.MMKV;

import io.reactivex.plugins.RxJavaPlugins;

/**
 * The app's start: the manifest's Application class, created by Android before anything else runs.
 * It registers the services, creates the repositories and sets the launch work going.
 */
public class VPNProvider extends Application {
    public static int state;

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
        if (ToastImpl.instance == null) ToastImpl.instance = new ToastImpl();
        CentralHub.register(IToast.class, ToastImpl.instance);
        if (DeviceIdImpl.instance == null) DeviceIdImpl.instance = new DeviceIdImpl();
        CentralHub.register(IDeviceId.class, DeviceIdImpl.instance);
        if (InstallHelperImpl.instance == null) InstallHelperImpl.instance = new InstallHelperImpl();
        CentralHub.register(IInstallHelper.class, InstallHelperImpl.instance);
        if (MigrationImpl.instance == null) MigrationImpl.instance = new MigrationImpl();
        CentralHub.register(IMigration.class, MigrationImpl.instance);
        if (HttpHeaderImpl.instance == null) HttpHeaderImpl.instance = new HttpHeaderImpl();
        CentralHub.register(IHttpHeader.class, HttpHeaderImpl.instance);
        if (DownloaderImpl.instance == null) DownloaderImpl.instance = new DownloaderImpl();
        CentralHub.register(IDownloader.class, DownloaderImpl.instance);
        if (CrashReportImpl.instance == null) CrashReportImpl.instance = new CrashReportImpl();
        CentralHub.register(ICrashReport.class, CrashReportImpl.instance);
        RxJavaPlugins.setErrorHandler(new RepositoryTask(19));

        CommonRepository.getInstance();
        VerifyRepository.getInstance();
        SelfRepository.getInstance();
        RuleRepository.getInstance();
    }
}
