package com.calvenia.datacenter.http;

import android.text.TextUtils;

import androidx.annotation.Keep;

/**
 * The response envelope without its data: ret 0 is success, any other ret a failure.
 */
@Keep
public class HttpResponseBaseBean {
    private int ret;
    private String msg;

    public int getRet() {
        return ret;
    }

    public String getMsg() {
        return msg;
    }

    public boolean isSuccess() {
        return ret == 0;
    }

    /**
     * The text shown for a failed ret: the server's message, or the code when it sent none.
     */
    public static String getCodeMessage(int ret, String msg) {
        return TextUtils.isEmpty(msg) ? "Error code " + ret : msg;
    }
}
