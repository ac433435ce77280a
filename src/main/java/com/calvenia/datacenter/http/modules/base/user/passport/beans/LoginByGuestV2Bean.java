package com.calvenia.datacenter.http.modules.base.user.passport.beans;

import androidx.annotation.Keep;

/**
 * Data of /api/user/passport/loginByGuestV2: the token of the logged-in user.
 */
@Keep
public class LoginByGuestV2Bean {
    private String token;

    public String getToken() {
        return token;
    }
}
