package com.calvenia.vpn.manager;

import app.callback.PayCallback;

import androidx.fragment.app.FragmentActivity;

import com.calvenia.centralhub.CentralHub;
import com.calvenia.centralhub.services.IToast;
import com.calvenia.datacenter.http.modules.base.trans.shop.beans.SubmitOrderBean;
import com.calvenia.datacenter.repository.ShopRepository;
import com.calvenia.stubs.billing.Billing;
import com.calvenia.vpn.ui.dialog.PayConfirmDialog;
import com.pulseglow.flow.R;

import io.reactivex.android.schedulers.AndroidSchedulers;

/**
 * Takes a confirmed order to payment: loads the pay types for the user to pick one, then pays the
 * order with the picked method.
 */
public class PayManager {
    public static PayManager instance;

    public static PayManager getInstance() {
        if (instance == null) {
            instance = new PayManager();
        }
        return instance;
    }

    /**
     * PayCallback receives the pay types: with none the confirm dialog stays, otherwise it closes
     * and PayTypeDialog offers them.
     */
    public void loadPayTypes(FragmentActivity activity, PayConfirmDialog dialog, SubmitOrderBean order) {
        IToast toast = CentralHub.getService(IToast.class);
        ShopRepository.getPayTypes()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new PayCallback(this, dialog, activity, order, 2), e -> toast.handleError((Throwable) e));
    }

    /**
     * Pays the order with the picked method and tells the user whether it is paid.
     */
    public void pay(FragmentActivity activity, SubmitOrderBean order, String method) {
        IToast toast = CentralHub.getService(IToast.class);
        if (Billing.pay(activity, order.getOrder_id(), method)) {
            toast.showMessage(activity.getString(R.string.app_shop_pay_paid, order.getOrder_id()));
        } else {
            toast.showMessage(activity.getString(R.string.app_shop_pay_unpaid, order.getOrder_id(), method));
        }
    }
}
