/*
 * Implements IDownloader with files kept under one download directory and records kept in the
 * download Room database. startDownload hands out an id, registers a DownloadWrapper and schedules
 * StartDownloadAction on the single scheduler, which calls fetchOrDownload. That call returns an
 * existing file at once, joins a download already running for the same url, or starts an HTTP
 * stream whose outcome goes to DownloadSuccessConsumer or DownloadTaskHandler. Callers of one url
 * share a DownloadingTask and are told apart by blocks, and the key handed back is the url, an
 * underscore and the block id. cancelById and cancelByKey undo these steps, and requestInfo
 * removes a url's file and record.
 */
package com.calvenia.datacenter.services.download;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.room.RoomDatabase;

import com.blankj.utilcode.util.ConvertUtils;
import com.blankj.utilcode.util.FileUtils;
import com.blankj.utilcode.util.PathUtils;
import com.blankj.utilcode.util.Utils;
import com.calvenia.centralhub.services.IDownloader;
import com.calvenia.core.utils.DoFinallyAction;
import com.calvenia.core.utils.PathUtil;
import com.calvenia.datacenter.db.BaseDatabaseHelper;
import com.calvenia.datacenter.db.DatabaseException;
import com.calvenia.datacenter.http.ErrorResumeFunction;
import com.calvenia.datacenter.http.HttpBuilder;
import com.calvenia.datacenter.http.HttpTimeoutInterceptor;
import com.calvenia.datacenter.http.HttpWrapper;
import com.calvenia.datacenter.http.RequestCallback;
import com.calvenia.datacenter.http.exceptions.ApiException;
import com.calvenia.datacenter.repository.RepositoryTask;
import com.calvenia.datacenter.services.download.db.DownloadDatabase;
import com.calvenia.datacenter.services.download.db.DownloadDatabaseHelper;
import com.calvenia.datacenter.services.download.db.entity.TRecord;
import com.calvenia.third.login.compat.DatabaseQuery;
import com.pulseglow.flow.R;
import com.uber.autodispose.AutoDispose;
import com.uber.autodispose.ScopeProvider;
import com.uber.autodispose.SingleSubscribeProxy;

import io.reactivex.Completable;
import io.reactivex.Scheduler;
import io.reactivex.Single;
import io.reactivex.internal.disposables.DisposableHelper;
import io.reactivex.internal.functions.Functions;
import io.reactivex.internal.functions.ObjectHelper;
import io.reactivex.internal.observers.CallbackCompletableObserver;
import io.reactivex.internal.observers.ConsumerSingleObserver;
import io.reactivex.internal.operators.completable.CompletableObserveOn;
import io.reactivex.internal.operators.single.SingleCreate;
import io.reactivex.internal.operators.single.SingleDoFinally;
import io.reactivex.internal.operators.single.SingleMap;
import io.reactivex.internal.operators.single.SingleObserveOn;
import io.reactivex.internal.operators.single.SingleResumeNext;
import io.reactivex.internal.operators.single.SingleSubscribeOn;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

/**
 * tasksByUrl holds downloads in progress, keyed by url rather than by the returned key, and shared
 * by every caller of that url. Where both locks are taken, wrappersById is locked before
 * tasksByUrl.
 */
public class DownloaderImpl implements IDownloader {

    /**
     * Per-id state of one startDownload call. key stays null until fetchOrDownload has returned,
     * and stays null when that call already delivered the result.
     */
    public static class DownloadWrapper {

        public long id;
        public String key;

        public String url;

        public CompletionListener listener;

        /**
         * Disposed on cancel, so a StartDownloadAction that has not yet run is dropped.
         */
        public CallbackCompletableObserver subscription;
    }

    public static volatile DownloaderImpl instance;

    // Observables that are waiting for downloading
    public final HashMap<String, DownloadingTask> tasksByUrl = new HashMap<>();

    /**
     * Live startDownload calls by id. An entry leaves when its call finishes, fails or is
     * cancelled.
     */
    public final HashMap<Long, DownloadWrapper> wrappersById = new HashMap<>();

    /**
     * Ids start at 1 and only grow, so one instance never reuses an id.
     */
    public final AtomicLong idCounter = new AtomicLong(1);

    /**
     * Root that every record path and buildPath result is joined to.
     */
    public final String downloadDir;

    /**
     * Reuses PathUtil.downloadPath when it is set; otherwise it fills that field with the app
     * files dir joined with app/download, so later instances share it. A database task with code
     * 14 then runs on the single scheduler, unbound from any lifecycle, and RepositoryTask 11
     * receives its errors.
     */
    public DownloaderImpl() {
        if (TextUtils.isEmpty(PathUtil.downloadPath)) {
            File filesDir = Utils.getApp().getFilesDir();
            PathUtil.downloadPath = PathUtils.join(filesDir == null ? "" : filesDir.getAbsolutePath(), "app/download");
        }
        downloadDir = PathUtil.downloadPath;
        final DownloadDatabaseHelper helper = DownloadDatabaseHelper.getInstance();
        final SingleSubscribeOn query = new SingleSubscribeOn<>(new SingleCreate<>(new DatabaseQuery(helper, 14)), Schedulers.single());
        final SingleSubscribeProxy proxy = AutoDispose.autoDisposable(ScopeProvider.UNBOUND).apply(query);
        proxy.subscribe(Functions.emptyConsumer(), new RepositoryTask(11));
    }

    /**
     * Returns a path relative to downloadDir made of a folder and a file name. Type 5 keeps the
     * url's own file name. Other types use the upper-case hex MD5 of the url bytes plus the url's
     * extension, so a url ending in .png under type 1 gives image, then a 32-character hex name
     * with .png.
     */
    public static String buildPath(final int contentType, @Nullable final String url) {
        String fileName;
        if (contentType == 5) {
            fileName = FileUtils.getFileName(url);
        } else {
            // file name is the upper-case hex MD5 of the url
            if (url != null && url.length() != 0) {
                // Uses the platform default charset, so the hash depends on it for non-ASCII urls.
                byte[] bytes = url.getBytes();
                byte[] digest;
                if (bytes != null && bytes.length > 0) {
                    try {
                        MessageDigest md5 = MessageDigest.getInstance("MD5");
                        md5.update(bytes);
                        digest = md5.digest();
                    } catch (NoSuchAlgorithmException e) {
                        e.printStackTrace();
                        digest = null;
                    }
                } else {
                    digest = null;
                }
                fileName = ConvertUtils.bytes2HexString(digest, true);
            } else {
                fileName = "";
            }
            String extension = FileUtils.getFileExtension(url);
            if (!TextUtils.isEmpty(extension)) {
                fileName = fileName + "." + extension;
            }
        }
        boolean empty = TextUtils.isEmpty(null);
        String folder = "image";
        if (empty) {
            // 1 keeps image; 2 to 6 map to video, audio, file, system and apk; any other value
            // maps to other.
            switch (contentType) {
                case 1:
                    break;
                case 2:
                    folder = "video";
                    break;
                case 3:
                    folder = "audio";
                    break;
                case 4:
                    folder = "file";
                    break;
                case 5:
                    folder = "system";
                    break;
                case 6:
                    folder = "apk";
                    break;
                default:
                    folder = "other";
                    break;
            }
            return PathUtils.join(folder, fileName);
        }
        switch (contentType) {
            case 1:
                break;
            case 2:
                folder = "video";
                break;
            case 3:
                folder = "audio";
                break;
            case 4:
                folder = "file";
                break;
            case 5:
                folder = "system";
                break;
            case 6:
                folder = "apk";
                break;
            default:
                folder = "other";
                break;
        }
        return PathUtils.join(PathUtils.join(folder, null), fileName);
    }

    /**
     * Returns a Single that, once subscribed on the single scheduler, cancels pending jobs for the
     * url and deletes its file and record. See DownloadTaskHandler.subscribe.
     */
    @NonNull
    @Override
    public SingleSubscribeOn requestInfo(@NonNull String url) {
        final Single single = new SingleCreate<>(new DownloadTaskHandler(this, url));
        DownloadDatabaseHelper.getInstance();
        return new SingleSubscribeOn<>(single, Schedulers.single());
    }

    /**
     * Checks only the type-4 folder, so it finds only files saved with content type 4 under their
     * MD5 name. Returns the absolute path when that file exists and null otherwise.
     */
    @Nullable
    @Override
    public String parseFileName(final String url) {
        final String path = buildPath(4, url);

        final String fullPath = PathUtils.join(downloadDir, path);
        if (FileUtils.isFileExists(fullPath)) {
            return fullPath;
        } else {
            return null;
        }
    }

    /**
     * Returns the id at once, and the work runs later on the single scheduler. The wrapper is
     * registered before scheduling, so StartDownloadAction can find it and cancelById can reach it
     * before the action runs.
     */
    @Override
    public long startDownload(@NonNull final String url, //
                              @Nullable String fileName, //
                              final int contentType, //
                              @NonNull final ProgressListener progressListener, //
                              @NonNull final CompletionListener completionListener) {
        final long taskId = idCounter.getAndIncrement();
        final DownloadWrapper wrapper = new DownloadWrapper();
        synchronized (wrappersById) {
            wrappersById.put(taskId, wrapper);
        }
        wrapper.id = taskId;
        wrapper.url = url;
        wrapper.listener = completionListener;
        DownloadDatabaseHelper.getInstance();
        final Scheduler scheduler = Schedulers.single();
        ObjectHelper.requireNonNull(scheduler, "scheduler is null");
        // A completed Completable observed on the single scheduler only moves the action onto that
        // thread. The same scheduler also receives download results, so these steps run one at a
        // time.
        final Completable completable = new CompletableObserveOn(Completable.complete(), scheduler);
        final CallbackCompletableObserver observer = new CallbackCompletableObserver(
                new StartDownloadAction(this, taskId, url, fileName, contentType, progressListener, completionListener));
        completable.subscribe(observer);
        // Kept so that cancelById can dispose the scheduled start.
        wrapper.subscription = observer;
        return taskId;
    }

    /**
     * Splits the key at its last underscore, so key a_b_3 gives url a_b and block 3, and
     * underscores inside the url are allowed. A key with no underscore is ignored, and a
     * non-numeric tail throws NumberFormatException.
     */
    public void cancelByKey(@NonNull final String key) {
        final int idx = key.lastIndexOf("_");
        if (-1 == idx) {
            return;
        }
        final String url = key.substring(0, idx);
        final long blockId = Long.parseLong(key.substring(1 + idx));
        synchronized (tasksByUrl) {
            final DownloadingTask task = tasksByUrl.get(url);
            if (null != task) {
                final DownloadingTask.DownloadingTaskBlock block = (DownloadingTask.DownloadingTaskBlock) task.blocks.remove(blockId);
                // When the last block is gone, the shared download is disposed and the task
                // dropped, so the next fetchOrDownload for this url starts a new request.
                if (0 == task.blocks.size()) {
                    DisposableHelper.dispose(task.observer);
                    tasksByUrl.remove(url);
                }
                // The cancelled caller alone is told, with code -1. This happens while tasksByUrl
                // is still held.
                if (null != block) {
                    block.completionListener.onDownloadFailed(this, new ApiException(Utils.getApp().getString(R.string.datacenter_http_canceled), //
                            -1, null));
                }
            }
        }
    }

    /**
     * Does nothing for unknown or finished ids. Without a key, the stored listener gets the cancel
     * error with code -1 directly; with a key, cancelByKey removes the block and tells its
     * listener. wrappersById stays held while cancelByKey takes tasksByUrl, which matches the lock
     * order.
     */
    public void cancelById(final long id) {
        synchronized (wrappersById) {
            final DownloadWrapper wrapper = wrappersById.remove(id);
            if (null != wrapper) {
                DisposableHelper.dispose(wrapper.subscription);
                if (null == wrapper.key) {
                    if (null != wrapper.listener) {
                        wrapper.listener.onDownloadFailed(this, //
                                new ApiException(Utils.getApp().getString(R.string.datacenter_http_canceled) , //
                                        -1, //
                                        null));
                    }
                } else {
                    cancelByKey(wrapper.key);
                }
            }
        }
    }

    /**
     * Returns null when the outcome has already gone to completionListener: a database error, a
     * content-type mismatch, or a file already on disk. Otherwise it returns the key url_blockId
     * for cancelByKey. key may be null; when set, it is matched as an MD5 and passed along with
     * the saved result.
     */
    @Nullable
    public String fetchOrDownload(final String url, //
                                  final String key, //
                                  final int contentType, //
                                  final ProgressListener progressListener, //
                                  final CompletionListener completionListener) {
        long blockId = 0;

        // drop the database record if its file no longer exists on disk
        try {
            // Purging a record whose file vanished lets the lookups below fall through to a fresh
            // download.
            removeStaleRecord(url);
        } catch (DatabaseException e) {
            completionListener.onDownloadFailed(this, e);
            return null;
        }
        // first, look up an existing record to reuse its file
        TRecord record = null;
        try {
            if (null != key) {
                final BaseDatabaseHelper helper = DownloadDatabaseHelper.getInstance();
                final AtomicInteger usageCount = helper.usageCount;
                final RoomDatabase database = helper.database;
                if (null == database) {
                    throw new DatabaseException("DB not open!");
                }
                usageCount.getAndIncrement();
                // The key is matched lower-cased; if it matches nothing, the url lookup below
                // still runs.
                record = ((DownloadDatabase) database).recordDao().queryByMD5(key.toLowerCase());
                usageCount.getAndDecrement();
            }
            if (null == record) {
                final BaseDatabaseHelper helper = DownloadDatabaseHelper.getInstance();
                final AtomicInteger usageCount = helper.usageCount;
                final RoomDatabase database = helper.database;
                if (null == database) {
                    throw new DatabaseException("DB not open!");
                }
                usageCount.getAndIncrement();
                record = ((DownloadDatabase) database).recordDao().queryByUrl(url);
                usageCount.getAndDecrement();
            }
        } catch (DatabaseException e) {
            completionListener.onDownloadFailed(this, e);
            return null;
        }

        if (null != record) {
            // A record or running task of another content type counts as a failure with code 0,
            // not as a reuse.
            if (record.getContentType() != contentType) {
                completionListener.onDownloadFailed(this, //
                        new ApiException(Utils.getApp().getString(R.string.datacenter_download_wrong_content_type),
                                0, //
                                null));
                return null;
            }
            // already downloaded
            final String path = record.getPath();
            final String fullPath = PathUtils.join(downloadDir, path);
            completionListener.onDownloadFinished(this, fullPath);
            return null;
        }

        // A running download for the url gains another block. The caller then shares that one
        // request and its result, and its progress and completion arrive through its block.
        synchronized (tasksByUrl) {
            DownloadingTask task = tasksByUrl.get(url);
            if (null != task) {
                // has been downloading.
                if (task.contentType != contentType) {
                    completionListener.onDownloadFailed(this, //
                            new ApiException(Utils.getApp().getString(R.string.datacenter_download_wrong_content_type),
                                    0, //
                                    null));
                    return null;
                }
                // add its block id,
                blockId = task.nextBlockId;
                task.nextBlockId++;
                final DownloadingTask.DownloadingTaskBlock block = new DownloadingTask.DownloadingTaskBlock(progressListener, //
                        completionListener);
                task.blocks.put(blockId, block);
                return url + "_" + blockId;
            }
        }
        // build the target file path

        final String path = buildPath(contentType, url);
        // DownloadSuccessConsumer receives both the relative path, for the record, and this
        // absolute target.
        final String fullPath = PathUtils.join(downloadDir, path);

        final DownloadTaskHandler progressHandler = new DownloadTaskHandler(this, url);
        // The same flag goes to the progress callback and to DoFinallyAction at the end of the
        // chain.
        final AtomicBoolean locked = new AtomicBoolean(false);
        final RequestCallback lockedProgress = new RequestCallback(16, locked, progressHandler);
        final HttpBuilder builder = new HttpBuilder(url);
        builder.useDownloadClient = true;
        builder.listener = lockedProgress;
        builder.refreshApiV2Flag();
        final Integer timeout = builder.callTimeout;
        // The request is subscribed and observed on the io scheduler. RequestCallback 15 maps the
        // result using fullPath and key, and the final outcome is observed on the single
        // scheduler.
        final Single single = builder.createApiService()//
                .downloadStream(timeout == null ? null : HttpTimeoutInterceptor.Timeout.CallTimeout.of(timeout.intValue()), //
                        null, null, null, null, null, null, url);
        final SingleMap mapped = new SingleMap<>(single, new ErrorResumeFunction(builder, 3));
        final Single resumed = new SingleResumeNext<>(mapped, new ErrorResumeFunction(builder, 0));
        final Scheduler scheduler = Schedulers.io();
        final SingleObserveOn wrapped = new SingleObserveOn<>(HttpWrapper.wrap(resumed.subscribeOn(scheduler)), scheduler);
        final SingleMap saved = new SingleMap<>(wrapped, new RequestCallback(15, fullPath, key));
        final Single finished = new SingleDoFinally<>(saved, new DoFinallyAction(locked, 3));
        DownloadDatabaseHelper.getInstance();
        final Single observed = finished.observeOn(Schedulers.single());
        // Success goes to DownloadSuccessConsumer; errors go to a fresh DownloadTaskHandler, whose
        // accept removes the task and fails every block.
        final ConsumerSingleObserver observer = new ConsumerSingleObserver<>(new DownloadSuccessConsumer(this, //
                url, //
                contentType, //
                path, //
                fullPath), new DownloadTaskHandler(this, url));
        observed.subscribe(observer);

        final DownloadingTask task = new DownloadingTask(observer, contentType);

        blockId = task.nextBlockId;
        task.nextBlockId++;
        final DownloadingTask.DownloadingTaskBlock block = new DownloadingTask.DownloadingTaskBlock(progressListener, //
                completionListener);
        task.blocks.put(blockId, block);

        // Putting the task in the map under the lock lets progress, cancel and error handlers find
        // it by url.
        synchronized (tasksByUrl) {
            tasksByUrl.put(url, task);
        }

        return url + "_" + blockId;
    }

    /**
     * Purges the url's record only when its file is missing under downloadDir. Throws
     * DatabaseException when the database is not open, before any lookup.
     */
    public void removeStaleRecord(@NonNull String url) throws DatabaseException {
        final BaseDatabaseHelper helper = DownloadDatabaseHelper.getInstance();
        final AtomicInteger usageCount = helper.usageCount;
        final RoomDatabase database = helper.database;
        if (null == database) {
            throw new DatabaseException("DB not open!");
        }
        usageCount.getAndIncrement();
        TRecord record = ((DownloadDatabase) database).recordDao().queryByUrl(url);
        usageCount.getAndDecrement();
        if (null == record) {
            return;
        }
        final String path = record.getPath();
        final String fullPath = PathUtils.join(downloadDir, path);
        if (!FileUtils.isFileExists(fullPath)) {
            final BaseDatabaseHelper purgeHelper = DownloadDatabaseHelper.getInstance();
            final AtomicInteger purgeUsageCount = purgeHelper.usageCount;
            final RoomDatabase purgeDatabase = purgeHelper.database;
            if (null == purgeDatabase) {
                throw new DatabaseException("DB not open!");
            }
            purgeUsageCount.getAndIncrement();
            ((DownloadDatabase) purgeDatabase).recordDao().purge(record.getId());
            purgeUsageCount.getAndDecrement();
        }
    }
}
