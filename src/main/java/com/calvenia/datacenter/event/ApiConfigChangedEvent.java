/*
 * Carries the API ConfigBean it was built with, in a final field that is not copied.
 */
package com.calvenia.datacenter.event;

import com.calvenia.datacenter.http.modules.base.base.beans.ConfigBean;

public final class ApiConfigChangedEvent {
    public final ConfigBean config;

    public ApiConfigChangedEvent(ConfigBean config) {
        this.config = config;
    }
}
