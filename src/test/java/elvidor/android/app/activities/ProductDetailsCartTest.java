/*
 * Checks that adding to the cart stores the chosen variant and that a sold-out variant is refused.
 * addSizeM walks the page as a user does: it picks M, presses add, confirms the dialog, then waits
 * for the toast and returns its text. cartRows reads the Cart table straight from the app's SQLite
 * file, one line per row, so results are checked in storage and not only on screen. The
 * out-of-stock test skips the page and sends both the fetch and the add through host.ask, then
 * reads the reply bundle.
 */
package elvidor.android.app.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import elvidor.android.app.R;
import privaza.android.baselib.model.LayoutModel;
import privaza.android.baselib.model.ProductModel;
import privaza.android.baselib.model.ShoppingCartItem;
import standin.AppHost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The product page adds the chosen variant to the cart; the stock bounds what the cart takes. */
@RunWith(RobolectricTestRunner.class)
public class ProductDetailsCartTest {
    private AppHost host;

    @Before
    public void setUp() throws Exception {
        host = new AppHost();
        host.launchPaid();
        shadowOf(host.app).clearNextStartedActivities();
    }

    @After
    public void tearDown() {
        host.stop();
    }

    /** Opens a product's page as a list does, chooses its size M and adds it; returns the message shown. */
    private String addSizeM(String id) {
        ProductModel product = new ProductModel();
        product.setProduct_id(id);
        Intent intent = new Intent(host.app, ProductDetailsActivity.class);
        intent.putExtra("TAG", product);
        intent.putExtra("ID", 0);
        Activity pdp = host.launch(intent);
        assertTrue(host.idleUntil(() -> pdp.getWindow().getDecorView().findViewWithTag("M") != null, 20000));
        pdp.getWindow().getDecorView().findViewWithTag("M").performClick();
        pdp.findViewById(R.id.rl_add_to_cart).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(host.idleUntil(() -> ShadowToast.getTextOfLatestToast() != null, 10000));
        return ShadowToast.getTextOfLatestToast();
    }

    static String cartRows() {
        // Opened read-only at the app's own database path, so reading here cannot change what the
        // app stored.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(
                org.robolectric.RuntimeEnvironment.getApplication().getDatabasePath("Shopify.db").getPath(), null, SQLiteDatabase.OPEN_READONLY);
        StringBuilder rows = new StringBuilder();
        try (Cursor c = db.rawQuery("select productId, variant_id, quantity from Cart", null)) {
            while (c.moveToNext()) rows.append(c.getString(0)).append(' ').append(c.getString(1)).append(' ').append(c.getString(2)).append('\n');
        }
        db.close();
        return rows.toString();
    }

    @Test
    public void addsTheChosenVariantAndTheBadgeCountsIt() {
        assertEquals(host.app.getString(R.string.added_to_your_bag), addSizeM("2000001"));
        // One row: product 2000001, the variant behind size M, quantity 1.
        assertEquals("2000001 3000002 1\n", cartRows());
        // The badge is read from the screen the host currently shows, and it counts the single
        // item just added.
        TextView badge = (TextView) host.current.findViewById(R.id.cart_custom_menu_textView);
        assertEquals("1", badge.getText().toString());
    }

    /** The cart holds no more of a variant than the shop has (ShopDatabaseHelper.addToCart): a sold-out one is refused. */
    @Test
    public void aVariantOutOfStockGivesNoQuantity() throws Exception {
        Bundle ids = new Bundle();
        LayoutModel layout = new LayoutModel();
        layout.setId("2000003");
        ids.putSerializable("layout_model", layout);
        // The first request fetches the product whose id is set on the layout model, and the first
        // product in the reply is the one whose variants are used below.
        ProductModel product = ((LayoutModel) host.ask(56, ids, 20000).getData().getSerializable("layout_model")).getProductModel().get(0);
        ShoppingCartItem item = new ShoppingCartItem();
        item.setProduct(product);
        item.setQuantity(1);
        item.setVariantIndex(3);
        // Index 3 and the variant id taken from the same list must name the same variant, the
        // sold-out one.
        item.setVariant_id(product.getVariantList().get(3).getVariants_Id());
        Bundle add = new Bundle();
        add.putString("TAG", host.app.getString(R.string.add));
        add.putSerializable(host.app.getString(R.string.cart_item), item);
        Bundle reply = host.ask(9, add, 20000).getData();
        // The reply carries its result under the add string as key; no_quantity comes with nothing
        // stored, as the empty cart confirms.
        assertEquals(host.app.getString(R.string.no_quantity), reply.getString(host.app.getString(R.string.add)));
        assertEquals("", cartRows());
    }
}
