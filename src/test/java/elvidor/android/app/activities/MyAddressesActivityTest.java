/*
 * Robolectric tests of the checkout's address screen, on a host that PlaceOrderTest.start
 * prepares. Each test reaches MyAddressesActivity in one of three ways: logged in after placing an
 * order, logged out from the profile tab, or as a guest whose address is kept on the device. It
 * then waits for the list or the empty message to render. confirm presses Confirm, checks that
 * ShippingChargesActivity was started, and queries the shop storefront by the checkout id that
 * SDKUtility holds. That lets the tests compare the email, the shipping address and the line items
 * as the shop stored them.
 */
package elvidor.android.app.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ecommerce.plobalapps.shopify.common.SDKUtility;
import elvidor.android.app.R;
import elvidor.android.app.home.PlaceOrderTest;
import standin.AppHost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The checkout's addresses (the customer's from the shop, a guest's from the device), and Confirm,
 * which creates the shop's checkout and goes on to its shipping rates.
 */
@RunWith(RobolectricTestRunner.class)
public class MyAddressesActivityTest {
    private AppHost host;

    @Before
    public void setUp() throws Exception {
        host = new AppHost();
        PlaceOrderTest.start(host);
    }

    @After
    public void tearDown() {
        host.stop();
    }

    /** Logs the shop's customer in, as LoginActivity does (8). */
    static void logIn(AppHost host) throws Exception {
        Bundle login = new Bundle();
        // Request 8 reads the credentials under the email and password string-resource keys. Its
        // reply must carry REQUEST_STATUS true within 20000 ms.
        login.putString(host.app.getString(R.string.email), "jane@example.com");
        login.putString(host.app.getString(R.string.password), "secret123");
        assertTrue(host.ask(8, login, 20000).getData().getBoolean("REQUEST_STATUS"));
    }

    /** Confirm creates the checkout and opens its shipping rates; returns the checkout as the shop holds it. */
    private String confirm(Activity addresses) {
        addresses.findViewById(R.id.my_addresses_confirm_button).performClick();
        // Confirm creates the checkout over the network before it moves on, so the test waits
        // until an activity start has been recorded.
        assertTrue(host.idleUntil(() -> host.peekStarted() != null, 20000));
        assertEquals(ShippingChargesActivity.class.getName(), host.peekStarted().getComponent().getClassName());
        // A GraphQL node query on the checkout id. The "data" map's string form gives the nested
        // {key=value} text that callers compare against.
        return String.valueOf(host.shop.storefront("{ node(id: \"" + SDKUtility.getInstance(host.app).getCheckoutNew().id
                + "\") { ... on Checkout { email shippingAddress { address1 city } lineItems(first: 5) { edges { node { title quantity } } } } } }").get("data"));
    }

    @Test
    public void customerConfirmsHerAddressAndTheCheckoutIsCreated() throws Exception {
        logIn(host);
        PlaceOrderTest.addToCart(host, "2000015", 0);
        Intent next = PlaceOrderTest.placeOrder(host, "Canvas Tote");
        assertEquals(MyAddressesActivity.class.getName(), next.getComponent().getClassName());
        Activity addresses = host.follow();
        // The street line and the "city - postal code" line are shown joined by a newline.
        assertTrue(host.idleUntil(() -> AppHost.screenText(addresses).contains("12 Elgin Street, Apt 4\nOttawa - K1P 5K7"), 20000));
        assertEquals("{node={email=jane@example.com, shippingAddress={address1=12 Elgin Street, city=Ottawa}, "
                + "lineItems={edges=[{node={title=Canvas Tote, quantity=1}}]}}}", confirm(addresses));
    }

    @Test
    public void loggedOutMyAddressesFromTheProfileShowsNoAddresses() {
        Activity main = host.follow();
        ((ViewPager) main.findViewById(R.id.mainViewpager)).setCurrentItem(2);
        // The condition is already true and the timeout is 0, so the call only gives the host a
        // chance to process the tab switch before the click.
        host.idleUntil(() -> true, 0);
        main.findViewById(R.id.my_profile_fragment_addresses).performClick();
        Activity addresses = host.follow();
        assertTrue(host.idleUntil(() -> addresses.findViewById(R.id.listview_no_data_available_textview).isShown(), 20000));
        // With no addresses, the empty-list message is shown and the progress bar is hidden.
        assertFalse(addresses.findViewById(R.id.myaddresses_progressbar).isShown());
    }

    @Test
    public void aGuestsAddressIsKeptOnTheDeviceAndUsedForTheCheckout() throws Exception {
        PlaceOrderTest.addToCart(host, "2000015", 0);
        // A guest who places an order is sent to LoginActivity. That start is consumed next so
        // later peekStarted and follow calls only see new starts.
        assertEquals(LoginActivity.class.getName(), PlaceOrderTest.placeOrder(host, "Canvas Tote").getComponent().getClassName());
        shadowOf(host.app).getNextStartedActivity();
        Intent intent = new Intent(host.app, MyAddressesActivity.class);
        // The guest flag and the guest email extra open the screen without a login.
        intent.putExtra("is_guest_login", true);
        intent.putExtra(host.app.getString(R.string.guest_email), "guest@example.com");
        Activity empty = host.launch(intent);
        assertTrue(host.idleUntil(() -> empty.findViewById(R.id.listview_no_data_available_textview).isShown(), 20000));
        empty.findViewById(R.id.my_addresses_add_address_view).performClick();
        Activity form = host.follow();
        // The form saves the guest address on the device. Launching the same intent again reloads
        // the list, which must now show "99 Bank Street".
        EditAddressActivityTest.fillAndSubmit(host, form, "Quebec");
        Activity addresses = host.launch(intent);
        assertTrue(host.idleUntil(() -> AppHost.screenText(addresses).contains("99 Bank Street"), 20000));
        // The checkout's email comes from the guest email extra, not from a customer account.
        assertEquals("{node={email=guest@example.com, shippingAddress={address1=99 Bank Street, city=Ottawa}, "
                + "lineItems={edges=[{node={title=Canvas Tote, quantity=1}}]}}}", confirm(addresses));
    }
}
