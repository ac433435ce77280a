/*
 * Shows one button per pay method name, in list order. A tap dismisses the dialog and then passes
 * that name to listener. The listener is called without a null check, so the caller must set it
 * before the dialog can be tapped.
 */
package com.calvenia.vpn.ui.dialog;

import android.app.Dialog;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.fragment.app.FragmentActivity;

import com.pulseglow.flow.R;

import java.util.List;

/**
 * Lists the pay methods, one button each. Picking one closes the dialog and tells the listener.
 */
public class PayTypeDialog extends Dialog {
    public Listener listener;

    public PayTypeDialog(FragmentActivity activity, List payMethods) {
        super(activity);
        setContentView(R.layout.dialog_pay_type);
        LinearLayout methods = findViewById(R.id.pay_methods);
        // The list is raw and each element is cast to String, so any other element type fails when
        // the buttons are built.
        for (Object method : payMethods) {
            Button button = new Button(activity);
            button.setText((String) method);
            button.setOnClickListener(v -> {
                dismiss();
                listener.onPayTypeSelected((String) method);
            });
            methods.addView(button);
        }
    }

    public interface Listener {
        void onPayTypeSelected(String method);
    }
}
