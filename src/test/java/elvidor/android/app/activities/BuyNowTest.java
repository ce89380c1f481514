/*
 * Checks that buying one product directly leaves the cart alone. The test puts one item in the
 * cart, then opens a different product's page, picks its Brown option, taps Buy now and accepts
 * the dialog. The login screen must be started flagged as buy now and carrying only that item's
 * amount. The cart must still hold just the row added first.
 */
package elvidor.android.app.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import elvidor.android.app.R;
import elvidor.android.app.home.PlaceOrderTest;
import privaza.android.baselib.model.ProductModel;
import standin.AppHost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Buy now on the product page validates that one item (31 buy_now) and routes it (16); the cart stays as it was. */
@RunWith(RobolectricTestRunner.class)
public class BuyNowTest {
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
    public void buyNowGoesToLoginForThatItemAndLeavesTheCart() throws Exception {
        // This cart row is the control: buying the other product must neither change nor replace
        // it.
        PlaceOrderTest.addToCart(host, "2000001", 0);
        ProductModel product = new ProductModel();
        product.setProduct_id("2000015");
        Intent intent = new Intent(host.app, ProductDetailsActivity.class);
        intent.putExtra("TAG", product);
        intent.putExtra("ID", 0);
        Activity pdp = host.launch(intent);
        // The option views are found by their tag, which is the option name. They exist only after
        // the product loads, so the test waits before the click.
        assertTrue(host.idleUntil(() -> pdp.getWindow().getDecorView().findViewWithTag("Brown") != null, 20000));
        pdp.getWindow().getDecorView().findViewWithTag("Brown").performClick();
        pdp.findViewById(R.id.rl_buy_now).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(host.idleUntil(() -> host.peekStarted() != null, 20000));
        Intent next = host.peekStarted();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        // The flag tells the login screen that the checkout is for the single item rather than the
        // cart.
        assertTrue(next.getBooleanExtra(host.app.getString(R.string.tag_is_from_buy_now), false));
        // 24 is the amount for the bought item alone, compared with zero tolerance.
        assertEquals(24f, next.getFloatExtra("payment_amount", 0), 0);
        // Each row reads as product id, variant id and quantity, so the cart is exactly the row
        // added at the start.
        assertEquals("2000001 3000001 1\n", ProductDetailsCartTest.cartRows());
    }
}
