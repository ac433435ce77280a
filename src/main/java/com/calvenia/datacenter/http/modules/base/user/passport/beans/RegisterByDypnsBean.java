package com.calvenia.datacenter.http.modules.base.user.passport.beans;

import androidx.annotation.Keep;

/**
 * Data of /api/user/passport/registerByDypns: the token of the logged-in user.
 */
@Keep
public class RegisterByDypnsBean {
    private String token;

    public String getToken() {
        return token;
    }
}
