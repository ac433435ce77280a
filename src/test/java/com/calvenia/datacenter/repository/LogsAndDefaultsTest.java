/*
 * Robolectric tests for log export and upload through LoggerImpl, and for what RepositoryTask
 * built with -1 does: compressing a bitmap to JPEG, emitting the current activity and showing
 * error toasts. run repeats CommonRepositoryTest's polling loop. writeLogs logs a line through the
 * ILogger service and writes a second file to disk, so each export has content. Only the upload
 * test starts an ApiServer, and it stops the server in finally.
 */
package com.calvenia.datacenter.repository;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;

import com.calvenia.centralhub.CentralHub;
import com.calvenia.centralhub.services.ILogger;
import com.calvenia.centralhub.services.permission.PermissionException;
import com.calvenia.datacenter.http.exceptions.ApiException;
import com.calvenia.datacenter.http.modules.base.base.beans.UploadLogBean;
import com.calvenia.datacenter.manager.ApiServerManager;
import com.calvenia.datacenter.proxy.ApiConfigProxy;
import com.calvenia.logger.LogUtil;
import com.calvenia.stubs.server.ApiServer;
import com.calvenia.vpn.service.LoggerImpl;
import com.github.kr328.clash.core.Clash;

import io.reactivex.Single;
import io.reactivex.internal.operators.single.SingleCreate;
import io.reactivex.observers.TestObserver;
import io.reactivex.plugins.RxJavaPlugins;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.locks.LockSupport;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LogsAndDefaultsTest {

    /** Runs a Single to its end and returns its value or its error. */
    static Object run(Single single) {
        TestObserver o = single.test();
        // Bounded at 1000 rounds of about 10 ms each; on timeout, values().get(0) throws.
        for (int i = 0; i < 1000 && o.valueCount() + o.errorCount() == 0; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            LockSupport.parkNanos(10_000_000L);
        }
        return o.errorCount() > 0 ? o.errors().get(0) : o.values().get(0);
    }

    /** Some logging, and the log the Clash core would have written. */
    static void writeLogs() throws IOException {
        CentralHub.get(ILogger.class).log("LogsTest", "something to export");
        File clashLog = new File(Clash.d);
        // Files.write does not create missing folders, so the parent folders are made first.
        clashLog.getParentFile().mkdirs();
        Files.write(clashLog.toPath(), "clash core log".getBytes(StandardCharsets.UTF_8));
    }

    @Test
    public void exportZipsSystemInfoAndLogFiles() throws Exception {
        writeLogs();
        Object zip = run(LoggerImpl.INSTANCE.exportLogs());
        List<String> names = new ArrayList<>();
        try (ZipFile zipFile = new ZipFile((String) zip)) {
            // Only entry names are compared; the contents are not read.
            for (ZipEntry entry : Collections.list(zipFile.entries())) names.add(entry.getName());
        }
        assertTrue(names.contains("system.txt"));
        assertTrue(names.contains(new File(Clash.d).getName()));
        for (File log : LogUtil.getLogFiles()) assertTrue(names.contains(log.getName()));
    }

    @Test
    public void exportWithoutLogFilesFails() {
        // Deletes every listed log file, so the export has none of them and must fail with the
        // ApiException checked below.
        for (File log : LogUtil.getLogFiles()) log.delete();
        Object error = run(LoggerImpl.INSTANCE.exportLogs());
        assertTrue(error instanceof ApiException);
        assertEquals("Log file not found.", ((ApiException) error).getMessage());
    }

    @Test
    public void uploadSendsZipAfterFetchingApiConfig() throws Exception {
        ApiServer server = ApiServer.start(0);
        try {
            ApiServerManager.setApiServer(server.url());
            // Clearing the API config makes the upload fetch it first, which the request count of
            // one and the non-null config confirm.
            ApiConfigProxy.getInstance().config = null;
            writeLogs();
            Object result = run(LoggerImpl.INSTANCE.uploadLogs());
            assertTrue(String.valueOf(result), result instanceof UploadLogBean);
            assertEquals(1, server.count("/api/base/config"));
            assertNotNull(ApiConfigProxy.getInstance().config);
            assertEquals(1, server.uploads.size());
            String name = server.uploads.keySet().iterator().next();
            // Upload name: fourteen digits, an underscore, "unknown" or a number, an underscore,
            // then one to four digits.
            assertTrue(name, name.matches("\\d{14}_(unknown|\\d+)_\\d{1,4}"));
            byte[] zip = server.uploads.get(name);
            // ISO-8859-1 maps each byte to one char, so this checks that the first two bytes are
            // the zip signature "PK".
            assertEquals("PK", new String(zip, 0, 2, StandardCharsets.ISO_8859_1));
        } finally {
            server.stop();
        }
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void defaultApplyCompressesBitmapToJpeg() throws Exception {
        // Native graphics mode lets the bitmap really be encoded. The result must start with the
        // JPEG marker bytes FF D8 and be smaller than the raw 200×200×4 = 160,000 bytes.
        Bitmap bitmap = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        byte[] jpeg = (byte[]) run((Single) new RepositoryTask(-1).apply(bitmap));
        assertEquals((byte) 0xFF, jpeg[0]);
        assertEquals((byte) 0xD8, jpeg[1]);
        assertTrue(jpeg.length < 200 * 200 * 4);
    }

    @Test
    public void defaultSubscribeEmitsCurrentActivity() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Used as a SingleOnSubscribe, the task is expected to emit the activity that setup() just
        // created and resumed.
        assertSame(activity, run(new SingleCreate<>(new RepositoryTask(-1))));
    }

    @Test
    public void undeliverableErrorIsLoggedWithCause() throws Exception {
        // This test installs no error handler, and it expects the error in the app's log: the last
        // file LogUtil lists must hold both the message and the cause.
        RxJavaPlugins.onError(new IOException("lost on the way"));
        String log = new String(Files.readAllBytes(LogUtil.getLogFiles().get(LogUtil.getLogFiles().size() - 1).toPath()),
                StandardCharsets.UTF_8);
        assertTrue(log.contains("Undeliverable exception received"));
        assertTrue(log.contains("java.io.IOException: lost on the way"));
    }

    @Test
    public void errorsToastUnlessPermissionAndLoadingShows() {
        ShadowToast.reset();
        // A PermissionException shows no toast. Any other error toasts its message, and task 18
        // with a null error adds a second toast.
        new RepositoryTask(-1).accept(new PermissionException("denied"));
        assertEquals(0, ShadowToast.shownToastCount());
        new RepositoryTask(-1).accept(new IllegalStateException("plain failure"));
        assertEquals("plain failure", ShadowToast.getTextOfLatestToast());
        new RepositoryTask(18).accept(null);
        assertEquals(2, ShadowToast.shownToastCount());
    }
}
