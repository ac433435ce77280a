package com.calvenia.datacenter.repository.beans;

import com.calvenia.datacenter.http.modules.base.trans.shop.beans.PlansBean;

import java.util.List;

/**
 * The plans in their order, each with the buy-VIP activity description that targets it, if any.
 */
public class PlansActivityBean {
    public List<PlanGoodsActivityBean> plans;

    public static class PlanGoodsActivityBean {
        public PlansBean.PlanGoodsBean plan;
        public String activityDesc;
    }
}
