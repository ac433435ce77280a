/*
 * One object per url that serves the DownloaderImpl in three roles. As a progress listener it
 * passes byte counts to the progress listener of every block in the url's task. As an error
 * consumer it removes that task and fails all of its completion listeners. As a SingleOnSubscribe
 * it cancels pending jobs for the url, deletes the url's file and database record, and emits true.
 * All shared state lives in owner.tasksByUrl and owner.wrappersById, each read or changed only
 * under its own lock.
 */
package com.calvenia.datacenter.services.download;

import android.util.Log;

import androidx.annotation.NonNull;
import androidx.room.RoomDatabase;

import com.blankj.utilcode.util.FileUtils;
import com.blankj.utilcode.util.PathUtils;
import com.calvenia.centralhub.services.IDownloader;
import com.calvenia.datacenter.db.BaseDatabaseHelper;
import com.calvenia.datacenter.db.DatabaseException;
import com.calvenia.datacenter.http.DownloadResponseBody;
import com.calvenia.datacenter.services.download.db.DownloadDatabase;
import com.calvenia.datacenter.services.download.db.DownloadDatabaseHelper;
import com.calvenia.datacenter.services.download.db.entity.TRecord;

import io.reactivex.SingleEmitter;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.functions.Consumer;

import java.util.Collection;
import java.util.LinkedList;
import java.util.concurrent.atomic.AtomicInteger;

public final class DownloadTaskHandler//
        implements SingleOnSubscribe<Boolean>, DownloadResponseBody.Listener, Consumer<Throwable> {

    /**
     * Supplies the shared maps, the download directory and cancelById.
     */
    public final DownloaderImpl owner;
    public final String url;

    public DownloadTaskHandler(@NonNull final DownloaderImpl owner, @NonNull final String url) {
        this.owner = owner;
        this.url = url;
    }

    /**
     * Receives bytes so far and total. Once the task has left tasksByUrl, for example after every
     * caller cancelled, nothing is called.
     */
    @Override
    public final void onProgress(final long curr, final long total) {
        final DownloaderImpl owner = this.owner;
        final String url = this.url;
        synchronized (owner.tasksByUrl) {
            final DownloadingTask task = owner.tasksByUrl.get(url);
            if (null != task) {
                // Listeners are copied first. A listener that cancels on this thread re-enters the
                // lock and changes blocks, which would break a live iteration. Listeners are still
                // called while tasksByUrl is held.
                final LinkedList<IDownloader.ProgressListener> progressListeners = new LinkedList<>();
                for (final DownloadingTask.DownloadingTaskBlock block : (Collection<DownloadingTask.DownloadingTaskBlock>) task.blocks.values()) {
                    if (null == block.progressListener) {
                        continue;
                    }
                    progressListeners.add(block.progressListener);
                }
                for (final IDownloader.ProgressListener progressListener : progressListeners) {
                    progressListener.onProgress(curr, total);
                }
            }
        }
    }

    /**
     * Error path of a running download. The task is removed under the lock first, so later
     * progress and cancelByKey calls for this url find nothing and a new fetchOrDownload starts
     * afresh. Listeners are then told outside the lock.
     */
    @Override
    public final void accept(@NonNull final Throwable throwable) {
        final DownloaderImpl owner = this.owner;
        final String url = this.url;
        DownloadingTask task = null;
        synchronized (owner.tasksByUrl) {
            task = owner.tasksByUrl.remove(url);
        }
        if (null != task) {
            final LinkedList<IDownloader.CompletionListener> listeners = task.completionListeners();
            for (final IDownloader.CompletionListener listener : listeners) {
                listener.onDownloadFailed(owner, throwable);
            }
        }
    }

    /**
     * Removes the local copy of the url. A DatabaseException, such as a closed database, is only
     * logged, and the Single still succeeds with true.
     */
    @Override
    public final void subscribe(@NonNull final SingleEmitter<Boolean> emitter) {
        // abort pending jobs
        final DownloaderImpl owner = this.owner;
        final String url = this.url;
        synchronized (owner.wrappersById) {
            // Ids are gathered before cancelling because cancelById removes from wrappersById,
            // which would break iteration over its values. The lock is reentrant, so cancelById
            // can take it again, and tasksByUrl is taken inside it in the documented order.
            final LinkedList<Long> idsToDrop = new LinkedList<>();
            for (final DownloaderImpl.DownloadWrapper wrapper : owner.wrappersById.values()) {
                if (wrapper.url.equals(url)) {
                    idsToDrop.add(wrapper.id);
                }
            }
            for (final long id : idsToDrop) {
                owner.cancelById(id);
            }
        }

        try {
            final BaseDatabaseHelper helper = DownloadDatabaseHelper.getInstance();
            final AtomicInteger usageCount = helper.usageCount;
            final RoomDatabase database = helper.database;
            if (null == database) {
                throw new DatabaseException("DB not open!");
            }
            // The usage count brackets only the DAO call.
            usageCount.getAndIncrement();
            final TRecord record = ((DownloadDatabase) database).recordDao().queryByUrl(url);
            usageCount.getAndDecrement();
            if (null != record) {
                // Record paths are relative to downloadDir. The file is deleted before its record
                // is purged.
                FileUtils.delete(FileUtils.getFileByPath(PathUtils.join(owner.downloadDir, record.getPath())));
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
        } catch (DatabaseException e) {
            Log.e(DownloaderImpl.class.getName(), e.getLocalizedMessage(), e);
        }
        emitter.onSuccess(true);
    }
}
