/*
 * Opens plain file streams. openOutputStream creates or truncates the file at path. The caller
 * owns both returned streams and must close them.
 */
package com.calvenia.core.compat;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Opens file streams by path or file.
 */
public final class FileStreamCompat {

    public static OutputStream openOutputStream(String path) throws IOException {
        return new FileOutputStream(path);
    }

    public static InputStream openInputStream(File file) throws IOException {
        return new FileInputStream(file);
    }
}
