package com.calvenia.datacenter.http.modules.base.user.passport.beans;

import androidx.annotation.Keep;

/**
 * Data of /api/user/passport/register: the token of the logged-in user.
 */
@Keep
public class RegisterBean {
    private String token;

    public String getToken() {
        return token;
    }
}
