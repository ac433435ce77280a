package com.calvenia.datacenter.http.modules.base.hall.activity.beans;

import java.util.List;

/**
 * The buy-VIP activity from /api/hall/activity/buyVipActivity. Each content targets a plan by its
 * product id.
 */
public class BuyVipActivityBean {
    private boolean status;
    private List<ContentBean> content;

    public boolean isStatus() {
        return status;
    }

    public List<ContentBean> getContent() {
        return content;
    }

    public static class ContentBean {
        private long target;
        private String desc;

        /** Boxed to the same Long as PlanGoodsBean.getProduct_id, so both match as map keys. */
        public long getTarget() {
            return target;
        }

        public String getDesc() {
            return desc;
        }
    }
}
