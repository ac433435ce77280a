/*
 * Room database holding the single table of download records at schema version 1, with no exported
 * schema; recordDao gives its queries.
 */
package com.calvenia.datacenter.services.download.db;

import androidx.room.Database;
import androidx.room.RoomDatabase;

import com.calvenia.datacenter.services.download.db.entity.TRecord;

@Database(entities = {TRecord.class}, version = 1, exportSchema = false)
public abstract class DownloadDatabase extends RoomDatabase {
    public abstract RecordDao recordDao();
}
