/*
 * Holds the user record parsed from /api/user/info. Equality, hashing and printing all go through
 * its Gson JSON, so two beans are equal exactly when every serialized field matches. The copy
 * constructor makes an independent bean, whose two setters can change set_password or
 * is_bind_parent without touching the source.
 */
package com.calvenia.datacenter.http.modules.base.user.beans;

import androidx.annotation.Keep;

import com.google.gson.Gson;

/**
 * Data of /api/user/info: the logged-in user with its account part (the fields AccountInfoBean
 * copies by JSON name). Compared and printed by its JSON.
 */
@Keep
public class InfoBean {
    private long user_id;
    private String account;
    private String email;
    private boolean set_password;
    private boolean is_bind_parent;
    private int billing_type;
    private long expire_time_v2;
    private boolean lifelong_vip;
    private long remain_traffic;
    private int node_class;
    private int node_group;

    public InfoBean() {
    }

    public InfoBean(InfoBean other) {
        user_id = other.user_id;
        account = other.account;
        email = other.email;
        set_password = other.set_password;
        is_bind_parent = other.is_bind_parent;
        billing_type = other.billing_type;
        expire_time_v2 = other.expire_time_v2;
        lifelong_vip = other.lifelong_vip;
        remain_traffic = other.remain_traffic;
        node_class = other.node_class;
        node_group = other.node_group;
    }

    public long getUser_id() {
        return user_id;
    }

    public String getAccount() {
        return account;
    }

    public boolean isSet_password() {
        return set_password;
    }

    public void setSet_password(boolean set_password) {
        this.set_password = set_password;
    }

    public boolean isIs_bind_parent() {
        return is_bind_parent;
    }

    public void setIs_bind_parent(boolean is_bind_parent) {
        this.is_bind_parent = is_bind_parent;
    }

    @Override
    public boolean equals(Object o) {
        // Serializes both beans on every call; Gson leaves out null fields by default, so a null
        // email and an absent one give the same JSON.
        return o instanceof InfoBean && toString().equals(o.toString());
    }

    @Override
    public int hashCode() {
        // Stays consistent with equals because both come from the same JSON string.
        return toString().hashCode();
    }

    @Override
    public String toString() {
        return new Gson().toJson(this);
    }
}
