/*
 * Places two paid orders and checks that the profile lists them newest first and that tracking
 * opens the shop's account page. A second test clicks through the my-orders screen. payByCard must
 * follow host.checkoutAs, because it pays whatever checkout SDKUtility holds and reads the order
 * number from it. Order lines are matched with a regex over the profile's view text, which allows
 * any text around them.
 */
package elvidor.android.app.home;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.google.gson.Gson;
import com.payment.card.CreditCardRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ecommerce.plobalapps.shopify.common.SDKUtility;
import elvidor.android.app.R;
import elvidor.android.app.activities.MyOrdersActivity;
import elvidor.android.app.activities.MyOrdersDetailsActivity;
import elvidor.android.app.activities.WebViewTitleActivity;
import standin.AppHost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The customer's order history (48) and order tracking (17) on the profile, and the static my-orders screens. */
@RunWith(RobolectricTestRunner.class)
public class OrderHistoryTest {
    private AppHost host;

    @Before
    public void setUp() throws Exception {
        host = new AppHost();
    }

    @After
    public void tearDown() {
        host.stop();
    }

    /** Pays the created checkout with a card, with the request (46) that the card screen sends; returns the order's number. */
    private int payByCard() throws Exception {
        Bundle pay = new Bundle();
        // TAG carries the add action string, and the card goes in as Gson JSON under
        // R.string.tag_model_json.
        pay.putString("TAG", host.app.getString(R.string.add));
        pay.putString(host.app.getString(R.string.tag_model_json), new Gson().toJson(CreditCardRequest.builder().firstName("Jane")
                .lastName("Doe").cardNumber("4242424242424242").month("1").year("30").cvv("123").build()));
        // The ask's reply is not checked; the wait below for the checkout's order is what confirms
        // payment.
        host.ask(46, pay, 30000);
        assertTrue(host.idleUntil(() -> SDKUtility.getInstance(host.app).getCheckoutNew().order != null, 30000));
        return SDKUtility.getInstance(host.app).getCheckoutNew().order.number;
    }

    @Test
    public void theProfileListsTheOrdersNewestFirstAndTracksThem() throws Exception {
        // Two separate checkouts are paid one after the other, so the second order is the newer.
        host.checkoutAs("jane@example.com", "secret123", "2000001");
        int older = payByCard();
        host.checkoutAs("jane@example.com", "secret123", "2000003");
        int newer = payByCard();
        // The activity current after the checkouts is used as the main screen.
        Activity main = host.current;
        ((ViewPager) main.findViewById(R.id.mainViewpager)).setCurrentItem(2);
        host.idleUntil(() -> true, 0);
        Fragment profile = null;
        for (Fragment f : ((FragmentActivity) main).getSupportFragmentManager().getFragments()) {
            if (f instanceof MyProfileFragment) profile = f;
        }
        View view = profile.getView();
        // Each order is a line starting with # and its number. With numbers 1001 and 1002, the
        // pattern needs #1002 and then #1001 on consecutive lines.
        String orders = "#" + newer + " [^\n]*\n#" + older + " [^\n]*\n";
        // (?s) lets .* cross newlines, and the leading newline makes the newer order start its own
        // line.
        assertTrue(host.idleUntil(() -> AppHost.viewText(view).matches("(?s).*\n" + orders + ".*"), 20000));

        view.findViewById(R.id.my_profile_fragment_track_order).performClick();
        // The started intent is waited for rather than read at once.
        assertTrue(host.idleUntil(() -> host.peekStarted() != null, 20000));
        Intent page = host.peekStarted();
        assertEquals(WebViewTitleActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("https://" + host.shop.host() + "/account/", page.getStringExtra("url"));
    }

    @Test
    public void myOrdersIsAStaticScreenThatOpensItsDetails() {
        Activity orders = host.launch(new Intent(host.app, MyOrdersActivity.class));
        // Switches to the returns view, which becomes visible while the orders view is hidden.
        orders.findViewById(R.id.txtView_my_returns).performClick();
        assertEquals(View.VISIBLE, orders.findViewById(R.id.layout_returns).getVisibility());
        assertEquals(View.GONE, orders.findViewById(R.id.layout_orders).getVisibility());
        // Switches back to orders before tapping the order image, which starts
        // MyOrdersDetailsActivity.
        orders.findViewById(R.id.txtView_my_orders).performClick();
        orders.findViewById(R.id.imgView_order_image).performClick();
        assertEquals(MyOrdersDetailsActivity.class.getName(), host.peekStarted().getComponent().getClassName());
        Activity details = host.follow();
        // The details screen is entered with follow and waited on until its order-details text
        // shows.
        assertTrue(host.idleUntil(() -> AppHost.screenText(details).contains(host.app.getString(R.string.order_details)), 10000));
    }
}
