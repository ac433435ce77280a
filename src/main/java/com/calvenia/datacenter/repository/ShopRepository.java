package com.calvenia.datacenter.repository;

import com.calvenia.datacenter.http.HttpBuilder;
import com.calvenia.datacenter.http.modules.base.hall.activity.beans.BuyVipActivityBean;
import com.calvenia.datacenter.http.modules.base.hall.activity.beans.InviteActivityBean;
import com.calvenia.datacenter.http.modules.base.trans.shop.beans.PayTypesV2Bean;
import com.calvenia.datacenter.http.modules.base.trans.shop.beans.PlansBean;
import com.calvenia.datacenter.http.modules.base.trans.shop.beans.PlansByIdBean;
import com.calvenia.datacenter.http.modules.base.trans.shop.beans.SubmitOrderBean;
import com.calvenia.datacenter.manager.ConfigResultMapper;
import com.google.gson.Gson;

import io.reactivex.Single;
import io.reactivex.internal.operators.single.SingleFlatMap;
import io.reactivex.internal.operators.single.SingleMap;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

/**
 * A lazily created singleton for the shop: plans, the buy-VIP and invite activities, pay types and
 * orders.
 */
public class ShopRepository extends BaseRepository {
    public static ShopRepository instance;

    public static ShopRepository getInstance() {
        if (instance == null) {
            instance = new ShopRepository();
        }
        return instance;
    }

    /**
     * Loads the plans together with the buy-VIP activity and emits a PlansActivityBean: the plans
     * in their order, each with the description of the activity content that targets it.
     */
    public static SingleMap getPlans() {
        Single plans = new HttpBuilder("/api/trans/shop/plans").executeAs(PlansBean.class);
        Single activity = new HttpBuilder("/api/hall/activity/buyVipActivity").executeAs(BuyVipActivityBean.class);
        return new SingleMap<>(Single.zip(plans, activity, new ConfigResultMapper(22)), new ConfigResultMapper(23));
    }

    /**
     * Emits the repository InviteActivityBean; its contents are filled only while the activity
     * is on.
     */
    public static SingleFlatMap getInviteActivity() {
        Single activity = new HttpBuilder("/api/hall/activity/inviteActivity").executeAs(InviteActivityBean.class);
        return new SingleFlatMap<>(activity, new ConfigResultMapper(24));
    }

    /**
     * Emits the repository BuyVipActivityBean, pairing the contents with their target plans the way
     * the invite activity does.
     */
    public static Single getBuyVipActivity() {
        Single activity = new HttpBuilder("/api/hall/activity/buyVipActivity").executeAs(BuyVipActivityBean.class);
        return activity.flatMap(o -> {
            BuyVipActivityBean bean = (BuyVipActivityBean) o;
            com.calvenia.datacenter.repository.beans.BuyVipActivityBean result = new com.calvenia.datacenter.repository.beans.BuyVipActivityBean();
            result.status = bean.isStatus();
            if (!bean.isStatus() || bean.getContent() == null || bean.getContent().isEmpty()) {
                return Single.just(result);
            }
            LinkedList<Long> planIds = new LinkedList<>();
            for (BuyVipActivityBean.ContentBean contentBean : bean.getContent()) {
                planIds.add(contentBean.getTarget());
            }
            return new SingleMap<>(getPlansById(planIds), new ActivityContentLoader(bean.getContent(), result, 1));
        });
    }

    /**
     * Emits the plans of the given product ids in that order, with null for an id without a plan.
     * The ids are sent as one JSON array, for example [3,7].
     */
    public static Single getPlansById(List<Long> planIds) {
        if (planIds.isEmpty()) {
            return Single.just(Collections.EMPTY_LIST);
        }
        HashMap<String, Object> params = new HashMap<>();
        params.put("product_ids", new Gson().toJson(planIds));
        HttpBuilder builder = new HttpBuilder("/api/trans/shop/plansById");
        builder.params = params;
        return new SingleMap<>(builder.executeAs(PlansByIdBean.class), new PlansByIdMapper(planIds, 0));
    }

    public static Single getPayTypes() {
        return new HttpBuilder("/api/trans/shop/payTypesV2").executeAs(PayTypesV2Bean.class);
    }

    /**
     * Creates an order for the plan with the given product id.
     */
    public static Single submitOrder(long productId) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("product_id", productId);
        HttpBuilder builder = new HttpBuilder("/api/trans/shop/submitOrder");
        builder.params = params;
        return builder.executeAs(SubmitOrderBean.class);
    }
}
