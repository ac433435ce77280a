package com.calvenia.datacenter.http.modules.base.hall.beans;

import java.util.List;

/**
 * The notices from /api/hall/notices: {"notices": [{"id", "content", "pop"}]}; pop marks a notice
 * to show in a popup.
 */
public class NoticesBean {
    private List<NoticeBean> notices;

    public List<NoticeBean> getNotices() {
        return notices;
    }

    public static class NoticeBean {
        private long id;
        private String content;
        private boolean pop;

        public long getId() {
            return id;
        }

        public boolean isPop() {
            return pop;
        }
    }
}
