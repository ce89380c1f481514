/*
 * Drives the categories tab of a freshly started app through AppHost and checks both what it lists
 * and what a tap starts. Each test opens the tab with openCategories, which waits for a known
 * label. Rows are then found by text (group, tapRow) or by packed position (click), and the
 * started intent is checked with assertOpensProducts. setUp clears the shared AppState categories
 * before every test. Tests that change the served menus do so before openCategories starts the
 * app.
 */
package elvidor.android.app.home;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ExpandableListView;

import com.google.gson.JsonArray;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import elvidor.android.app.R;
import elvidor.android.app.activities.ProductActivity;
import elvidor.android.app.activities.SubCategoryActivity;
import privaza.android.baselib.core.AppState;
import privaza.android.baselib.model.CategoryModel;
import standin.AppHost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The categories tab builds its tree from the shop's main menu (4), or from its collections (39, 40) without one. */
@RunWith(RobolectricTestRunner.class)
public class CategoryFragmentTest {
    private AppHost host;

    @Before
    public void setUp() throws Exception {
        host = new AppHost();
        // a new start of the app's process begins without the categories that an earlier test loaded
        AppState.getInstance(host.app).resetState();
        // The reset must come before the reload, or the reload would start from the previous
        // test's state.
        AppState.getInstance(host.app).reloadCategories();
        // The flag is static, so it is set again on each start rather than left from an earlier
        // test in the same JVM.
        AppState.setUpdatesAvailable(false);
    }

    @After
    public void tearDown() {
        host.stop();
    }

    /** Opens the Categories tab from the launcher; returns its view once it shows the given text. */
    private View openCategories(String shown) {
        Activity main = host.startPaid();
        ((ViewPager) main.findViewById(R.id.mainViewpager)).setCurrentItem(1);
        // If no CategoryFragment is attached, this stays null and the getView call below throws.
        Fragment fragment = null;
        for (Fragment f : ((FragmentActivity) main).getSupportFragmentManager().getFragments()) {
            // There is no break, so with several matches the last one in the manager's list wins.
            if (f instanceof CategoryFragment) fragment = f;
        }
        View view = fragment.getView();
        // The result is asserted, so a label that never appears within 20000 ms fails the test
        // here instead of later in a list lookup.
        assertTrue(host.idleUntil(() -> AppHost.viewText(view).contains(shown), 20000));
        return view;
    }

    /**
     * Returns the first group index whose CategoryModel name equals the text exactly. The adapter
     * is asked for the count on each pass, and no match raises an AssertionError.
     */
    private static int group(ExpandableListView list, String name) {
        for (int g = 0; g < list.getExpandableListAdapter().getGroupCount(); g++) {
            if (name.equals(((CategoryModel) list.getExpandableListAdapter().getGroup(g)).getCategory_name())) return g;
        }
        throw new AssertionError("no group " + name);
    }

    private static void click(ExpandableListView list, long packed) {
        // The packed group or child position is turned into the list's flat row index, which is
        // what performItemClick takes. The view is null and the id is 0, so only the position
        // drives the click.
        list.performItemClick(null, list.getFlatListPosition(packed), 0);
    }

    /** Taps the row of a RecyclerView that shows the given text. */
    private static void tapRow(RecyclerView recycler, String text) {
        for (int i = 0; i < recycler.getChildCount(); i++) {
            // Compares the trimmed text of each currently attached child, so rows scrolled out of
            // view are not found.
            if (AppHost.viewText(recycler.getChildAt(i)).trim().equals(text)) {
                recycler.getChildAt(i).performClick();
                return;
            }
        }
        throw new AssertionError("no row " + text + " in " + AppHost.viewText(recycler));
    }

    /**
     * Checks the last started intent: ProductActivity with the id as the ID extra, the title under
     * the R.string.title key, and a CategoryModel under R.string.categorymodel carrying the same
     * id.
     */
    private void assertOpensProducts(String id, String title) {
        Intent started = host.peekStarted();
        assertEquals(ProductActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(id, started.getStringExtra("ID"));
        assertEquals(title, started.getStringExtra(host.app.getString(R.string.title)));
        assertEquals(id, ((CategoryModel) started.getSerializableExtra(host.app.getString(R.string.categorymodel))).getCategory_id());
    }

    @Test
    public void theMainMenuBuildsTheTree() {
        View view = openCategories("Accessories & Pants");
        ExpandableListView list = (ExpandableListView) view.findViewById(R.id.explist_itemCategories);
        // viewText ends each row's text with a newline. Before any group is expanded, only the six
        // top-level nodes are listed, in menu order.
        assertEquals("Shirts\nShoes\nAccessories & Pants\nSale\nLinen Shirt\nAbout us\n", AppHost.viewText(list));
        click(list, ExpandableListView.getPackedPositionForGroup(group(list, "Shirts")));
        assertOpensProducts("1000005", "Shirts");
        int node = group(list, "Accessories & Pants");
        click(list, ExpandableListView.getPackedPositionForGroup(node));
        // This wait's result is not asserted; the assertion below fails instead if the children
        // never appear.
        host.idleUntil(() -> AppHost.viewText(list).contains("Under $40"), 5000);
        // Expanded children follow their group in the text: Accessories, Pants and Under $40, then
        // the next group, Sale.
        assertTrue(AppHost.viewText(list).contains("Accessories & Pants\nAccessories\nPants\nUnder $40\nSale"));
        // Child index 1 of the expanded node is Pants (0 is Accessories, 2 is Under $40), so its
        // id 1000008 is expected.
        click(list, ExpandableListView.getPackedPositionForChild(node, 1));
        assertOpensProducts("1000008", "Pants");
    }

    @Test
    public void withoutAMenuThePublishedCollectionsLoad() {
        // An empty menu array is served before the app starts, leaving the tab to build its list
        // from the collections.
        host.shop.serveMenus(new JsonArray());
        View view = openCategories("Under $40");
        ExpandableListView list = (ExpandableListView) view.findViewById(R.id.explist_itemCategories);
        // The collections appear as a flat list of groups, starting with Home page.
        assertEquals("Home page\nNew Arrivals\nSummer Sale\nShirts\nShoes\nAccessories\nPants\nUnder $40\n", AppHost.viewText(list));
        click(list, ExpandableListView.getPackedPositionForGroup(group(list, "New Arrivals")));
        assertOpensProducts("1000002", "New Arrivals");
    }

    @Test
    public void mobileCategoriesOpenANodeOnItsOwnScreen() {
        JsonArray menus = host.shop.menus();
        // The flag goes on the first menu, which is served again before the tab opens.
        menus.get(0).getAsJsonObject().addProperty("mobile_categories_enabled", true);
        host.shop.serveMenus(menus);
        // With the flag set, the tab shows a RecyclerView instead of the expandable list.
        RecyclerView recycler = (RecyclerView) openCategories("Accessories & Pants").findViewById(R.id.recyclerview_itemCategories);
        tapRow(recycler, "Accessories & Pants");
        assertEquals(SubCategoryActivity.class.getName(), host.peekStarted().getComponent().getClassName());
        // follow returns the SubCategoryActivity, whose list is waited on until it shows the
        // node's three children.
        Activity sub = host.follow();
        RecyclerView children = (RecyclerView) sub.findViewById(R.id.sub_category_activity_recyclerview);
        host.idleUntil(() -> children.getChildCount() > 0, 5000);
        assertEquals("Accessories\nPants\nUnder $40\n", AppHost.viewText(children));
        tapRow(children, "Pants");
        assertOpensProducts("1000008", "Pants");
    }
}
