package com.calvenia.datacenter.db;

import androidx.room.RoomDatabase;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Holds an open Room database (null until opened) and counts the calls using it.
 */
public abstract class BaseDatabaseHelper {
    public final AtomicInteger usageCount = new AtomicInteger();
    public volatile RoomDatabase database;

    public abstract void open();
}
