/*
 * Opens the free-trial expiry screen directly with the extras its broadcast would carry, then
 * checks the contact form and the logout button. The message extra is shown in tvMessage, and
 * error_msg is kept in the activity's errorMessage field. submit opens the contact form, fills in
 * email and mobile and sends them. A valid request waits for the backend's reply in the same
 * message view, and invalid input is refused with a toast. Logout is checked against two
 * preference files, both of which it must empty.
 */
package elvidor.android.app.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import elvidor.android.app.R;
import standin.AppHost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The free-trial expiry screen asks the backend for an extension (54) or logs the preview out (24, 23). */
@RunWith(RobolectricTestRunner.class)
public class FreeTrialExpiredActivityTest {
    private AppHost host;
    private Activity expired;

    @Before
    public void setUp() throws Exception {
        host = new AppHost();
        // opened as the preview's free-trial broadcast opens it
        Intent intent = new Intent(host.app, FreeTrialExpiredActivity.class);
        intent.putExtra("message", "Your free trial has ended.");
        intent.putExtra("error_msg", "Free trial expired");
        intent.putExtra("error_code", "");
        // The preview code travels under a key read from a string resource rather than a literal,
        // so the test looks the key up through R.string.
        intent.putExtra(host.app.getString(R.string.preview_activity_preview_code), "DEMO123");
        expired = host.launch(intent);
    }

    @After
    public void tearDown() {
        host.stop();
    }

    private void submit(String email, String phone) {
        // Contact us is pressed before the fields are filled, in the order a user would follow, on
        // every call.
        expired.findViewById(R.id.btnContactUs).performClick();
        ((EditText) expired.findViewById(R.id.etEmail)).setText(email);
        ((EditText) expired.findViewById(R.id.etMobile)).setText(phone);
        expired.findViewById(R.id.btnSubmit).performClick();
    }

    @Test
    public void aRequestShowsTheBackendsAnswer() {
        TextView message = (TextView) expired.findViewById(R.id.tvMessage);
        assertEquals("Your free trial has ended.", message.getText().toString());
        // ReflectionHelpers reads the field by name, so renaming errorMessage breaks this line at
        // run time, not at compile time.
        assertEquals("Free trial expired", ReflectionHelpers.getField(expired, "errorMessage"));
        submit("jane@example.com", "5551234567");
        assertTrue(host.idleUntil(() -> message.getText().toString().startsWith("Thank you!"), 20000));
        // After the reply, the email field is cleared and the rl_free_trial_exp layout stays
        // visible.
        assertEquals("", ((EditText) expired.findViewById(R.id.etEmail)).getText().toString());
        assertEquals(View.VISIBLE, expired.findViewById(R.id.rl_free_trial_exp).getVisibility());
    }

    @Test
    public void anInvalidEmailOrPhoneIsRefused() {
        // Each call breaks exactly one field: first an email with no domain, then a two-digit
        // mobile. Each toast therefore names the one field at fault.
        submit("jane@", "5551234567");
        assertEquals("Please enter a valid email", ShadowToast.getTextOfLatestToast());
        submit("jane@example.com", "12");
        assertEquals("Please enter a valid mobile number", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void logoutReturnsToThePreviewCodeScreen() {
        // The package-named preferences and the caching file are each seeded with one entry, so
        // that emptying them can be seen.
        SharedPreferences prefs = host.app.getSharedPreferences(host.app.getPackageName(), Context.MODE_PRIVATE);
        SharedPreferences cache = host.app.getSharedPreferences("caching", Context.MODE_PRIVATE);
        prefs.edit().putString("is_first_launch", "is_first_launch").commit();
        cache.edit().putString("shop", "{}").commit();
        expired.findViewById(R.id.btnLogout).performClick();
        // Logout both starts ReviewMainActivity and finishes the expiry screen.
        assertEquals(ReviewMainActivity.class.getName(), host.peekStarted().getComponent().getClassName());
        assertTrue(expired.isFinishing());
        // The package-named file is already empty right after the click, while the cache is only
        // waited for below.
        assertTrue(prefs.getAll().isEmpty());
        // the preview logout (24) clears the caches too
        assertTrue(host.idleUntil(() -> cache.getAll().isEmpty(), 10000));
    }
}
