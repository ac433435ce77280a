/*
 * Carries the user InfoBean it was given, kept in a final field.
 */
package com.calvenia.datacenter.event;

import com.calvenia.datacenter.http.modules.base.user.beans.InfoBean;

public final class SelfInfoChangedEvent {
    public final InfoBean info;

    public SelfInfoChangedEvent(InfoBean info) {
        this.info = info;
    }
}
