package com.calvenia.datacenter.http.modules.base.trans.shop.beans;

import java.util.ArrayList;

/**
 * The plans asked for by product id, from /api/trans/shop/plansById: one JSON array. Ids without a
 * plan are left out.
 */
public class PlansByIdBean extends ArrayList<PlansBean.PlanGoodsBean> {
}
