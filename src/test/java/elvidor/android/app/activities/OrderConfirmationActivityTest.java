/*
 * Sets up a logged-in customer with two products in a checkout, opens the order review and
 * compares its summary text. The total is filled in asynchronously, so the test waits for it
 * before reading the screen. Continue must start PaymentOptionsActivity and pass the address on
 * under the same key it arrived with.
 */
package elvidor.android.app.activities;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import elvidor.android.app.R;
import privaza.android.baselib.core.AppState;
import standin.AppHost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** The order review shows the cart's items and total (27), and Continue goes on to the payment options. */
@RunWith(RobolectricTestRunner.class)
public class OrderConfirmationActivityTest {
    private AppHost host;

    @Before
    public void setUp() throws Exception {
        host = new AppHost();
        host.checkoutAs("jane@example.com", "secret123", "2000001", "2000002");
    }

    @After
    public void tearDown() {
        host.stop();
    }

    @Test
    public void showsTheItemsAndTotalAndContinuesToPayment() {
        Intent intent = new Intent(host.app, OrderConfirmationActivity.class);
        intent.putExtra(host.app.getString(R.string.tag_is_from_buy_now), false);
        // The review receives the selected address under R.string.add, the key that is checked
        // again on the next intent.
        intent.putExtra(host.app.getString(R.string.add), AppState.getInstance(host.app).getSelectedAddress());
        Activity review = host.launch(intent);
        TextView total = (TextView) review.findViewById(R.id.txt_order_final_total_value);
        assertTrue(host.idleUntil(() -> total.getText().length() > 0, 20000));
        String text = AppHost.screenText(review);
        // Oxford Shirt 24.00 and Linen Shirt 29.00 (was 39.00): subtotal at the old prices less the markdown
        assertTrue(text, text.contains("2 items\n"));
        // 24.00 + 39.00 = 63.00 before the markdown, 39.00 − 29.00 = 10.00 off, and 63.00 − 10.00
        // = 53.00 total.
        assertTrue(text, text.contains("$63.00\n"));
        assertTrue(text, text.contains("$10.00\n"));
        assertEquals("$53.00", total.getText().toString());
        review.findViewById(R.id.btn_continue_to_payment).performClick();
        Intent next = host.peekStarted();
        assertEquals(PaymentOptionsActivity.class.getName(), next.getComponent().getClassName());
        // Only the address's presence is checked, not which address it is.
        assertNotNull(next.getSerializableExtra(host.app.getString(R.string.add)));
    }
}
