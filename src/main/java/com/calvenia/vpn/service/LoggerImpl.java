/*
 * Logger registered at startup. Info, warn and error each go to logcat and then to the day's file,
 * and log is an alias for info. Every call opens, appends to and closes the file under the
 * instance's lock. Export zips the logs through RepositoryTask 24 on the io scheduler, and upload
 * chains RepositoryTask 25 onto that zip with flatMap.
 */
package com.calvenia.vpn.service;

import android.os.Build;
import android.util.Log;

import com.blankj.utilcode.util.AppUtils;
import com.calvenia.centralhub.services.ILogger;
import com.calvenia.datacenter.repository.RepositoryTask;
import com.calvenia.logger.LogUtil;

import io.reactivex.Single;
import io.reactivex.internal.operators.single.SingleCreate;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Writes every message to logcat and appends it to the day's file in LogUtil's log folder.
 */
public class LoggerImpl implements ILogger {
    /**
     * The single instance VPNProvider registers as the ILogger.
     */
    public static LoggerImpl INSTANCE = new LoggerImpl();
    // Numbers the log zips made by RepositoryTask(24).
    public static AtomicInteger zipCounter = new AtomicInteger();

    /**
     * Builds a text block of package name, version name and code, device maker and model, and
     * Android release and API level, each line ending in a newline.
     */
    public static String getSystemInfo() {
        return "app: " + AppUtils.getAppPackageName() + " " + AppUtils.getAppVersionName()
                + " (" + AppUtils.getAppVersionCode() + ")\ndevice: " + Build.MANUFACTURER + " "
                + Build.MODEL + "\nandroid: " + Build.VERSION.RELEASE + " (" + Build.VERSION.SDK_INT + ")\n";
    }

    /**
     * Zips the log files, the Clash core's log and system.txt into the cache dir (RepositoryTask
     * 24) and emits the zip's path.
     */
    public Single exportLogs() {
        // The zipping runs on the io scheduler, off the caller's thread, and runs again for each
        // subscription.
        return new SingleCreate<>(new RepositoryTask(24)).subscribeOn(Schedulers.io());
    }

    /**
     * Exports the logs, then uploads the zip with the API config (RepositoryTask 25).
     */
    public Single uploadLogs() {
        // The upload starts only after the zip's path is emitted; an export error ends the chain
        // before any upload.
        return exportLogs().flatMap(new RepositoryTask(this));
    }

    @Override
    public void log(String tag, String msg) {
        info(tag, msg);
    }

    @Override
    public void info(String tag, String msg) {
        Log.i(tag, msg);
        write("I", tag, msg, null);
    }

    @Override
    public void warn(String tag, String msg) {
        Log.w(tag, msg);
        write("W", tag, msg, null);
    }

    @Override
    public void error(String tag, String msg, Throwable throwable) {
        Log.e(tag, msg, throwable);
        write("E", tag, msg, throwable);
    }

    /**
     * Synchronized on the instance, so lines written from different threads never interleave
     * inside the file.
     */
    private synchronized void write(String level, String tag, String msg, Throwable throwable) {
        Date now = new Date();
        File dir = LogUtil.getLogDir();
        // Creates the folder on the first write; when it already exists the false result is
        // harmless.
        dir.mkdirs();
        // The name is the local date as eight digits, year then month then day, plus .log. A new
        // file starts whenever the date changes, and the names sort by day, which is the order
        // LogUtil.getLogFiles returns.
        File file = new File(dir, new SimpleDateFormat("yyyyMMdd", Locale.US).format(now) + ".log");
        // The true flag makes FileWriter append; try-with-resources closes the file on every call,
        // even on failure.
        try (PrintWriter out = new PrintWriter(new FileWriter(file, true))) {
            // Each line has a millisecond timestamp, then the level letter, tag and message.
            out.println(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(now)
                    + " " + level + "/" + tag + ": " + msg);
            if (throwable != null) {
                // The stack trace follows the line it belongs to, inside the same locked write.
                throwable.printStackTrace(out);
            }
        } catch (IOException e) {
            // A failure goes only to logcat, not back through write, so it cannot loop on the same
            // broken file.
            Log.e("com.calvenia.vpn.service.LoggerImpl", "Write log file failed", e);
        }
    }
}
