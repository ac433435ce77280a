// Stand-in for the billing service that takes an order's payment, which can't be had here: every
// payment answers unpaid. Only a test's own call may set `paid`.
package com.calvenia.stubs.billing;

import android.app.Activity;

public final class Billing {
    public static boolean paid = false;

    /**
     * Returns whether the order is paid.
     */
    public static boolean pay(Activity activity, String orderId, String method) {
        return paid;
    }
}
