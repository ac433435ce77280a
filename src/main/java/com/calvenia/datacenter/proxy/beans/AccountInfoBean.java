package com.calvenia.datacenter.proxy.beans;

import androidx.annotation.Keep;

import com.calvenia.datacenter.http.modules.base.user.beans.InfoBean;
import com.calvenia.datacenter.repository.CommonRepository;
import com.google.gson.Gson;

import java.util.Objects;

/**
 * The account part of the user info (/api/user/info). billing_type: 0 by time, 1 by traffic, 2
 * both; expire_time_v2: end of the VIP time, epoch ms; remain_traffic: bytes left.
 */
@Keep
public class AccountInfoBean {
    private int billing_type;
    private long expire_time_v2;
    private boolean lifelong_vip;
    private long remain_traffic;
    private int node_class;
    private int node_group;

    /**
     * Copies the InfoBean fields of the same JSON names.
     */
    public static AccountInfoBean fromInfo(InfoBean info) {
        Gson gson = new Gson();
        return gson.fromJson(gson.toJsonTree(info), AccountInfoBean.class);
    }

    public int getBilling_type() {
        return billing_type;
    }

    public long getExpire_time_v2() {
        return expire_time_v2;
    }

    public boolean isLifelongVip() {
        return lifelong_vip;
    }

    public int getNode_class() {
        return node_class;
    }

    public int getNode_group() {
        return node_group;
    }

    /**
     * True for a lifelong VIP or an expiry after the server's current time.
     */
    public boolean isExpireTimeValid() {
        return lifelong_vip || expire_time_v2 > CommonRepository.getServerTime();
    }

    public boolean isTrafficValid() {
        return remain_traffic > 0;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof AccountInfoBean)) {
            return false;
        }
        AccountInfoBean that = (AccountInfoBean) o;
        return billing_type == that.billing_type && expire_time_v2 == that.expire_time_v2
                && lifelong_vip == that.lifelong_vip && remain_traffic == that.remain_traffic
                && node_class == that.node_class && node_group == that.node_group;
    }

    @Override
    public int hashCode() {
        return Objects.hash(billing_type, expire_time_v2, lifelong_vip, remain_traffic, node_class, node_group);
    }
}
