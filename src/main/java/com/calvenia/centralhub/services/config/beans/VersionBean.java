package com.calvenia.centralhub.services.config.beans;

import androidx.annotation.Keep;

/**
 * The latest app version per platform, part of the server config.
 */
@Keep
public class VersionBean {
    private AndroidBean android;

    public AndroidBean getAndroid() {
        return android;
    }

    @Override
    public String toString() {
        return "VersionBean{android=" + android + '}';
    }
}
