/*
 * Runs the launcher under three backend conditions, with a new host per test and no app started in
 * setUp. A paid app reaches the main tab screen. An unpaid one stays on the splash with an expiry
 * note. A backend that demands an update shows a dialog with its message. A null from peekStarted
 * is how the tests show that the launcher started nothing further.
 */
package elvidor.android.app.activities;

import android.app.Activity;
import android.app.Dialog;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import elvidor.android.app.MainMenuTypeThree;
import elvidor.android.app.R;
import standin.AppHost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The launcher goes through the base URL, init, analytics and the account setting to the main tabs. */
@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {
    private AppHost host;

    @Before
    public void setUp() throws Exception {
        host = new AppHost();
    }

    @After
    public void tearDown() {
        host.stop();
    }

    @Test
    public void paidOpensTheMainTabs() {
        Activity main = host.startPaid();
        assertTrue(main instanceof MainMenuTypeThree);
        // Waiting for a product title from the shop makes sure the tabs are drawn before the
        // screen text is read.
        assertTrue(host.idleUntil(() -> AppHost.screenText(main).contains("Linen Shirt"), 20000));
        String screen = AppHost.screenText(main);
        for (String tab : new String[]{"Home", "Categories", "Profile", "Cart", "More"}) {
            // Each label must end a line, so a label that only appears inside longer text does not
            // count.
            assertTrue(tab, screen.contains(tab + "\n"));
        }
    }

    @Test
    public void unpaidShowsTheExpiryAndStays() {
        Activity splash = host.launch();
        TextView expiry = (TextView) splash.findViewById(R.id.ui_expire_textView);
        assertTrue(host.idleUntil(() -> expiry.getText().length() > 0, 20000));
        // Only the word expired is checked, not the full text.
        assertTrue(expiry.getText().toString().contains("expired"));
        assertNull(host.peekStarted());
    }

    @Test
    public void anOldVersionIsAskedToUpdate() {
        // Set before launch so that the launcher meets the update demand during startup.
        host.backend.requireUpdate("Please update the app");
        host.launch();
        assertTrue(host.idleUntil(() -> ShadowDialog.getLatestDialog() != null, 20000));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Please update the app", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        assertNull(host.peekStarted());
    }
}
