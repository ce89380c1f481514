/*
 * Builds the customer profile screen and keeps it in step with the service. refreshData fires
 * requests 15, 49 and 48 through the host ShopBaseActivity, each with this fragment's messenger as
 * the reply target. ReplyHandler sorts the answers by code into the account button, the customer
 * text and the order rows, whatever order they arrive in. The tracking button sends 17, and its
 * reply opens the returned URL in WebViewTitleActivity, as the account button does with the URL
 * saved from 15.
 */
package elvidor.android.app.home;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.gson.Gson;

import java.util.List;

import ecommerce.plobalapps.shopify.buy3.model.Customer;
import elvidor.android.app.R;
import elvidor.android.app.activities.MyAddressesActivity;
import elvidor.android.app.activities.ShopBaseActivity;
import elvidor.android.app.activities.WebViewTitleActivity;
import privaza.android.baselib.core.AppFunctions;
import privaza.android.baselib.core.AppGlobals;
import privaza.android.baselib.core.ExceptionReportTask;

/**
 * The native profile of the logged-in customer: name and email (49), order history (48), addresses,
 * the shop's account page (15) and order tracking (17).
 */
public class MyProfileFragment extends Fragment {

    private final Messenger messenger = new Messenger(new ReplyHandler());
    private ScrollView scrollView;
    private TextView customerView;
    private LinearLayout ordersLayout;
    private View accountButton;
    /**
     * Filled by reply 15; a tap before that reply arrives passes null as the URL.
     */
    private String accountUrl;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.my_profile_fragment, container, false);
        scrollView = (ScrollView) rootView.findViewById(R.id.my_profile_fragment_scroll);
        customerView = (TextView) rootView.findViewById(R.id.my_profile_fragment_customer);
        ordersLayout = (LinearLayout) rootView.findViewById(R.id.my_profile_fragment_orders);
        accountButton = rootView.findViewById(R.id.my_profile_fragment_account);
        accountButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button's own text becomes the page title, so the account view must be a
                // TextView.
                openPage(accountUrl, ((TextView) v).getText().toString());
            }
        });
        rootView.findViewById(R.id.my_profile_fragment_addresses).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), MyAddressesActivity.class));
            }
        });
        rootView.findViewById(R.id.my_profile_fragment_track_order).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle data = new Bundle();
                data.putString("ID", getString(R.string.get_view_type));
                send(17, data);
            }
        });
        // Runs on every view creation, so a recreated view fetches all three again.
        refreshData();
        return rootView;
    }

    /**
     * Asks again for the account page, the customer and the orders.
     */
    public void refreshData() {
        send(15, new Bundle());
        send(49, new Bundle());
        send(48, new Bundle());
    }

    /**
     * Back to the top of the profile.
     */
    public void resetState() {
        // Needs onCreateView to have run, since scrollView is set there.
        scrollView.scrollTo(0, 0);
    }

    /**
     * The host must be a ShopBaseActivity; any other activity fails the cast.
     */
    private void send(int what, Bundle data) {
        ((ShopBaseActivity) getActivity()).sendMessageWithReply(what, data, messenger);
    }

    private void openPage(String url, String title) {
        Intent intent = new Intent(getActivity(), WebViewTitleActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("title", title);
        startActivity(intent);
    }

    private void showOrders(List<Customer.CustomerOrder> orders) {
        // Clearing first keeps a repeated 48 reply from stacking a second copy of the orders.
        ordersLayout.removeAllViews();
        for (Customer.CustomerOrder order : orders) {
            TextView row = new TextView(getActivity());
            row.setPadding(0, 8, 0, 8);
            // Example: order number 1001 gives "#1001" and two spaces, followed by the total as
            // formatted by AppFunctions.
            row.setText("#" + order.orderNumber + "  " + AppFunctions.getInstance(getActivity()).formatPrice(order.totalPrice.toString()));
            ordersLayout.addView(row);
        }
    }

    private class ReplyHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            Bundle data = msg.getData();
            // Replies that arrive after detach, or with a false status, are dropped, so a failed
            // request leaves the old content in place.
            if (getActivity() == null || !data.getBoolean("REQUEST_STATUS")) {
                return;
            }
            try {
                switch (msg.what) {
                    case 15:
                        accountUrl = data.getString("TAG");
                        // The button stays visible when the reply lacks the show flag.
                        accountButton.setVisibility(data.getBoolean(getString(R.string.tag_my_account_show), true) ? View.VISIBLE : View.GONE);
                        break;
                    case 49:
                        // Gson maps the customer JSON string; a null name part prints as "null".
                        Customer customer = new Gson().fromJson(data.getString(getString(R.string.customer_details)), Customer.class);
                        customerView.setText(customer.firstName + " " + customer.lastName + "\n" + customer.email);
                        break;
                    case 48:
                        // A missing list makes showOrders throw, and the error is reported below.
                        showOrders((List<Customer.CustomerOrder>) data.getSerializable(getString(R.string.order_history)));
                        break;
                    case 17:
                        openPage(data.getString(getString(R.string.get_url)), getString(R.string.my_orders));
                        break;
                }
            } catch (Exception e) {
                // Reports go out without an api key.
                new ExceptionReportTask(getActivity(), e, AppGlobals.clientInfo.getApp_id(), "", getClass().getSimpleName()).execute();
            }
        }
    }
}
