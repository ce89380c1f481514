/*
 * Starts the app, finds the classic home tab with openTab, and checks its banner pager, its promo
 * row and the paged product grid. It also checks which screen a banner or tile tap starts. setUp
 * resets the static fields of HomeFragment and AppState through freshHomeState, because static
 * fields outlive a test within one JVM. Config changes are put on the backend before openTab,
 * which starts the app. Grid positions are read through tile, which scrolls a position into view
 * and waits for its holder.
 */
package elvidor.android.app.home;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import elvidor.android.app.R;
import elvidor.android.app.activities.ProductActivity;
import elvidor.android.app.activities.ProductDetailsActivity;
import privaza.android.baselib.core.AppState;
import privaza.android.baselib.model.ProductModel;
import standin.AppHost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The classic home tab (HomeFragment): banners and promos (2/3), featured products (18), their title (29). */
@RunWith(RobolectricTestRunner.class)
public class HomeFragmentTest {
    private AppHost host;

    @Before
    public void setUp() throws Exception {
        host = new AppHost();
        freshHomeState();
    }

    /** The home tab's static state as a new process starts it (the tests of a class share one JVM). */
    static void freshHomeState() {
        // Nulling these drops whatever lists a previous test's fragment left in the static fields.
        HomeFragment.products = null;
        HomeFragment.smartBanners = null;
        HomeFragment.customBanners = null;
        AppState.setSliderBanners(new ArrayList<>());
        AppState.setTopBanners(new ArrayList<>());
        // The chained assignment runs right to left, so all four flags end up false.
        AppState.isSynced = AppState.isLoggedIn = AppState.isRefreshing = AppState.isConnected = false;
        AppState.isCartLoaded = AppState.isWishListLoaded = false;
    }

    @After
    public void tearDown() {
        host.quit();
        host.stop();
    }

    /**
     * Package-private and static so HomeFragment2Test can reuse it. Returns the first attached
     * fragment of the type, or fails naming the activity.
     */
    static <T extends Fragment> T openTab(AppHost host, Class<T> type) {
        Activity main = host.startPaid();
        for (Fragment f : ((FragmentActivity) main).getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) return type.cast(f);
        }
        throw new AssertionError("no " + type.getSimpleName() + " in " + main);
    }

    /** The product titles of the grid's tiles, in order, as the user sees them scrolling down. */
    private List<String> tileTitles(RecyclerView grid) {
        List<String> titles = new ArrayList<>();
        // Position 0 and the last position are not product tiles; the last holds the end-of-list
        // footer. So an adapter of 8 items yields positions 1 to 6, which is six titles.
        for (int i = 1; i < grid.getAdapter().getItemCount() - 1; i++) {
            titles.add(((TextView) tile(grid, i).findViewById(R.id.txt_product_title)).getText().toString());
        }
        return titles;
    }

    private View tile(RecyclerView grid, int position) {
        grid.scrollToPosition(position);
        // Only laid-out views have a holder, so the scroll comes first and the wait gives layout
        // time. The asserted wait fails the test after 5000 ms.
        assertTrue(host.idleUntil(() -> grid.findViewHolderForAdapterPosition(position) != null, 5000));
        return grid.findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void showsBannersPromosAndTheFeaturedProductsThatOpenTheirScreens() {
        HomeFragment home = openTab(host, HomeFragment.class);
        RecyclerView grid = (RecyclerView) home.getView().findViewById(R.id.home_screen_collections_popular_product_gridview);
        // 8 is the six product tiles plus the two extra positions.
        assertTrue(host.idleUntil(() -> grid.getAdapter().getItemCount() == 8, 20000));
        assertTrue(AppHost.viewText(home.getView()).contains("Popular products"));
        // getHomePageResources: 4 banners (one all_products without a date), 3 promos (the unpublished one left out)
        ViewPager pager = (ViewPager) home.getView().findViewById(R.id.pager);
        assertEquals(4, pager.getAdapter().getCount());
        assertEquals(3, ((ViewGroup) home.getView().findViewById(R.id.home_screen_collections_LinearLayout)).getChildCount());
        // the configured collection (frontpage) in the configured order (best selling first)
        assertEquals(Arrays.asList("Wool Scarf", "Slim Jean", "Trail Runner", "Denim Shirt", "Canvas Sneaker", "Oxford Shirt"),
                tileTitles(grid));

        pager.getChildAt(0).findViewById(R.id.pager_item_imageView).performClick();
        Intent banner = host.peekStarted();
        assertEquals(ProductActivity.class.getName(), banner.getComponent().getClassName());
        assertEquals("1000002", banner.getStringExtra("ID"));
        assertEquals("New Arrivals", banner.getStringExtra(host.app.getString(R.string.title)));
        host.follow();

        tile(grid, 1).performClick();
        Intent product = host.peekStarted();
        assertEquals(ProductDetailsActivity.class.getName(), product.getComponent().getClassName());
        assertEquals("Wool Scarf", ((ProductModel) product.getSerializableExtra("TAG")).getTitle());
        // getIntExtra defaults to -1, so a missing ID extra fails rather than reading as 0.
        assertEquals(0, product.getIntExtra("ID", -1));
    }

    @Test
    public void theNextPageLoadsOnScrollUntilTheCollectionEnds() {
        // Both settings go in before openTab, so the app starts with collection 1000002 sorted
        // newest first.
        host.backend.setConfig("dependency_json/ecomm/settings/home/featured_products/collection_id", "\"1000002\"");
        host.backend.setConfig("dependency_json/ecomm/settings/home/featured_products/sort_type", "\"CREATED-DESC\"");
        HomeFragment home = openTab(host, HomeFragment.class);
        RecyclerView grid = (RecyclerView) home.getView().findViewById(R.id.home_screen_collections_popular_product_gridview);
        // 10 + 2 is a first page of ten products plus the two extra positions.
        assertTrue(host.idleUntil(() -> grid.getAdapter().getItemCount() == 10 + 2, 20000));
        // Scrolling to position 10, the last product of the first page, is what leads to the next
        // page.
        tile(grid, 10);
        // Only two more arrive (12 + 2), so the collection holds twelve products.
        assertTrue(host.idleUntil(() -> grid.getAdapter().getItemCount() == 12 + 2, 20000));
        assertEquals(Arrays.asList("Jogger Pant", "Cargo Pant", "Chino Pant", "Aviator Sunglasses", "Canvas Tote", "Leather Belt",
                "Desert Boot", "Suede Loafer", "Leather Boot", "Polo Shirt", "Denim Shirt", "Oxford Shirt"), tileTitles(grid));
        // Position 13 is the last adapter position, the footer row.
        TextView footer = (TextView) tile(grid, 13).findViewById(R.id.home_screen_collections_popular_product_ends_textview);
        assertTrue(host.idleUntil(() -> footer.isShown() && footer.getText().toString().equals(host.app.getString(R.string.product_list_end)), 20000));
        // After the end text shows, the count is still 12 products, so no further page was added.
        assertEquals(12, grid.getAdapter().getItemCount() - 2);
    }

    @Test
    public void withoutTheProxyTheBannersComeFromTheSmartAndCustomCollections() {
        // Changed before openTab so the app starts with this proxy_url.
        host.backend.setConfig("dependency_json/ecomm/proxy_url", "\"/a/no-proxy\"");
        HomeFragment home = openTab(host, HomeFragment.class);
        ViewPager pager = (ViewPager) home.getView().findViewById(R.id.pager);
        ViewGroup promos = (ViewGroup) home.getView().findViewById(R.id.home_screen_collections_LinearLayout);
        // The pager's adapter may still be null when the tab opens, so it is checked before
        // getCount.
        assertTrue(host.idleUntil(() -> pager.getAdapter() != null && pager.getAdapter().getCount() > 0 && promos.getChildCount() > 0, 20000));
        // the 5 published smart collections in the pager, the 3 published custom ones as promos
        assertEquals(5, pager.getAdapter().getCount());
        assertEquals(3, promos.getChildCount());
        pager.getChildAt(0).findViewById(R.id.pager_item_imageView).performClick();
        Intent banner = host.peekStarted();
        assertEquals(ProductActivity.class.getName(), banner.getComponent().getClassName());
        assertEquals("1000005", banner.getStringExtra("ID"));
        assertEquals("Shirts", banner.getStringExtra(host.app.getString(R.string.title)));
    }
}
