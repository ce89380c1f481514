/*
 * Tests the favourites under Robolectric. heart opens ProductDetailsActivity for a product id and
 * taps its heart, and openFavourites opens the favourites list in MainActivityContainer. The tests
 * judge the result both on screen and in the WishList and Cart tables, which rows reads. rows
 * opens the app's SQLite file read-only and is package-visible, and ShoppingCartFragmentTest
 * checks its Cart rows through it. Every click is followed by a polling wait on a table or a view
 * rather than a single read.
 */
package elvidor.android.app.home;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import elvidor.android.app.R;
import elvidor.android.app.activities.MainActivityContainer;
import elvidor.android.app.activities.ProductDetailsActivity;
import privaza.android.baselib.model.ProductModel;
import standin.AppHost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The heart keeps a product in the favourites, which list it with its availability and move it to the cart. */
@RunWith(RobolectricTestRunner.class)
public class WishListFragmentTest {
    private AppHost host;

    @Before
    public void setUp() throws Exception {
        host = new AppHost();
        host.launchPaid();
        // Drops the activity starts Robolectric recorded while the app launched, so each test
        // begins with an empty queue.
        shadowOf(host.app).clearNextStartedActivities();
    }

    @After
    public void tearDown() {
        host.stop();
    }

    /** The product page of a product known by its id, as a list opens it; its heart is clicked. */
    private Activity heart(String id, String title) {
        ProductModel product = new ProductModel();
        product.setProduct_id(id);
        Intent intent = new Intent(host.app, ProductDetailsActivity.class);
        // The page gets a product with only its id, so the wait for the title below is what shows
        // the product has loaded.
        intent.putExtra("TAG", product);
        intent.putExtra("ID", 0);
        Activity pdp = host.launch(intent);
        assertTrue(host.idleUntil(() -> AppHost.screenText(pdp).contains(title), 20000));
        // The WishList rows are captured before the click, and the wait ends when they change.
        // This works whether the tap adds the product or removes it.
        String before = rows("select productId from WishList");
        pdp.findViewById(R.id.img_wishlist).performClick();
        assertTrue(host.idleUntil(() -> !rows("select productId from WishList").equals(before), 10000));
        return pdp;
    }

    /** The favourites, as the cart's "add more from favourites" opens them. */
    private Activity openFavourites() {
        Intent intent = new Intent(host.app, MainActivityContainer.class);
        intent.putExtra("feature_details", "{\"feature_name\":\"Favorite\",\"container_id\":\"6\"}");
        Activity screen = host.launch(intent);
        // The screen counts as ready when the WishListFragment has a view, its
        // product_details_transparent_view is GONE and the add-to-cart label shows. All three are
        // rechecked on each poll.
        assertTrue(host.idleUntil(() -> fragmentView(screen) != null
                && fragmentView(screen).findViewById(R.id.product_details_transparent_view).getVisibility() == View.GONE
                && AppHost.viewText(fragmentView(screen)).contains(host.app.getString(R.string.addToCart)), 20000));
        return screen;
    }

    private static View fragmentView(Activity screen) {
        // instanceof is false for a null entry in the fragment list, so such entries are skipped.
        // The method returns null until the fragment exists, or while it has no view.
        for (Fragment f : ((FragmentActivity) screen).getSupportFragmentManager().getFragments()) {
            if (f instanceof WishListFragment) return f.getView();
        }
        return null;
    }

    /** The add-to-cart button of the listed product with this title. */
    private static TextView buttonOf(Activity screen, String title) {
        RecyclerView list = (RecyclerView) fragmentView(screen).findViewById(R.id.recyclelist_layout_favorite);
        // Only the rows currently attached are searched, with no scrolling, so the product must be
        // among the rows in view; otherwise the method throws AssertionError.
        for (int i = 0; i < list.getChildCount(); i++) {
            View item = list.getChildAt(i);
            if (((TextView) item.findViewById(R.id.txtView_product_name)).getText().toString().equals(title)) {
                return (TextView) item.findViewById(R.id.btn_add_to_cart);
            }
        }
        throw new AssertionError(title + " not listed");
    }

    static String rows(String query) {
        // Opens Shopify.db under the application's database path, read-only and apart from any
        // connection the app holds.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(
                org.robolectric.RuntimeEnvironment.getApplication().getDatabasePath("Shopify.db").getPath(), null, SQLiteDatabase.OPEN_READONLY);
        StringBuilder rows = new StringBuilder();
        try (Cursor c = db.rawQuery(query, null)) {
            while (c.moveToNext()) {
                // Columns are joined by one space and each row ends in a newline. One row of three
                // columns therefore reads "2000001 3000001 1\n", and no rows give an empty string.
                for (int i = 0; i < c.getColumnCount(); i++) rows.append(i > 0 ? " " : "").append(c.getString(i));
                rows.append('\n');
            }
        }
        db.close();
        return rows.toString();
    }

    @Test
    public void theHeartTogglesTheProductInTheWishList() {
        // The first tap adds the product, so its id is the only WishList row. The second tap
        // removes it and the table empties.
        Activity pdp = heart("2000002", "Linen Shirt");
        assertEquals("2000002\n", rows("select productId from WishList"));
        pdp.findViewById(R.id.img_wishlist).performClick();
        assertTrue(host.idleUntil(() -> rows("select productId from WishList").isEmpty(), 10000));
    }

    @Test
    public void theListRefreshesAvailabilityAndAProductGoneFromTheShopIsUnavailable() {
        heart("2000001", "Oxford Shirt");
        heart("2000003", "Denim Shirt");
        // A null publication time takes Denim Shirt off the shop while it stays in the favourites.
        // The finally block restores the time whatever the outcome.
        host.shop.publishedAt(2000003, null);
        try {
            Activity screen = openFavourites();
            // The wait is for Denim Shirt's button to switch to the not-available label. Oxford
            // Shirt then keeps its add-to-cart label and stays enabled, while Denim Shirt's button
            // is disabled.
            assertTrue(host.idleUntil(() -> buttonOf(screen, "Denim Shirt").getText().toString()
                    .equals(host.app.getString(R.string.product_not_available_onstore)), 10000));
            assertEquals(host.app.getString(R.string.addToCart), buttonOf(screen, "Oxford Shirt").getText().toString());
            assertTrue(buttonOf(screen, "Oxford Shirt").isEnabled());
            assertTrue(!buttonOf(screen, "Denim Shirt").isEnabled());
        } finally {
            host.shop.publishedAt(2000003, "2018-03-03T10:00:00-04:00");
        }
    }

    @Test
    public void moveToCartMovesTheProductToTheCart() {
        heart("2000001", "Oxford Shirt");
        Activity screen = openFavourites();
        buttonOf(screen, "Oxford Shirt").performClick();
        // The add-to-cart tap opens a chooser dialog. Its btn_add_edited_item confirms with
        // variant 3000001 and quantity 1, as the Cart row shows.
        assertTrue(host.idleUntil(() -> ShadowDialog.getLatestDialog() != null, 5000));
        Dialog chooser = ShadowDialog.getLatestDialog();
        chooser.findViewById(R.id.btn_add_edited_item).performClick();
        assertTrue(host.idleUntil(() -> !rows("select productId from Cart").isEmpty(), 10000));
        assertEquals("2000001 3000001 1\n", rows("select productId, variant_id, quantity from Cart"));
        // The WishList empties too, so the product is moved to the cart, not copied.
        assertTrue(host.idleUntil(() -> rows("select productId from WishList").isEmpty(), 5000));
    }
}
