/*
 * Feeds intents to the splash screen as if the app were opened from a link, with the backend
 * marked paid. open waits for the splash to start the main screen, follows it, and returns the
 * next intent the main screen starts. A product link must open product details. A shop-domain
 * collection link must open the product list by its handle, titled from the query. A target_url
 * extra outside the app's host must be opened as a plain view intent.
 */
package elvidor.android.app.activities;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import elvidor.android.app.MainMenuTypeThree;
import elvidor.android.app.R;
import privaza.android.baselib.model.CategoryModel;
import standin.AppHost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** A link opened with the app goes through the launcher to the product, the collection, or a custom tab. */
@RunWith(RobolectricTestRunner.class)
public class DeepLinkTest {
    private AppHost host;

    @Before
    public void setUp() throws Exception {
        host = new AppHost();
        host.backend.markPaid();
    }

    @After
    public void tearDown() {
        host.stop();
    }

    /** Opens the launcher with the intent; returns what the main screen started for it. */
    private Intent open(Intent intent) {
        // setClass keeps the incoming intent's action, data and extras and only points it at the
        // splash.
        host.launch(intent.setClass(host.app, SplashActivity.class));
        assertTrue(host.idleUntil(() -> host.peekStarted() != null, 20000));
        // The link must first reach the main screen, which is what then starts its target.
        assertEquals(MainMenuTypeThree.class.getName(), host.peekStarted().getComponent().getClassName());
        host.follow();
        assertTrue(host.idleUntil(() -> host.peekStarted() != null, 20000));
        // This is the second start, the one the main screen makes for the link.
        return host.peekStarted();
    }

    @Test
    public void aProductLinkOpensItsDetails() {
        Intent started = open(new Intent(Intent.ACTION_VIEW, Uri.parse("https://elvidor.example/products/2000002")));
        assertEquals(ProductDetailsActivity.class.getName(), started.getComponent().getClassName());
        Activity pdp = host.follow();
        TextView title = (TextView) pdp.findViewById(R.id.txt_product_title);
        // The title is filled once the product loads, so the wait polls the text view.
        assertTrue(host.idleUntil(() -> "Linen Shirt".equals(title.getText().toString()), 20000));
    }

    @Test
    public void aShopDomainCollectionLinkOpensItsListByHandle() {
        Intent started = open(new Intent(Intent.ACTION_VIEW, Uri.parse("https://elvidor.myshopify.com/collections/shoes?title=Shoes")));
        assertEquals(ProductActivity.class.getName(), started.getComponent().getClassName());
        CategoryModel category = (CategoryModel) started.getSerializableExtra(host.app.getString(R.string.categorymodel));
        // The collection is identified only by the handle from the link's path.
        assertEquals("shoes", category.getHandle());
        // The list title comes from the link's title query parameter.
        assertEquals("Shoes", started.getStringExtra(host.app.getString(R.string.title)));
        Activity plp = host.follow();
        // A product from that collection must appear once the list loads.
        assertTrue(host.idleUntil(() -> AppHost.screenText(plp).contains("Canvas Sneaker"), 20000));
    }

    @Test
    public void aLinkOutsideTheHostOpensACustomTab() {
        // Here there is no data URI, only a target_url extra. The started intent must be a view of
        // that address rather than an app screen.
        Intent started = open(new Intent().putExtra("target_url", "https://blog.example.org/news"));
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals(Uri.parse("https://blog.example.org/news"), started.getData());
    }
}
