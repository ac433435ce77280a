package com.calvenia.datacenter.http.modules.base.user.passport.beans;

import androidx.annotation.Keep;

/**
 * Data of /api/user/passport/loginByAccount: the token of the logged-in user.
 */
@Keep
public class LoginByAccountBean {
    private String token;

    public String getToken() {
        return token;
    }
}
