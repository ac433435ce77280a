/*
 * Pairs a NoticesBean.NoticeBean with a long showTime in a mutable holder with getters and
 * setters. @Keep stops code shrinking from removing or renaming the class, so it survives where it
 * is built or read by reflection.
 */
package com.calvenia.datacenter.proxy.beans;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import com.calvenia.datacenter.http.modules.base.hall.beans.NoticesBean;

@Keep
public class PopNoticeBean {
    private NoticesBean.NoticeBean notice;

    private long showTime;

    public PopNoticeBean() {
    }

    /**
     * showTime stays 0 with this constructor.
     */
    public PopNoticeBean(@NonNull NoticesBean.NoticeBean notice) {
        this.notice = notice;
    }

    public PopNoticeBean(@NonNull NoticesBean.NoticeBean notice, long showTime) {
        this.notice = notice;
        this.showTime = showTime;
    }

    @NonNull
    public NoticesBean.NoticeBean getNotice() {
        return notice;
    }

    public void setNotice(@NonNull NoticesBean.NoticeBean notice) {
        this.notice = notice;
    }

    public long getShowTime() {
        return showTime;
    }

    public void setShowTime(long showTime) {
        this.showTime = showTime;
    }
}
