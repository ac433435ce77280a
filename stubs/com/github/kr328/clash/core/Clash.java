// Stands in for the Clash for Android core (com.github.kr328.clash.core.Clash), which is not to be had
// here. Only `d`, the path of the core's log file, is used; the stand-in creates that file empty, as the
// running core would, and writes no log itself.
package com.github.kr328.clash.core;

import com.blankj.utilcode.util.FileUtils;
import com.blankj.utilcode.util.Utils;

import java.io.File;

public final class Clash {
    public static String d = new File(Utils.getApp().getFilesDir(), "clash.log").getAbsolutePath();

    static {
        FileUtils.createOrExistsFile(d);
    }
}
