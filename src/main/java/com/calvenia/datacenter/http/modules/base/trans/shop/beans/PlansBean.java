package com.calvenia.datacenter.http.modules.base.trans.shop.beans;

import java.util.List;

/**
 * The plans on sale, from /api/trans/shop/plans.
 */
public class PlansBean {
    private List<PlanGoodsBean> plans;

    public List<PlanGoodsBean> getPlans() {
        return plans;
    }

    public static class PlanGoodsBean {
        private long product_id;
        private String name;

        /** Boxed to the same Long as the activity content targets, so both match as map keys. */
        public long getProduct_id() {
            return product_id;
        }

        public String getName() {
            return name;
        }
    }
}
