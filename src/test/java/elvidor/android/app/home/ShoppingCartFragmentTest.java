/*
 * Exercises the cart screen under Robolectric with a host that setUp starts paid. Items go in
 * through host.ask, the cart opens in MainActivityContainer, and the tests read its RecyclerView
 * rows and screen text, then check the app's database through WishListFragmentTest.rows. The list
 * holds the items first, then an order-summary row, then a delivery row. The helpers therefore
 * address the last two rows by their distance from the end, and search only the rows before them
 * for items. Tests that change the shop's stock undo the change in finally, and the delivery test
 * checks the slots offered for a weekday and for a Sunday.
 */
package elvidor.android.app.home;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.util.Calendar;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import elvidor.android.app.R;
import ecommerce.plobalapps.shopify.common.Utility;
import elvidor.android.app.activities.MainActivityContainer;
import privaza.android.baselib.model.LayoutModel;
import privaza.android.baselib.model.ProductModel;
import privaza.android.baselib.model.ShoppingCartItem;
import standin.AppHost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The cart lists its items refreshed from the shop, edits and removes them, and sums them up. */
@RunWith(RobolectricTestRunner.class)
public class ShoppingCartFragmentTest {
    private AppHost host;

    @Before
    public void setUp() throws Exception {
        host = new AppHost();
        // Every test here begins with the app already launched; unlike PlaceOrderTest, no test
        // starts it itself.
        host.launchPaid();
    }

    @After
    public void tearDown() {
        host.stop();
    }

    /** Puts one of a product's variant in the cart, with the codes that a product screen sends (56, then 9 add). */
    private void putInCart(String productId, int variantIndex) throws Exception {
        Bundle ids = new Bundle();
        // The request is a LayoutModel holding only the id. The reply's LayoutModel under the same
        // "layout_model" key carries the loaded products, and the first of them is used.
        LayoutModel layout = new LayoutModel();
        layout.setId(productId);
        ids.putSerializable("layout_model", layout);
        ProductModel product = ((LayoutModel) host.ask(56, ids, 20000).getData().getSerializable("layout_model")).getProductModel().get(0);
        ShoppingCartItem item = new ShoppingCartItem();
        item.setProduct(product);
        item.setQuantity(1);
        item.setVariantIndex(variantIndex);
        item.setVariant_id(product.getVariantList().get(variantIndex).getVariants_Id());
        Bundle add = new Bundle();
        add.putString("TAG", host.app.getString(R.string.add));
        add.putSerializable(host.app.getString(R.string.cart_item), item);
        // Unlike PlaceOrderTest.addToCart, the reply is not asserted; a failed add shows up later
        // as a missing row or a wrong subtotal.
        host.ask(9, add, 20000);
    }

    /** The cart, as the cart icon of a product screen opens it; returns when it shows its order summary. */
    private Activity openCart() {
        Intent intent = new Intent(host.app, MainActivityContainer.class);
        intent.putExtra("feature_details", "{\"feature_name\":\"Cart\",\"container_id\":\"2\"}");
        Activity cart = host.launch(intent);
        // "Total: " appears with the order summary, so this wait ensures the summary row is drawn
        // before a test reads the cart.
        assertTrue(host.idleUntil(() -> AppHost.screenText(cart).contains("Total: "), 20000));
        return cart;
    }

    /** Scrolls the cart's list to this row (the items, then the order summary, then the delivery fields). */
    private void scrollTo(Activity cart, int fromEnd) {
        RecyclerView list = (RecyclerView) cart.findViewById(R.id.layout_shopping_cart_items);
        // fromEnd counts back from the last row: 0 is the delivery row and 1 the order summary.
        // With two items the adapter has 4 rows, so fromEnd 1 scrolls to position 2.
        list.scrollToPosition(list.getAdapter().getItemCount() - 1 - fromEnd);
        // The condition is never true, so this returns only after its whole 100 budget, letting
        // the scroll lay out rows; the false result is ignored.
        host.idleUntil(() -> false, 100);
    }

    /** The listed item with this title, scrolled into view. */
    private View itemOf(Activity cart, String title) {
        RecyclerView list = (RecyclerView) cart.findViewById(R.id.layout_shopping_cart_items);
        // The bound stops two rows short of the end, which skips the summary and delivery rows.
        // Each position is scrolled to in turn, because only rows in view exist as child views.
        for (int position = 0; position < list.getAdapter().getItemCount() - 2; position++) {
            list.scrollToPosition(position);
            host.idleUntil(() -> false, 100);
            for (int i = 0; i < list.getChildCount(); i++) {
                // Rows without a product-name view give null and are passed over. The first
                // visible row whose name equals the title wins; if the loop ends without a match,
                // the method throws AssertionError.
                TextView name = (TextView) list.getChildAt(i).findViewById(R.id.txtview_product_name);
                if (name != null && name.getText().toString().equals(title)) return list.getChildAt(i);
            }
        }
        throw new AssertionError(title + " not listed");
    }

    /** The subtotal that the order summary shows. */
    private String subtotal(Activity cart) {
        // The summary is the second-to-last row, so it is scrolled into view before the screen
        // text is read.
        scrollTo(cart, 1);
        String screen = AppHost.screenText(cart);
        // Takes the text between "Subtotal\n" and the next newline. For example, a screen reading
        // "Subtotal\n$58.00\nTotal: ..." gives "$58.00".
        int at = screen.indexOf("Subtotal\n") + "Subtotal\n".length();
        return screen.substring(at, screen.indexOf('\n', at));
    }

    @Test
    public void listsTheItemsWithTheirSubtotal() throws Exception {
        putInCart("2000001", 1);
        putInCart("2000003", 0);
        Activity cart = openCart();
        // Oxford Shirt went in with quantity 1, which its row shows as "Qty: 1".
        assertEquals("Qty: 1", ((TextView) itemOf(cart, "Oxford Shirt").findViewById(R.id.txt_item_qty_value)).getText().toString());
        // Only finding the row is checked here, since itemOf throws when Denim Shirt is not
        // listed.
        itemOf(cart, "Denim Shirt");
        // $58.00 is Oxford Shirt at $24.00 (three make $72.00 in changesAQuantity) plus Denim
        // Shirt at $34.00 (the amount left in removesAnItem).
        assertEquals("$58.00", subtotal(cart));
    }

    @Test
    public void changesAQuantity() throws Exception {
        putInCart("2000001", 1);
        Activity cart = openCart();
        itemOf(cart, "Oxford Shirt").findViewById(R.id.txt_edit_item).performClick();
        // The dialog is read straight after the click without waiting, so the click itself must
        // show it.
        Dialog edit = ShadowDialog.getLatestDialog();
        ((EditText) edit.findViewById(R.id.spinner_product_quantity)).setText("0");
        edit.findViewById(R.id.btn_add_edited_item).performClick();
        // A quantity of 0 is refused: a toast explains why and the dialog stays open for another
        // entry.
        assertEquals("Quantity must be at least 1", ShadowToast.getTextOfLatestToast());
        assertTrue(edit.isShowing());
        ((EditText) edit.findViewById(R.id.spinner_product_quantity)).setText("3");
        edit.findViewById(R.id.btn_add_edited_item).performClick();
        // Three of the $24.00 variant make $72.00. The subtotal helper scrolls and rereads on
        // every poll, so the wait ends once the summary redraws.
        assertTrue(host.idleUntil(() -> subtotal(cart).equals("$72.00"), 10000));
        // The Cart table holds the new quantity too, so the edit is stored and not only shown.
        assertEquals("3\n", WishListFragmentTest.rows("select quantity from Cart"));
    }

    @Test
    public void removesAnItem() throws Exception {
        putInCart("2000001", 1);
        putInCart("2000003", 0);
        Activity cart = openCart();
        itemOf(cart, "Oxford Shirt").findViewById(R.id.txt_remove_item).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The removal asks for confirmation, whose positive button confirms it. Only Denim Shirt
        // at $34.00 remains, and the Cart table keeps only its product id.
        assertTrue(host.idleUntil(() -> subtotal(cart).equals("$34.00"), 10000));
        assertEquals("2000003\n", WishListFragmentTest.rows("select productId from Cart"));
    }

    @Test
    public void anItemSoldOutSinceIsFlagged() throws Exception {
        putInCart("2000001", 1);
        putInCart("2000003", 0);
        // Zeroing 3000002 flags Oxford Shirt, the item added with variant index 1, while Denim
        // Shirt stays available. The stock changes before the cart opens, so the flag comes from
        // what the cart reads when it loads.
        host.shop.stock(3000002, 0);
        try {
            Activity cart = openCart();
            // itemOf runs afresh on each poll, scrolling to find the row again, until the
            // availability label turns visible.
            assertTrue(host.idleUntil(() -> itemOf(cart, "Oxford Shirt").findViewById(R.id.item_availability_textview).getVisibility() == View.VISIBLE, 10000));
            assertEquals("Out of Stock", ((TextView) itemOf(cart, "Oxford Shirt").findViewById(R.id.item_availability_textview)).getText().toString());
            assertTrue(itemOf(cart, "Denim Shirt").findViewById(R.id.item_availability_textview).getVisibility() != View.VISIBLE);
        } finally {
            // Restores the stock to 8 even when an assertion fails, so the change does not outlive
            // this test.
            host.shop.stock(3000002, 8);
        }
    }

    /** Picks a day in the local-delivery date picker of the cart (the last row of its list). */
    private void pickDeliveryDate(Activity cart, Calendar day) {
        // fromEnd 0 is the delivery row; it must be in view before its date button can be found.
        scrollTo(cart, 0);
        assertTrue(host.idleUntil(() -> cart.findViewById(R.id.ui_datepicker_btn) != null, 5000));
        cart.findViewById(R.id.ui_datepicker_btn).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Calendar.MONTH and DatePickerDialog both count months from 0, so the fields pass through
        // unchanged.
        picker.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /** A local-delivery date fills the time choice from the shop's slot service; a closed day has none. */
    @Test
    public void aDeliveryDateGetsItsTimeSlots() throws Exception {
        // Only this test calls host.follow(). It then waits until Utility reports a non-empty shop
        // domain before any item is added or a date is picked.
        host.follow();
        assertTrue(host.idleUntil(() -> !Utility.getInstance(host.app).getShopDomain().isEmpty(), 20000));
        putInCart("2000001", 1);
        Activity cart = openCart();
        Calendar day = Calendar.getInstance();
        // Tomorrow, or the day after when tomorrow is Sunday, so the first date is never a Sunday.
        // For example, a Saturday run moves to Monday.
        day.add(Calendar.DATE, 1);
        if (day.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY) day.add(Calendar.DATE, 1);
        pickDeliveryDate(cart, day);
        assertTrue(host.idleUntil(() -> cart.findViewById(R.id.ui_timepicker_btn).isEnabled(), 10000));
        cart.findViewById(R.id.ui_timepicker_btn).performClick();
        // The slot list is an android.app.AlertDialog, unlike the support AlertDialog used for the
        // remove confirmation; its entries are read from the ListView adapter.
        android.app.AlertDialog times = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(3, times.getListView().getAdapter().getCount());
        assertEquals("10:00 AM - 12:00 PM", times.getListView().getAdapter().getItem(0).toString());
        // Dismissed so that the next date picker becomes the latest dialog.
        times.dismiss();

        while (day.get(Calendar.DAY_OF_WEEK) != Calendar.SUNDAY) day.add(Calendar.DATE, 1);
        // The loop above always moves at least one day, because the first date is never a Sunday;
        // from a Monday it moves six days. Toasts are cleared so that any toast seen next comes
        // from picking this Sunday.
        ShadowToast.reset();
        pickDeliveryDate(cart, day);
        assertTrue(host.idleUntil(() -> ShadowToast.getTextOfLatestToast() != null, 10000));
        // On a Sunday the delivery_time_slots toast appears and the time button stays disabled, so
        // no time can be chosen.
        assertEquals(host.app.getString(R.string.delivery_time_slots), ShadowToast.getTextOfLatestToast());
        assertTrue(!cart.findViewById(R.id.ui_timepicker_btn).isEnabled());
    }
}
