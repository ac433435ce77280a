package com.calvenia.datacenter.http.modules.base.user.passport.beans;

import androidx.annotation.Keep;

/**
 * Data of /api/user/passport/registerByPhoneCode: the token of the logged-in user.
 */
@Keep
public class RegisterByPhoneCodeBean {
    private String token;

    public String getToken() {
        return token;
    }
}
