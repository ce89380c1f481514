/*
 * Checks the More tab's list of shop pages and policies: which entries appear, what opening one
 * starts, and that a second start shows them with the shop unreachable. openMore starts the app,
 * switches to tab 4 and waits for both expected lists. row finds a touchable by its leading text
 * so a test can click it. host.peekStarted and host.follow read and enter the screen a click
 * started.
 */
package elvidor.android.app.home;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import elvidor.android.app.R;
import elvidor.android.app.activities.MainActivityContainer;
import standin.AppHost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The shop's info pages (11) and policies (38) in the More tab, cached for the next start. */
@RunWith(RobolectricTestRunner.class)
public class InfoPagesTest {
    /**
     * Each title is followed by a newline, so these match only the whole block in this order.
     */
    private static final String PAGES = "About us\nContact\nSize guide\n";
    private static final String POLICIES = "Refund policy\nPrivacy policy\nTerms of service\n";

    private AppHost host;
    private Activity main;

    @Before
    public void setUp() throws Exception {
        host = new AppHost();
    }

    @After
    public void tearDown() {
        host.stop();
    }

    /** Starts the app from the launcher, marked paid, opens the More tab and waits for its pages and policies. */
    private void openMore() {
        main = host.startPaid();
        ((ViewPager) main.findViewById(R.id.mainViewpager)).setCurrentItem(4);
        // The result is asserted, so a list still missing after 30000 ms fails the test here.
        assertTrue(host.idleUntil(() -> AppHost.screenText(main).contains(PAGES) && AppHost.screenText(main).contains(POLICIES), 30000));
    }

    /** The row of the More tab that shows the title. */
    private View row(String title) {
        for (View v : main.getWindow().getDecorView().getTouchables()) {
            // The title must be followed by a newline, so a row whose text merely begins with the
            // same characters, such as a longer title, does not match. The first matching
            // touchable is returned.
            if (AppHost.viewText(v).startsWith(title + "\n")) return v;
        }
        throw new AssertionError("no row " + title);
    }

    @Test
    public void listsThePublishedPagesAndThePoliciesWithABodyAndOpensThem() throws Exception {
        openMore();
        String text = AppHost.screenText(main);
        // The draft page and the policy without a body are absent from the screen text.
        assertFalse(text.contains("Lookbook (draft)"));
        assertFalse(text.contains("Shipping policy"));

        row("About us").performClick();
        Intent container = host.peekStarted();
        assertEquals(MainActivityContainer.class.getName(), container.getComponent().getClassName());
        // The extra is a JSON string; the container id and the page handle are read from it.
        JSONObject details = new JSONObject(container.getStringExtra("feature_details"));
        assertEquals("3", details.getString("container_id"));
        assertEquals("about-us", details.getJSONObject("elements_json").getString("handle"));
        Activity page = host.follow();
        host.idleUntil(() -> true, 0);
        String shown = null;
        for (Fragment f : ((FragmentActivity) page).getSupportFragmentManager().getFragments()) {
            // Robolectric's WebView shadow keeps the last data handed to loadDataWithBaseURL, so
            // the page body is read without rendering it.
            if (f instanceof MoreSubPageFragment) shown = shadowOf((WebView) f.getView()).getLastLoadDataWithBaseURL().data;
        }
        assertEquals("<p>Elvidor makes clothes that last, since 2012.</p>", shown);

        row("Refund policy").performClick();
        Intent tab = host.peekStarted();
        assertEquals(Intent.ACTION_VIEW, tab.getAction());
        // startsWith lets anything follow the policy path in the URL.
        assertTrue(tab.getDataString().startsWith("https://" + host.shop.host() + "/policies/refund-policy"));
    }

    @Test
    public void theListsAreCachedForTheNextStart() throws Exception {
        openMore();
        host.quit();
        host = new AppHost();
        // With the shop unreachable, the second openMore can only pass if both lists come from
        // what the first start cached. Its wait is the test's assertion.
        host.shop.reachable(false);
        openMore();
    }
}
