package com.calvenia.datacenter.http.modules.base.trans.shop.beans;

/**
 * The order created by /api/trans/shop/submitOrder.
 */
public class SubmitOrderBean {
    private String order_id;

    public String getOrder_id() {
        return order_id;
    }
}
