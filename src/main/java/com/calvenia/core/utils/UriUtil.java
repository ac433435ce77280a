package com.calvenia.core.utils;

import android.net.Uri;

import com.blankj.utilcode.util.FileUtils;

/**
 * Keys taken from a url. A server may name a file by the MD5 of its content; that name is then the
 * key the download is checked against, and any other name gives no key (null).
 */
public class UriUtil {

    public static String getFileName(String url) {
        String name = FileUtils.getFileNameNoExtension(Uri.parse(url).getPath());
        return name != null && name.matches("[0-9A-Fa-f]{32}") ? name : null;
    }

    public static String getLocalPath(String url) {
        return getFileName(url);
    }
}
