/*
 * Drives the login screen from the main screen's More tab and checks the outcome both in the
 * shared utilities and on screen. loginFromMore is static so that the forgot-password and
 * registration tests reach the login screen the same way. A correct login finishes the screen and
 * stores a customer access token and the customer. The main screen then shows Logout on More and
 * the customer's full name on tab 2. A wrong password leaves the screen open with the shop's error
 * toast, and the form checks keep malformed emails from finishing the screen.
 */
package elvidor.android.app.activities;

import android.app.Activity;
import android.support.design.widget.TextInputLayout;
import android.support.v4.view.ViewPager;
import android.widget.EditText;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import ecommerce.plobalapps.shopify.common.SDKUtility;
import ecommerce.plobalapps.shopify.common.Utility;
import elvidor.android.app.R;
import standin.AppHost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** Log in from More's login row (8: customerAccessTokenCreate, then the customer query). */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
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

    /** From the launcher to the More tab, then a tap on its login row. */
    private Activity openLogin() {
        main = host.startPaid();
        return loginFromMore(host, main);
    }

    /** The main screen's More tab, then a tap on its login row; returns the login screen. */
    static Activity loginFromMore(AppHost host, Activity main) {
        ((ViewPager) main.findViewById(R.id.mainViewpager)).setCurrentItem(4);
        // Setting page 4 does not mean its content has loaded, so the test waits for the Login
        // label before tapping the row.
        assertTrue(host.idleUntil(() -> AppHost.screenText(main).contains("Login\n"), 20000));
        // The row has the id layout_logout, but it shows Login while nobody is logged in.
        main.findViewById(R.id.layout_logout).performClick();
        return host.follow();
    }

    private static void logIn(Activity login, String email, String password) {
        ((EditText) login.findViewById(R.id.editTxt_edit_username)).setText(email);
        ((EditText) login.findViewById(R.id.editTxt_password)).setText(password);
        login.findViewById(R.id.btn_login).performClick();
    }

    @Test
    public void logsInAndTheAccountShowsTheCustomer() {
        Activity login = openLogin();
        assertTrue(login instanceof LoginActivity);
        logIn(login, "jane@example.com", "secret123");
        // Waiting on isFinishing covers the asynchronous login, since a failed login leaves the
        // screen open.
        assertTrue(host.idleUntil(login::isFinishing, 20000));
        assertTrue(Utility.getInstance(login).IsUserLoggedIn());
        assertNotNull(SDKUtility.getCustomerAccessToken().accessToken);
        assertEquals("Jane", SDKUtility.getCustomer().firstName);
        // back returns to the main screen, which must then refresh More's row to Logout.
        host.back(main);
        assertTrue(host.idleUntil(() -> AppHost.screenText(main).contains("Logout\n"), 20000));
        ((ViewPager) main.findViewById(R.id.mainViewpager)).setCurrentItem(2);
        // Tab 2 shows the logged-in customer's full name.
        assertTrue(host.idleUntil(() -> AppHost.screenText(main).contains("Jane Doe\n"), 20000));
    }

    @Test
    public void aWrongPasswordShowsTheShopsError() {
        Activity login = openLogin();
        logIn(login, "jane@example.com", "wrong-password");
        assertTrue(host.idleUntil(() -> ShadowToast.getTextOfLatestToast() != null, 20000));
        // The toast shows the shop's error text unchanged.
        assertEquals("Unidentified customer", ShadowToast.getTextOfLatestToast());
        assertFalse(login.isFinishing());
        assertFalse(Utility.getInstance(login).IsUserLoggedIn());
    }

    @Test
    public void theFormCatchesAnEmptyOrMalformedEmail() {
        Activity login = openLogin();
        TextInputLayout email = (TextInputLayout) login.findViewById(R.id.login_username_TextInputLayout);
        logIn(login, "", "secret123");
        // The empty email and the email without an @ get different errors on the same layout, and
        // the second submit replaces the first error.
        assertEquals("Please enter email", email.getError().toString());
        logIn(login, "jane.example.com", "secret123");
        assertEquals("Please enter a valid email", email.getError().toString());
        // A condition that never holds makes idleUntil run for the whole 500 ms. This gives any
        // stray login the time it would need to finish the screen before the check.
        host.idleUntil(() -> false, 500);
        assertFalse(login.isFinishing());
    }
}
