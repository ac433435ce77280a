/*
 * Requests the notice list on init and hands the result, on the main thread, to
 * CallbackDispatcher(this, 11); failures go to ConfigResultMapper(5). updateNotices builds a fresh
 * pop-up list from a NoticesBean, keeping only notices whose pop flag is set. It copies over the
 * show time of any stored notice with the same id, then replaces the stored list in
 * PopNoticeProxy.
 */
package com.calvenia.datacenter.manager.notice;

import app.callback.CallbackDispatcher;

import com.calvenia.datacenter.http.HttpBuilder;
import com.calvenia.datacenter.http.modules.base.hall.beans.NoticesBean;
import com.calvenia.datacenter.manager.ConfigResultMapper;
import com.calvenia.datacenter.proxy.PopNoticeProxy;
import com.calvenia.datacenter.proxy.beans.PopNoticeBean;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.ArrayList;
import java.util.List;

/**
 * Loads the notices; those to pop are kept by PopNoticeProxy.
 */
public class NoticesManager {
    public static NoticesManager instance;

    public long lastRefreshTime;

    public static NoticesManager getInstance() {
        if (instance == null) {
            instance = new NoticesManager();
        }
        return instance;
    }

    public void init() {
        new HttpBuilder("/api/hall/notices").executeAs(NoticesBean.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new CallbackDispatcher(this, 11), new ConfigResultMapper(5));
    }

    /**
     * A notice to pop that was stored before keeps its show time.
     */
    public void updateNotices(NoticesBean bean) {
        // Read before setNotices replaces it, so the show times come from the previous list.
        List<PopNoticeBean> old = PopNoticeProxy.getInstance().notices;
        List<PopNoticeBean> pops = new ArrayList<>();
        for (NoticesBean.NoticeBean notice : bean.getNotices()) {
            if (notice.isPop()) {
                PopNoticeBean pop = new PopNoticeBean(notice);
                // The inner loop does not stop at a match, so if the stored list holds the same id
                // twice, the last one's show time wins.
                for (PopNoticeBean stored : old) {
                    if (stored.getNotice().getId() == notice.getId()) {
                        pop.setShowTime(stored.getShowTime());
                    }
                }
                pops.add(pop);
            }
        }
        PopNoticeProxy.getInstance().setNotices(pops);
    }
}
