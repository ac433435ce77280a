package com.calvenia.vpn.ui.dialog;

import android.app.Dialog;

import androidx.fragment.app.FragmentActivity;

import com.calvenia.datacenter.http.modules.base.trans.shop.beans.SubmitOrderBean;
import com.calvenia.vpn.manager.PayManager;
import com.pulseglow.flow.R;

/**
 * Confirms an order. Its pay button loads the pay types; the dialog closes only when there are
 * some.
 */
public class PayConfirmDialog extends Dialog {

    public PayConfirmDialog(FragmentActivity activity, SubmitOrderBean order) {
        super(activity);
        setContentView(R.layout.dialog_pay_confirm);
        findViewById(R.id.pay_confirm).setOnClickListener(v -> PayManager.getInstance().loadPayTypes(activity, this, order));
    }
}
