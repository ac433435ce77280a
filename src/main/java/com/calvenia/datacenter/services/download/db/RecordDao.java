/*
 * Queries on download records: the url and MD5 look-ups return the first match, or null when none
 * matches; purge deletes by row id; insert adds a row with a generated id.
 */
package com.calvenia.datacenter.services.download.db;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.Query;

import com.calvenia.datacenter.services.download.db.entity.TRecord;

@Dao
public interface RecordDao {
    @Query("SELECT * FROM t_record WHERE url = :url LIMIT 1")
    TRecord queryByUrl(String url);

    @Query("SELECT * FROM t_record WHERE md5 = :md5 LIMIT 1")
    TRecord queryByMD5(String md5);

    @Query("DELETE FROM t_record WHERE id = :id")
    void purge(long id);

    @Insert
    void insert(TRecord record);
}
