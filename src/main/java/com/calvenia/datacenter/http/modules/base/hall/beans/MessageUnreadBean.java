package com.calvenia.datacenter.http.modules.base.hall.beans;

/**
 * The logged-in user's unread messages from /api/hall/messageUnread: {"count"}.
 */
public class MessageUnreadBean {
    private int count;

    public int getCount() {
        return count;
    }
}
