/*
 * Opens tab 2 of the main screen, logged in or not, and checks which fragment it holds and what it
 * shows. openProfile logs in through request 8 before switching tabs. It then returns the first
 * attached fragment that is a MyProfileFragment or a WishListFragment, and the tests assert which
 * one they got. The account entry is checked by its visibility, which is waited for rather than
 * read at once.
 */
package elvidor.android.app.home;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import elvidor.android.app.R;
import elvidor.android.app.activities.WebViewTitleActivity;
import standin.AppHost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** My account, the Profile tab (15 the shop's account page, 49 the customer's details). */
@RunWith(RobolectricTestRunner.class)
public class MyProfileFragmentTest {
    private AppHost host;

    @Before
    public void setUp() throws Exception {
        host = new AppHost();
    }

    @After
    public void tearDown() {
        host.stop();
    }

    /** Starts the app from the launcher, marked paid, logs in if asked to (8), and opens the Profile tab's fragment. */
    private Fragment openProfile(boolean loggedIn) throws Exception {
        Activity main = host.startPaid();
        if (loggedIn) {
            Bundle login = new Bundle();
            login.putString(host.app.getString(R.string.email), "jane@example.com");
            login.putString(host.app.getString(R.string.password), "secret123");
            // Login comes before the tab switch, so the tab opens with the customer already logged
            // in.
            assertTrue(host.ask(8, login, 20000).getData().getBoolean("REQUEST_STATUS"));
        }
        ((ViewPager) main.findViewById(R.id.mainViewpager)).setCurrentItem(2);
        host.idleUntil(() -> true, 0);
        for (Fragment f : ((FragmentActivity) main).getSupportFragmentManager().getFragments()) {
            // The tests see both: MyProfileFragment after a login, WishListFragment without one.
            if (f instanceof MyProfileFragment || f instanceof WishListFragment) return f;
        }
        throw new AssertionError("no profile fragment");
    }

    @Test
    public void showsTheCustomerAndOpensTheShopsAccountPage() throws Exception {
        Fragment profile = openProfile(true);
        assertTrue(profile instanceof MyProfileFragment);
        View view = profile.getView();
        // Name and email appear as consecutive lines once the customer's details have loaded.
        assertTrue(host.idleUntil(() -> AppHost.viewText(view).contains("Jane Doe\njane@example.com\n"), 20000));
        View account = view.findViewById(R.id.my_profile_fragment_account);
        assertTrue(host.idleUntil(() -> account.getVisibility() == View.VISIBLE, 20000));
        account.performClick();
        Intent page = host.peekStarted();
        assertEquals(WebViewTitleActivity.class.getName(), page.getComponent().getClassName());
        // The shop's account page opens in WebViewTitleActivity with the /account/ URL of the
        // shop's host.
        assertEquals("https://" + host.shop.host() + "/account/", page.getStringExtra("url"));
    }

    @Test
    public void aDisabledCustomerAccountHidesTheAccountPage() throws Exception {
        // Served before the start. With this account setting and no login, the account row must
        // end up GONE.
        host.shop.serveCustomerAccount("disabled");
        Fragment profile = openProfile(false);
        assertTrue(profile instanceof WishListFragment);
        View account = profile.getView().findViewById(R.id.profile_page_my_account_RelativeLayout);
        assertTrue(host.idleUntil(() -> account.getVisibility() == View.GONE, 20000));
    }
}
