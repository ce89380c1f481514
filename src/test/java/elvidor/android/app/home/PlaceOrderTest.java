/*
 * Drives the cart's Place order button under Robolectric and checks where it leads. Each test gets
 * a fresh AppHost in setUp, which tearDown stops. The static helpers take the host as an argument
 * and hold no state, and they run in a fixed order: start opens the app, addToCart stores one
 * variant through host.ask, and placeOrder calls openCart and chooseDelivery before tapping the
 * button and returning the intent of the next started screen. The third test splits that flow so
 * it can zero a variant's stock between choosing the delivery and tapping, and it puts the stock
 * back in a finally block.
 */
package elvidor.android.app.home;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;

import elvidor.android.app.MainMenuTypeThree;
import elvidor.android.app.R;
import elvidor.android.app.activities.GuestLoginActivity;
import elvidor.android.app.activities.LoginActivity;
import elvidor.android.app.activities.MainActivityContainer;
import privaza.android.baselib.model.ProductModel;
import privaza.android.baselib.model.ShoppingCartItem;
import standin.AppHost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Place order in the cart validates the cart against the shop (31) and routes by the account setting (16). */
@RunWith(RobolectricTestRunner.class)
public class PlaceOrderTest {
    /**
     * Created anew in setUp for every test and stopped in tearDown, so no test reuses another's
     * host.
     */
    private AppHost host;

    @Before
    public void setUp() throws Exception {
        host = new AppHost();
    }

    @After
    public void tearDown() {
        // JUnit runs this after each test, failed ones included, so the host is stopped before the
        // next setUp creates another.
        host.stop();
    }

    /** Opens the app (marked paid) from the launcher to its main tabs. */
    public static void start(AppHost host) {
        // The assertion fails unless the activity that startPaid returns is a MainMenuTypeThree.
        assertTrue(host.startPaid() instanceof MainMenuTypeThree);
    }

    /** Puts a variant of a product into the cart as the product page does: 6 loads the product, 9 add stores it. */
    public static void addToCart(AppHost host, String productId, int variantIndex) throws Exception {
        // The request carries this model with only its id set. The reply's bundle carries the full
        // product under the same R.string.list key, and that product is read back on the next
        // lines.
        ProductModel wanted = new ProductModel();
        wanted.setProduct_id(productId);
        Bundle get = new Bundle();
        get.putSerializable(host.app.getString(R.string.list), wanted);
        ProductModel product = (ProductModel) host.ask(6, get, 20000).getData().getSerializable(host.app.getString(R.string.list));
        ShoppingCartItem item = new ShoppingCartItem();
        item.setProduct(product);
        item.setQuantity(1);
        item.setVariantIndex(variantIndex);
        // The variant id is taken from the loaded product's variant list at variantIndex. An index
        // past its variants throws IndexOutOfBoundsException before anything is stored.
        item.setVariant_id(product.getVariantList().get(variantIndex).getVariants_Id());
        Bundle add = new Bundle();
        add.putString("TAG", host.app.getString(R.string.add));
        add.putSerializable(host.app.getString(R.string.cart_item), item);
        // Only a non-null reply is checked here; what the cart holds is verified later through the
        // cart screen.
        assertNotNull(host.ask(9, add, 20000));
    }

    /** Opens the cart as the cart icons do (container 2) and waits until it shows the product and Place order. */
    public static Activity openCart(AppHost host, String title) {
        Intent intent = new Intent(host.app, MainActivityContainer.class);
        intent.putExtra("feature_details", "{\"feature_name\":\"Cart\",\"container_id\":\"2\"}");
        Activity cart = host.launch(intent);
        View placeOrder = cart.findViewById(R.id.btn_place_order);
        // Waiting for both the button and the product title means the cart has drawn its items
        // before any caller touches the list. If neither shows within the 20000 budget, the
        // assertion fails.
        assertTrue(host.idleUntil(() -> placeOrder.isShown() && AppHost.screenText(cart).contains(title), 20000));
        return cart;
    }

    /** Picks the delivery date (the next day but a Sunday) and its first time slot, which the cart asks for. */
    static void chooseDelivery(AppHost host, Activity cart) {
        RecyclerView list = (RecyclerView) cart.findViewById(R.id.layout_shopping_cart_items);
        // The date button lives in the list's last row. A RecyclerView builds views only for rows
        // in view, so findViewById can find it only after this scroll and a layout pass.
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        assertTrue(host.idleUntil(() -> cart.findViewById(R.id.ui_datepicker_btn) != null, 5000));
        cart.findViewById(R.id.ui_datepicker_btn).performClick();
        Calendar day = Calendar.getInstance();
        // Saturday adds two days so that the chosen date skips Sunday; any other day adds one. For
        // example, a Saturday run picks Monday and a Friday run picks Saturday.
        day.add(Calendar.DATE, day.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY ? 2 : 1);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Calendar.MONTH counts from 0, as DatePickerDialog.updateDate does, so the fields pass
        // through unchanged.
        picker.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The time button is clicked only once it reports enabled, which happens some time after
        // the date is confirmed; the wait allows up to 10000.
        assertTrue(host.idleUntil(() -> cart.findViewById(R.id.ui_timepicker_btn).isEnabled(), 10000));
        cart.findViewById(R.id.ui_timepicker_btn).performClick();
        // By now the latest dialog is the time list, not the date picker, and clickOnItem(0) takes
        // its first slot.
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
    }

    /** Opens the cart, chooses the delivery, taps Place order and waits for the screen that the app opens. */
    public static Intent placeOrder(AppHost host, String title) {
        Activity cart = openCart(host, title);
        chooseDelivery(host, cart);
        cart.findViewById(R.id.btn_place_order).performClick();
        // Polled until an activity start has been recorded; the same call then returns that
        // intent.
        assertTrue(host.idleUntil(() -> host.peekStarted() != null, 20000));
        return host.peekStarted();
    }

    @Test
    public void loggedOutGoesToLoginWithTheGuestChoice() throws Exception {
        start(host);
        addToCart(host, "2000015", 0);
        Intent next = placeOrder(host, "Canvas Tote");
        // Logged out, the order routes to LoginActivity. Both extras must be true, and
        // getBooleanExtra's false default makes a missing extra fail as well.
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("isFromPlaceOrder", false));
        assertTrue(next.getBooleanExtra("is_guest_login", false));
    }

    @Test
    public void withoutCustomerAccountsItGoesToGuestCheckout() throws Exception {
        // Switching customer accounts off before the app starts is the only difference from the
        // first test, and the route becomes GuestLoginActivity.
        host.shop.serveCustomerAccount("disabled");
        start(host);
        addToCart(host, "2000015", 0);
        Intent next = placeOrder(host, "Canvas Tote");
        assertEquals(GuestLoginActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("is_guest_login", false));
    }

    @Test
    public void aVariantGoneOutOfStockFailsValidation() throws Exception {
        start(host);
        addToCart(host, "2000015", 0);
        Activity cart = openCart(host, "Canvas Tote");
        chooseDelivery(host, cart);
        // Stock of variant 3000051 drops to zero only after the cart has loaded and the delivery
        // is chosen. The cart therefore showed the item as available, so the failure must come
        // from the check made on tapping Place order.
        host.shop.stock(3000051, 0);
        // Clears the date and time dialogs, so getLatestDialog stays null until the tap opens a
        // new one.
        ShadowDialog.reset();
        try {
            cart.findViewById(R.id.btn_place_order).performClick();
            assertTrue(host.idleUntil(() -> ShadowDialog.getLatestDialog() != null, 20000));
        } finally {
            // Restores the stock to 7 even when the wait fails, so the change does not outlive
            // this test.
            host.shop.stock(3000051, 7);
        }
        TextView message = (TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals(host.app.getString(R.string.cart_valiaton_failed), message.getText().toString());
        // No screen was started: failed validation keeps the user in the cart.
        assertNull(host.peekStarted());
    }
}
