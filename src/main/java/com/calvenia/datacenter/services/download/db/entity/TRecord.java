package com.calvenia.datacenter.services.download.db.entity;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * A downloaded file: its url, the lower-case MD5 of its content, its path relative to the
 * download dir and its content type.
 */
@Entity(tableName = "t_record")
public class TRecord {
    @PrimaryKey(autoGenerate = true)
    public long id;
    public String url;
    public String md5;
    public String path;
    public int contentType;

    public long getId() {
        return id;
    }

    public String getPath() {
        return path;
    }

    public int getContentType() {
        return contentType;
    }
}
