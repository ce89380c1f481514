/*
 * Checks the product details screen when it is opened with a product that carries only an id or
 * only a handle, so the screen must load the rest itself. setUp launches the paid app and clears
 * the queue of started activities, so peekStarted sees only what a test starts. open waits for the
 * option button tagged M as the sign that the product has loaded. text reads a TextView only while
 * it is visible. Tests cover prices, the HTML or URL loaded into the description WebView, option
 * buttons that pick a variant and move the image pager, and the full-screen image viewer.
 */
package elvidor.android.app.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import elvidor.android.app.R;
import privaza.android.baselib.model.ProductModel;
import standin.AppHost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The product details screen completes a product, shows the chosen variant, its description and images. */
@RunWith(RobolectricTestRunner.class)
public class ProductDetailsActivityTest {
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

    /** Opens the screen as a deep link or a banner does: with a product known only by its id or its handle. */
    private Activity open(String id, String handle) {
        ProductModel product = new ProductModel();
        product.setProduct_id(id);
        product.setProductHandle(handle);
        Intent intent = new Intent(host.app, ProductDetailsActivity.class);
        intent.putExtra("TAG", product);
        intent.putExtra("ID", 0);
        Activity pdp = host.launch(intent);
        // Option buttons carry their option value as a tag, so the M size button existing means
        // the product and its options have loaded.
        assertTrue(host.idleUntil(() -> pdp.getWindow().getDecorView().findViewWithTag("M") != null, 20000));
        return pdp;
    }

    private static String text(Activity activity, int id) {
        View view = activity.findViewById(id);
        // A hidden view reads as empty, so a price that is not shown compares equal to the empty
        // string.
        return view.getVisibility() == View.VISIBLE ? ((TextView) view).getText().toString() : "";
    }

    private static WebView description(Activity pdp) {
        return (WebView) pdp.findViewById(R.id.txt_description_value);
    }

    @Test
    public void aProductKnownByIdIsCompletedWithItsDescription() {
        Activity pdp = open("2000002", null);
        assertEquals("Linen Shirt", text(pdp, R.id.txt_product_title));
        // Both prices show for this product: $29.00 discounted against $39.00.
        assertEquals("$29.00", text(pdp, R.id.txt_price_discounted));
        assertEquals("$39.00", text(pdp, R.id.txt_price_mrp));
        assertTrue(host.idleUntil(() -> shadowOf(description(pdp)).getLastLoadData() != null, 20000));
        // The description is loaded as data with a style block appended after the product's own
        // text, not as a URL.
        assertTrue(shadowOf(description(pdp)).getLastLoadData().data.startsWith("The Linen Shirt by Northwind. Made to last.<style>"));
        assertEquals("text/html; charset=UTF-8", shadowOf(description(pdp)).getLastLoadData().mimeType);
    }

    @Test
    public void choosingAnOptionSelectsItsVariant() {
        Activity pdp = open(null, "denim-shirt");
        assertEquals("Denim Shirt", text(pdp, R.id.txt_product_title));
        ViewPager images = (ViewPager) pdp.findViewById(R.id.viewpager_product_images);
        // Tapping XL selects a sold-out variant: the add button reads Out of Stock and the pager
        // moves to that variant's image at index 1.
        pdp.getWindow().getDecorView().findViewWithTag("XL").performClick();
        assertEquals("Out of Stock", text(pdp, R.id.btn_add_to_cart));
        assertEquals(1, images.getCurrentItem());
        // Tapping L selects a stocked variant priced $34.00 with no compare price, so the MRP view
        // is hidden and reads empty, and the pager goes back to index 0.
        pdp.getWindow().getDecorView().findViewWithTag("L").performClick();
        assertEquals("Add to Cart", text(pdp, R.id.btn_add_to_cart));
        assertEquals("$34.00", text(pdp, R.id.txt_price_discounted));
        assertEquals("", text(pdp, R.id.txt_price_mrp));
        assertEquals(0, images.getCurrentItem());
    }

    @Test
    public void aDescriptionViewInTheConfigShowsTheProductPage() {
        // A tag_description preference whose JSON holds a view makes the description load the
        // product's page on the shop host, with that view as a query parameter.
        host.app.getSharedPreferences(host.app.getPackageName(), Context.MODE_PRIVATE).edit()
                .putString("tag_description", "{\"view\":\"app\"}").commit();
        Activity pdp = open("2000002", null);
        assertTrue(host.idleUntil(() -> shadowOf(description(pdp)).getLastLoadedUrl() != null, 20000));
        assertEquals("https://" + host.shop.host() + "/products/linen-shirt?view=app", shadowOf(description(pdp)).getLastLoadedUrl());
    }

    @Test
    public void tappingAnImageOpensItFullScreen() {
        Activity pdp = open("2000002", null);
        ViewPager images = (ViewPager) pdp.findViewById(R.id.viewpager_product_images);
        // Image pages are tagged with their index, so this taps the second of the product's two
        // images.
        images.findViewWithTag(1).performClick();
        Intent full = host.peekStarted();
        assertEquals(ProductFullScreenActivity.class.getName(), full.getComponent().getClassName());
        // The viewer gets the tapped position and the whole URL list, and opens its pager on that
        // position.
        assertEquals(1, full.getIntExtra("position", -1));
        assertEquals(2, full.getStringArrayListExtra("imageUrls").size());
        Activity screen = host.follow();
        assertEquals(1, ((ViewPager) screen.findViewById(R.id.product_fullscreen_pager)).getCurrentItem());
    }
}
