package com.calvenia.logger;

import com.blankj.utilcode.util.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * The app's log files: one per day in files/log, written by LoggerImpl.
 */
public class LogUtil {
    public static File getLogDir() {
        return new File(Utils.getApp().getFilesDir(), "log");
    }

    public static ArrayList<File> getLogFiles() {
        File[] files = getLogDir().listFiles();
        ArrayList<File> list = new ArrayList<>();
        if (files != null) {
            Arrays.sort(files);
            list.addAll(Arrays.asList(files));
        }
        return list;
    }
}
