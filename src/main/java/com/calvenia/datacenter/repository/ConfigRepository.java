/*
 * Binds config change events to the given CommonRepository's event bus.
 */
package com.calvenia.datacenter.repository;

public class ConfigRepository extends ConfigChangedListener {
    public ConfigRepository(CommonRepository repository) {
        this.dispatcher = repository;
    }
}
