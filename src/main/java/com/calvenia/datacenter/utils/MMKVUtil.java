package com.calvenia.datacenter.utils;

import com.tencent.mmkv.MMKV;

public final class MMKVUtil {
    /**
     * The store of one user, "user_<id>".
     */
    public static MMKV getUserMMKV(long userId) {
        return MMKV.mmkvWithID("user_" + userId);
    }
}
