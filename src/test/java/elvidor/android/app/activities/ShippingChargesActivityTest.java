/*
 * Runs a checkout up to the choice of shipping rate, reusing the setup and helpers of the
 * place-order and address tests. Once the address is confirmed, the rates screen lists the
 * checkout's rates, and choosing one moves on to payment options. The test then asks the shop's
 * storefront API for that checkout's shipping line, so the chosen rate is checked on the shop side
 * and not only in the app.
 */
package elvidor.android.app.activities;

import android.app.Activity;
import android.widget.ListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

import ecommerce.plobalapps.shopify.common.SDKUtility;
import elvidor.android.app.R;
import elvidor.android.app.home.PlaceOrderTest;
import standin.AppHost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** ShippingChargesActivity lists the checkout's rates (44 list) and sets the chosen one on it (44 set). */
@RunWith(RobolectricTestRunner.class)
public class ShippingChargesActivityTest {
    private AppHost host;

    @Before
    public void setUp() throws Exception {
        host = new AppHost();
        PlaceOrderTest.start(host);
    }

    @After
    public void tearDown() {
        host.stop();
    }

    @Test
    public void theChosenRateIsSetOnTheCheckout() throws Exception {
        MyAddressesActivityTest.logIn(host);
        PlaceOrderTest.addToCart(host, "2000015", 0);
        PlaceOrderTest.placeOrder(host, "Canvas Tote");
        Activity addresses = host.follow();
        assertTrue(host.idleUntil(() -> AppHost.screenText(addresses).contains("12 Elgin Street"), 20000));
        addresses.findViewById(R.id.my_addresses_confirm_button).performClick();
        // Waiting for a started activity keeps follow from running before the rates screen has
        // been started.
        assertTrue(host.idleUntil(() -> host.peekStarted() != null, 20000));
        Activity rates = host.follow();
        assertTrue(rates instanceof ShippingChargesActivity);
        // Rates show as title, two spaces and price, one per line.
        assertTrue(host.idleUntil(() -> AppHost.screenText(rates).contains("Standard  $10.00\nExpress  $25.00"), 20000));
        ListView list = (ListView) rates.findViewById(R.id.shipping_charges_activity_list);
        // Position 1 is the second rate, Express.
        list.performItemClick(list.getChildAt(1), 1, 1);
        assertTrue(host.idleUntil(() -> host.peekStarted() != null, 20000));
        assertEquals(PaymentOptionsActivity.class.getName(), host.peekStarted().getComponent().getClassName());
        String id = SDKUtility.getInstance(host.app).getCheckoutNew().id;
        // Queries by the app's current checkout id; the inline fragment reads shippingLine only
        // when the node is a Checkout.
        Map<String, Object> shop = host.shop.storefront("{ node(id: \"" + id + "\") { ... on Checkout { shippingLine { title } } } }");
        assertEquals("{node={shippingLine={title=Express}}}", String.valueOf(shop.get("data")));
    }
}
