/*
 * Covers paying a prepared checkout by card and the thank-you screen that follows. setUp checks
 * out as a logged-in customer with two products. cardForm opens the payment options, waits for the
 * card option, taps Pay now and fills in the card form, leaving each test to submit it. The tests
 * check a successful payment and the billing address the shop receives, a form refused for a
 * missing last name, and that a thank-you screen reached through buy now keeps the cart.
 */
package elvidor.android.app.activities;

import android.app.Activity;
import android.content.Intent;
import android.support.design.widget.TextInputLayout;
import android.widget.EditText;
import android.widget.Spinner;

import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ecommerce.plobalapps.shopify.common.SDKUtility;
import ecommerce.privaza.shopify.database.ShopDatabaseHelper;
import elvidor.android.app.R;
import standin.AppHost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Paying by card from the payment options, and the thank-you screen that clears the cart. */
@RunWith(RobolectricTestRunner.class)
public class CardDetailsActivityTest {
    private AppHost host;

    @Before
    public void setUp() throws Exception {
        host = new AppHost();
        // Checks out with two products, so a checkout exists for the payment screens and the cart
        // holds two rows.
        host.checkoutAs("jane@example.com", "secret123", "2000001", "2000002");
    }

    @After
    public void tearDown() {
        host.stop();
    }

    /** The card form, opened with Pay now on the payment options' first option (the card). */
    private Activity cardForm() {
        Intent intent = new Intent(host.app, PaymentOptionsActivity.class);
        intent.putExtra(host.app.getString(R.string.tag_is_from_buy_now), false);
        Activity options = host.launch(intent);
        // Pay now acts on the first option, so the test waits for the card option's label before
        // tapping it.
        assertTrue(host.idleUntil(() -> AppHost.screenText(options).contains("Credit or debit card"), 20000));
        options.findViewById(R.id.pay_now_button).performClick();
        assertEquals(CardDetailsActivity.class.getName(), host.peekStarted().getComponent().getClassName());
        // follow turns the intent just started into the running card form.
        Activity form = host.follow();
        ((EditText) form.findViewById(R.id.editTxt_card_number)).setText("4242424242424242");
        ((EditText) form.findViewById(R.id.editTxt_card_firstname)).setText("Jane");
        ((EditText) form.findViewById(R.id.editTxt_card_lastname)).setText("Doe");
        ((Spinner) form.findViewById(R.id.expiry_year_sp)).setSelection(12);
        ((EditText) form.findViewById(R.id.EditText_cvv)).setText("123");
        // The form comes back filled but not submitted, so a test can change a field before
        // tapping Pay now.
        return form;
    }

    @Test
    public void aCardPaysTheCheckoutAndTheThankYouClearsTheCart() {
        Activity form = cardForm();
        // The form must show the shipping address from setUp's checkout, which is also the billing
        // address expected below.
        assertTrue(AppHost.screenText(form).contains("12 Elgin Street"));
        form.findViewById(R.id.btn_pay_now).performClick();
        assertTrue(host.idleUntil(() -> host.peekStarted() != null, 30000));
        assertEquals(ThankYouActivity.class.getName(), host.peekStarted().getComponent().getClassName());
        // A positive order number on the cached checkout shows that the payment completed.
        assertTrue(SDKUtility.getInstance(host.app).getCheckoutNew().order.number > 0);
        // the billing address is the shipping address, field by field
        Map<String, Object> billing = host.shop.billingAddresses().get(0);
        String[][] expected = {{"firstName", "Jane"}, {"lastName", "Doe"}, {"address1", "12 Elgin Street"}, {"address2", "Apt 4"},
                {"city", "Ottawa"}, {"company", ""}, {"province", "Ontario"}, {"country", "Canada"}, {"zip", "K1P 5K7"}, {"phone", "+16135550111"}};
        // Each field's name is the assertion message, so a mismatch reports which field differs;
        // an empty company must arrive as an empty string.
        for (String[] field : expected) assertEquals(field[0], field[1], billing.get(field[0]));
        Activity thanks = host.follow();
        assertTrue(host.idleUntil(() -> AppHost.screenText(thanks).contains("Payment successful"), 20000));
        assertTrue(AppHost.screenText(thanks).contains("Thank You"));
        // The cart is emptied after the thank-you screen opens, not at once, hence the wait.
        assertTrue(host.idleUntil(() -> new ShopDatabaseHelper(host.app).getCartItems().isEmpty(), 20000));
    }

    @Test
    public void aCardWithoutTheLastNameIsRefusedByTheForm() {
        Activity form = cardForm();
        ((EditText) form.findViewById(R.id.editTxt_card_lastname)).setText("");
        form.findViewById(R.id.btn_pay_now).performClick();
        // Waits 500 ms for a condition that is never met, which gives any screen started by
        // mistake time to appear before the check below.
        host.idleUntil(() -> false, 500);
        TextInputLayout lastName = (TextInputLayout) form.findViewById(R.id.txtView_credit_card_lastname);
        assertEquals(host.app.getString(R.string.please_enter_lastname), lastName.getError().toString());
        // A refused form must start no screen.
        assertNull(host.peekStarted());
    }

    @Test
    public void afterBuyNowTheThankYouKeepsTheCart() {
        Intent intent = new Intent(host.app, ThankYouActivity.class);
        intent.putExtra(host.app.getString(R.string.tag_is_from_buy_now), true);
        Activity thanks = host.launch(intent);
        // The wait ends once the cached checkout has been cleared. After that, both cart rows from
        // setUp must remain.
        assertTrue(host.idleUntil(() -> SDKUtility.getInstance(host.app).getCheckoutNew() == null, 20000));
        assertEquals(2, new ShopDatabaseHelper(host.app).getCartItems().size());
    }
}
