/*
 * Carries the AndroidBean version info given to it, in a final field.
 */
package com.calvenia.datacenter.event;

import com.calvenia.centralhub.services.config.beans.AndroidBean;

public final class NeedUpgradeEvent {
    public final AndroidBean android;

    public NeedUpgradeEvent(AndroidBean android) {
        this.android = android;
    }
}
