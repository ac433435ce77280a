/*
 * Runs once a url's content has been saved. It stores a record with the url, the MD5 it receives,
 * the relative path and the content type, then takes the url's shared task out of the owner's map
 * and hands the full path to each waiting caller's completion listener.
 */
package com.calvenia.datacenter.services.download;

import com.calvenia.centralhub.services.IDownloader;
import com.calvenia.datacenter.db.BaseDatabaseHelper;
import com.calvenia.datacenter.db.DatabaseException;
import com.calvenia.datacenter.services.download.db.DownloadDatabase;
import com.calvenia.datacenter.services.download.db.DownloadDatabaseHelper;
import com.calvenia.datacenter.services.download.db.entity.TRecord;

import io.reactivex.functions.Consumer;

/**
 * Success side of a download: stores its record (the MD5 of the saved content), then tells every
 * caller of the url the full path. A database error fails them instead.
 */
public final class DownloadSuccessConsumer implements Consumer<String> {
    public final DownloaderImpl owner;
    public final String url;
    public final int contentType;
    public final String path;
    /**
     * The absolute location given to listeners; path, the relative form, is what gets stored.
     */
    public final String fullPath;

    public DownloadSuccessConsumer(DownloaderImpl owner, String url, int contentType, String path, String fullPath) {
        this.owner = owner;
        this.url = url;
        this.contentType = contentType;
        this.path = path;
        this.fullPath = fullPath;
    }

    @Override
    public void accept(String md5) {
        final BaseDatabaseHelper helper = DownloadDatabaseHelper.getInstance();
        // A null database means open() has not run yet; DatabaseQuery kind 14 is what opens it.
        if (null == helper.database) {
            // The return skips the insert and leaves the task in the map for the error path to
            // handle.
            new DownloadTaskHandler(owner, url).accept(new DatabaseException("DB not open!"));
            return;
        }
        TRecord record = new TRecord();
        record.url = url;
        record.md5 = md5;
        record.path = path;
        record.contentType = contentType;
        // The helper's usageCount is raised by one for exactly the span of the insert.
        helper.usageCount.getAndIncrement();
        ((DownloadDatabase) helper.database).recordDao().insert(record);
        helper.usageCount.getAndDecrement();
        DownloadingTask task;
        // The task is removed under the map's lock, so only one removal of a url gets it; any
        // later one finds null.
        synchronized (owner.tasksByUrl) {
            task = owner.tasksByUrl.remove(url);
        }
        // A null task means nobody is waiting, so nobody is told.
        if (null != task) {
            // Listeners are called outside the lock, in the order their blocks were added.
            for (IDownloader.CompletionListener listener : task.completionListeners()) {
                listener.onDownloadFinished(owner, fullPath);
            }
        }
    }
}
