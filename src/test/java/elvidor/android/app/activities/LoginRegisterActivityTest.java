/*
 * Opens registration from the login screen and fills in the form that the app builds at run time.
 * openRegister waits until the form holds five field views. fillAndSubmit writes its values into
 * those fields in order, ticks ui_checkbox and presses register. A new email finishes the screen
 * with a register result extra of 10 and a toast, and leaves the customer logged in with email and
 * first name saved. An email that is already taken shows the shop's message in an alert dialog and
 * leaves nobody logged in.
 */
package elvidor.android.app.activities;

import android.app.Activity;
import android.app.Dialog;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AlertDialog;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import ecommerce.plobalapps.shopify.common.Utility;
import elvidor.android.app.R;
import standin.AppHost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Register from the login screen (20 init builds the form, 20 register creates the customer and logs in). */
@RunWith(RobolectricTestRunner.class)
public class LoginRegisterActivityTest {
    private AppHost host;

    @Before
    public void setUp() throws Exception {
        host = new AppHost();
    }

    @After
    public void tearDown() {
        host.stop();
    }

    /** From the launcher: More, its login row, then the login screen's register button; returns the form once built. */
    private Activity openRegister() {
        LoginActivityTest.loginFromMore(host, host.startPaid()).findViewById(R.id.btnRegister_ActivityLogin).performClick();
        Activity register = host.follow();
        LinearLayout form = (LinearLayout) register.findViewById(R.id.layout_register_details);
        // The five children are the five fields, in the order the first test checks their labels.
        assertTrue(host.idleUntil(() -> form.getChildCount() == 5, 20000));
        return register;
    }

    /**
     * values[i] goes into the i-th form child, so values must follow the field order: first name,
     * last name, email, password, confirm password. Fewer values leave the later fields empty, and
     * more than five would reach a child that does not exist.
     */
    private static void fillAndSubmit(Activity register, String... values) {
        LinearLayout form = (LinearLayout) register.findViewById(R.id.layout_register_details);
        for (int i = 0; i < values.length; i++) {
            ((EditText) form.getChildAt(i).findViewById(R.id.ui_Material_EditText_EditText)).setText(values[i]);
        }
        ((CheckBox) register.findViewById(R.id.ui_checkbox)).setChecked(true);
        // The checkbox is ticked before every submit, so these tests never cover the unticked
        // case.
        register.findViewById(R.id.btn_register).performClick();
    }

    @Test
    public void registersTheCustomerAndLogsThemIn() {
        Activity register = openRegister();
        LinearLayout form = (LinearLayout) register.findViewById(R.id.layout_register_details);
        String[] labels = {"First Name", "Last Name", "Email", "Password", "Confirm Password"};
        // Each field is the same reused layout, so the hint is read from the TextInputLayout
        // inside the i-th child.
        for (int i = 0; i < labels.length; i++) {
            assertEquals(labels[i], ((TextInputLayout) form.getChildAt(i).findViewById(R.id.ui_Material_EditText_TextInputLayout)).getHint().toString());
        }
        fillAndSubmit(register, "Sam", "Lee", "sam@example.com", "sam-secret", "sam-secret");
        assertTrue(host.idleUntil(register::isFinishing, 20000));
        // A value of 10 shows the extra was set, because a missing extra would give the default 0.
        assertEquals(10, shadowOf(register).getResultIntent().getIntExtra("register", 0));
        assertEquals("Registered successfully", ShadowToast.getTextOfLatestToast());
        Utility utility = Utility.getInstance(register);
        assertTrue(utility.IsUserLoggedIn());
        // The stored EMAIL and FIRSTNAME keys are read back from the same utility that tracks the
        // login.
        assertEquals("sam@example.com", utility.getKeyValuePair("EMAIL"));
        assertEquals("Sam", utility.getKeyValuePair("FIRSTNAME"));
    }

    @Test
    public void anExistingEmailShowsTheShopsError() {
        Activity register = openRegister();
        fillAndSubmit(register, "Jane", "Doe", "jane@example.com", "another1", "another1");
        // The error comes as an AlertDialog rather than a toast, so the test waits for one to
        // become the latest dialog.
        assertTrue(host.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog, 20000));
        Dialog dialog = ShadowDialog.getLatestDialog();
        // android.R.id.message is the platform id of an alert dialog's message text.
        assertEquals("Email has already been taken", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        assertFalse(register.isFinishing());
        assertFalse(Utility.getInstance(register).IsUserLoggedIn());
    }
}
