package com.calvenia.vpn.provider;

import androidx.annotation.Keep;

/**
 * The previous app's migration data (JSON from its provider's /data).
 */
@Keep
public class MigrationData {
    private String token;
    private String guid;
    private boolean hasAutoGuestLoggedIn;

    public String getToken() {
        return token;
    }

    public String getGuid() {
        return guid;
    }

    public boolean isHasAutoGuestLoggedIn() {
        return hasAutoGuestLoggedIn;
    }
}
