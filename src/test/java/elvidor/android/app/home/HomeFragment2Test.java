package elvidor.android.app.home;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import elvidor.android.app.R;
import elvidor.android.app.activities.ProductActivity;
import standin.AppHost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The layout-driven home tab (HomeFragment2), chosen by the home feature's layout_id "33": the sections of the
 * config's arrangement (34), a collection row (55) and a row of given products (56), and offline the rows from SQLite.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeFragment2Test {
    private AppHost host;

    @Before
    public void setUp() throws Exception {
        host = new AppHost();
        // The config value is a JSON literal, so the string "33" keeps its quotes.
        host.backend.setConfig("features_json/0/layout_id", "\"33\"");
    }

    @After
    public void tearDown() {
        host.quit();
        host.stop();
    }

    /** What the section at this position of the home list shows, once laid out. */
    private View section(RecyclerView list, int position) {
        // A RecyclerView binds only rows near the screen, so scroll first or the holder stays
        // null.
        list.scrollToPosition(position);
        assertTrue(host.idleUntil(() -> list.findViewHolderForAdapterPosition(position) != null, 5000));
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private RecyclerView openHome() {
        HomeFragment2 home = HomeFragmentTest.openTab(host, HomeFragment2.class);
        RecyclerView list = (RecyclerView) home.getView().findViewById(R.id.home_screen_collections_popular_product_gridview);
        // Four sections: the banner, the announcements, the collection row and the product row.
        assertTrue(host.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 4, 20000));
        return list;
    }

    private boolean rowsShown(RecyclerView list) {
        // The two product rows load after the sections. Their first titles show that both have
        // arrived.
        return AppHost.viewText(section(list, 2)).contains("Jogger Pant\n")
                && AppHost.viewText(section(list, 3)).contains("Leather Boot\n");
    }

    @Test
    public void showsTheArrangedSectionsWithoutTheExpiredAnnouncement() {
        RecyclerView list = openHome();
        // banner with its 3 slides (one indicator dot each)
        assertEquals(3, ((ViewGroup) section(list, 0).findViewById(R.id.indicator)).getChildCount());
        // of the two announcements, the one whose end_time has passed is left out; the other counts down to its end
        ViewGroup announcements = (ViewGroup) section(list, 1).findViewById(R.id.home_screen_collections_LinearLayout);
        assertEquals(1, announcements.getChildCount());
        assertTrue(AppHost.viewText(announcements).contains(host.app.getString(R.string.sale_ends_in)));
        announcements.getChildAt(0).performClick();
        Intent opened = host.peekStarted();
        assertEquals(ProductActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("1000003", opened.getStringExtra("ID"));
        // the collection row: New Arrivals, newest first, 4 of them
        assertTrue(host.idleUntil(() -> rowsShown(list), 20000));
        assertEquals("Jogger Pant\nCargo Pant\nChino Pant\nAviator Sunglasses\n", titles(section(list, 2)));
        // the row of given products, in the given order
        assertEquals("Leather Boot\nOxford Shirt\nWool Scarf\n", titles(section(list, 3)));
    }

    @Test
    public void offlineTheRowsComeFromTheCache() throws Exception {
        RecyclerView online = openHome();
        assertTrue(host.idleUntil(() -> rowsShown(online), 20000));
        // The first run's rows are stored before quitting; the new host starts offline and can
        // only show them from SQLite.
        host.quit();
        host = new AppHost();
        host.offline();
        RecyclerView list = openHome();
        assertTrue(host.idleUntil(() -> rowsShown(list), 20000));
        assertEquals("Jogger Pant\nCargo Pant\nChino Pant\nAviator Sunglasses\n", titles(section(list, 2)));
        assertEquals("Leather Boot\nOxford Shirt\nWool Scarf\n", titles(section(list, 3)));
    }

    private static String titles(View row) {
        RecyclerView products = (RecyclerView) row.findViewById(R.id.home_viewtype_collectionproduct_recylerview);
        StringBuilder out = new StringBuilder();
        // Only laid-out children are counted, so this lists the tiles on screen in order.
        for (int i = 0; i < products.getChildCount(); i++) {
            out.append(((android.widget.TextView) products.getChildAt(i).findViewById(R.id.txtView_product_name)).getText()).append('\n');
        }
        return out.toString();
    }
}
