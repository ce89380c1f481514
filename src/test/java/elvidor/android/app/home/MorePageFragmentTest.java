/*
 * Logs a customer in through request 8 and checks logout from the More tab and what a restart does
 * to the stored session. start and logIn run in that order. A restart is host.quit followed by a
 * new AppHost and start, after the test has changed the shop's token lifetime or expired its
 * tokens. More tab rows are waited for by their text.
 */
package elvidor.android.app.home;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.view.ViewPager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.concurrent.TimeUnit;

import ecommerce.plobalapps.shopify.common.SDKUtility;
import ecommerce.plobalapps.shopify.common.Utility;
import elvidor.android.app.R;
import standin.AppHost;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Log out from More (23), and the session renew at each start (53), whose failure logs out. */
@RunWith(RobolectricTestRunner.class)
public class MorePageFragmentTest {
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

    /** Starts the app from the launcher, marked paid, and opens the main tabs. */
    private void start() {
        main = host.startPaid();
    }

    /** Logs the shop's customer in with the login screen's request (8). */
    private void logIn() throws Exception {
        Bundle login = new Bundle();
        login.putString(host.app.getString(R.string.email), "jane@example.com");
        login.putString(host.app.getString(R.string.password), "secret123");
        // The reply's REQUEST_STATUS is asserted, so a failed login stops the test before any tab
        // check.
        assertTrue(host.ask(8, login, 20000).getData().getBoolean("REQUEST_STATUS"));
    }

    private void openMore(String row) {
        ((ViewPager) main.findViewById(R.id.mainViewpager)).setCurrentItem(4);
        assertTrue(host.idleUntil(() -> AppHost.screenText(main).contains(row + "\n"), 20000));
    }

    @Test
    public void logoutClearsTheCustomerAndMoreShowsLoginAgain() throws Exception {
        start();
        logIn();
        openMore("Logout");
        main.findViewById(R.id.layout_logout).performClick();
        // Logout asks for confirmation; pressing the positive button of the latest dialog confirms
        // it.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(host.idleUntil(() -> AppHost.screenText(main).contains("Login\n"), 20000));
        // Both the app's login flag and the SDK's customer are checked, beyond what the screen
        // shows.
        assertFalse(Utility.getInstance(main).IsUserLoggedIn());
        assertNull(SDKUtility.getCustomer());
    }

    @Test
    public void aTokenNearItsExpiryIsRenewedAtTheNextStart() throws Exception {
        // Set before the first start, so the login's token lasts one day.
        host.shop.tokenLifetime(TimeUnit.DAYS.toMillis(1));
        start();
        logIn();
        host.quit();
        host = new AppHost();
        start();
        // The first token ends about one day from now, so an expiry past two days from now can
        // only come from a renewed one.
        long renewedBy = System.currentTimeMillis() + TimeUnit.DAYS.toMillis(2);
        assertTrue(host.idleUntil(() -> SDKUtility.getCustomerAccessToken().expiresAt.getTime() > renewedBy, 20000));
        assertTrue(Utility.getInstance(main).IsUserLoggedIn());
    }

    @Test
    public void aFailedRenewLogsOut() throws Exception {
        host.shop.tokenLifetime(TimeUnit.DAYS.toMillis(1));
        start();
        logIn();
        // Expiring the tokens before the restart makes the renew at the next start fail.
        host.shop.expireTokens();
        host.quit();
        host = new AppHost();
        start();
        assertTrue(host.idleUntil(() -> !Utility.getInstance(main).IsUserLoggedIn(), 20000));
        // The Login row appearing is the final check that More switched to logged out.
        openMore("Login");
    }
}
