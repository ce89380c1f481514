/*
 * Tests PaymentOptionsActivity on a host where checkoutAs logs a customer in and prepares a
 * checkout for two products. The screen is launched as not coming from buy-now, and the tests
 * start once the card option has rendered. Helpers open the coupon or gift-card dialog and submit
 * a code, read the dialog's error, confirm removal alerts and parse money text, while find walks
 * the views for a WebView. The tests check the summary figures, applying and removing a discount
 * code and a gift card, completing the order with a Google Pay token through request 58, and web
 * checkout both from this screen and from the cart through request 43.
 */
package elvidor.android.app.activities;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AlertDialog;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import ecommerce.plobalapps.shopify.common.SDKUtility;
import elvidor.android.app.R;
import standin.AppHost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Payment options with the order summary, discount code, gift card, Google Pay, web checkout. */
@RunWith(RobolectricTestRunner.class)
public class PaymentOptionsActivityTest {
    private AppHost host;
    private Activity screen;

    @Before
    public void setUp() throws Exception {
        host = new AppHost();
        host.checkoutAs("jane@example.com", "secret123", "2000001", "2000002");
        Intent intent = new Intent(host.app, PaymentOptionsActivity.class);
        intent.putExtra(host.app.getString(R.string.tag_is_from_buy_now), false);
        screen = host.launch(intent);
        // Every test reads the screen only after the payment options list has rendered.
        assertTrue(host.idleUntil(() -> AppHost.screenText(screen).contains("Credit or debit card"), 20000));
    }

    @After
    public void tearDown() {
        host.stop();
    }

    private String total() {
        return ((TextView) screen.findViewById(R.id.order_final_total_value_textview)).getText().toString();
    }

    /** Opens the coupon or gift-card dialog from its row and applies the code; returns the dialog. */
    private Dialog apply(int row, String code) {
        screen.findViewById(row).performClick();
        // The most recently shown dialog is taken to be the one that the row click opened.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.editTxt_offer)).setText(code);
        dialog.findViewById(R.id.btn_offer).performClick();
        return dialog;
    }

    private String error(Dialog dialog) {
        TextInputLayout layout = (TextInputLayout) dialog.findViewById(R.id.offer_TextInputLayout);
        // The code is checked asynchronously, so this waits up to 20000 ms for a non-empty error.
        assertTrue(host.idleUntil(() -> layout.getError() != null && layout.getError().length() > 0, 20000));
        return layout.getError().toString();
    }

    private void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    private static double money(String text) {
        // Keeps only digits and dots, so "$69.89" gives 69.89 and "$1,234.50" gives 1234.50.
        return Double.parseDouble(text.replaceAll("[^0-9.]", ""));
    }

    @Test
    public void showsTheActiveOptionsAndTheOrderSummary() {
        String text = AppHost.screenText(screen);
        assertTrue(text.contains("Credit or debit card\nOther ways to pay (web checkout)\n"));
        assertTrue(text.contains("12 Elgin Street"));
        assertTrue(text.contains("2 items"));
        // Oxford Shirt 24.00 + Linen Shirt 29.00, Standard shipping 10.00, Ontario tax 13% of 53.00
        assertTrue(text, text.contains("Total\n$53.00\nShipping Charges\n$10.00\nTax\n$6.89\n"));
        // 53.00 items + 10.00 shipping + 6.89 tax = 69.89.
        assertEquals("$69.89", total());
        // The Google Pay container is not shown on this screen setup.
        assertFalse(screen.findViewById(R.id.google_wallet_fragment_container).isShown());
    }

    @Test
    public void aDiscountCodeLowersTheTotalAndRemovingItRestoresIt() {
        String before = total();
        Dialog unknown = apply(R.id.layout_coupon_code, "NOSUCHCODE");
        assertEquals("Discount code Unable to find a valid discount matching the code entered", error(unknown));
        unknown.dismiss();
        apply(R.id.layout_coupon_code, "SAVE10");
        assertTrue(host.idleUntil(() -> !total().equals(before), 20000));
        // The saving is the old total minus the new one, formatted to two places to match the "You
        // saved $" text; for example, 69.89 - 62.89 gives "7.00".
        String saved = String.format("%.2f", money(before) - money(total()));
        assertTrue(AppHost.screenText(screen).contains("SAVE10 applied"));
        assertTrue(AppHost.screenText(screen).contains("Coupon applied. You saved $" + saved));
        // Tapping the coupon's select image asks to remove the code, and once that is confirmed
        // the total goes back to its earlier value.
        screen.findViewById(R.id.img_coupon_select).performClick();
        confirm();
        assertTrue(host.idleUntil(() -> total().equals(before), 20000));
        assertFalse(AppHost.screenText(screen).contains("SAVE10 applied"));
        assertFalse(AppHost.screenText(screen).contains("Coupon applied"));
    }

    @Test
    public void aGiftCardIsSpentAndRemoved() {
        Dialog unknown = apply(R.id.layout_gift_card, "GIFT-CARD-NONE");
        assertEquals("Gift card code is invalid", error(unknown));
        unknown.dismiss();
        apply(R.id.layout_gift_card, "GIFT-CARD-0050");
        // An applied card is shown by its last four digits, with its amount shown as a "- $50.00"
        // deduction.
        assertTrue(host.idleUntil(() -> AppHost.screenText(screen).contains("****0050"), 20000));
        assertTrue(AppHost.screenText(screen).contains("- $50.00"));
        screen.findViewById(R.id.payment_options_gift_remove).performClick();
        confirm();
        assertTrue(host.idleUntil(() -> !AppHost.screenText(screen).contains("****0050"), 20000));
    }

    @Test
    public void googlePayCompletesTheCheckoutWithTheWalletToken() throws Exception {
        Bundle token = new Bundle();
        // Request 58 takes the wallet's payment token JSON in TAG; on success the checkout holds
        // an order number.
        token.putString("TAG", "{\"signature\":\"stand-in\",\"protocolVersion\":\"ECv2\",\"signedMessage\":\"{}\"}");
        assertTrue(host.ask(58, token, 20000).getData().getBoolean("REQUEST_STATUS"));
        assertNotNull(SDKUtility.getInstance(host.app).getCheckoutNew().order.number);
    }

    @Test
    public void webCheckoutOpensTheCheckoutPage() {
        ListView list = (ListView) screen.findViewById(R.id.layout_payment_mode_listview);
        // Row 1 is "Other ways to pay (web checkout)", in the order that the summary test checks.
        list.performItemClick(list.getChildAt(1), 1, 0);
        screen.findViewById(R.id.pay_now_button).performClick();
        Intent started = host.peekStarted();
        assertEquals(MainActivityContainer.class.getName(), started.getComponent().getClassName());
        Activity container = host.follow();
        String webUrl = SDKUtility.getInstance(host.app).getCheckoutNew().webUrl;
        // Waits until the WebView inside the container has loaded the checkout's webUrl.
        assertTrue(host.idleUntil(() -> webUrl.equals(shadowOf(find(container.getWindow().getDecorView())).getLastLoadedUrl()), 20000));
        // the customer enters a code on the web page, then comes back: the screen reads the discount from the shop
        host.shop.storefront("mutation { checkoutDiscountCodeApply(discountCode: \"SAVE10\", checkoutId: \""
                + SDKUtility.getInstance(host.app).getCheckoutNew().id + "\") { checkout { id } } }");
        container.onBackPressed();
        // The container's result code and data are handed back to the payment screen against the
        // intent that started it, which makes the screen re-read the checkout.
        shadowOf(screen).receiveResult(started, shadowOf(container).getResultCode(), shadowOf(container).getResultIntent());
        assertTrue(host.idleUntil(() -> AppHost.screenText(screen).contains("SAVE10 applied"), 20000));
    }

    @Test
    public void theCartsWebCheckoutCreatesTheCheckoutThatThePageOpens() throws Exception {
        String nativeId = SDKUtility.getInstance(host.app).getCheckoutNew().id;
        Bundle webview = new Bundle();
        webview.putString("TAG", host.app.getString(R.string.webview));
        // Request 43 with the webview TAG creates a new checkout. The id must differ from the
        // native checkout's, which shows the page opens the new one.
        assertTrue(host.ask(43, webview, 20000).getData().getBoolean("REQUEST_STATUS"));
        String webUrl = SDKUtility.getInstance(host.app).getCheckoutNew().webUrl;
        assertFalse(nativeId.equals(SDKUtility.getInstance(host.app).getCheckoutNew().id));
        // the extras that ShoppingCartFragment opens the web checkout with
        Intent intent = new Intent(host.app, MainActivityContainer.class);
        intent.putExtra("feature_details", "{\"feature_name\":\"" + host.app.getString(R.string.title_checkout) + "\",\"container_id\":\"1\"}");
        intent.putExtra("orderId", "0");
        intent.putExtra(host.app.getString(R.string.tag_is_from_buy_now), false);
        Activity container = host.launch(intent);
        assertTrue(host.idleUntil(() -> webUrl.equals(shadowOf(find(container.getWindow().getDecorView())).getLastLoadedUrl()), 20000));
    }

    private static WebView find(android.view.View view) {
        // Searches depth-first and returns the first WebView found, or null when the tree has
        // none.
        if (view instanceof WebView) return (WebView) view;
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                WebView found = find(group.getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }
}
