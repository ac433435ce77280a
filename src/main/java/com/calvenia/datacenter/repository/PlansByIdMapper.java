package com.calvenia.datacenter.repository;

import com.calvenia.datacenter.http.modules.base.trans.shop.beans.PlansBean;
import com.calvenia.datacenter.http.modules.base.trans.shop.beans.PlansByIdBean;

import io.reactivex.functions.Function;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Type 0 puts the plans found in the order of the asked ids, with null for an id without a plan,
 * so the list lines up by index with the activity contents.
 */
public final class PlansByIdMapper implements Function {
    public final int type;
    public final List<Long> planIds;

    public PlansByIdMapper(List<Long> planIds, int type) {
        this.type = type;
        this.planIds = planIds;
    }

    @Override
    public Object apply(Object o) {
        HashMap<Long, PlansBean.PlanGoodsBean> byId = new HashMap<>();
        for (PlansBean.PlanGoodsBean plan : (PlansByIdBean) o) {
            byId.put(plan.getProduct_id(), plan);
        }
        ArrayList<PlansBean.PlanGoodsBean> plans = new ArrayList<>(planIds.size());
        for (Long id : planIds) {
            plans.add(byId.get(id));
        }
        return plans;
    }
}
