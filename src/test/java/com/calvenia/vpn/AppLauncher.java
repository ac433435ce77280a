/*
 * Runs as a JUnit test but asserts nothing. It idles the main looper every 100 ms, for up to 20 s,
 * until ApiConfigProxy has a config and DataCenter has headers. It then prints the CentralHub
 * implementation of each listed service, the prepared headers, the fetched config and HttpMethods'
 * base URL.
 */
package com.calvenia.vpn;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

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
import com.calvenia.datacenter.DataCenter;
import com.calvenia.datacenter.http.HttpMethods;
import com.calvenia.datacenter.proxy.ApiConfigProxy;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app under Robolectric from its manifest (README: mvn -B test -Dtest=AppLauncher, with
 * the API server stand-in running). It does the host's part only, running the main looper while
 * the launch work goes on, then prints what the start did.
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {
    @Test
    public void launch() throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        // The loop ends early once both the config and the headers are present. After 20 s it goes
        // on anyway and prints whatever state exists.
        while (System.currentTimeMillis() < end && (ApiConfigProxy.getInstance().config == null
                || DataCenter.getInstance().headers.isEmpty())) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
        // Ten service interfaces are listed; each line shows which concrete class CentralHub holds
        // for it.
        for (Class<?> type : new Class<?>[]{ILogger.class, IToast.class, IConfigProvider.class, ILoading.class,
                IDeviceId.class, IInstallHelper.class, IMigration.class, IHttpHeader.class, IDownloader.class,
                ICrashReport.class}) {
            System.out.println("service registered: " + type.getSimpleName() + " -> "
                    + CentralHub.get(type).getClass().getName());
        }
        System.out.println("headers prepared: " + DataCenter.getInstance().headers);
        System.out.println("config fetched: " + ApiConfigProxy.getInstance().config);
        // baseUrl is read straight from the field and shows which server address the start ended
        // up using.
        System.out.println("server picked: " + HttpMethods.getInstance().baseUrl);
    }
}
