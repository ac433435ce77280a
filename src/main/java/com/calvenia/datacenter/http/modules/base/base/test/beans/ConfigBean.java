package com.calvenia.datacenter.http.modules.base.base.test.beans;

import androidx.annotation.Keep;

/**
 * Data of /api/base/test/config. Compared with equals, so an equal config is not stored or
 * announced again.
 */
@Keep
public class ConfigBean {
    private boolean enabled;

    public boolean isEnabled() {
        return enabled;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ConfigBean && enabled == ((ConfigBean) o).enabled;
    }

    @Override
    public int hashCode() {
        return Boolean.hashCode(enabled);
    }

    @Override
    public String toString() {
        return "ConfigBean{enabled=" + enabled + '}';
    }
}
