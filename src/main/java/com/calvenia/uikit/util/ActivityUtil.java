package com.calvenia.uikit.util;

import com.blankj.utilcode.util.ActivityUtils;
import com.calvenia.vpn.service.ActivityResultListener;

/**
 * Runs work with the current (top) activity.
 */
public final class ActivityUtil {

    public static void runWithActivity(ActivityResultListener listener) {
        listener.onActivity(ActivityUtils.getTopActivity());
    }
}
