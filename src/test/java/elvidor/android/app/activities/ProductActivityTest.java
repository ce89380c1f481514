/*
 * Drives the collection product list screen with a new paid app host for each test. setUp starts
 * the host and tearDown stops it. Each test opens the screen with an intent built the way the
 * categories tab builds one. shown blocks until the adapter holds more than its footer row, so
 * assertions run only after the first page has arrived, and rows then takes that footer away.
 * Tests cover paging by scrolling, an unpublished collection, lookup by handle, taps that start
 * other screens, and re-sorting through the sort dialog.
 */
package elvidor.android.app.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ListView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import elvidor.android.app.R;
import privaza.android.baselib.model.CategoryModel;
import privaza.android.baselib.model.ProductModel;
import standin.AppHost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A collection's product list (5), paged by cursor, and sorted (12, 13). */
@RunWith(RobolectricTestRunner.class)
public class ProductActivityTest {
    private AppHost host;

    @Before
    public void setUp() throws Exception {
        // A new host per test keeps one test's state out of the next, and startPaid brings the app
        // up before any screen is opened here.
        host = new AppHost();
        host.startPaid();
    }

    @After
    public void tearDown() {
        host.stop();
    }

    /** Opens a collection's list with the extras that the categories tab gives it. */
    private Activity open(String id, String title, String sortOrder) {
        CategoryModel category = new CategoryModel();
        category.setCategory_id(id);
        category.setCategory_name(title);
        category.setCategoryType(host.app.getString(R.string.category));
        // The sort order passed here sets the screen's first sort; the sorting test relies on
        // best-selling being the option checked at first.
        category.setSortOrder(sortOrder);
        Intent intent = new Intent(host.app, ProductActivity.class);
        intent.putExtra("ID", id);
        intent.putExtra(host.app.getString(R.string.title), title);
        intent.putExtra(host.app.getString(R.string.categorymodel), category);
        return host.launch(intent);
    }

    /** Waits until the list shows its first page; returns the list. */
    private RecyclerView shown(Activity plp) {
        RecyclerView list = (RecyclerView) plp.findViewById(R.id.product_recyclerview);
        // More than one item means at least one product besides the footer; the 20 second bound
        // makes the assertion fail rather than hang when no page loads.
        assertTrue(host.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 1, 20000));
        return list;
    }

    /** Product rows in the list (the adapter's last row is the footer). */
    private static int rows(RecyclerView list) {
        // A first page of ten products reports eleven items, so this returns ten.
        return list.getAdapter().getItemCount() - 1;
    }

    @Test
    public void aCollectionsProductsComePageByPage() {
        Activity plp = open("1000009", "Under $40", "price-asc");
        RecyclerView list = shown(plp);
        // The first page holds ten products, and price-asc puts the $14.00 Leather Belt first.
        assertEquals(10, rows(list));
        assertTrue(AppHost.screenText(plp).startsWith("Under $40\nAdd to Cart\n$14.00\nLeather Belt\n"));
        assertEquals(View.GONE, plp.findViewById(R.id.linear_layout_filter).getVisibility());
        list.scrollToPosition(9);
        // Scrolling to the last product of the first page loads the next page, which adds a single
        // product, so this collection holds eleven.
        assertTrue(host.idleUntil(() -> rows(list) == 11, 20000));
        list.scrollToPosition(11);
        // The result is not asserted, because the endsWith check below already fails if the end
        // message never appears.
        host.idleUntil(() -> AppHost.screenText(plp).contains("You have reached the end"), 5000);
        assertTrue(AppHost.screenText(plp).endsWith("Chino Pant\nYou have reached the end\n"));
    }

    @Test
    public void anUnpublishedCollectionShowsNoProducts() {
        Activity plp = open("1000004", "Winter Preview", "manual");
        // Waits for the empty-state text rather than calling shown, which would never see more
        // than the footer here.
        assertTrue(host.idleUntil(() -> AppHost.screenText(plp).contains("No products in this category"), 20000));
    }

    @Test
    public void aCollectionKnownByItsHandleLoadsByHandle() {
        CategoryModel category = new CategoryModel();
        // Only the handle is set and no title extra is passed, so the title at the top of the
        // screen comes from the collection that the screen loads.
        category.setHandle("summer-sale");
        Intent intent = new Intent(host.app, ProductActivity.class);
        intent.putExtra(host.app.getString(R.string.categorymodel), category);
        intent.putExtra("ID", "summer-sale");
        Activity plp = host.launch(intent);
        RecyclerView list = shown(plp);
        assertEquals(8, rows(list));
        assertTrue(AppHost.screenText(plp).startsWith("Summer Sale\n"));
    }

    @Test
    public void aTapOpensTheProductAndTheCartIconTheCart() throws Exception {
        Activity plp = open("1000009", "Under $40", "price-asc");
        RecyclerView list = shown(plp);
        // The first child is the first product row, the Leather Belt under price-asc.
        list.getChildAt(0).performClick();
        Intent details = host.peekStarted();
        assertEquals(ProductDetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals("Leather Belt", ((ProductModel) details.getSerializableExtra("TAG")).getTitle());
        // Pops the details intent so that the next peek returns the one the cart icon starts.
        shadowOf(host.app).getNextStartedActivity();
        ((Toolbar) plp.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_cart).getActionView().performClick();
        Intent cart = host.peekStarted();
        assertEquals(MainActivityContainer.class.getName(), cart.getComponent().getClassName());
        // The cart opens inside the container screen, chosen by the container_id in its
        // feature_details JSON.
        assertEquals("2", new JSONObject(cart.getStringExtra("feature_details")).getString("container_id"));
    }

    @Test
    public void sortingReloadsInTheChosenOrder() {
        Activity plp = open("1000005", "Shirts", "best-selling");
        RecyclerView list = shown(plp);
        assertTrue(AppHost.screenText(plp).contains("Flannel Shirt"));
        plp.findViewById(R.id.linear_layout_sort).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView options = dialog.getListView();
        assertEquals(5, options.getCount());
        assertEquals("Best selling", options.getAdapter().getItem(0).toString());
        // The checked option matches the best-selling sort order given to open.
        assertEquals(0, options.getCheckedItemPosition());
        // Choosing the second option reloads the list; the wait ends once Oxford Shirt shows.
        options.performItemClick(options.getChildAt(1), 1, 1);
        assertTrue(host.idleUntil(() -> AppHost.screenText(plp).contains("Oxford Shirt"), 20000));
        String screen = AppHost.screenText(plp);
        assertTrue(screen, screen.startsWith("Shirts\nAdd to Cart\n$24.00\nOxford Shirt\n"));
        // rows asks the list for its adapter on each call, so it counts the reloaded list of six
        // shirts.
        assertEquals(6, rows(list));
    }
}
