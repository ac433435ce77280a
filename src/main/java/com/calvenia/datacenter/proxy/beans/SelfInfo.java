package com.calvenia.datacenter.proxy.beans;

import com.calvenia.datacenter.http.modules.base.user.beans.InfoBean;

/**
 * Legacy combined token and user info, stored under data_center_self_info.
 */
public class SelfInfo {
    private String token;
    private InfoBean info;

    public String getToken() {
        return token;
    }

    public InfoBean getInfo() {
        return info;
    }
}
