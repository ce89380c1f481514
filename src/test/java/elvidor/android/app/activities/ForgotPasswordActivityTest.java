/*
 * Walks from the main screen to the login screen, taps its forgot-password link, submits an email
 * and checks the toast that the reset request produces. recover drives the whole path and keeps
 * the opened activity in the forgot field, so a test can inspect the form afterwards. Each test
 * starts the app itself, so setUp only creates the host.
 */
package elvidor.android.app.activities;

import android.app.Activity;
import android.widget.EditText;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import elvidor.android.app.R;
import standin.AppHost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Forgot password, from the login screen's link (52: customerRecover). */
@RunWith(RobolectricTestRunner.class)
public class ForgotPasswordActivityTest {
    private AppHost host;
    private Activity forgot;

    @Before
    public void setUp() throws Exception {
        host = new AppHost();
    }

    @After
    public void tearDown() {
        host.stop();
    }

    /** From the launcher: More, its login row, the forgot-password link; sends the email and returns the toast. */
    private String recover(String email) {
        LoginActivityTest.loginFromMore(host, host.startPaid()).findViewById(R.id.txtView_forgot_password).performClick();
        // follow returns the activity that the previous click started. The instanceof check stops
        // the test early if the link opened some other screen.
        forgot = host.follow();
        assertTrue(forgot instanceof ForgotPasswordActivity);
        ((EditText) forgot.findViewById(R.id.editTxt_userinput)).setText(email);
        forgot.findViewById(R.id.btn_reset).performClick();
        // The reset answer arrives asynchronously, so the test waits for any toast before reading
        // it.
        assertTrue(host.idleUntil(() -> ShadowToast.getTextOfLatestToast() != null, 20000));
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void aKnownEmailIsSentTheInstructions() {
        assertEquals("Password reset instructions sent to your email", recover("jane@example.com"));
    }

    @Test
    public void anUnknownEmailShowsTheShopsError() {
        assertEquals("No account found with this email", recover("nobody@example.com"));
        // After a failed reset, the typed email is still in the field.
        assertEquals("nobody@example.com", ((EditText) forgot.findViewById(R.id.editTxt_userinput)).getText().toString());
    }
}
