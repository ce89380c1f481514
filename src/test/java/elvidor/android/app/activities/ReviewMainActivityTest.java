/*
 * Runs ReviewMainActivity the way a user would, by typing a code and clicking its button, for
 * three backend answers. It then checks, through AppHost, which activity the app asked to start
 * and with what extra. It also checks what the app left in its shared preferences and whether the
 * review screen finished. Each test gets a fresh AppHost, which resets the backend; markPaid
 * selects the paid answer.
 */
package elvidor.android.app.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.Map;

import elvidor.android.app.MainMenuTypeThree;
import elvidor.android.app.R;
import standin.AppHost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The preview app opens the store app of a code (1), or, when its free trial is over, the expiry screen. */
@RunWith(RobolectricTestRunner.class)
public class ReviewMainActivityTest {
    private AppHost host;

    @Before
    public void setUp() throws Exception {
        host = new AppHost();
    }

    @After
    public void tearDown() {
        host.stop();
    }

    /** The user types a preview code and taps the button. */
    private Activity enterCode(String code) {
        Activity review = host.launch(new Intent(host.app, ReviewMainActivity.class));
        ((EditText) review.findViewById(R.id.review_main_editText)).setText(code);
        // performClick calls the listener directly, without touch dispatch. The request it makes
        // answers only while the tests idle the looper.
        review.findViewById(R.id.review_main_button).performClick();
        return review;
    }

    @Test
    public void anExpiredTrialClearsThePrefsAndOpensTheExpiryScreen() {
        Activity review = enterCode("DEMO123");
        assertTrue(host.idleUntil(() -> host.peekStarted() != null, 20000));
        Intent started = host.peekStarted();
        assertEquals(FreeTrialExpiredActivity.class.getName(), started.getComponent().getClassName());
        // The code travels under a key taken from a string resource, so the test reads the same
        // resource instead of repeating the key.
        assertEquals("DEMO123", started.getStringExtra(host.app.getString(R.string.preview_activity_preview_code)));
        assertTrue(review.isFinishing());
        // the analytics request, sent with the code's, may answer after the clear and store its reply
        Map<String, ?> prefs = new HashMap<>(host.app.getSharedPreferences(host.app.getPackageName(), Context.MODE_PRIVATE).getAll());
        // The preferences are copied so that the one key a late analytics reply may write can be
        // dropped. The rest must have been cleared.
        prefs.remove("GOOGLE_ANALYTICS_RESPONSE");
        // The map is the failure message, so any key left behind is named.
        assertTrue(prefs.toString(), prefs.isEmpty());
        Activity expired = host.follow();
        assertTrue(AppHost.screenText(expired).contains("Your free trial has ended."));
    }

    @Test
    public void anUnknownCodeIsRefusedAndNothingOpens() {
        Activity review = enterCode("NOSUCHAPP");
        assertTrue(host.idleUntil(() -> "App not found".equals(ShadowToast.getTextOfLatestToast()), 20000));
        // Nothing was started at all, and with the screen not finishing, the user stays on it to
        // try another code.
        assertNull(host.peekStarted());
        assertFalse(review.isFinishing());
    }

    @Test
    public void aPaidCodeOpensItsStoreApp() {
        host.backend.markPaid();
        enterCode("DEMO123");
        assertTrue(host.idleUntil(() -> host.peekStarted() != null, 30000));
        assertEquals(MainMenuTypeThree.class.getName(), host.peekStarted().getComponent().getClassName());
        // The empty default keeps a missing entry a plain mismatch against the code.
        assertEquals("DEMO123", host.app.getSharedPreferences(host.app.getPackageName(), Context.MODE_PRIVATE)
                .getString(host.app.getString(R.string.preview_activity_preview_code), ""));
        Activity main = host.follow();
        assertTrue(host.idleUntil(() -> AppHost.screenText(main).contains("Linen Shirt"), 20000));
    }
}
