/*
 * Checks the two share paths: a home product's share button, both in the grid and on its details
 * screen, and the More tab's share-app row. Each must open a chooser wrapping a plain-text
 * ACTION_SEND whose text is the expected message and link. sharedText reads the newest started
 * intent without consuming it, so the queue is cleared between the two shares of one test.
 * HomeFragmentTest's helpers are reused to set up and open the home tab.
 */
package elvidor.android.app.home;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import elvidor.android.app.R;
import standin.AppHost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The share action of a home product and More's "share app" send ACTION_SEND with the text and link. */
@RunWith(RobolectricTestRunner.class)
public class ShareTest {
    private AppHost host;

    @Before
    public void setUp() throws Exception {
        host = new AppHost();
        HomeFragmentTest.freshHomeState();
    }

    @After
    public void tearDown() {
        // quit pauses, stops and destroys every activity opened, newest first, before stop idles
        // the looper for the work still posted.
        host.quit();
        host.stop();
    }

    /** The text that the ACTION_SEND in the chooser the app opened last carries. */
    private String sharedText() {
        Intent chooser = host.peekStarted();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser carries the real send intent inside it as EXTRA_INTENT.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        return send.getStringExtra(Intent.EXTRA_TEXT);
    }

    @Test
    public void aHomeProductIsSharedWithItsLink() {
        HomeFragment home = HomeFragmentTest.openTab(host, HomeFragment.class);
        RecyclerView grid = (RecyclerView) home.getView().findViewById(R.id.home_screen_collections_popular_product_gridview);
        // Eight is the count of popular products the shop serves. The product at position 1 is
        // expected to be the wool scarf below.
        assertTrue(host.idleUntil(() -> grid.getAdapter().getItemCount() == 8, 20000));
        // Scrolling and waiting make the holder at position 1 exist, because
        // findViewHolderForAdapterPosition gives null for a row not laid out.
        grid.scrollToPosition(1);
        assertTrue(host.idleUntil(() -> grid.findViewHolderForAdapterPosition(1) != null, 5000));
        ViewGroup actions = (ViewGroup) grid.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.product_action_linearLayout);
        actions.getChildAt(1).performClick(); // the product actions: favourite, share, add to cart
        // The link is built from the shop's own host, so the app must use that host and the
        // product's handle.
        String text = "Check out Wool Scarf on Elvidor\n\nhttps://" + host.shop.host() + "/products/wool-scarf";
        assertEquals(text, sharedText());
        // and from its details screen
        shadowOf(host.app).clearNextStartedActivities();
        // The grid's chooser was just cleared from the queue, so the next started intent is the
        // details screen that this tap opens, and then its own chooser.
        grid.findViewHolderForAdapterPosition(1).itemView.performClick();
        Activity details = host.follow();
        View share = details.findViewById(R.id.pdp_share_like_share_relative);
        // The tap is repeated on each pass until something is started, so a tap made before the
        // details screen can share doesn't end the wait.
        assertTrue(host.idleUntil(() -> {
            share.performClick();
            return host.peekStarted() != null;
        }, 20000));
        assertEquals(text, sharedText());
    }

    @Test
    public void moreSharesTheAppWithItsStoreLink() {
        HomeFragmentTest.openTab(host, HomeFragment.class);
        Activity main = host.current;
        // The label found is a text view inside the tab. The loop climbs to the parent that
        // actually takes clicks.
        View tab = AppHost.viewWithText(main.getWindow().getDecorView(), "More");
        while (!tab.hasOnClickListeners()) tab = (View) tab.getParent();
        tab.performClick();
        // The wait needs both the fragment added and its view created before the share row can be
        // looked up.
        assertTrue(host.idleUntil(() -> more(main) != null && more(main).getView() != null, 20000));
        View share = more(main).getView().findViewById(R.id.layout_share_app);
        assertTrue(host.idleUntil(() -> {
            share.performClick();
            // An exception thrown by sharedText inside the condition is swallowed by idleUntil, so
            // a wrong intent only means try again. The startsWith check waits for the app-share
            // text in particular.
            return host.peekStarted() != null && sharedText().startsWith("Download");
        }, 20000));
        assertEquals("Download the Elvidor app\n\nhttps://play.google.com/store/apps/details?id=" + host.app.getPackageName(), sharedText());
    }

    /**
     * Gives the first MorePageFragment in the support fragment manager, or null while the More
     * page has not been added.
     */
    private static Fragment more(Activity main) {
        for (Fragment f : ((FragmentActivity) main).getSupportFragmentManager().getFragments()) {
            if (f instanceof MorePageFragment) return f;
        }
        return null;
    }
}
