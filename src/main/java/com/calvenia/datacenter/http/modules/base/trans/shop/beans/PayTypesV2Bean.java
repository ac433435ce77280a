package com.calvenia.datacenter.http.modules.base.trans.shop.beans;

import java.util.List;

/**
 * The pay methods on offer, from /api/trans/shop/payTypesV2.
 */
public class PayTypesV2Bean {
    private List<String> pay_methods;

    public List<String> getPay_methods() {
        return pay_methods;
    }
}
