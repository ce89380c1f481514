/*
 * Opens guest checkout the way the place-order flow does, after PlaceOrderTest.start has prepared
 * the app, passing the guest flag and a payment amount of 24. The email field is built at run
 * time, so setUp waits for its EditText to exist and then checks its hint. A filled email must
 * start MyAddressesActivity and pass on the guest flag, the email and the amount. An empty email
 * sets an error on the field and starts nothing.
 */
package elvidor.android.app.activities;

import android.app.Activity;
import android.content.Intent;
import android.support.design.widget.TextInputLayout;
import android.widget.EditText;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import elvidor.android.app.R;
import elvidor.android.app.home.PlaceOrderTest;
import standin.AppHost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Guest checkout; the email form comes from guest_login_form_json (37) and leads on to the addresses. */
@RunWith(RobolectricTestRunner.class)
public class GuestLoginActivityTest {
    private AppHost host;
    private Activity guest;

    @Before
    public void setUp() throws Exception {
        host = new AppHost();
        PlaceOrderTest.start(host);
        Intent intent = new Intent(host.app, GuestLoginActivity.class);
        intent.putExtra("isFromPlaceOrder", true);
        // Stored as a float so that the next intent's check, which uses getFloatExtra, finds the
        // same type.
        intent.putExtra("payment_amount", 24f);
        intent.putExtra("is_guest_login", true);
        guest = host.launch(intent);
        // The form's views come from a layout added after launch, so findViewById returns null
        // until the form is built.
        assertTrue(host.idleUntil(() -> guest.findViewById(R.id.ui_Material_EditText_EditText) != null, 20000));
        TextInputLayout field = (TextInputLayout) guest.findViewById(R.id.ui_Material_EditText_TextInputLayout);
        assertEquals(host.app.getString(R.string.email), field.getHint().toString());
    }

    @After
    public void tearDown() {
        host.stop();
    }

    @Test
    public void anEmailGoesOnToTheGuestsAddresses() {
        ((EditText) guest.findViewById(R.id.ui_Material_EditText_EditText)).setText("guest@example.com");
        guest.findViewById(R.id.btn_proceed).performClick();
        Intent next = host.peekStarted();
        assertEquals(MyAddressesActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("is_guest_login", false));
        assertEquals("guest@example.com", next.getStringExtra(host.app.getString(R.string.guest_email)));
        // A delta of 0 asks for exactly 24, which a float holds without rounding.
        assertEquals(24f, next.getFloatExtra("payment_amount", 0), 0);
    }

    @Test
    public void anEmptyEmailIsRefused() {
        guest.findViewById(R.id.btn_proceed).performClick();
        TextInputLayout field = (TextInputLayout) guest.findViewById(R.id.ui_Material_EditText_TextInputLayout);
        assertEquals(host.app.getString(R.string.please_enter_email), field.getError().toString());
        // Null means the click started no activity.
        assertNull(host.peekStarted());
    }
}
