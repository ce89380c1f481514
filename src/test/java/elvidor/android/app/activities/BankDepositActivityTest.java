/*
 * Launches the bank deposit screen with the extras that the payment options screen supplies. Each
 * key and value of the JSON bank details must be shown, each on its own line. Confirming through
 * the dialog must then start the thank-you screen with the same order id.
 */
package elvidor.android.app.activities;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.app.AlertDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import elvidor.android.app.R;
import standin.AppHost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The bank deposit screen shows the bank details it is given, and Confirm goes on to the thank-you screen. */
@RunWith(RobolectricTestRunner.class)
public class BankDepositActivityTest {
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
    public void showsTheBankDetailsAndConfirmOpensTheThankYou() {
        // the extras that PaymentOptionsActivity puts on a 26 get_view_type = bank_deposit reply
        Intent intent = new Intent(host.app, BankDepositActivity.class);
        intent.putExtra(host.app.getString(R.string.tag_is_from_buy_now), false);
        // The bank details arrive as one JSON object string. The screen must show each entry as
        // its key followed by its value on the next line, which is what the text checks below look
        // for.
        intent.putExtra("bank_deposit_detail", "{\"Bank\":\"Northwind Bank\",\"Account number\":\"0012-3456-78\"}");
        intent.putExtra("payment_amount", 70L);
        intent.putExtra("orderId", "1001");
        Activity screen = host.launch(intent);
        String text = AppHost.screenText(screen);
        assertTrue(text, text.contains("Bank\nNorthwind Bank\n"));
        assertTrue(text, text.contains("Account number\n0012-3456-78\n"));
        // Confirm only opens a dialog; its positive button, pressed on the next line, is what
        // starts the next screen.
        screen.findViewById(R.id.confirm_button).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The start happens after queued work runs, so it is polled for up to 5000 ms.
        assertTrue(host.idleUntil(() -> host.peekStarted() != null, 5000));
        Intent next = host.peekStarted();
        assertEquals(ThankYouActivity.class.getName(), next.getComponent().getClassName());
        // The order id passed in must reach the thank-you screen unchanged.
        assertEquals("1001", next.getStringExtra("orderId"));
    }
}
