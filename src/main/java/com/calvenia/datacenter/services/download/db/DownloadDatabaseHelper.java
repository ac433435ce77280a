/*
 * Lazily opens the download records as a Room database file named download.db under the
 * application context, through one shared helper.
 */
package com.calvenia.datacenter.services.download.db;

import androidx.room.Room;

import com.blankj.utilcode.util.Utils;
import com.calvenia.datacenter.db.BaseDatabaseHelper;

/**
 * The download records database. Opened by DatabaseQuery kind 14; all its work runs on
 * Schedulers.single().
 */
public class DownloadDatabaseHelper extends BaseDatabaseHelper {
    public static DownloadDatabaseHelper instance;

    /**
     * Synchronized, so first calls made at the same time still create only one helper.
     */
    public static synchronized DownloadDatabaseHelper getInstance() {
        if (instance == null) {
            instance = new DownloadDatabaseHelper();
        }
        return instance;
    }

    @Override
    public void open() {
        // A second call keeps the existing database instead of building another.
        if (database == null) {
            database = Room.databaseBuilder(Utils.getApp(), DownloadDatabase.class, "download.db").build();
        }
    }
}
