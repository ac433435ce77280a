/*
 * Tests the pay flow that starts from PayConfirmDialog, against a local ApiServer with a guest
 * logged in through ShopRepositoryTest's helpers. An order for plan 2 is submitted first. Each
 * click on pay_confirm fetches pay methods, and the test changes the server's payTypesV2 answer
 * between clicks. An empty list keeps the confirm dialog open and shows a toast. A non-empty list
 * opens PayTypeDialog with one button per method, and picking one shows the unpaid toast for the
 * order and method and closes that dialog.
 */
package com.calvenia.vpn.manager;

import static com.calvenia.datacenter.repository.ShopRepositoryTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.fragment.app.FragmentActivity;

import com.calvenia.datacenter.http.modules.base.trans.shop.beans.SubmitOrderBean;
import com.calvenia.datacenter.repository.ShopRepository;
import com.calvenia.datacenter.repository.ShopRepositoryTest;
import com.calvenia.stubs.server.ApiServer;
import com.calvenia.vpn.ui.dialog.PayConfirmDialog;
import com.calvenia.vpn.ui.dialog.PayTypeDialog;
import com.google.gson.JsonParser;
import com.pulseglow.flow.R;

import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PayManagerTest {
    private ApiServer server;

    @Before
    public void setUp() throws Exception {
        server = ShopRepositoryTest.startLoggedIn();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Idles the main looper and sleeps 10 ms per round until the condition holds, for up to 500
     * rounds (about 5 s). It then asserts the condition, so a timeout fails here and not at a
     * later, less clear check.
     */
    private static void idleUntil(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(done.getAsBoolean());
    }

    @Test
    public void pickedPayMethodPaysTheOrderAndTheUserIsToldItIsUnpaid() throws Exception {
        // A fully set-up FragmentActivity hosts the dialogs and resolves the string resources.
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        SubmitOrderBean order = await(ShopRepository.submitOrder(2));
        PayConfirmDialog confirm = new PayConfirmDialog(activity, order);
        confirm.show();

        // An empty pay_methods list makes the click end in the empty-list toast. The confirm
        // dialog stays the latest dialog and is still showing.
        server.data.add("/api/trans/shop/payTypesV2", JsonParser.parseString("{\"pay_methods\":[]}"));
        confirm.findViewById(R.id.pay_confirm).performClick();
        String empty = activity.getString(R.string.app_shop_pay_type_empty);
        idleUntil(() -> empty.equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(confirm.isShowing());
        assertSame(confirm, ShadowDialog.getLatestDialog());

        server.data.add("/api/trans/shop/payTypesV2", JsonParser.parseString("{\"pay_methods\":[\"card\",\"paypal\"]}"));
        confirm.findViewById(R.id.pay_confirm).performClick();
        // Waits until a PayTypeDialog is the latest dialog; by then the confirm dialog has been
        // closed.
        idleUntil(() -> ShadowDialog.getLatestDialog() instanceof PayTypeDialog);
        assertFalse(confirm.isShowing());
        LinearLayout methods = ShadowDialog.getLatestDialog().findViewById(R.id.pay_methods);
        assertEquals(2, methods.getChildCount());
        assertEquals("card", ((Button) methods.getChildAt(0)).getText().toString());
        // Clicking the second button picks "paypal". One idle lets the work posted by the click
        // run before the toast and the dialog are checked.
        methods.getChildAt(1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(activity.getString(R.string.app_shop_pay_unpaid, order.getOrder_id(), "paypal"),
                ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}
