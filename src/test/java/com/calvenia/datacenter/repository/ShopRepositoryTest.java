/*
 * Checks how ShopRepository combines the shop's activity data with plan data fetched from a local
 * ApiServer on 127.0.0.1. Before each test, setUp starts a fresh server, points ApiServerManager
 * at it and logs in as a guest. A test calls the repository and then uses await to run the
 * Robolectric main looper until the returned Single answers. Tests change the server's JSON per
 * path through setData, then read the server's request counts and parameters to see which calls
 * the repository made. startLoggedIn and await are public static so PayManagerTest can use them
 * too.
 */
package com.calvenia.datacenter.repository;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.calvenia.datacenter.manager.ApiServerManager;
import com.calvenia.datacenter.repository.beans.BuyVipActivityBean;
import com.calvenia.datacenter.repository.beans.InviteActivityBean;
import com.calvenia.datacenter.repository.beans.PlansActivityBean;
import com.calvenia.stubs.server.ApiServer;
import com.google.gson.JsonParser;

import io.reactivex.Single;
import io.reactivex.observers.TestObserver;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ShopRepositoryTest {
    private ApiServer server;

    /** Starts the server stand-in and logs in as a guest. */
    public static ApiServer startLoggedIn() throws Exception {
        // Port 0 lets the system pick a free port, so the address is read back through url() and
        // not assumed.
        ApiServer server = ApiServer.start(0);
        ApiServerManager.setApiServer(server.url());
        new RepositoryTask(23).accept(null);
        // await makes the guest login finish before the server is handed to a test.
        await(VerifyRepository.getInstance().loginByGuest());
        return server;
    }

    /**
     * Subscribes with a TestObserver and, for up to 500 rounds of about 10 ms each (roughly 5 s),
     * runs pending main-looper work until a value or an error arrives. Results posted to the main
     * looper only run when it is idled. It then asserts no error and exactly one value, and
     * returns that value cast to the caller's type. A timeout therefore fails on the value-count
     * assertion and does not hang.
     */
    public static <T> T await(Single single) throws Exception {
        TestObserver observer = single.test();
        for (int i = 0; i < 500 && observer.valueCount() + observer.errorCount() == 0; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        observer.assertNoErrors().assertValueCount(1);
        return (T) observer.values().get(0);
    }

    @Before
    public void setUp() throws Exception {
        server = startLoggedIn();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Replaces the JSON the server answers for this path, because JsonObject.add overwrites an
     * existing key. setUp starts a new server with freshly loaded data for each test, so the
     * change lasts only for the current test.
     */
    private void setData(String path, String json) {
        server.data.add(path, JsonParser.parseString(json));
    }

    @Test
    public void plansCarryTheDescriptionOfTheBuyVipContentTargetingThem() throws Exception {
        // Pairs each plan's product id with its activity description. With the server's default
        // data, the plans are 1, 2 and 3, and only plan 2 has a description.
        PlansActivityBean bean = await(ShopRepository.getPlans());
        List<Object> seen = new ArrayList<>();
        for (PlansActivityBean.PlanGoodsActivityBean plan : bean.plans) {
            seen.addAll(Arrays.asList(plan.plan.getProduct_id(), plan.activityDesc));
        }
        assertEquals(Arrays.asList(1L, null, 2L, "+7 days free", 3L, null), seen);

        // With status false the buy-VIP content is ignored. Every description comes back null,
        // even though the content still targets plan 2.
        setData("/api/hall/activity/buyVipActivity", "{\"status\":false,\"content\":[{\"target\":2,\"desc\":\"x\"}]}");
        bean = await(ShopRepository.getPlans());
        seen.clear();
        for (PlansActivityBean.PlanGoodsActivityBean plan : bean.plans) {
            seen.addAll(Arrays.asList(plan.plan.getProduct_id(), plan.activityDesc));
        }
        assertEquals(Arrays.asList(1L, null, 2L, null, 3L, null), seen);
    }

    @Test
    public void inviteContentsTakeTheirPlansNamesInTargetOrder() throws Exception {
        // The targets are 3, 9 and 1. Id 9 matches no plan, so plansById leaves it out and only
        // two contents remain.
        setData("/api/hall/activity/inviteActivity", "{\"status\":true,\"content\":[{\"target\":3,\"desc\":\"three\"},"
                + "{\"target\":9,\"desc\":\"none\"},{\"target\":1,\"desc\":\"one\"}]}");
        InviteActivityBean bean = await(ShopRepository.getInviteActivity());
        // The repository asks plansById for every target, in content order, as one JSON array
        // string.
        assertEquals("[3,9,1]", server.lastParams.get("/api/trans/shop/plansById").get("product_ids"));
        assertTrue(bean.status);
        assertEquals(2, bean.contents.size());
        // Contents keep the target order, 3 before 1. Each takes its plan's name and keeps its own
        // desc.
        assertEquals("12 Months three", bean.contents.get(0).name + " " + bean.contents.get(0).desc);
        assertEquals("1 Month one", bean.contents.get(1).name + " " + bean.contents.get(1).desc);

        // A false status gives null contents and no plan lookup, so the plansById count stays at 1
        // from the first call.
        setData("/api/hall/activity/inviteActivity", "{\"status\":false,\"content\":[{\"target\":3,\"desc\":\"x\"}]}");
        bean = await(ShopRepository.getInviteActivity());
        assertFalse(bean.status);
        assertNull(bean.contents);
        assertEquals(1, server.count("/api/trans/shop/plansById"));
    }

    @Test
    public void buyVipContentsTakeTheirPlansNames() throws Exception {
        // The default data has one active buy-VIP content. Its name comes from the matching plan,
        // and its desc is the content's own.
        BuyVipActivityBean bean = await(ShopRepository.getBuyVipActivity());
        assertTrue(bean.status);
        assertEquals(1, bean.contents.size());
        assertEquals("3 Months", bean.contents.get(0).name);
        assertEquals("+7 days free", bean.contents.get(0).desc);
    }
}
