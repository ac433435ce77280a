package com.calvenia.common.utils;

/**
 * Holds the GUID once loaded from the "common" store (key "common_guid").
 */
public class GUIDHelper {
    public static GUIDHelper instance;
    public boolean loaded;
    public String guid;
}
