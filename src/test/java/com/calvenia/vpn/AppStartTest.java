/*
 * Checks that starting the app under Robolectric registers the listed services in CentralHub. The
 * logger and the toast must be their known singletons, and the other seven lookups must give
 * instances of their interfaces. The config provider must also have server config data, a channel
 * code and a platform.
 */
package com.calvenia.vpn;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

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
import com.calvenia.common.services.ToastImpl;
import com.calvenia.vpn.service.LoggerImpl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    @Test
    public void startRegistersEveryService() {
        assertSame(LoggerImpl.INSTANCE, CentralHub.get(ILogger.class));
        // The toast is looked up with getService, the other services with get.
        assertSame(ToastImpl.instance, CentralHub.getService(IToast.class));
        for (Class<?> type : new Class<?>[]{IDeviceId.class, ICrashReport.class, IHttpHeader.class,
                IInstallHelper.class, IDownloader.class, IMigration.class, ILoading.class}) {
            // The interface name is the assertion message, so a failure names the service that is
            // missing or of the wrong type.
            assertTrue(type.getName(), type.isInstance(CentralHub.get(type)));
        }
        IConfigProvider config = CentralHub.get(IConfigProvider.class);
        // These values are asserted straight after start, with no looper idling, so they must
        // already be set by the app's start.
        assertNotNull(config.getConfig().getServerConfig().getData());
        assertNotNull(config.getChannelInfo().getChannelCode());
        assertNotNull(config.getPlatformInfo().getPlatform());
    }
}
