/*
 * Acts as a failure listener for credential requests, an RxJava consumer of pay types and a
 * pay-type picker listener, with kind and four untyped slots holding what each role needs. In the
 * pay flow, accept gets the available pay methods, closes the confirm dialog and opens a
 * PayTypeDialog whose listener is a new kind-3 instance. When a method is picked there,
 * onPayTypeSelected has PayManager pay the stored order. The slot names fit the pay roles only:
 * credential kinds keep a provider or controller, a CancellationSignal, an Executor and a
 * CredentialManagerCallback in them, and kind 3 keeps the activity in dialog and the pay types in
 * activity.
 */
package app.callback;

import android.os.CancellationSignal;

import androidx.credentials.CredentialManagerCallback;
import androidx.credentials.playservices.CredentialProviderPlayServicesImpl;
import androidx.credentials.playservices.controllers.identitycredentials.createpublickeycredential.CreatePublicKeyCredentialController;
import androidx.fragment.app.FragmentActivity;

import com.calvenia.centralhub.CentralHub;
import com.calvenia.centralhub.services.IToast;
import com.calvenia.datacenter.http.modules.base.trans.shop.beans.PayTypesV2Bean;
import com.calvenia.datacenter.http.modules.base.trans.shop.beans.SubmitOrderBean;
import com.calvenia.vpn.manager.PayManager;
import com.calvenia.vpn.ui.dialog.PayConfirmDialog;
import com.calvenia.vpn.ui.dialog.PayTypeDialog;
import com.google.android.gms.tasks.OnFailureListener;
import com.pulseglow.flow.R;

import io.reactivex.functions.Consumer;

import java.util.concurrent.Executor;

import kotlin.jvm.functions.Function0;

public final class PayCallback implements OnFailureListener, Consumer, PayTypeDialog.Listener {

    /**
     * onFailure treats 0 as a provider failure and any other value as a controller failure; accept
     * and onPayTypeSelected never read it.
     */
    public final int kind;
    /**
     * Each method casts these slots to what its role stored, and a mismatch fails with
     * ClassCastException.
     */
    public final Object manager;
    public final Object dialog;
    public final Object activity;
    public final Object order;

    // Wraps a CancellationSignal and a CreatePublicKeyCredentialController
    public PayCallback(CancellationSignal signal, CreatePublicKeyCredentialController controller, Executor executor, CredentialManagerCallback callback) {
        // Always kind 1, which onFailure handles in its default, controller branch.
        this.kind = 1;
        this.dialog = signal;
        this.manager = controller;
        this.activity = executor;
        this.order = callback;
    }

    // Generic constructor: wraps four objects and the kind
    public PayCallback(Object manager, Object dialog, Object activity, Object order, int kind) {
        this.kind = kind;
        this.manager = manager;
        this.dialog = dialog;
        this.activity = activity;
        this.order = order;
    }

    // OnFailureListener: passes the failure on to CredentialProviderPlayServicesImpl or CreatePublicKeyCredentialController
    public void onFailure(Exception e) {
        int type = kind;

        switch (type) {
            case 0:
                CredentialProviderPlayServicesImpl provider = (CredentialProviderPlayServicesImpl) manager;
                CancellationSignal signal = (CancellationSignal) dialog;
                Executor executor = (Executor) activity;
                CredentialManagerCallback callback = (CredentialManagerCallback) order;
                CredentialProviderPlayServicesImpl.$r8$lambda$ZiuN7M7j6nhSxISGIiu1ycEfVYw(provider, signal, executor, callback, e);
                break;
            default:
                CreatePublicKeyCredentialController controller = (CreatePublicKeyCredentialController) manager;
                CancellationSignal controllerSignal = (CancellationSignal) dialog;
                Executor controllerExecutor = (Executor) activity;
                CredentialManagerCallback controllerCallback = (CredentialManagerCallback) order;
                Function0 function = new androidx.credentials.playservices.controllers.identitycredentials.createpublickeycredential.d(controller,
                        e, controllerExecutor, controllerCallback);
                // The failure is passed on only when cancellationReviewer returns false for the signal.
                // Otherwise it is dropped without reaching the callback.
                if (!CredentialProviderPlayServicesImpl.Companion.cancellationReviewer$credentials_play_services_auth_release(controllerSignal)) {
                    function.invoke();
                }
                break;
        }

    }

    // Consumer: with an empty list of pay methods shows a message, otherwise closes
    // PayConfirmDialog and shows PayTypeDialog
    public void accept(Object args) {
        PayManager manager = (PayManager) this.manager;
        PayConfirmDialog dialog = (PayConfirmDialog) this.dialog;
        FragmentActivity activity = (FragmentActivity) this.activity;
        SubmitOrderBean payment = (SubmitOrderBean) this.order;
        PayTypesV2Bean payTypesV2 = (PayTypesV2Bean) args;

        // getPay_methods must not return null here; with an empty list the confirm dialog stays
        // open and no PayTypeDialog appears.
        if (payTypesV2.getPay_methods().isEmpty()) {
            CentralHub.getService(IToast.class).showText(R.string.app_shop_pay_type_empty);
            return;
        }

        dialog.dismiss();

        PayTypeDialog payDialog = new PayTypeDialog(activity, payTypesV2.getPay_methods());
        // Arguments land as manager, activity in dialog, pay types in activity, order in order,
        // which is how onPayTypeSelected reads them back; reordering them breaks its casts.
        payDialog.listener = new PayCallback(manager, activity, payTypesV2, payment, 3);
        payDialog.show();
    }

    // PayTypeDialog.Listener (kind 3): PayManager pays the order with the picked method. Kind 3
    // holds the activity in dialog (see accept).
    public void onPayTypeSelected(String method) {
        ((PayManager) manager).pay((FragmentActivity) dialog, (SubmitOrderBean) order, method);
    }
}
