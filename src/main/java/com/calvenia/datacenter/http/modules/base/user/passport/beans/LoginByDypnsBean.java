package com.calvenia.datacenter.http.modules.base.user.passport.beans;

import androidx.annotation.Keep;

/**
 * Data of /api/user/passport/loginByDypns: the token of the logged-in user.
 */
@Keep
public class LoginByDypnsBean {
    private String token;

    public String getToken() {
        return token;
    }
}
