/*
 * Uses the ConfigBean from the test beans package, not the one in base.base.beans.
 */
package com.calvenia.datacenter.event;

import com.calvenia.datacenter.http.modules.base.base.test.beans.ConfigBean;

public final class TestConfigChangedEvent {
    public final ConfigBean config;

    public TestConfigChangedEvent(ConfigBean config) {
        this.config = config;
    }
}
