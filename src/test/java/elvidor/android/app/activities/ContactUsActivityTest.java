/*
 * Checks that contact us shows the shop's address and phone, fetching the shop when it is not
 * cached. openContactUs starts the app marked paid, moves to the More tab, removes the cached shop
 * from shared preferences and opens contact us. Online, the screen must show the shop's address
 * lines and phone, and tapping the number with the call permission granted must start a call
 * intent. Offline, it must show the internet error view.
 */
package elvidor.android.app.activities;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import elvidor.android.app.R;
import standin.AppHost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Contact us (21) shows the shop's address and phone, fetching the shop (9) when it isn't cached. */
@RunWith(RobolectricTestRunner.class)
public class ContactUsActivityTest {
    private AppHost host;

    @Before
    public void setUp() throws Exception {
        host = new AppHost();
    }

    @After
    public void tearDown() {
        host.stop();
    }

    /** Starts the app from the launcher, marked paid, and opens contact us from the More tab, with the shop not cached (and the device offline, if asked). */
    private Activity openContactUs(boolean offline) {
        Activity main = host.startPaid();
        ((ViewPager) main.findViewById(R.id.mainViewpager)).setCurrentItem(4);
        host.idleUntil(() -> true, 0);
        // Going offline before the screen opens means its fetch of the shop cannot succeed.
        if (offline) host.offline();
        // commit writes synchronously, so the cached shop is gone before the screen reads it.
        host.app.getSharedPreferences(host.app.getPackageName(), Context.MODE_PRIVATE).edit().remove("SHOP_RESPONSE").commit();
        main.findViewById(R.id.layout_contact_us).performClick();
        assertEquals(ContactUsActivity.class.getName(), host.peekStarted().getComponent().getClassName());
        return host.follow();
    }

    @Test
    public void fetchesTheShopAndShowsItsAddressAndPhoneAndCallsIt() {
        Activity contact = openContactUs(false);
        // The address lines appear only after the fetch returns, hence the wait.
        assertTrue(host.idleUntil(() -> AppHost.screenText(contact).contains("100 Queen Street\nOttawa K1P 1J9\nOntario\nCanada\n"), 20000));
        assertTrue(AppHost.screenText(contact).contains("+1 613-555-0100\n"));
        shadowOf(host.app).grantPermissions(Manifest.permission.CALL_PHONE);
        contact.findViewById(R.id.layout_contact_number).performClick();
        Intent call = host.peekStarted();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        // The dialled number keeps the space after the country code but drops the dashes shown on
        // screen.
        assertEquals("tel:+1 6135550100", call.getDataString());
    }

    @Test
    public void offlineShowsTheErrorScreen() {
        Activity contact = openContactUs(true);
        assertTrue(host.idleUntil(() -> AppHost.screenText(contact).contains(host.app.getString(R.string.check_internet)), 20000));
        // Besides the message, the error view itself must be visible.
        assertEquals(View.VISIBLE, contact.findViewById(R.id.error_CategoriesPage).getVisibility());
    }
}
