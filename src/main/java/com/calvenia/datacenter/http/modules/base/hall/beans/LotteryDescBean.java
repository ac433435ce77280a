package com.calvenia.datacenter.http.modules.base.hall.beans;

/**
 * The lottery description from /api/hall/lotteryDesc: {"desc"}.
 */
public class LotteryDescBean {
    private String desc;

    public String getDesc() {
        return desc;
    }
}
