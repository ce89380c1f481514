/*
 * Runs the shopping cart screen: a RecyclerView whose rows are the cart items, then an
 * order-details footer, then an integrations row (notes, text blocks, delivery slot pickers), with
 * a bottom bar showing item count, total and a place-order button. Server work goes out through
 * sendRequest to the host ShopBaseActivity with a reply Messenger, and CartMessageHandler routes
 * each reply by message.what to one handle method. A typical resume runs requestCart (code 9, TAG
 * list), whose reply asks for order details (code 27), whose reply renders totals and rows.
 * Placing an order chains validation (31), a view-type lookup (16) and payment options (43) before
 * leaving the screen. Fields such as cartItems, syncedItems, totalAmount, validationFailed and
 * fromPlaceOrder carry state between these asynchronous handlers and the adapter's binding code.
 */
package elvidor.android.app.home;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.os.Parcelable;
import android.support.design.widget.TextInputLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.format.DateFormat;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import elvidor.android.app.MainMenuTypeThree;
import elvidor.android.app.R;
import elvidor.android.app.activities.GuestLoginActivity;
import elvidor.android.app.activities.LoginActivity;
import elvidor.android.app.activities.MainActivityContainer;
import elvidor.android.app.activities.MyAddressesActivity;
import elvidor.android.app.activities.ProductDetailsActivity;
import elvidor.android.app.activities.ShopBaseActivity;
import elvidor.android.app.core.ActionListener;
import elvidor.android.app.core.AppDispatcher;
import elvidor.android.app.core.LogHelper;

import com.squareup.picasso.Picasso;
import com.facebook.FacebookSdk;

import ecommerce.plobalapps.shopify.common.Utility;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONObject;

import privaza.android.baselib.CartStore;
import privaza.android.baselib.core.AppGlobals;
import privaza.android.baselib.core.AppState;
import privaza.android.baselib.core.ExceptionReportTask;
import privaza.android.baselib.core.Logger;
import privaza.android.baselib.core.AppFunctions;
import privaza.android.baselib.model.ImageConfigModel;
import privaza.android.baselib.model.ImageInfo;
import privaza.android.baselib.model.IntegrationsModel;
import privaza.android.baselib.model.OrderDetailsItemModel;
import privaza.android.baselib.model.PaymentOptionsModel;
import privaza.android.baselib.model.ProductModel;
import privaza.android.baselib.model.ProductOptions;
import privaza.android.baselib.model.ShoppingCartItem;
import privaza.android.baselib.model.Variant;
import privaza.android.baselib.model.integrations.CartLocalDeliveryModel;

/**
 * Extends CartStore, which supplies the context, networkUtil, priceFormatter and showMessage
 * members used here but not declared in this class.
 */
public class ShoppingCartFragment extends CartStore {

    /**
     * Key under which the layout manager's scroll state is kept inside savedRecyclerState;
     * saveScrollState and restoreScrollState must use the same key.
     */
    private final String recyclerStateKey = "recycler_state";
    /**
     * Static, so the saved scroll position outlives this fragment instance and a new cart fragment
     * restores the last position. Written in onPause and just before list and update replies are
     * handled (codes 27 and 9), read after showCartItems and after coupon replies (code 35).
     */
    private static Bundle savedRecyclerState;
    private static boolean firstLoad = true;
    /**
     * Set by casting the activity in onCreateView, so a host that does not implement
     * ActionListener makes onCreateView throw ClassCastException.
     */
    private ActionListener hostActivity;
    private AppDispatcher appSession;
    /**
     * Read from the fragment arguments with default -1 only if the key is missing; getArguments()
     * returning null makes onCreateView throw.
     */
    private int pagePosition = -1;
    /**
     * The list the adapter shows and the one every index (edit, remove, totals) points into. It is
     * reloaded from cartStore in showCartItems and replaced wholesale by handleCartSyncResponse;
     * while it is null getItemCount returns 0.
     */
    private ArrayList<ShoppingCartItem> cartItems = null;
    private EditItemClickListener editItemListener = null;
    private PlaceOrderClickListener placeOrderListener = null;
    private CartAdapter adapter = null;
    private RecyclerView recyclerView = null;
    private View rootView = null;
    private View footerView = null;
    private View integrationsView = null;
    /**
     * Messenger handed to the host activity with each request; replies sent through it arrive in
     * CartMessageHandler on the thread that created the handler.
     */
    private Messenger replyMessenger;
    private LayoutInflater inflater = null;
    /**
     * Set true when a list reply is handled as an out-of-stock check, false after a plain sync,
     * and reset to false during binding when a row's variant fails its quantity check; it is also
     * copied into savedState under isFromPlaceOrder.
     */
    private boolean fromPlaceOrder;
    private RelativeLayout faviorityView;
    /**
     * AppState singleton holding the locally cached cart; showCartItems reads from it and
     * handleCartSyncResponse writes the synced list back into it.
     */
    private AppState cartStore;
    private LinearLayout orderDetailsContainer;
    private ArrayList<OrderDetailsItemModel> orderDetails;
    private LinearLayout integrationsContainer;
    private TextView integrationsTitle;
    private final int maxCartItems = 10;
    private final int minCartItems = 2;
    /**
     * Bundle first taken from onActivityCreated (null on a fresh start) and then filled by
     * saveState; ensureState only guarantees it exists.
     */
    private Bundle savedState;
    /**
     * totalAmount is recomputed from zero in displayOrderDetails from the signed order-detail
     * rows; it is shown in the footer and bottom bar and passed as payment_amount to every screen
     * the checkout flow opens.
     */
    float discountAmount = 0, totalAmount = 0, taxAmount = 0;
    /**
     * Server-side copy of the cart used to compare ordered quantities with available ones; starts
     * as an empty list in onCreateView and is replaced by list replies, sync replies and the
     * validate_list returned from login or address screens.
     */
    private ArrayList<ShoppingCartItem> syncedItems;
    private ProgressBar progressBar = null;
    /**
     * Turned on when a login or address screen returns cartValid false with a non-empty validate
     * list. While on, requestCart sends nothing (so that returned list stays on screen) and the
     * stock checks in binding and hasOutOfStockItems flip their meaning; onStop turns it off
     * again.
     */
    private boolean validationFailed;
    private RelativeLayout transparentView;
    /**
     * Holds the cartValid text from a validation reply or an activity result; only a
     * case-insensitive "true" continues checkout, and a case-insensitive "false" from an activity
     * result loads the returned list.
     */
    private String cartValidState = "";
    private ImageConfigModel imageConfig;
    /**
     * Guard so that repeated requestCart calls while a list request is out send only one request;
     * handleUpdateResponse clears it when the list reply arrives or when the fragment is no longer
     * attached.
     */
    private boolean cartRequestPending = false;
    /**
     * Integration models from a code 34 reply. They are rendered into integrationsContainer,
     * checked by validateIntegrations before checkout, and forwarded as an extra to the address
     * and guest-login screens and in the payment options request.
     */
    private ArrayList<IntegrationsModel> integrations;

    /**
     * Opens the favorites feature inside MainActivityContainer, passing the feature as a JSON
     * string and the current totalAmount; any failure, including a detached fragment whose
     * getActivity() is null, is reported through ExceptionReportTask instead of crashing.
     */
    View.OnClickListener favoriteClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            try {
                LogHelper.log("CarPg-add_more_faviourite_listener-OnClickListener");
                Intent i;

                JSONObject jsonObject = new JSONObject();
                // The JSON carries the localized favorites label as feature_name and the fixed
                // container_id "6", which MainActivityContainer reads from the feature_details
                // extra.
                jsonObject.put("feature_name", getString(R.string.label_favorite));
                jsonObject.put("container_id", "6");

                i = new Intent(getActivity().getApplicationContext(), MainActivityContainer.class);
                i.putExtra("payment_amount", totalAmount);
                i.putExtra("feature_details", jsonObject.toString());
                startActivity(i);
                getActivity().overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);


            } catch (Exception e) {
                new ExceptionReportTask(getActivity(), e, getResources().getString(R.string.app_id),
                        getResources().getString(R.string.api_key), getClass().getSimpleName()).execute();
            }

        }
    };

    /**
     * Builds the page once per view creation: the list, the reusable footer and integrations rows,
     * the overlay and spinner, the reply Messenger and the click listeners, then sends the first
     * code 34 request. Fields used here but not declared in this class, such as context, come from
     * CartStore.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LogHelper.log("CarPg-onCreateView");
        hostActivity = (ActionListener) getActivity();
        pagePosition = getArguments().getInt("page_position");
        this.inflater = inflater;
        // Inflated without a parent, so the root's XML layout parameters are dropped and the
        // container applies its own when the fragment returns this view.
        rootView = this.inflater.inflate(R.layout.shopping_cart_page, null);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.layout_shopping_cart_items);
        // A GridLayoutManager with span count 1 lays rows out as a single vertical column.
        recyclerView.setLayoutManager(new GridLayoutManager(context, 1));

        // The footer and integrations views are inflated once with the RecyclerView as parent but
        // not attached; the adapter wraps these same View objects for view types 2 and 3, so each
        // of those rows appears once at the end of the list.
        footerView = inflater.inflate(R.layout.shopping_cart_footer, recyclerView, false);
        integrationsView = inflater.inflate(R.layout.shopping_cart_integrations, recyclerView, false);
        faviorityView = (RelativeLayout) footerView.findViewById(R.id.shopping_cart_faviorite_view);
        orderDetailsContainer = (LinearLayout) footerView.findViewById(R.id.shopping_cat_order_details_items_LinearLayout);
        // The same listener is attached again in FavoriteFooterViewHolder when the adapter wraps
        // footerView.
        faviorityView.setOnClickListener(favoriteClickListener);
        integrationsContainer = (LinearLayout) integrationsView.findViewById(R.id.shopping_cart_integration_linearlayout);
        integrationsTitle = (TextView) integrationsView.findViewById(R.id.shopping_cart_integration_details_textview);

        syncedItems = new ArrayList<ShoppingCartItem>();

        progressBar = (ProgressBar) rootView.findViewById(R.id.cart_progressBar);
        // Keeps the page spinner drawn above the list and the overlay that share its parent.
        progressBar.bringToFront();
        transparentView = (RelativeLayout) rootView.findViewById(R.id.product_details_transparent_view);

        // An empty click listener makes the overlay consume taps, so while it is visible during a
        // request nothing behind it can be clicked.
        transparentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        appSession = AppDispatcher.getInstance(context);
        cartStore = AppState.getInstance(context);
        // The handler is created on the UI thread in onCreateView, so replies delivered through
        // replyMessenger run there and may touch views directly.
        CartMessageHandler messageHandler;
        messageHandler = new CartMessageHandler();
        replyMessenger = new Messenger(messageHandler);
        orderDetails = new ArrayList<OrderDetailsItemModel>();
        editItemListener = new EditItemClickListener();
        placeOrderListener = new PlaceOrderClickListener();

        try {
            // Only when hosted by MainActivityContainer (matched by simple class name, ignoring
            // case) is the host told which fragment is showing and a screen analytics event sent;
            // failures are reported, not thrown.
            if (getActivity().getClass().getSimpleName().equalsIgnoreCase("MainActivityContainer")) {
                ((MainActivityContainer) getActivity()).onFragmentReturned(this);
                trackScreen();
            }
        } catch (Exception e) {
            new ExceptionReportTask(context, e, getResources().getString(R.string.app_id),
                    getResources().getString(R.string.api_key), getClass().getSimpleName()).execute();
        }

        Bundle bundle;
        bundle = new Bundle();
        bundle.putString("TAG", getResources().getString(R.string.cart));
        // Code 34 with TAG cart; CartMessageHandler sends what 34 to handleIntegrationsResponse,
        // which stores and renders the integration list.
        sendRequest(34, bundle);

        // When the client config has no image settings, imageConfig stays null and
        // onCreateViewHolder keeps the XML image size.
        if (AppGlobals.clientInfo.getImageConfigModel() != null) {
            imageConfig = AppGlobals.clientInfo.getImageConfigModel();
        }

        return rootView;
    }

    /**
     * Reloads cartItems from the local store and either builds a fresh adapter and footer or
     * switches to the empty layout. A new adapter is set on each call, so every row is rebound
     * from scratch.
     */
    private void showCartItems() {

        cartItems = cartStore.getShoppingCart();
        if (cartItems != null && cartItems.size() > 0) {
            // The footerView argument is not read by this constructor; the adapter uses the
            // fragment's footerView field when creating the type 2 holder.
            adapter = new CartAdapter(footerView);
            recyclerView.setAdapter(adapter);
            recyclerView.setVisibility(View.VISIBLE);
            displayOrderDetails();
            // Restoring after setAdapter lets the layout manager apply the saved position to the
            // new rows.
            restoreScrollState();
        } else {
            showEmptyCart();
        }
    }

    /**
     * Public hook used by onCreateView when hosted in MainActivityContainer; it only forwards to
     * the analytics sender.
     */
    public void trackScreen() {
        sendScreenAnalytics();
    }

    /**
     * Sends one screen-view event: a JSON with the cart feature name and the screens action, plus
     * a macro map with the platform value, both built from string resources.
     */
    private void sendScreenAnalytics() {
        try {

            AppFunctions plobalFunctions;
            plobalFunctions = AppFunctions.getInstance(getActivity());
            JSONObject jsonObject;
            jsonObject = new JSONObject();
            String label;
            label = getString(R.string.tag_analytics_cart);
            jsonObject.put(getString(R.string.tag_analytics_feature_name), label);
            jsonObject.put(getString(R.string.tag_analytics_action),
                    getString(R.string.tag_analytics_screens));
            HashMap<String, Object> macrosMap;
            macrosMap = new HashMap<String, Object>();
            macrosMap.put(getString(R.string.tag_analytics_macro_platform),
                    getString(R.string.tag_analytics_macro_value_platform));

            // Errors from building or sending the event are reported through ExceptionReportTask
            // and do not stop the screen.
            plobalFunctions.sendGaTrackingEvents(macrosMap, jsonObject);

        } catch (Exception e) {
            new ExceptionReportTask(getActivity(), e, AppGlobals.clientInfo.getApp_id(), "", getClass().getSimpleName()).execute();
        }
    }

    /**
     * Saving here means the next showCartItems, even on a new instance, can restore the position
     * through the static bundle.
     */
    @Override
    public void onPause() {
        super.onPause();

        LogHelper.log("CarPg-onPause");
        saveScrollState();
    }

    /**
     * Each resume refreshes the cart and then asks again for integrations with the
     * cart_order_details tag, whose reply also rerenders the cart and requests order details.
     */
    @Override
    public void onResume() {
        super.onResume();

        LogHelper.log("CarPg-onResume");
        // If the side menu last selected the cart feature, that selection is cleared so it does
        // not stay marked.
        if (MainMenuTypeThree.menuPositionSet) {
            if (MainMenuTypeThree.selectedFeatureId.equalsIgnoreCase(getActivity().getResources().getString(R.string.config_shop_cart))) {
                MainMenuTypeThree.selectedFeatureId = "";
            }
        }

        // Sends nothing while validationFailed is set or a list request is already pending.
        requestCart();

        Bundle bundle;
        bundle = new Bundle();
        bundle.putString("TAG", getResources().getString(R.string.cart_order_details));
        // The reply carries the cart_order_details key, which makes handleIntegrationsResponse
        // call showCartItems and send code 27.
        sendRequest(34, bundle);
    }

    /**
     * Rebuilds the price-detail rows inside the footer and recomputes totalAmount. A null list
     * leaves the screen unchanged and an empty list shows the empty cart. Rows with isAdd true add
     * their amount, others subtract it: subtotal 100 (add), discount 10 (subtract) and shipping 0
     * (add) give 90, and the shipping row reads as free.
     */
    private void displayOrderDetails() {

        LogHelper.log("CarPg-displayOrderDetails");

        if (orderDetails != null) {
            if (orderDetails.size() == 0) {
                showEmptyCart();
            } else {
                // Looked up again from footerView because FavoriteFooterViewHolder also reassigns
                // this field; both point at the container inside the same footer view.
                orderDetailsContainer = (LinearLayout) footerView.findViewById(R.id.shopping_cat_order_details_items_LinearLayout);
                orderDetailsContainer.removeAllViews();
                // Reset before summing so repeated calls, such as rebinding the footer row, do not
                // add to a previous total.
                totalAmount = 0;

                for (int i = 0; i < orderDetails.size(); i++) {

                    OrderDetailsItemModel orderDetailsItemModel = orderDetails.get(i);

                    View v = inflater.inflate(R.layout.order_details_item, null);
                    TextView label = (TextView) v.findViewById(R.id.order_details_item_name_textview);
                    TextView value = (TextView) v.findViewById(R.id.order_details_item_value_textview);

                    String labelName = orderDetailsItemModel.getName();
                    float price = orderDetailsItemModel.getAmount();
                    label.setText(labelName);
                    // The free label appears only for the row whose name equals the
                    // shipping-charges string (ignoring case) and whose amount is exactly 0; any
                    // other zero row prints a formatted zero.
                    if (labelName.equalsIgnoreCase(getString(R.string.shipping_charges))
                            && price == 0) {
                        value.setText(getString(R.string.label_free));
                        value.setTextColor(getResources().getColor(R.color.green));
                    } else {
                        value.setText(priceFormatter.formatPrice(String.valueOf(orderDetailsItemModel.getAmount())));
                    }

                    // The displayed value is the unsigned amount; only totalAmount uses the sign,
                    // so a discount row shows 10 while lowering the total by 10.
                    if (orderDetailsItemModel.isAdd()) {
                        totalAmount = totalAmount + orderDetailsItemModel.getAmount();
                    } else {
                        totalAmount = totalAmount - orderDetailsItemModel.getAmount();
                    }

                    orderDetailsContainer.addView(v);

                }

                // The footer's total line shows the same signed sum that updateTotals puts in the
                // bottom bar.
                TextView txt_itemTotal = (TextView) footerView.findViewById(R.id.txt_edit_total_value);
                txt_itemTotal.setText(priceFormatter.formatPrice(String.valueOf(totalAmount)));

                updateTotals();
            }
        }
    }

    /**
     * Fills the bottom bar and makes the cart layouts visible. The item count is the sum of
     * quantities, not rows: quantities 2 and 3 show 5. It reads cartItems without a null check, so
     * callers must have loaded it first.
     */
    private void updateTotals() {

        TextView txtItems;
        TextView txtTotal;
        txtItems = (TextView) rootView.findViewById(R.id.txtview_item_count);
        txtTotal = (TextView) rootView.findViewById(R.id.txtview_total);

        int totalItems = 0;

        // Counts units across all rows of cartItems, so the result is independent of how many
        // distinct products there are.
        for (int i = 0; i < cartItems.size(); i++) {
            totalItems += cartItems.get(i).getQuantity();
        }
        txtItems.setText(String.format(context.getString(R.string.msg_items_count), String.valueOf(totalItems)));
        txtTotal.setText(String.format(context.getString(R.string.msg_total_tems_count),
                priceFormatter.formatPrice(String.valueOf(totalAmount))));

        Button btnPlaceOrder;
        btnPlaceOrder = ((Button) rootView.findViewById(R.id.btn_place_order));
        // The place-order listener is (re)attached here, so the button does nothing until totals
        // have been shown once.
        btnPlaceOrder.setOnClickListener(placeOrderListener);

        RelativeLayout layoutItemCount;
        layoutItemCount = (RelativeLayout) rootView.findViewById(R.id.layout_item_rupees);
        layoutItemCount.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.VISIBLE);
        ((RelativeLayout) footerView.findViewById(R.id.layout_price_details)).setVisibility(View.VISIBLE);
        ((RelativeLayout) rootView.findViewById(R.id.layout_place_order)).setVisibility(View.VISIBLE);
        ((RelativeLayout) rootView.findViewById(R.id.shopping_cart_page_empty_RelativeLayout)).setVisibility(View.GONE);

    }

    /**
     * Forwards a request to the host ShopBaseActivity with the reply Messenger; when the fragment
     * is detached (getActivity() null) the request is dropped without notice.
     */
    public void sendRequest(int requestType, Bundle bundle) {

        if (getActivity() != null) {
            ((ShopBaseActivity) (getActivity())).sendMessageWithReply(requestType,
                    bundle, replyMessenger);
        }

    }

    /**
     * Handles code 59 replies sent after a delivery date is picked. A local_delivery reply,
     * successful or failed while online, rerenders the integrations so the date and time views are
     * rebuilt from the updated model; failures online also show the server message. Exceptions are
     * swallowed here.
     */
    private void handleDeliveryResponse(Message msg) {
        try {
            Bundle bundle = msg.getData();
            boolean status = bundle.getBoolean("REQUEST_STATUS");

            if (status) {
                // Only the local_delivery type triggers a rerender; populateIntegrations rebuilds
                // every integration view from the models, dropping any unsaved view state.
                if (bundle.getString(getString(R.string.type)).equals("local_delivery")) {
                    populateIntegrations();
                }
            } else {
                // Online failures still rerender so the time field leaves its loading state;
                // offline failures only show a message.
                if (networkUtil.isOnline()) {

                    if (bundle.containsKey(getString(R.string.type))
                            && bundle.getString(getString(R.string.type)).equals("local_delivery")) {
                        populateIntegrations();
                    }

                    if (bundle.containsKey(getString(R.string.message))) {
                        String message = bundle.getString(getString(R.string.message));
                        showMessage(message);
                    }

                } else {
                    String message = bundle.getString(getString(R.string.check_internet));
                    showMessage(message);
                }
            }

        } catch (Exception e) {

        }
    }

    /**
     * No-op until saveScrollState has run at least once in this process.
     */
    private void restoreScrollState() {

        if (savedRecyclerState != null) {
            Parcelable listState = savedRecyclerState.getParcelable(recyclerStateKey);
            recyclerView.getLayoutManager().onRestoreInstanceState(listState);
        }
    }

    /**
     * A new bundle replaces the old one on each call, so only the most recent scroll position is
     * kept.
     */
    private void saveScrollState() {

        savedRecyclerState = new Bundle();
        Parcelable listState = recyclerView.getLayoutManager().onSaveInstanceState();
        savedRecyclerState.putParcelable(recyclerStateKey, listState);
    }

    /**
     * Handles code 8 replies tagged with the logged-in check. A logged-in user online gets the
     * spinner and a transparent tap-blocking overlay; a user who is not logged in is sent to
     * LoginActivity with request code 303 and the current total.
     */
    private void handleLoginCheck(Message msg) {

        Bundle bundle;
        boolean status;
        try {
            bundle = msg.getData();
            status = bundle.getBoolean("REQUEST_STATUS");
            if (bundle.containsKey("TAG")) {

                if (bundle.getString("TAG").equalsIgnoreCase(
                        getString(R.string.is_user_loged_in))) {

                    // The login state is a boolean stored under the same key string as the TAG
                    // value.
                    if (bundle.getBoolean(getString(R.string.is_user_loged_in))) {
                        if (networkUtil.isOnline()) {

                            progressBar.setVisibility(View.VISIBLE);

                            transparentView.setVisibility(View.VISIBLE);
                            transparentView.setBackgroundColor(Color.TRANSPARENT);

                        } else {
                            showMessage(getString(R.string.check_internet));
                        }
                    } else {

                        // The source-screen extra tells the login screen it was opened from place
                        // order.
                        Intent intent = new Intent(context, LoginActivity.class);
                        intent.putExtra("payment_amount", totalAmount);
                        intent.putExtra(getString(R.string.tag_analytics_macro_source_screen)
                                , getString(R.string.tag_source_screen_place_order));
                        startActivityForResult(intent, 303);
                        getActivity().overridePendingTransition(R.anim.shopify_right_in,
                                R.anim.shopify_left_out);

                    }
                }
            }

        } catch (Exception e) {
            new ExceptionReportTask(getActivity(), e, getResources().getString(R.string.app_id),
                    getResources().getString(R.string.api_key), getClass().getSimpleName()).execute();
        }
    }

    /**
     * Handles code 35 replies. If the fragment is no longer attached it only hides the spinner and
     * overlay; otherwise a reply tagged coupon hides them and shows the server message when the
     * request failed. ensureState then makes sure savedState exists.
     */
    private void handleCouponResponse(Message msg) {

        try {

            // Checked first because getString and the views used below depend on an attached
            // fragment.
            if (!isAdded()){
                progressBar.setVisibility(View.GONE);
                transparentView.setVisibility(View.GONE);
            } else {

                Bundle bundle = msg.getData();
                boolean status = bundle.getBoolean("REQUEST_STATUS");
                boolean isRemoveCoupon = bundle.getBoolean("remove_coupon_code");

                if (bundle.containsKey("TAG")) {
                    String tag = bundle.getString("TAG");
                    if (tag.equalsIgnoreCase(getString(R.string.coupon))) {

                        progressBar.setVisibility(View.GONE);
                        transparentView.setVisibility(View.GONE);

                        // Success needs no message here; the message is read from the key named by
                        // the message string.
                        if (!status) {
                            String message;
                            message = bundle.getString(getString(R.string.message));
                            showMessage(message);
                        }

                    } else if (tag.equalsIgnoreCase(getString(R.string.tag_details))) {
                    }
                }
            }

            // Runs after both branches so savedState is non-null for later saveState calls.
            ensureState();

        } catch (Exception e) {
            new ExceptionReportTask(getActivity(), e, getResources().getString(R.string.app_id),
                    getResources().getString(R.string.api_key), getClass().getSimpleName()).execute();
        }
    }

    /**
     * Handles code 34 replies while the fragment is attached. A non-empty integration list is
     * stored, titled and rendered; an empty one hides the container. A reply that also contains
     * the cart_order_details key renders the cart and asks for order details with code 27.
     */
    private void handleIntegrationsResponse(Message msg) {

        boolean isFragmentSet = isAdded();
        try {
            if (isFragmentSet) {
                Bundle bundle = msg.getData();
                boolean status = bundle.getBoolean("REQUEST_STATUS");

                recyclerView.setVisibility(View.VISIBLE);

                if (status) {
                    // A successful reply without the integrations key leaves the previous list and
                    // views as they were.
                    if (bundle.containsKey(getString(R.string.integrations))) {

                        ArrayList<IntegrationsModel> integList = (ArrayList<IntegrationsModel>)
                                bundle.getSerializable(getResources().getString(R.string.integrations));

                        if (integList != null && integList.size() > 0) {
                            integrations = integList;
                            if (bundle.containsKey(getString(R.string.title))) {
                                integrationsTitle.setText(bundle.getString(getString(R.string.title)));
                                integrationsTitle.setVisibility(View.VISIBLE);
                            }
                            integrationsContainer.setVisibility(View.VISIBLE);
                            populateIntegrations();
                        } else {
                            integrationsContainer.setVisibility(View.GONE);
                        }
                    }

                    // Only the presence of this key decides; the boolean stored under it is read
                    // but not used.
                    if (bundle.containsKey(getString(R.string.cart_order_details))) {
                        bundle.getBoolean(getString(R.string.cart_order_details));
                        showCartItems();
                        Bundle bundleNew = new Bundle();
                        bundleNew.putString("TAG", getResources().getString(R.string.list));
                        // Code 27 with TAG list; what 27 replies are routed to
                        // handleCartListResponse, which fills orderDetails and redraws the footer.
                        sendRequest(27, bundleNew);
                    }
                }
            }

        } catch (Exception e) {

            new ExceptionReportTask(getActivity(), e, getResources().getString(R.string.app_id),
                    getResources().getString(R.string.api_key), getClass().getSimpleName()).execute();

        }

    }

    /**
     * Rebuilds the integration views from the integrations list. Each model becomes a view by
     * type: note gives an editable field bound to the model's value, text gives an HTML text block
     * with an optional read-more limit, local_delivery gives the date and time pickers; other
     * types add nothing. Every added view is tagged with its model, which validateIntegrations
     * relies on. Exceptions, including a null list, are swallowed and leave whatever was added so
     * far.
     */
    public void populateIntegrations() {

        // Cleared first so repeated calls (after delivery replies) do not duplicate views.
        integrationsContainer.removeAllViews();
        View v = null;
        try {
            for (int i = 0; i < integrations.size(); i++) {

                v = null;

                IntegrationsModel model = integrations.get(i);
                switch (model.getType()) {
                    // Model values live on the IntegrationsModel objects, so text typed here
                    // survives a rebuild and is what checkout sends.
                    case "note":

                        v = inflater.inflate(R.layout.ui_material_midtext, null);
                        EditText et_value = (EditText) v.findViewById(R.id.ui_Material_midText_EditText);
                        et_value.setHint(model.getLabel());
                        // Set before the watcher is attached, so filling in the stored value does
                        // not trigger onTextChanged.
                        et_value.setText(model.getValue());

                        TextInputLayout mTextInputLayout = (TextInputLayout)
                                v.findViewById(R.id.ui_Material_midText_TextInputLayout);

                        // Each keystroke writes the text back into the model and clears an error
                        // left by validateIntegrations, so a field flagged as required stops
                        // showing the error once typed in.
                        et_value.addTextChangedListener(new TextWatcher() {
                            @Override
                            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                            }

                            @Override
                            public void onTextChanged(CharSequence s, int start, int before, int count) {
                                if (!TextUtils.isEmpty(mTextInputLayout.getError())) {
                                    mTextInputLayout.setErrorEnabled(false);
                                    mTextInputLayout.setError(null);
                                }
                                model.setValue(s.toString());
                            }

                            @Override
                            public void afterTextChanged(Editable s) {

                            }
                        });
                        // While the field has focus, the parent is asked not to intercept touches
                        // so the multi-line field can scroll its own text inside the scrolling
                        // list; a scroll action hands interception back. Returning false leaves
                        // normal handling to the EditText.
                        et_value.setOnTouchListener(new View.OnTouchListener() {
                            @Override
                            public boolean onTouch(View v, MotionEvent event) {
                                // Disallow the touch request for parent scroll on touch of child view
                                if (et_value.hasFocus()) {
                                    v.getParent().requestDisallowInterceptTouchEvent(true);
                                    switch (event.getAction() & MotionEvent.ACTION_MASK) {
                                        case MotionEvent.ACTION_SCROLL:
                                            v.getParent().requestDisallowInterceptTouchEvent(false);
                                            return true;
                                    }
                                }
                                return false;
                            }

                        });
                        break;

                    case "text":

                        // Built in code rather than inflated, with wrap-content size and the same
                        // margin on all four sides.
                        TextView tv_title = new TextView(context);
                        v = tv_title;

                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                        params.setMargins((int) getResources().getDimension(R.dimen.top_margin_10),
                                (int) getResources().getDimension(R.dimen.top_margin_10),
                                (int) getResources().getDimension(R.dimen.top_margin_10),
                                (int) getResources().getDimension(R.dimen.top_margin_10));
                        tv_title.setLayoutParams(params);
                        tv_title.setText(Html.fromHtml(model.getLabel()));

                        // For text integrations the details object is an Integer line limit; a
                        // value above 0 collapses the text with a view-more link. A non-Integer
                        // object throws ClassCastException, caught below.
                        int linesCount = (Integer) model.getDetailsObject();
                        if (linesCount > 0) {
                            // The limit is passed both as maxLines and as gravity;
                            // createToggleSpan later uses gravity as the limit to collapse back to
                            // after expanding.
                            showReadMore(tv_title, linesCount, getString(R.string.view_more), model.getLabel(), linesCount);
                        }

                        break;

                    case "local_delivery":

                        v = createLocalDeliveryView(model);

                        break;
                }

                // Views are added with their model as tag so validateIntegrations can read the
                // model back from each child.
                if (v != null) {
                    v.setTag(model);
                    integrationsContainer.addView(v);
                }
            }

        } catch (Exception e) {
            e.getMessage();
        }

    }

    /**
     * Builds the local delivery row. Picking a new date stores it in the model, sends code 59 and
     * resets the time selection; handleDeliveryResponse then rerenders this row so the time list
     * reflects the reply. Picking a time stores it and writes the combined date-and-time text into
     * the model value that checkout and validation read.
     */
    private View createLocalDeliveryView(IntegrationsModel model) {

        View dateView = inflater.inflate(R.layout.cart_local_delivery, null);
        final CartLocalDeliveryModel deliveryModel = (CartLocalDeliveryModel) model.getDetailsObject();
        final EditText et_date = (EditText) dateView.findViewById(R.id.ui_datepicker_btn);
        final EditText et_time = (EditText) dateView.findViewById(R.id.ui_timepicker_btn);
        final TextInputLayout mDateInputLayout = (TextInputLayout) dateView.findViewById(R.id.ui_datepicker_textinput);
        final TextInputLayout mTimeInputLayout = (TextInputLayout) dateView.findViewById(R.id.ui_timePicker_textinput);
        final ProgressBar mProgress = (ProgressBar) dateView.findViewById(R.id.ui_timepicker_btn_progress);

        // Captured once when the view is built; the date listener below uses this value to preset
        // the picker, which is why a rebuild is needed to pick up later changes.
        final String displayDate = deliveryModel.getSelected_display_date();

        if (!TextUtils.isEmpty(displayDate)) {
            et_date.setText(displayDate);
        }

        // Opens a date picker starting today, or at the stored date when one exists.
        et_date.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                final Calendar myCalendar = Calendar.getInstance();
                int year = myCalendar.get(Calendar.YEAR);
                int month = myCalendar.get(Calendar.MONTH);
                int day = myCalendar.get(Calendar.DAY_OF_MONTH);

                // The stored display date is year/month/day separated by "/"; any parse failure
                // falls back to today.
                if (!TextUtils.isEmpty(displayDate)) {

                    try {

                        // Three parts are required; the month in the text is 1-based while
                        // Calendar months are 0-based, so text month 3 becomes picker month 2.
                        String[] dt = displayDate.split("/");
                        if (dt.length == 3) {
                            year = Integer.parseInt(dt[0]);
                            // Exceptions from non-numeric parts are swallowed, keeping whichever
                            // fields were parsed before the failure and today's values for the
                            // rest.
                            month = Integer.parseInt(dt[1]) - 1;
                            day = Integer.parseInt(dt[2]);
                        }

                    } catch (Exception e) {

                    }


                }

                DatePickerDialog mDatePickerDialog = new DatePickerDialog(context,

                        new DatePickerDialog.OnDateSetListener() {
                            @Override
                            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {

                                // A calendar from the picker's values is used only to format the
                                // abbreviated month and weekday names.
                                Calendar cal = new GregorianCalendar(view.getYear(), view.getMonth(), view.getDayOfMonth());
                                String MONTH = DateFormat.format("MMM", cal.getTime()).toString();
                                // The display form has no zero padding: picker month index 2 and
                                // day 7 give year, then "/3/7".
                                final String finalDate = year + "/" + (monthOfYear + 1) + "/" + dayOfMonth;

                                // Only a date that differs from the stored display date triggers
                                // the update and the new request.
                                if (TextUtils.isEmpty(deliveryModel.getSelected_display_date()) ||
                                        !deliveryModel.getSelected_display_date().equals(finalDate)) {
                                    String DAY = DateFormat.format("EEE", cal.getTime()).toString();
                                    // The long form joins weekday, month, day, year and the
                                    // device's current time zone offset formatted with the ZZZZ
                                    // pattern (for example GMT+05:30); this string later becomes
                                    // the first part of the model value.
                                    String dateNow = DAY + " " + MONTH + " " + dayOfMonth + " " +
                                            year + " " + (new SimpleDateFormat("ZZZZ", Locale.getDefault())).format(System.currentTimeMillis());

                                    et_date.setText(finalDate);
                                    deliveryModel.setSelected_date(dateNow);
                                    deliveryModel.setSelected_display_date(finalDate);

                                    Bundle bundle = new Bundle();
                                    bundle.putString("TAG", getString(R.string.cart));
                                    bundle.putString(getString(R.string.type), "local_delivery");
                                    bundle.putSerializable("local_delivery", model);
                                    // Code 59 with the model attached; what 59 replies go to
                                    // handleDeliveryResponse, which rerenders the integrations.
                                    sendRequest(59, bundle);

                                    // The time field shows loading, loses its icon, reverts to the
                                    // prompt text and is disabled, and the stored time and model
                                    // value are cleared, so a required delivery fails validation
                                    // until a new time is chosen.
                                    mProgress.setVisibility(View.VISIBLE);
                                    et_time.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                                    et_time.setText(getString(R.string.select_time_text));
                                    et_time.setEnabled(false);
                                    deliveryModel.setSelected_time("");
                                    model.setValue("");

                                    // The slot list is cleared in place, so any view holding the
                                    // same list object sees it empty.
                                    final ArrayList<String> timeListArrayList = deliveryModel.getTimeListArrayList();
                                    if (timeListArrayList != null && timeListArrayList.size() > 0) {
                                        timeListArrayList.clear();
                                    }

                                }
                            }
                        }, year, month, day);
                // The minimum is one second before now, so today stays selectable while earlier
                // days are not.
                mDatePickerDialog.getDatePicker().setMinDate(System.currentTimeMillis() - 1000);
                mDatePickerDialog.show();
            }
        });

        // A previously chosen time is shown again after the view is rebuilt.
        if (!TextUtils.isEmpty(deliveryModel.getSelected_time())) {
            et_time.setText(deliveryModel.getSelected_time());
        }

        // The time field is only usable when the model already has time slots.
        final ArrayList<String> timeListArrayList = deliveryModel.getTimeListArrayList();
        if (timeListArrayList != null && timeListArrayList.size() > 0) {
            et_time.setEnabled(true);
        } else {
            et_time.setEnabled(false);
        }

        et_time.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // -1 means no radio button is preselected; otherwise the stored time is matched by
                // exact string equality against the slot list.
                int checkedItem = -1;

                if (!TextUtils.isEmpty(deliveryModel.getSelected_time())) {
                    for (int j = 0; j < timeListArrayList.size(); j++) {

                        if (deliveryModel.getSelected_time().equals(timeListArrayList.get(j))) {
                            checkedItem = j;
                            break;
                        }

                    }
                }

                // The slot list is read when the dialog opens, so it reflects the list object's
                // contents at that moment.
                CharSequence[] items = timeListArrayList.toArray(new CharSequence[timeListArrayList.size()]);
                AlertDialog.Builder timeListBuilder;
                // On Android 5.0 (API 21) and later the dialog uses the Material light alert
                // theme; older versions use the default.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    timeListBuilder = new AlertDialog.Builder(context, android.R.style.Theme_Material_Light_Dialog_Alert);
                } else {
                    timeListBuilder = new AlertDialog.Builder(context);
                }

                timeListBuilder.setSingleChoiceItems(items, checkedItem, new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {

                        String selectedTime = timeListArrayList.get(which);

                        // Reselecting the current time only closes the dialog.
                        if (TextUtils.isEmpty(deliveryModel.getSelected_time()) || !selectedTime.equals(deliveryModel.getSelected_time())) {
                            et_time.setText(selectedTime);
                            deliveryModel.setSelected_time(selectedTime);

                            // The model value becomes the long date from the date picker, the word
                            // between, and the chosen slot text.
                            String value = deliveryModel.getSelected_date() + " between " + selectedTime;
                            model.setValue(value);

                            // Clears an error left by validateIntegrations and restores black text
                            // once a time is picked.
                            if (!TextUtils.isEmpty(mTimeInputLayout.getError())) {
                                mTimeInputLayout.setErrorEnabled(false);
                                mTimeInputLayout.setError(null);
                                et_time.setTextColor(android.support.v4.content.ContextCompat.getColor(context, R.color.black));
                            }
                        }

                        dialog.dismiss();
                    }
                });
                AlertDialog dialog = timeListBuilder.create();
                dialog.show();

            }
        });

        return dateView;

    }

    /**
     * Collapses or expands a TextView with a clickable toggle link once its layout is known.
     * maxLines 0 keeps the first line, a positive limit keeps that many lines when the text is
     * longer, a positive limit that fits shows the full text, and -1 shows the full text followed
     * by the link (used for view less).
     */
    public void showReadMore(final TextView tv, final int maxLines, final String _viewMore, final String text, final int gravity) {
        // The original text is stored in the tag on the first call only, so later toggles keep the
        // first text.
        if (tv.getTag() == null) {
            tv.setTag(tv.getText());
        }

        // Line counts and line end offsets exist only after layout, so the work runs in the next
        // global layout callback.
        ViewTreeObserver vto = tv.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {

                ViewTreeObserver obs = tv.getViewTreeObserver();
                // Removed at once so the callback runs a single time per showReadMore call;
                // setText below would otherwise trigger it again in a loop.
                obs.removeGlobalOnLayoutListener(this);

                if (maxLines == 0)
                {
                    int lineEndIndex = tv.getLayout().getLineEnd(0);
                    // The kept text ends at the last kept line minus the link length plus one,
                    // then a space and the link. With a first line ending at offset 120 and a
                    // 9-character link, characters 0 to 111 are kept and the link follows.
                    String newText = tv.getText().subSequence(0, lineEndIndex - _viewMore.length() + 1) + " " +
                            _viewMore;
                    tv.setText(newText);
                    tv.setMovementMethod(LinkMovementMethod.getInstance());
                    // The text is passed back through Html.fromHtml, then the link part gets a
                    // ClickableSpan; LinkMovementMethod is required for that span to receive taps.
                    tv.setText(
                            createToggleSpan(Html.fromHtml(tv.getText().toString()), tv, maxLines, _viewMore, text, gravity),
                            TextView.BufferType.SPANNABLE);
                } else if (maxLines > 0 && tv.getLineCount() > maxLines) {
                    // Same cut as above, but after the last allowed line (index maxLines - 1).
                    int lineEndIndex = tv.getLayout().getLineEnd(maxLines - 1);
                    String newText = tv.getText().subSequence(0, lineEndIndex - _viewMore.length() + 1) + " " +
                            _viewMore;
                    tv.setText(newText);
                    tv.setMovementMethod(LinkMovementMethod.getInstance());
                    tv.setText(
                            createToggleSpan(Html.fromHtml(tv.getText().toString()), tv, maxLines, _viewMore, text, gravity),
                            TextView.BufferType.SPANNABLE);
                } else if (maxLines > 0 && tv.getLineCount() <= maxLines) {

                    // The text fits, so it is shown in full with no link.
                    tv.setText(text);
                } else {
                    // Expanded state (-1): full text with the view-less link appended.
                    String newText = text + " " + _viewMore;

                    tv.setText(newText);
                    tv.setMovementMethod(LinkMovementMethod.getInstance());
                    tv.setText(
                            createToggleSpan(Html.fromHtml(tv.getText().toString()), tv, maxLines, _viewMore, text, gravity),
                            TextView.BufferType.SPANNABLE);
                }
            }
        });

    }

    /**
     * Turns the first occurrence of the link text into a ClickableSpan. A click while collapsed
     * (state not -1) expands with view less; a click while expanded collapses again, using gravity
     * as the line limit. If the link text is not found, the spans are returned unchanged.
     */
    private SpannableStringBuilder createToggleSpan(Spanned spanned, final TextView tv, final int state, final String _viewMore, final String _viewText, final int gravity) {
        String plainText = spanned.toString();
        SpannableStringBuilder ssb = new SpannableStringBuilder(spanned);

        // Matching by plain text means a link word that also appears earlier in the content gets
        // the span at that earlier position.
        if (plainText.contains(_viewMore)) {
            ssb.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    // Setting the same layout params requests a new layout, which fires the global
                    // layout listener registered by the next showReadMore call.
                    tv.setLayoutParams(tv.getLayoutParams());
                    tv.invalidate();
                    // The expanded call passes -1, which is how the next click knows to collapse
                    // back.
                    if (state != -1) //means, it will show the "view less" text if the "view more" text is clicked
                    {
                        showReadMore(tv, -1, getString(R.string.view_less), _viewText, gravity);
                    } else {
                        showReadMore(tv, gravity, getString(R.string.view_more), _viewText, gravity);
                    }
                }
            }, plainText.indexOf(_viewMore), plainText.indexOf(_viewMore) + _viewMore.length(), 0);
        }
        return ssb;
    }

    /**
     * Handles a successful list reply as a stock check: the returned list becomes syncedItems, the
     * place-order flag is set and saved, and a new adapter is set so rows rebind against the new
     * quantities. A null list changes nothing.
     */
    private void handleOutOfStockResponse(Bundle bundle) {

        LogHelper.log("CarPg-handleProductOutOfStock");
        try {

            if (bundle.getBoolean("REQUEST_STATUS")) {
                if (bundle.containsKey("TAG")) {
                    if (bundle.getString("TAG").equalsIgnoreCase(
                            getString(R.string.list))) {

                        // The list is stored under the key named by the list string resource.
                        syncedItems = (ArrayList<ShoppingCartItem>) bundle
                                .getSerializable(getResources().getString(R.string.list));

                        if (syncedItems != null) {
                            // Set before saveState so the saved bundle records the out-of-stock
                            // view.
                            fromPlaceOrder = true;
                            saveState();
                            adapter = new CartAdapter(syncedItems, true);
                            recyclerView.setAdapter(adapter);
                        }

                    }
                }
            }

        } catch (Exception e) {
            new ExceptionReportTask(getActivity(), e, getResources().getString(R.string.app_id),
                    getResources().getString(R.string.api_key), getClass().getSimpleName()).execute();
        }
    }

    /**
     * Handles code 31 replies tagged validate. It first hides the spinner and overlay. A cartValid
     * of "true" shows a transparent tap-blocking overlay and sends code 16 for the view type; any
     * other value, or a failed request, shows the server message in a dialog when one is present.
     */
    private void handleValidateResponse(Message msg) {

        try {
            progressBar.setVisibility(View.GONE);
            transparentView.setVisibility(View.GONE);

            Bundle b = msg.getData();
            boolean status = b.getBoolean("REQUEST_STATUS");
            String TAG = b.getString("TAG");

            if (TAG.equalsIgnoreCase(getString(R.string.validate))) {
                if (status) {
                    // The cartValid value is text, not a boolean, so it is compared to "true"
                    // ignoring case.
                    cartValidState = b.getString(getString(R.string.cartValid));

                    if (cartValidState.equalsIgnoreCase("true")) {

                        transparentView.setVisibility(View.VISIBLE);
                        transparentView.setBackgroundColor(Color.TRANSPARENT);

                        Bundle bundle = new Bundle();
                        bundle.putString("ID", getString(R.string.get_view_type));
                        // Code 16 with ID get_view_type; what 16 replies go to
                        // handleCheckoutResponse, which chooses the next checkout screen.
                        sendRequest(16, bundle);
                    } else {

                        if (b.containsKey(getString(R.string.message))) {
                            String msg1 = b.getString(getString(R.string.message));
                            showValidationPopup(msg1);
                        }
                    }
                } else {
                    if (b.containsKey(getString(R.string.message))) {
                        String msg1 = b.getString(getString(R.string.message));
                        showValidationPopup(msg1);
                    }
                }
            }

        } catch (Exception e) {
            new ExceptionReportTask(getActivity(), e, getResources().getString(R.string.app_id),
                    getResources().getString(R.string.api_key), getClass().getSimpleName()).execute();
        }
    }

    /**
     * Records the place-order flag and the synced list into savedState; failures are reported
     * rather than thrown.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        try {
            saveState();
            ensureState();
        } catch (Exception e) {
            new ExceptionReportTask(getActivity(), e, getResources().getString(R.string.app_id),
                    getResources().getString(R.string.api_key), getClass().getSimpleName()).execute();
        }
    }


    /**
     * Creates savedState lazily and stores the place-order flag and the synced list; a later call
     * overwrites both keys.
     */
    private void saveState() {

        if (savedState == null) {
            savedState = new Bundle();
        }

        savedState.putBoolean("isFromPlaceOrder", fromPlaceOrder);
        savedState.putSerializable("Synclist", syncedItems);
    }

    /**
     * Only ensures savedState is non-null; existing contents are left as they are.
     */
    private void ensureState() {

        try {

            if (savedState == null) {
                savedState = new Bundle();
            }

        } catch (Exception e) {

            new ExceptionReportTask(getActivity(), e, getResources().getString(R.string.app_id),
                    getResources().getString(R.string.api_key), getClass().getSimpleName()).execute();

        }

    }

    /**
     * Replaces savedState with the framework's bundle, which is null on a first start and is then
     * recreated by ensureState or saveState.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        savedState = savedInstanceState;
    }

    /**
     * Clearing the flag lets the next onResume fetch the cart again instead of keeping a
     * validation result list.
     */
    @Override
    public void onStop() {
        super.onStop();
        validationFailed = false;
    }

    /**
     * Handles code 30 replies. A successful list reply replaces cartItems and the stored cart; a
     * non-empty list refreshes or creates the adapter, an empty one shows the empty cart. A failed
     * reply shows a dialog whose retry button sends code 30 again.
     */
    private void handleCartSyncResponse(Message msg) {

        try {
            Bundle bundle = msg.getData();
            if (bundle.getBoolean("REQUEST_STATUS")) {
                if (bundle.containsKey("TAG")) {
                    if (bundle.getString("TAG").equalsIgnoreCase(
                            getString(R.string.list))) {

                        syncedItems = (ArrayList<ShoppingCartItem>) bundle
                                .getSerializable(getResources().getString(R.string.list));

                        // cartItems and syncedItems point at the same list here, so the stock
                        // comparison in binding compares items with themselves.
                        cartItems = syncedItems;
                        cartStore.setShoppingCart(cartItems);

                        // A null list throws here and is reported below.
                        if (syncedItems.size() > 0) {

                            fromPlaceOrder = false;
                            saveState();

                            // An existing adapter is refreshed in place and the bottom bar
                            // recomputed; a new adapter recomputes the footer when the footer row
                            // binds.
                            if (adapter != null) {
                                adapter.updateItems(syncedItems, false);
                                updateTotals();
                            } else {
                                adapter = new CartAdapter(syncedItems, false);
                                recyclerView.setAdapter(adapter);
                            }

                        } else {
                            showEmptyCart();
                        }

                    }
                }
            } else {

                // Uses the support library dialog; the close button does nothing beyond dismissing
                // it.
                android.support.v7.app.AlertDialog.Builder bu = new android.support.v7.app.AlertDialog.Builder(getActivity());
                bu.setMessage(getString(R.string.order_sync_fail))
                        .setPositiveButton(getString(R.string.tryagain), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Bundle bundle = new Bundle();
                                bundle.putString("TAG", getString(R.string.list));
                                bundle.putBoolean("send_order_details", true);
                                // The retry asks for the list with order details, the same shape
                                // as the original sync request.
                                sendRequest(30, bundle);
                            }
                        })
                        .setNegativeButton(getString(R.string.btn_close), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        });
                bu.create().show();
            }


        } catch (Exception e) {

            new ExceptionReportTask(getActivity(), e, getResources().getString(R.string.app_id),
                    getResources().getString(R.string.api_key), getClass().getSimpleName()).execute();
        }
    }

    /**
     * Dispatches replies from the host activity by message.what. The lint warning about a
     * non-static Handler holding the fragment is suppressed.
     */
    @SuppressLint("HandlerLeak")
    private class CartMessageHandler extends Handler {
        @Override
        public void handleMessage(Message message) {

            // Codes map to handlers: 34 integrations, 8 login check, 16 checkout view type, 27
            // order details, 30 sync, 35 coupon, 31 validation, 59 delivery, 9 cart list, update
            // and delete, 43 payment options; other codes are ignored.
            switch (message.what) {

                case 34:
                    handleIntegrationsResponse(message);
                    break;

                case 8:
                    handleLoginCheck(message);
                    break;

                case 16:
                    handleCheckoutResponse(message);
                    break;

                case 27:
                    // Scroll is saved before list and update replies rebuild the adapter, so
                    // showCartItems can restore it afterwards.
                    saveScrollState();
                    handleCartListResponse(message);
                    break;

                case 30:
                    handleCartSyncResponse(message);
                    break;

                case 35:
                    handleCouponResponse(message);
                    // Restores the position saved by an earlier list or update reply once the
                    // coupon reply is handled.
                    restoreScrollState();
                    break;

                case 31:
                    handleValidateResponse(message);
                    break;

                case 59:
                    handleDeliveryResponse(message);
                    break;

                case 9:
                    saveScrollState();
                    handleUpdateResponse(message);
                    break;

                case 43:
                    handlePaymentOptionsResponse(message);
                    break;

                default:
                    break;
            }

        }
    }

    /**
     * Handles code 16 replies for the view type. A false view-type flag goes straight to payment
     * options (code 43). Otherwise the TAG decides: required or optional leads to addresses when
     * logged in or to login otherwise, and any other TAG leads to guest login. A failure shows a
     * retry dialog when online or a connectivity message when offline.
     */
    private void handleCheckoutResponse(Message msg) {

        try {
            if (!isAdded()) {
                return;
            }

            Bundle bundle = msg.getData();
            boolean isSuccess = bundle.getBoolean("REQUEST_STATUS");
            transparentView.setVisibility(View.GONE);

            if (isSuccess) {
                // Only replies whose ID equals the get_view_type string are handled; others are
                // ignored after the overlay is hidden.
                if (bundle.getString("ID").equalsIgnoreCase(getString(R.string.get_view_type))) {
                    // The flag stored under the get_view_type key picks between going to payment
                    // options directly and choosing an account or address screen.
                    if (!bundle.getBoolean(getString(R.string.get_view_type))) {

                        try {
                            Bundle bundleMain = new Bundle();
                            // Integrations are sent along only when present, so the receiving side
                            // sees no key when there are none.
                            if (integrations != null && integrations.size() > 0) {
                                bundleMain.putSerializable(getString(R.string.integrations),
                                        integrations);
                            }
                            bundleMain.putSerializable("TAG", getResources().getString(R.string.webview));
                            sendRequest(43, bundleMain);
                        } catch (Exception e) {
                            new ExceptionReportTask(getActivity(), e, getResources().getString(R.string.app_id),
                                    getResources().getString(R.string.api_key), getClass().getSimpleName());
                        }

                    } else {

                        if (bundle.containsKey("TAG")) {

                            String getViewTypeStatus = bundle.getString("TAG");
                            Intent intent;
                            // Required and optional both route through login when needed; optional
                            // additionally allows guest login on the login screen.
                            if (getViewTypeStatus.equalsIgnoreCase(getString(R.string.required)) ||
                                    getViewTypeStatus.equalsIgnoreCase(getString(R.string.optional))) {
                                if (bundle.getBoolean(getString(R.string.is_user_loged_in))) {
                                    intent = new Intent(context, MyAddressesActivity.class);
                                    intent.putExtra("payment_amount", totalAmount);
                                    if (integrations != null && integrations.size() > 0) {
                                        intent.putExtra(getString(R.string.integrations),
                                                integrations);
                                    }
                                    startActivityForResult(intent, 300);
                                    getActivity().overridePendingTransition(R.anim.shopify_right_in,
                                            R.anim.shopify_left_out);
                                } else {

                                    intent = new Intent(context, LoginActivity.class);
                                    intent.putExtra("isFromPlaceOrder", true);
                                    intent.putExtra("payment_amount", totalAmount);
                                    intent.putExtra(getString(R.string.tag_analytics_macro_source_screen)
                                            , getString(R.string.tag_source_screen_place_order));
                                    // is_guest_login is true only for the optional case.
                                    if (getViewTypeStatus.equalsIgnoreCase(getString(R.string.optional))) {
                                        intent.putExtra("is_guest_login", true);
                                    } else {
                                        intent.putExtra("is_guest_login", false);
                                    }

                                    startActivityForResult(intent, 201);
                                    getActivity().overridePendingTransition(R.anim.shopify_right_in,
                                            R.anim.shopify_left_out);

                                }

                            } else {

                                // Any other TAG goes to the guest login screen with guest login
                                // enabled; its result comes back with request code 203, which
                                // onActivityResult does not handle.
                                intent = new Intent(context, GuestLoginActivity.class);
                                intent.putExtra("isFromPlaceOrder", true);
                                intent.putExtra("payment_amount", totalAmount);
                                intent.putExtra("is_guest_login", true);
                                if (integrations != null && integrations.size() > 0) {
                                    intent.putExtra(getString(R.string.integrations),
                                            integrations);
                                }
                                startActivityForResult(intent, 203);
                                getActivity().overridePendingTransition(R.anim.shopify_right_in,
                                        R.anim.shopify_left_out);

                            }

                        }

                    }
                }
            } else {

                // A failed lookup while online shows the account error dialog with a retry;
                // offline shows the connectivity message.
                if (networkUtil.isOnline()) {
                    showAccountError();
                } else {
                    showMessage(getString(R.string.check_internet));

                }
            }

        } catch (Exception e) {
            new ExceptionReportTask(getActivity(), e, getResources().getString(R.string.app_id),
                    getResources().getString(R.string.api_key), getClass().getSimpleName()).execute();
        }
    }

    /**
     * Collects place-order analytics from cartItems: each row's variant price (falling back to the
     * original price when the price is 0 or less) and quantity are used, then the rounded total,
     * total units and row count are sent. Two rows with quantities 1 and 2 and a total of 49.6
     * send amount 50, quantity 3 and items 2.
     */
    private void prepareCheckoutTracking() {

        Utility utility = Utility.getInstance(context);
        String productId = "";
        ShoppingCartItem item;
        int totalProducts = cartItems.size();
        int totalQuantity = 0;
        String prIds = "";
        for (int i = 0; i < totalProducts; i++) {
            item = cartItems.get(i);
            productId = item.getProduct().getProduct_id();
            // The variant is looked up by the row's variant id inside the product's own variant
            // list.
            Variant variant = utility.getVariantByVariantId(item.getVariant_id(), item.getProduct().getVariantList());
            float price = variant.getPrice();
            // A variant without a selling price is tracked at its original price.
            if (price <= 0)
                price = variant.getOriginal_price();
            String formattedPrice = priceFormatter.formatPrice("" + price);
            int quantity = item.getQuantity();
            totalQuantity += quantity;
            // The product string starts with the first row and each later row is appended with a
            // leading underscore, giving pId_<id>_p_<price>_q_<qty>_pId_... .
            if (i == 0)
                prIds = "pId_" + productId + "_p_" + formattedPrice + "_q_" + quantity;
            else
                prIds = prIds + "_pId_" + productId + "_p_" + formattedPrice + "_q_" + quantity;

        }
        // An order id of "0" is appended only when at least one row was added.
        if (!TextUtils.isEmpty(prIds)) {
            String orderId = "0";
            prIds = prIds + "_oId_" + orderId;
        }

        // Math.round on the float total gives the nearest whole amount, so 49.5 becomes 50.
        sendPlaceOrderAnalytics(Math.round(totalAmount), totalQuantity, cartItems.size());

    }

    /**
     * Sends the place-order event: the cart feature name and place-order action in JSON, and a
     * macro map with amount, platform, e-commerce platform, quantity and product count, all as
     * strings.
     */
    private void sendPlaceOrderAnalytics(long amount, int quantity, int items) {
        try {

            AppFunctions plobalFunctions;

            plobalFunctions = AppFunctions.getInstance(context);
            JSONObject jsonObject;
            jsonObject = new JSONObject();
            String screenName;
            screenName = getString(R.string.tag_analytics_cart);
            jsonObject.put(getString(R.string.tag_analytics_feature_name), screenName);
            jsonObject.put(getString(R.string.tag_analytics_action), getString(R.string.action_place_order));
            HashMap<String, Object> macrosMap;
            macrosMap = new HashMap<String, Object>();
            // The amount is the whole number passed in, converted to text.
            macrosMap.put(getString(R.string.tag_analytics_macro_cart_amount), String.valueOf(amount));
            macrosMap.put(getString(R.string.tag_analytics_macro_platform),
                    getString(R.string.tag_analytics_macro_value_platform));
            macrosMap.put(getString(R.string.tag_analytics_macro_ecom_platform),
                    getString(R.string.tag_analytics_macro_value_ecom_platform));
            macrosMap.put(getString(R.string.tag_analytics_macro_quantity), String.valueOf(quantity));
            macrosMap.put(getString(R.string.tag_analytics_macro_no_of_products), String.valueOf(items));
            plobalFunctions.sendAnalytics(macrosMap, jsonObject);
            FacebookSdk.isInitialized();


        } catch (Exception e) {
            new ExceptionReportTask(context, e, getResources().getString(R.string.app_id),
                    getResources().getString(R.string.api_key), context.getClass().getSimpleName()).execute();
        }
    }

    /**
     * Shown when the view-type lookup fails online. Retry resends code 16 and shows the
     * transparent tap-blocking overlay; close only dismisses.
     */
    private void showAccountError() {
        android.support.v7.app.AlertDialog.Builder bu = new android.support.v7.app.AlertDialog.Builder(getActivity());
        bu.setMessage(getResources().getString(R.string.customer_account_detail_fail))
                .setPositiveButton(getString(R.string.tryagain), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        try {

                            Bundle bundle = new Bundle();
                            bundle.putString("ID", getString(R.string.get_view_type));
                            sendRequest(16, bundle);
                            transparentView.setVisibility(View.VISIBLE);
                            transparentView.setBackgroundColor(Color.TRANSPARENT);

                        } catch (Exception e) {
                            new ExceptionReportTask(getActivity(), e, getResources().getString(R.string.app_id),
                                    getResources().getString(R.string.api_key), getClass().getSimpleName()).execute();
                        }
                    }
                })
                .setNegativeButton(getString(R.string.btn_close), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        android.support.v7.app.AlertDialog dialog = bu.create();
        // Not cancelable, so the user must pick retry or close.
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * Handles results from the login (201), login-check (303) and address (300) screens. A
     * successful login resumes checkout; a returned cartValid of "false" with a non-empty validate
     * list turns on validationFailed and shows that list. Other request codes, and results without
     * data, are ignored.
     */
    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {

        try {
            Bundle bundle;
            LogHelper.log("CarPg-onActivityResult-requestCode" + requestCode);
            // Request 201 is the login screen opened from checkout.
            if (requestCode == 201) {
                if (data != null) {
                    // A login extra of 10 marks a completed login; checkout resumes by sending
                    // code 16 again if online.
                    if (data.getIntExtra("login", 0) == 10) {

                        if (networkUtil.isOnline()) {
                            transparentView.setVisibility(View.VISIBLE);

                            transparentView.setBackgroundColor(Color.TRANSPARENT);
                            bundle = new Bundle();
                            bundle.putString("ID", getString(R.string.get_view_type));
                            sendRequest(16, bundle);
                        } else {
                            showMessage(getString(R.string.check_internet));
                        }

                    } else if (data.hasExtra(getString(R.string.cartValid))) {

                        // Without a login extra, the login screen may instead report a validation
                        // result.
                        cartValidState = data.getStringExtra(getString(R.string.cartValid));

                        if (cartValidState.equalsIgnoreCase("false")) {

                            // The returned list becomes syncedItems; from then on binding and
                            // hasOutOfStockItems treat it as the stock reference.
                            syncedItems = (ArrayList<ShoppingCartItem>) data.getExtras().getSerializable(getString(R.string.validate_list));

                            if (syncedItems != null && syncedItems.size() > 0) {

                                // While this stays true, requestCart sends nothing, so onResume
                                // does not replace the list just shown; onStop clears it.
                                validationFailed = true;

                                if (adapter != null) {
                                    adapter.updateItems(syncedItems, fromPlaceOrder);
                                    updateTotals();
                                } else {
                                    adapter = new CartAdapter(syncedItems, fromPlaceOrder);
                                    recyclerView.setAdapter(adapter);
                                }

                            }
                        }
                    }
                }
            } else if (requestCode == 303) {
                if (data != null && data.getIntExtra("login", 0) == 10) {
                }
            } else if (requestCode == 300) {
                // Request 300 is the address screen; it only reports validation results, handled
                // as for login.
                if (data != null) {

                    if (data.hasExtra(getString(R.string.cartValid))) {
                        cartValidState = data.getStringExtra(getString(R.string.cartValid));

                        if (cartValidState.equalsIgnoreCase("false")) {

                            syncedItems = (ArrayList<ShoppingCartItem>) data.getExtras().getSerializable(getString(R.string.validate_list));

                            if (syncedItems != null && syncedItems.size() > 0) {

                                validationFailed = true;
                                if (adapter != null) {
                                    adapter.updateItems(syncedItems, fromPlaceOrder);
                                    updateTotals();
                                } else {
                                    adapter = new CartAdapter(syncedItems, fromPlaceOrder);
                                    recyclerView.setAdapter(adapter);
                                }

                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            new ExceptionReportTask(context, e, getResources().getString(R.string.app_id),
                    getResources().getString(R.string.api_key), getClass().getSimpleName()).execute();
        }

    }

    /**
     * Shows a non-cancelable alert titled with the update-cart text and an OK button; used for
     * validation, out-of-stock and payment errors.
     */
    private void showValidationPopup(String msg) {
        try {
            LogHelper.log("CarPg-showValidationFailedPopup");
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle(getString(R.string.dialog_update_cart_alert));
            builder.setCancelable(false);
            builder.setMessage(msg);

            builder.setPositiveButton(getString(R.string.Ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            builder.create().show();
        } catch (Exception e) {
            new ExceptionReportTask(context, e, getResources().getString(R.string.app_id),
                    getResources().getString(R.string.api_key), getClass().getSimpleName()).execute();
        }
    }

    /**
     * Hides the list, bottom bar, price details and place-order bar and shows the empty-cart
     * layout.
     */
    void showEmptyCart() {

        RelativeLayout layoutItemCount;
        layoutItemCount = (RelativeLayout) rootView.findViewById(R.id.layout_item_rupees);
        layoutItemCount.setVisibility(View.GONE);
        if (recyclerView != null) {
            recyclerView = (RecyclerView) rootView.findViewById(R.id.layout_shopping_cart_items);
        }
        recyclerView.setVisibility(View.GONE);
        ((RelativeLayout) footerView.findViewById(R.id.layout_price_details)).setVisibility(View.GONE);
        ((RelativeLayout) rootView.findViewById(R.id.layout_place_order)).setVisibility(View.GONE);
        ((RelativeLayout) rootView.findViewById(R.id.shopping_cart_page_empty_RelativeLayout)).setVisibility(View.VISIBLE);
    }

    /**
     * Asks the server to delete the row at index (code 9, TAG delete) and blocks the screen until
     * the reply. The row's availability label being visible adds an out-of-stock marker to the
     * request; handleUpdateResponse processes the delete reply.
     */
    public void removeItem(int index, final TextView outOfStock) {

        try {

            final ShoppingCartItem item = cartItems.get(index);
            progressBar.setVisibility(View.VISIBLE);
            transparentView.setVisibility(View.VISIBLE);
            transparentView.setBackgroundColor(Color.TRANSPARENT);
            Bundle bundle = new Bundle();
            bundle.putBoolean("send_order_details", true);
            bundle.putString("TAG", getString(R.string.delete));
            // The visibility of the label set during binding is what signals that the row was
            // shown as out of stock.
            if (outOfStock.getVisibility() == View.VISIBLE) {
                bundle.putString(getString(R.string.outOfStock), getString(R.string.outOfStock));
            }
            bundle.putSerializable(getString(R.string.cart_item), item);
            // send_order_details is set so the reply can also carry updated order details.
            sendRequest(9, bundle);
        } catch (Exception e) {
            new ExceptionReportTask(getActivity(), e, getResources().getString(R.string.app_id),
                    getResources().getString(R.string.api_key), getClass().getSimpleName()).execute();
        }
    }

    /**
     * Lays out cartItems rows followed by two extra rows: with n items, positions 0 to n-1 are
     * items (type 1), position n is the order-details footer (type 2) and n+1 the integrations
     * block (type 3). With 3 items the count is 5 and positions 3 and 4 are the extras.
     */
    private class CartAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        /**
         * Picasso tied to the fragment's context loads the product images.
         */
        private Picasso imageLoader = Picasso.
                with(ShoppingCartFragment.this.getContext());
        /**
         * The two extra rows are the footer and the integrations block.
         */
        private final int extraItems = 2;

        CartAdapter(View footerView) {
        }

        /**
         * Writes the place-order flag onto the fragment; row data itself is read from the
         * fragment's cartItems field in getItemCount and onBindViewHolder.
         */
        public CartAdapter(ArrayList<ShoppingCartItem> syncedItems, boolean fromPlaceOrder) {
            ShoppingCartFragment.this.fromPlaceOrder = fromPlaceOrder;
        }

        /**
         * Stores the new synced list and flag on the fragment and rebinds every row; row contents
         * still come from cartItems, while syncedItems drives the stock labels.
         */
        public void updateItems(ArrayList<ShoppingCartItem> syncedItems, boolean fromPlaceOrder) {

            ShoppingCartFragment.this.syncedItems = syncedItems;
            ShoppingCartFragment.this.fromPlaceOrder = fromPlaceOrder;
            notifyDataSetChanged();
        }

        /**
         * The last position is the integrations row and the one before it the footer; every other
         * position is an item row.
         */
        @Override
        public int getItemViewType(int position) {

            int itemCount = cartItems != null ? cartItems.size() + extraItems : 0;

            if (position == itemCount - 1) {
                return 3;
            } else if (position == itemCount - extraItems) {
                return 2;
            } else {
                return 1;
            }
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        /**
         * An empty or null cart gives 0 rows, so the footer and integrations rows are not shown
         * then either.
         */
        @Override
        public int getItemCount() {
            return cartItems != null && cartItems.size() > 0 ? cartItems.size() + extraItems : 0;
        }

        /**
         * Creates holders by type. Item rows size the product image from imageConfig: square uses
         * the list item width for both sides, vertical makes the height 1.5 times the width (100
         * wide gives 150), and anything else keeps the XML size. Footer and integrations holders
         * wrap the shared views built in onCreateView.
         */
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            RecyclerView.ViewHolder viewHolder = null;

            View view;

            switch (viewType) {

                case 1:

                    int imageViewWidth = -1;
                    int imageViewHeight = -1;

                    // No image config keeps the -1 sizes, which the holder treats as keep the XML
                    // size and paint a white background.
                    if (imageConfig != null) {
                        switch (imageConfig.getImage_view_type()) {
                            case "square":
                                imageViewWidth = (int) context.getResources().getDimension(R.dimen.product_listitem_width);
                                imageViewHeight = imageViewWidth;
                                break;
                            case "vertical":
                                imageViewWidth = (int) context.getResources().getDimension(R.dimen.product_listitem_width);
                                // The cast truncates, so a width of 101 gives a height of 151.
                                imageViewHeight = (int) (1.5 * imageViewWidth);
                                break;
                            default:
                                imageViewWidth = -1;
                                imageViewHeight = -1;
                                break;
                        }
                    }

                    // Inflated without a parent, so the RecyclerView supplies default layout
                    // params for the row.
                    view = LayoutInflater.from(parent.getContext()).inflate(R.layout.shopping_cart_item, null);
                    viewHolder = new CartItemViewHolder(view, imageViewWidth, imageViewHeight);
                    break;

                case 2:
                    // The footer view is the fragment's single footerView instance.
                    viewHolder = new FavoriteFooterViewHolder(footerView);
                    break;

                case 3:
                    viewHolder = new IntegrationsViewHolder(integrationsView);
                    break;

                default:
                    break;
            }
            return viewHolder;
        }

        /**
         * Binds item rows with image, title, stock state, variant options, prices, shipping and
         * click handlers; binding the footer row recomputes the order details. Errors in an item
         * row are reported and leave the row partly bound.
         */
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {

            int viewType = holder.getItemViewType();

            switch (viewType) {

                case 1:
                    try {
                        final CartItemViewHolder cartViewHolder = (CartItemViewHolder) holder;

                        // Item positions line up with cartItems indexes because the extra rows
                        // come after the items.
                        final ShoppingCartItem item = cartItems.get(position);

                        String variantId = item.getVariant_id();
                        String imageId = "";

                        ProductModel product = item.getProduct();
                        // Picks the image: the first image id of the variant matching the row's
                        // variant id, looked up by id in the product's images; with no variant
                        // image id, the product's first image. An id with no matching product
                        // image leaves info null and shows the placeholder.
                        if (product.getImageInfoList() != null && product.getImageInfoList().size() > 0) {

                            if (product.getVariantList() != null && product.getVariantList().size() > 0) {
                                ArrayList<Variant> variants = product.getVariantList();
                                for (int j = 0; j < variants.size(); j++) {
                                    if (!TextUtils.isEmpty(variants.get(j).getVariants_Id()) && !TextUtils.isEmpty(variantId)) {
                                        if (variantId.equalsIgnoreCase(
                                                variants.get(j).getVariants_Id())) {
                                            if (variants.get(j).getImageInfoArrayList() != null && variants.get(j).getImageInfoArrayList().size() > 0) {
                                                ArrayList<ImageInfo> imageInfo = variants.get(j).getImageInfoArrayList();
                                                for (int z = 0; z < 1; z++) {
                                                    imageId = imageInfo.get(z).getImageId();
                                                }
                                            }
                                        }
                                    }
                                }
                            }

                            // Stays null when no product image has the variant's image id.
                            ImageInfo info = null;

                            // The variant's image id is matched against product image ids ignoring
                            // case.
                            if (!TextUtils.isEmpty(imageId)) {
                                for (int k = 0; k < product.getImageInfoList().size(); k++) {
                                    ArrayList<ImageInfo> list = product.getImageInfoList();
                                    if (!TextUtils.isEmpty(list.get(k).getImageId())) {
                                        if (list.get(k).getImageId().equalsIgnoreCase(imageId)) {
                                            info = product.getImageInfoList().get(k);
                                            break;
                                        }
                                    }
                                }
                            } else {
                                info = product.getImageInfoList().get(0);
                            }

                            // Images without a source URL get the placeholder and the row spinner
                            // is hidden.
                            if (info != null && !TextUtils.isEmpty(info.getSrc())) {

                                try {

                                    final String imageUrl = info.getSrc();
                                    final int width = (int) getResources().getDimension(R.dimen.product_listitem_width);
                                    final int height = (int) getResources().getDimension(R.dimen.product_listitem_height);

                                    // Loads at the list item size with a resize transform and
                                    // centerInside, showing the row's progress bar through
                                    // ProgressCallback. On failure it retries once without resize
                                    // and centerInside, and a second failure shows the
                                    // placeholder.
                                    imageLoader.load(imageUrl).
                                            resize(width,
                                                    (int) getResources().getDimension(R.dimen.product_listitem_height)).
                                            transform(new ru.truba.touchgallery.ResizeTransformation(context, width, height)).centerInside().into(cartViewHolder.productImage, new ru.truba.touchgallery.ProgressCallback(cartViewHolder.productImageProgress) {
                                        @Override
                                        public void onSuccess() {
                                            // This hides the page spinner from the fragment, not
                                            // the row's image spinner.
                                            if (progressBar != null) {
                                                progressBar.setVisibility(View.GONE);
                                            }
                                        }

                                        @Override
                                        public void onError() {

                                            if (progressBar != null) {
                                                progressBar.setVisibility(View.GONE);
                                            }

                                            // The fallback load keeps the resize transform but
                                            // drops the fixed resize and centerInside.
                                            imageLoader.load(imageUrl).
                                                    transform(new ru.truba.touchgallery.ResizeTransformation(context, width, height)).
                                                    into(cartViewHolder.productImage, new ru.truba.touchgallery.ProgressCallback(cartViewHolder.productImageProgress) {
                                                        @Override
                                                        public void onSuccess() {

                                                        }

                                                        @Override
                                                        public void onError() {
                                                            cartViewHolder.productImage.setImageResource(R.drawable.icon_product_no_image);
                                                        }
                                                    });

                                        }
                                    });


                                } catch (Exception e) {

                                    e.printStackTrace();
                                    new ExceptionReportTask(getActivity(), e, getResources().getString(R.string.app_id),
                                            getResources().getString(R.string.api_key), getClass().getSimpleName()).execute();
                                }

                            } else {
                                // The placeholder is set directly, so the row spinner is hidden by
                                // hand.
                                cartViewHolder.productImageProgress.setVisibility(View.GONE);
                                cartViewHolder.productImage.setImageResource(R.drawable.icon_product_no_image);
                            }

                        } else {
                            cartViewHolder.productImage.setImageResource(R.drawable.icon_product_no_image);
                            cartViewHolder.productImageProgress.setVisibility(View.GONE);
                        }

                        if (!TextUtils.isEmpty(product.getTitle())) {
                            cartViewHolder.productName.setText(Html.fromHtml(product.getTitle()));
                        } else {
                            cartViewHolder.productName.setText("");
                        }

                        // inStock starts true and is turned off in two cases: the row's variant
                        // fails its quantity check while validation has not failed, or a matching
                        // synced item is not marked out of stock while validation has failed.
                        boolean inStock = true;
                        int availableQuantity;

                        if (product.getVariantList() != null && product.getVariantList().size() > 0) {
                            for (int i = 0; i < product.getVariantList().size(); i++) {
                                Variant mVariant = product.getVariantList().get(i);
                                if (mVariant.getVariants_Id().equals(item.getVariant_id())) {
                                    // The fragment flag is also reset here, so a single row
                                    // failing its quantity check changes what later updateItems
                                    // calls pass on.
                                    if (!mVariant.isQuantityCheck() && !validationFailed) {
                                        inStock = false;
                                        fromPlaceOrder = false;
                                    }
                                    break;
                                }
                            }
                        }

                        // syncIndex points at the synced item with the same variant id (ignoring
                        // case); outOfStockCheck records that a match exists.
                        int syncIndex = -1;
                        boolean outOfStockCheck = false;

                        if (syncedItems != null) {
                            for (int i = 0; i < syncedItems.size(); i++) {
                                ShoppingCartItem scartItem = syncedItems.get(i);
                                if (variantId.equalsIgnoreCase(scartItem.getVariant_id())) {
                                    // After a failed validation the meaning flips: synced items
                                    // not marked out of stock are the ones treated as unavailable.
                                    if (!scartItem.isOutOfStock() && validationFailed) {
                                        inStock = false;
                                        outOfStockCheck = true;
                                        syncIndex = i;
                                    } else {
                                        outOfStockCheck = true;
                                        syncIndex = i;
                                    }

                                    break;
                                }
                            }
                        }

                        // With a synced match and inStock, ordered above available shows a
                        // warning: 5 ordered with 2 available strikes the quantity and shows only
                        // 2 available in orange; 5 ordered with 0 available shows out of stock in
                        // red, marks the item, and disables editing. Ordered at or below
                        // available, or not inStock, shows a normal row.
                        if (outOfStockCheck) {

                            int orderQuantity;
                            availableQuantity = -1;
                            if (syncIndex != -1) {
                                availableQuantity = syncedItems.get(syncIndex).getQuantity();
                            }
                            orderQuantity = item.getQuantity();

                            if (inStock) {
                                // availableQuantity stays -1 when no sync index was found, though
                                // outOfStockCheck implies one was.
                                if (orderQuantity > availableQuantity) {
                                    // Below 1 means nothing is left, so editing is disabled and
                                    // the cart item is flagged out of stock.
                                    if (availableQuantity < 1) {
                                        cartViewHolder.quantityText.setText(String.format(getString(R.string.msg_quantity), String.valueOf(item.getQuantity())));
                                        cartViewHolder.quantityText.setPaintFlags(cartViewHolder.mrpText.getPaintFlags()
                                                | Paint.STRIKE_THRU_TEXT_FLAG);
                                        cartViewHolder.availabilityText.setVisibility(View.VISIBLE);
                                        cartViewHolder.availabilityText.setText(R.string.outOfStock);
                                        item.setIsOutOfStock(true);
                                        cartViewHolder.editIcon.setEnabled(false);
                                        cartViewHolder.editIcon.setClickable(false);
                                        cartViewHolder.editText.setEnabled(false);
                                        cartViewHolder.editText.setClickable(false);
                                        cartViewHolder.availabilityText.setTextColor(getResources().getColor(R.color.product_discount_color));
                                    } else {


                                        // Some stock remains, so editing stays enabled to let the
                                        // user lower the quantity.
                                        cartViewHolder.quantityText.setText(String.format(context.getString(R.string.msg_quantity), String.valueOf(item.getQuantity())));
                                        cartViewHolder.quantityText.setPaintFlags(cartViewHolder.mrpText.getPaintFlags()
                                                | Paint.STRIKE_THRU_TEXT_FLAG);
                                        cartViewHolder.availabilityText.setVisibility(View.VISIBLE);
                                        cartViewHolder.availabilityText.setText(String.format(context.getString(R.string.msg_only_product_available), availableQuantity));
                                        cartViewHolder.availabilityText.setTextColor(getResources().getColor(R.color.orange_color));
                                        cartViewHolder.editIcon.setEnabled(true);
                                        cartViewHolder.editIcon.setClickable(true);
                                        cartViewHolder.editText.setEnabled(true);
                                        cartViewHolder.editText.setClickable(true);
                                    }
                                } else {

                                    cartViewHolder.quantityText.setText(String.format(getString(R.string.msg_quantity), String.valueOf(item.getQuantity())));
                                    cartViewHolder.availabilityText.setVisibility(View.GONE);
                                    cartViewHolder.quantityText.setPaintFlags(cartViewHolder.quantityText.getPaintFlags()
                                            & (~Paint.STRIKE_THRU_TEXT_FLAG));
                                    cartViewHolder.editIcon.setEnabled(true);
                                    cartViewHolder.editIcon.setClickable(true);
                                    cartViewHolder.editText.setEnabled(true);
                                    cartViewHolder.editText.setClickable(true);

                                }
                            } else {

                                cartViewHolder.quantityText.setText(String.format(getString(R.string.msg_quantity), String.valueOf(item.getQuantity())));
                                cartViewHolder.availabilityText.setVisibility(View.GONE);
                                cartViewHolder.quantityText.setPaintFlags(cartViewHolder.quantityText.getPaintFlags()
                                        & (~Paint.STRIKE_THRU_TEXT_FLAG));
                                cartViewHolder.editIcon.setEnabled(true);
                                cartViewHolder.editIcon.setClickable(true);
                                cartViewHolder.editText.setEnabled(true);
                                cartViewHolder.editText.setClickable(true);

                            }
                        } else {

                            // No synced match: offline with an empty synced list shows a normal
                            // row, since no stock data could be fetched; otherwise the row is
                            // treated as out of stock with editing disabled.
                            if (!networkUtil.isOnline() && syncedItems != null && syncedItems.size() == 0) {

                                cartViewHolder.quantityText.setText(String.format(getString(R.string.msg_quantity), String.valueOf(item.getQuantity())));
                                cartViewHolder.availabilityText.setVisibility(View.GONE);
                                cartViewHolder.quantityText.setPaintFlags(cartViewHolder.quantityText.getPaintFlags()
                                        & (~Paint.STRIKE_THRU_TEXT_FLAG));
                                cartViewHolder.editIcon.setEnabled(true);
                                cartViewHolder.editIcon.setClickable(true);
                                cartViewHolder.editText.setEnabled(true);
                                cartViewHolder.editText.setClickable(true);
                            } else {
                                // The visible availability label set here is what removeItem later
                                // reads to add the out-of-stock marker.
                                cartViewHolder.quantityText.setText(String.format(getString(R.string.msg_quantity), String.valueOf(item.getQuantity())));
                                cartViewHolder.quantityText.setPaintFlags(cartViewHolder.mrpText.getPaintFlags()
                                        | Paint.STRIKE_THRU_TEXT_FLAG);
                                cartViewHolder.availabilityText.setVisibility(View.VISIBLE);
                                cartViewHolder.availabilityText.setText(R.string.outOfStock);
                                cartViewHolder.editIcon.setEnabled(false);
                                cartViewHolder.editIcon.setClickable(false);
                                cartViewHolder.editText.setEnabled(false);
                                cartViewHolder.editText.setClickable(false);
                                cartViewHolder.availabilityText.setTextColor(getResources().getColor(R.color.product_discount_color));
                            }
                        }

                        // Rows whose product has no variants skip options and prices and only hide
                        // the shipping block.
                        if (product.getVariantList() != null && product.getVariantList().size() > 0) {

                            // Starts from the variant at the row's stored index, then any variant
                            // with the same id (ignoring case) replaces it; the last such match
                            // wins.
                            Variant variant = product.getVariantList().get(item.getVariantIndex());

                            ArrayList<Variant> variants = product.getVariantList();
                            for (int j = 0; j < variants.size(); j++) {
                                if (!TextUtils.isEmpty(variants.get(j).getVariants_Id())
                                        && !TextUtils.isEmpty(variantId)
                                        && variantId.equalsIgnoreCase(variants.get(j).getVariants_Id())) {
                                    variant = variants.get(j);
                                }
                            }

                            String option = "";
                            String option1 = "";
                            ArrayList<ProductOptions> productOptions = variant.getOptionList();
                            // Joins option names that do not contain the default title string,
                            // separated by " / ": Red and Large give Red / Large.
                            for (int i = 0; i < productOptions.size(); i++) {
                                option = productOptions.get(i).getName();
                                if (!option.contains(getResources().getString(R.string.default_title))) {
                                    option1 = option1 + option;
                                    if (i < productOptions.size() - 1) {
                                        option1 = option1 + " / ";
                                    }
                                }
                            }

                            if (!TextUtils.isEmpty(option1)) {
                                cartViewHolder.variantOption1.setVisibility(View.VISIBLE);
                                cartViewHolder.variantOption1.setText(Html.fromHtml(option1));
                            } else {
                                cartViewHolder.variantOption1.setVisibility(View.GONE);
                            }

                            String priceText = "";
                            String discountText = "";

                            float originalPrice = variant.getOriginal_price();
                            float price = variant.getPrice();


                            // The original price is shown struck through when above 0, but is
                            // hidden again below when there is no positive discount.
                            if (originalPrice > 0) {
                                cartViewHolder.mrpText.setVisibility(View.VISIBLE);
                                priceText = priceFormatter.formatPrice(String.valueOf(originalPrice));
                                cartViewHolder.mrpText.setText(priceText);
                            } else {
                                cartViewHolder.mrpText.setVisibility(View.GONE);
                            }


                            priceText = priceFormatter.formatPrice(String.valueOf(price));
                            cartViewHolder.priceText.setText(priceText);

                            // The discount is read only when an original price exists; otherwise
                            // it stays 0.
                            float discount = 0;
                            if (originalPrice != 0) {
                                discount = variant.getTotal_discount();
                            }

                            // A positive discount is shown as a formatted percent-off label; with
                            // no discount both the original price and the percent label are
                            // hidden.
                            if (discount > 0) {
                                discountText = priceFormatter.formatPercent(String.valueOf(discount));
                                cartViewHolder.discountPercent.setVisibility(View.VISIBLE);
                                cartViewHolder.discountPercent.setText(String.format(getString(R.string.msg_percentage_off), discountText));
                            } else {
                                cartViewHolder.mrpText.setVisibility(View.GONE);
                                cartViewHolder.discountPercent.setVisibility(View.GONE);
                            }

                            // The strike-through flag is added each bind; adding it again has no
                            // further effect.
                            cartViewHolder.mrpText.setPaintFlags(cartViewHolder.mrpText.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

                            // For variants that need shipping, a positive charge is shown as a
                            // price, otherwise the shipping-applicable text.
                            if (variant.isShippingRequires()) {
                                cartViewHolder.shippingContainer.setVisibility(View.VISIBLE);
                                if (variant.getShippingCharges() > 0) {
                                    cartViewHolder.shippingValue.setText(priceFormatter.formatPrice(String.valueOf(variant.getShippingCharges())));
                                } else {
                                    cartViewHolder.shippingValue.setText(
                                            getResources().getString(R.string.shipping_applicable));
                                }
                            } else {
                                cartViewHolder.shippingContainer.setVisibility(View.GONE);
                            }

                        } else {
                            cartViewHolder.shippingContainer.setVisibility(View.GONE);
                        }

                        // Remove clicks use the position captured at bind time to open the
                        // confirmation for that index.
                        cartViewHolder.removeIcon.setTag(position);
                        cartViewHolder.removeText.setTag(position);
                        cartViewHolder.removeIcon.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                showRemoveConfirm(position, cartViewHolder.availabilityText);
                            }
                        });

                        cartViewHolder.removeText.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                showRemoveConfirm(position, cartViewHolder.availabilityText);
                            }
                        });

                        // Edit clicks read the position back from the tag in
                        // EditItemClickListener.
                        cartViewHolder.editIcon.setTag(position);
                        cartViewHolder.editText.setTag(position);
                        cartViewHolder.editIcon.setOnClickListener(editItemListener);
                        cartViewHolder.editText.setOnClickListener(editItemListener);

                        // Tapping the image area opens the product details screen with the product
                        // and the row's variant index.
                        cartViewHolder.layoutUserImage.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                LogHelper.log("CarPg-cartViewHolder-mainRelativeLayout-setOnClickListener-id-" + product.getProduct_id());

                                Intent i = new Intent(getActivity(), ProductDetailsActivity.class);
                                i.putExtra("TAG", product);
                                i.putExtra("ID", item.getVariantIndex());
                                startActivity(i);
                                getActivity().overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
                            }
                        });

                    } catch (Exception e) {

                        new ExceptionReportTask(getActivity(), e, getResources().getString(R.string.app_id),
                                getResources().getString(R.string.api_key), getClass().getSimpleName()).execute();
                    }
                    break;

                // Binding the footer rebuilds the order-detail rows and totals; the integrations
                // row needs no binding since populateIntegrations fills its view.
                case 2:
                    displayOrderDetails();
                    break;

                default:
                    break;
            }

        }

        /**
         * Wraps the shared footer view and re-wires its favorites click and the
         * orderDetailsContainer field to the footer's own container.
         */
        public class FavoriteFooterViewHolder extends RecyclerView.ViewHolder {

            public FavoriteFooterViewHolder(View itemView) {

                super(itemView);

                faviorityView = (RelativeLayout) itemView.findViewById(R.id.shopping_cart_faviorite_view);
                faviorityView.setOnClickListener(favoriteClickListener);
                orderDetailsContainer = (LinearLayout) itemView.findViewById(R.id.shopping_cat_order_details_items_LinearLayout);
            }
        }

        /**
         * Plain holder around the shared integrations view.
         */
        public class IntegrationsViewHolder extends RecyclerView.ViewHolder {
            public IntegrationsViewHolder(View itemView) {
                super(itemView);
            }
        }

        /**
         * Looks up the item row's views once per holder, tints the remove and edit icons, and
         * applies the image size passed from onCreateViewHolder.
         */
        public class CartItemViewHolder extends RecyclerView.ViewHolder {

            RelativeLayout layoutUserImage;
            RelativeLayout shippingContainer;
            ImageView productImage;
            TextView productName, shippingValue, variantOption1, variantOption2, variantOption3, quantityText,
                    priceText, mrpText, discountPercent, removeText, editText, availabilityText;
            ImageView removeIcon, editIcon;
            ProgressBar productImageProgress;

            public CartItemViewHolder(View itemView, int imageViewWidth, int imageViewHeight) {

                super(itemView);

                layoutUserImage = (RelativeLayout) itemView.findViewById(R.id.layout_user_image);
                shippingContainer = (RelativeLayout) itemView.findViewById(R.id.shipping_charges_shopping_cart_relative_layout);
                productImage = (ImageView) itemView.findViewById(R.id.imgView_product_image);
                productName = (TextView) itemView.findViewById(R.id.txtview_product_name);
                productImageProgress = (ProgressBar) itemView.findViewById(R.id.imgView_product_image_pb);
                shippingValue = (TextView) itemView.findViewById(R.id.shipping_charges_shopping_cart_value_textview);
                variantOption1 = (TextView) itemView.findViewById(R.id.shopping_cart_item_variant_option_1);
                variantOption2 = (TextView) itemView.findViewById(R.id.shopping_cart_item_variant_option_2);
                variantOption3 = (TextView) itemView.findViewById(R.id.shopping_cart_item_variant_option_3);
                quantityText = (TextView) itemView.findViewById(R.id.txt_item_qty_value);
                priceText = (TextView) itemView.findViewById(R.id.txt_price_discounted);
                mrpText = (TextView) itemView.findViewById(R.id.txt_price_mrp);
                discountPercent = (TextView) itemView.findViewById(R.id.txt_discount_percent);
                removeIcon = (ImageView) itemView.findViewById(R.id.img_remove_item);
                removeIcon.setColorFilter(getResources()
                        .getColor(R.color.img_remove_color));
                removeText = (TextView) itemView.findViewById(R.id.txt_remove_item);
                editIcon = (ImageView) itemView.findViewById(R.id.img_edit_item);
                editIcon.setColorFilter(getResources()
                        .getColor(R.color.img_remove_color));
                editText = (TextView) itemView.findViewById(R.id.txt_edit_item);
                availabilityText = (TextView) itemView.findViewById(R.id.item_availability_textview);

                // -1 means no configured size: the XML size is kept and the image gets a white
                // background.
                if (imageViewWidth != -1) {
                    productImage.getLayoutParams().width = imageViewWidth;
                    productImage.getLayoutParams().height = imageViewHeight;
                } else {
                    productImage.setBackgroundColor(Color.WHITE);
                }

            }


        }
    }

    /**
     * Asks for confirmation before removing; yes calls removeItem with the row index and the row's
     * availability label, cancel does nothing.
     */
    private void showRemoveConfirm(final int index, final TextView availabilityText) {
        android.support.v7.app.AlertDialog.Builder bu = new android.support.v7.app.AlertDialog.Builder(getActivity());
        bu
                .setMessage(R.string.should_remove_item_cart)
                .setPositiveButton(getString(R.string.yes_button),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                removeItem(index, availabilityText);
                            }
                        })
                .setNegativeButton(getResources().getString(R.string.cancel_btn),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int which) {
                            }
                        });
        bu.create().show();
    }

    // Update the quantity of cart item
    public void updateQuantity(int index, int quantity) {

        // Sends code 9 with TAG update, the new quantity under ID and the cart item, and blocks
        // the screen until handleUpdateResponse hides the overlay.
        ShoppingCartItem item = cartItems.get(index);
        progressBar.setVisibility(View.VISIBLE);
        transparentView.setVisibility(View.VISIBLE);
        transparentView.setBackgroundColor(Color.TRANSPARENT);
        Bundle bundle = new Bundle();
        bundle.putString("TAG", getString(R.string.tag_update));
        bundle.putInt("ID", quantity);
        bundle.putBoolean("send_order_details", true);
        bundle.putSerializable(getString(R.string.cart_item), item);
        sendRequest(9, bundle);
    }

    /**
     * Checks every view in the integrations container through the model stored in its tag,
     * flagging each required model with an empty value. A note gets an error state; a local
     * delivery marks the missing date and/or time in red. Returns false if any required model was
     * empty.
     */
    private boolean validateIntegrations() {

        boolean isValidated = true;

        for (int i = 0; i < integrationsContainer.getChildCount(); i++) {

            View view = integrationsContainer.getChildAt(i);

            // Every child must carry an IntegrationsModel tag, which populateIntegrations sets on
            // each view it adds.
            IntegrationsModel model = (IntegrationsModel) view.getTag();

            // For local deliveries the value is filled only when a time is picked, so a date
            // without a time still fails here.
            if (model.isRequired() && TextUtils.isEmpty(model.getValue())) {

                switch (model.getType()) {

                    case "note":
                        TextInputLayout mTextInputLayout = (TextInputLayout)
                                view.findViewById(R.id.ui_Material_midText_TextInputLayout);
                        mTextInputLayout.setErrorEnabled(true);
                        // A two-space error turns on the red error state without showing visible
                        // text.
                        mTextInputLayout.setError("  ");
                        isValidated = false;
                        break;

                    // A local delivery with a date but no time marks only the time field; the
                    // result is false either way.
                    case "local_delivery":

                        final CartLocalDeliveryModel deliveryModel = (CartLocalDeliveryModel) model.getDetailsObject();

                        if (TextUtils.isEmpty(deliveryModel.getSelected_display_date())) {

                            EditText et_date = (EditText) view.findViewById(R.id.ui_datepicker_btn);
                            TextInputLayout mDateInputLayout = (TextInputLayout)
                                    view.findViewById(R.id.ui_datepicker_textinput);
                            mDateInputLayout.setErrorEnabled(true);
                            mDateInputLayout.setError("  ");
                            et_date.setTextColor(Color.RED);

                        }

                        if (TextUtils.isEmpty(deliveryModel.getSelected_time())) {

                            EditText et_time = (EditText) view.findViewById(R.id.ui_timepicker_btn);
                            TextInputLayout mTimeInputLayout = (TextInputLayout)
                                    view.findViewById(R.id.ui_timePicker_textinput);
                            mTimeInputLayout.setErrorEnabled(true);
                            mTimeInputLayout.setError("  ");
                            et_time.setTextColor(Color.RED);

                        }

                        // Set for any required local delivery reaching this branch, whichever of
                        // date or time was missing.
                        isValidated = false;

                        break;
                }
            }
        }
        return isValidated;
    }

    /**
     * Handles the place-order button: checks required integrations, then compares the cart with
     * the synced stock, and either starts validation with analytics and a blocking overlay or
     * shows the failed-validation popup.
     */
    class PlaceOrderClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {

            LogHelper.log("CarPg-PlaceOrderClickListener-onClick");

            boolean isValidated = true;

            // Integrations are checked only when some exist.
            if (integrations != null && integrations.size() > 0) {

                isValidated = validateIntegrations();

                if (!isValidated) {
                    // Position cartItems.size() + 1 is the integrations row, so with 3 items the
                    // list scrolls to position 4 to show the flagged fields.
                    recyclerView.scrollToPosition(cartItems.size() + 1);
                }
            }

            if (isValidated) {
                // Any item ordered above its synced quantity, or a cart with more rows than the
                // synced list, stops checkout here.
                if (!hasOutOfStockItems(syncedItems)) {
                    prepareCheckoutTracking();
                    progressBar.setVisibility(View.VISIBLE);
                    transparentView.setVisibility(View.VISIBLE);
                    transparentView.setBackgroundColor(Color.TRANSPARENT);
                    requestValidation();
                } else {
                    showValidationPopup(getString(R.string.cart_valiaton_failed));
                }
            }
        }
    }

    /**
     * Code 31 with TAG validate; what 31 replies go to handleValidateResponse.
     */
    private void requestValidation() {
        Bundle bundle = new Bundle();
        bundle.putString("TAG", getString(R.string.validate));
        bundle.putBoolean("send_order_details", true);
        sendRequest(31, bundle);
    }

    /**
     * Returns true when checkout must stop: the cart has more rows than the synced list, or an
     * in-stock item is ordered above its synced quantity (3 ordered against 2 synced). Items whose
     * variant fails the quantity check are skipped. Any exception, such as a null synced list, is
     * reported and gives false.
     */
    private boolean hasOutOfStockItems(ArrayList<ShoppingCartItem> syncitems) {
        try {

            LogHelper.log("CarPg-checkForOutOfStockItems");

            // More cart rows than synced rows means at least one item is missing from the server's
            // list.
            if (cartItems.size() > syncitems.size()) {
                return true;
            }

            ShoppingCartItem scartItem;
            ShoppingCartItem cartItem;
            String variantId;

            for (int i = 0; i < cartItems.size(); i++) {
                cartItem = cartItems.get(i);
                variantId = cartItem.getVariant_id();
                for (int j = 0; j < syncitems.size(); j++) {
                    scartItem = syncitems.get(j);
                    if (variantId.equalsIgnoreCase(scartItem.getVariant_id())) {
                        // inStock stays true when the synced item has no product or variant list,
                        // so its quantity is still compared.
                        boolean inStock = true;
                        if (scartItem.getProduct() != null && scartItem.getProduct().getVariantList() != null) {
                            Variant mVariant = scartItem.getProduct().getVariantList().get(scartItem.getVariantIndex());
                            for (int t = 0; t < scartItem.getProduct().getVariantList().size(); t++) {
                                Variant variant = scartItem.getProduct().getVariantList().get(t);
                                if (variant.getVariants_Id().equals(variantId)) {
                                    if (!variant.isQuantityCheck()) {
                                        inStock = false;
                                    }
                                    // After a failed validation, a synced item marked out of stock
                                    // is compared by quantity anyway.
                                    if (validationFailed && scartItem.isOutOfStock()) {
                                        inStock = true;
                                    }
                                    break;
                                }
                            }
                        }
                        // Only in-stock items are compared; an equal quantity passes.
                        if (inStock) {
                            if (cartItem.getQuantity() > scartItem.getQuantity()) {
                                return true;
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {

            new ExceptionReportTask(getActivity(), e, getResources().getString(R.string.app_id),
                    getResources().getString(R.string.api_key), getClass().getSimpleName()).execute();
        }

        return false;
    }


    // Handler method to handle response from cart operations
    private void handleUpdateResponse(Message msg) {

        // Handles code 9 replies while attached, by TAG: update and delete rerender the cart or
        // show the server message; list clears the pending flag, may run the stock check, asks for
        // order details with code 27 and hides the overlay. Replies while detached only clear the
        // pending flag and the overlay.
        try {
            boolean isFragmentSet = isAdded();

            // Detached replies still reset cartRequestPending so the next requestCart is not
            // blocked.
            if (isFragmentSet) {
                Bundle bundle = msg.getData();
                boolean status = bundle.getBoolean("REQUEST_STATUS");

                if (bundle.containsKey("TAG")) {
                    String tag = bundle.getString("TAG");

                    // The update reply hides the overlay before rerendering.
                    if (tag.equalsIgnoreCase(getString(R.string.tag_update))) {

                        progressBar.setVisibility(View.GONE);
                        transparentView.setVisibility(View.GONE);

                        if (status) {

                            // The size checked is that of the list already in memory;
                            // showCartItems then reloads cartItems from the store and can still
                            // show the empty cart.
                            if (cartItems.size() == 0) {
                                showEmptyCart();
                            } else {
                                showCartItems();
                            }

                            // The success message shows only when the reply carries the update
                            // key; on failure the text under that key is shown.
                            if (bundle.containsKey(getString(R.string.tag_update))) {
                                showMessage(getResources().getString(R.string.product_update_to_cart));
                            }
                        } else {
                            if (bundle.containsKey(getString(R.string.tag_update))) {
                                String msg1 = bundle.getString(getString(R.string.tag_update));
                                showMessage(msg1);
                            }
                        }
                    } else if (tag.equalsIgnoreCase(getString(R.string.delete))) {

                        // Same handling as update, but the overlay is hidden after rerendering and
                        // the success case shows no message.
                        if (status) {

                            if (cartItems.size() == 0) {
                                showEmptyCart();
                            } else {
                                showCartItems();
                            }
                        } else {
                            if (bundle.containsKey(getString(R.string.delete))) {
                                String msg1 = bundle.getString(getString(R.string.delete));
                                showMessage(msg1);
                            }
                        }

                        progressBar.setVisibility(View.GONE);
                        transparentView.setVisibility(View.GONE);

                    } else if (tag.equalsIgnoreCase(getString(R.string.list))) {
                        // Clearing the pending flag here lets the next requestCart go out.
                        cartRequestPending = false;

                        // The stock check is skipped when the client platform reported by
                        // AppGlobals matches the name in this comparison, ignoring case.
                        if (!AppGlobals.clientInfo.getPlatform().equalsIgnoreCase("zepo")) {
                            handleOutOfStockResponse(bundle);
                        }

                        // Code 27 fetches the order details; its reply calls displayOrderDetails
                        // and showCartItems.
                        Bundle bundleNew = new Bundle();
                        bundleNew.putString("TAG", getResources().getString(R.string.list));
                        sendRequest(27, bundleNew);

                        progressBar.setVisibility(View.GONE);
                        transparentView.setVisibility(View.GONE);

                    }
                } else {

                    progressBar.setVisibility(View.GONE);
                    transparentView.setVisibility(View.GONE);
                }
            } else {

                // Cleared even though the reply was not used, so requests are not blocked forever.
                cartRequestPending = false;
                progressBar.setVisibility(View.GONE);
                transparentView.setVisibility(View.GONE);
            }

        } catch (Exception e) {
            new ExceptionReportTask(getActivity(), e, getResources().getString(R.string.app_id),
                    getResources().getString(R.string.api_key), getClass().getSimpleName()).execute();
        }
    }

    /**
     * Handles code 27 replies while attached: stores the order-detail list, redraws the footer or
     * shows the empty cart, then renders the items. A failed reply or another TAG changes nothing.
     */
    private void handleCartListResponse(Message msg) {

        try {
            boolean isFragmentSet = isAdded();

            if (isFragmentSet) {
                Bundle bundle = msg.getData();
                boolean status = bundle.getBoolean("REQUEST_STATUS");

                if (status) {
                    if (bundle.getString("TAG").equalsIgnoreCase(
                            getString(R.string.list))) {

                        // The detail rows are stored under the key named by the list string;
                        // displayOrderDetails reads them from this field.
                        orderDetails = (ArrayList<OrderDetailsItemModel>) bundle.getSerializable(
                                getResources().getString(R.string.list));

                        try {
                            // showCartItems runs even after the empty-cart layout, so a cart with
                            // items but no detail rows gets its list back.
                            if (orderDetails != null && orderDetails.size() > 0) {
                                displayOrderDetails();
                            } else {
                                showEmptyCart();
                            }
                            showCartItems();
                        } catch (Exception e) {
                            new ExceptionReportTask(getActivity(), e, getResources().getString(R.string.app_id),
                                    getResources().getString(R.string.api_key), getClass().getSimpleName()).execute();

                        }

                    }
                }
            }
        } catch (Exception e) {
            new ExceptionReportTask(getActivity(), e, getResources().getString(R.string.app_id),
                    getResources().getString(R.string.api_key), getClass().getSimpleName()).execute();

        }
    }

    /**
     * Asks the server for the current cart list, unless a validation result is on screen
     * (validationFailed) or a list request is already pending. It hides the list behind a white
     * overlay and spinner until the reply arrives.
     */
    public void requestCart() {

        // Skipping everything here keeps the list returned from login or address screens visible
        // across resumes.
        if (!validationFailed) {
            if (MainMenuTypeThree.menuPositionSet) {
                MainMenuTypeThree.menuPositionSet = false;
            }

            // Set to true here and cleared by handleUpdateResponse, so overlapping onResume calls
            // send one request.
            if (!cartRequestPending) {

                Logger.log("CarPg-", "Cart Request Sent");
                cartRequestPending = true;
                // The white overlay hides stale rows while the new list loads, unlike the
                // transparent overlay used elsewhere.
                recyclerView.setVisibility(View.GONE);
                progressBar.setVisibility(View.VISIBLE);
                transparentView.setVisibility(View.VISIBLE);
                // Code 9 with TAG list; what 9 replies reach handleUpdateResponse's list branch.
                transparentView.setBackgroundColor(Color.WHITE);

                Bundle bundle = new Bundle();
                bundle.putBoolean("send_order_details", true);
                bundle.putString("TAG", getString(R.string.list));
                sendRequest(9, bundle);
            } else {
                Logger.log("CarPg-", "Cart Request Ignored");
            }

        }
    }

    /**
     * Dialog that edits the quantity of the cart row at itemIndex. It shows the product title and
     * variant options, prefills the current quantity, and calls updateQuantity on the fragment
     * passed in only when a quantity of 1 or more differs from the current one.
     */
    public class EditCartItemDialog extends Dialog {

        EditText quantityInput = null;
        Variant selectedVariant = null;
        int itemIndex = 0;
        ShoppingCartFragment parentFragment;

        /**
         * Uses the fragment's activity as the dialog's context, so the fragment must be attached
         * when it is created.
         */
        public EditCartItemDialog(ShoppingCartFragment shoppingCartFragment, int index) {
            super(getActivity());
            parentFragment = shoppingCartFragment;
            itemIndex = index;
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(R.layout.shopping_cart_edit_item);
            bindItem();
        }

        /**
         * Fills the dialog from cartItems at itemIndex and wires the save and cancel buttons;
         * errors are reported and leave the dialog partly filled.
         */
        private void bindItem() {

            try {
                // The index comes from the row tag at click time, so it must still match cartItems
                // when the dialog opens.
                ShoppingCartItem item = cartItems.get(itemIndex);
                ProductModel mainItem = item.getProduct();
                TextView productTitle = (TextView) findViewById(R.id.txt_product_title);

                if (!TextUtils.isEmpty(mainItem.getTitle())) {
                    productTitle.setText(Html.fromHtml(mainItem.getTitle()));
                } else {
                    productTitle.setText("");
                }

                if (mainItem.getVariantList() != null && mainItem.getVariantList().size() > 0) {
                    // The first variant is the default, replaced by any variant whose id matches
                    // the row's (ignoring case); the last match wins.
                    selectedVariant = mainItem.getVariantList().get(0);
                    Variant variant = selectedVariant;
                    ArrayList<Variant> variants = mainItem.getVariantList();
                    for (int j = 0; j < variants.size(); j++) {
                        if (!TextUtils.isEmpty(variants.get(j).getVariants_Id()) && !TextUtils.isEmpty(item.getVariant_id())) {
                            String variantId = variants.get(j).getVariants_Id();
                            if (item.getVariant_id().equalsIgnoreCase(variantId)) {
                                variant = variants.get(j);
                                selectedVariant = variant;
                            }
                        }
                    }
                }

                // Without an option list or variant, the whole product info block is hidden.
                if (mainItem.getOptionList() != null && selectedVariant != null) {

                    TextView txt_product_variant_option_1 = (TextView) findViewById(R.id.txt_product_variant_option_1);
                    TextView txt_product_variant_option_2 = (TextView) findViewById(R.id.txt_product_variant_option_2);
                    TextView txt_product_variant_option_3 = (TextView) findViewById(R.id.txt_product_variant_option_3);
                    String optionName = "";
                    ArrayList<ProductOptions> productoptions = selectedVariant.getOptionList();
                    // Same joining rule as the cart row: names containing the default title are
                    // skipped and the rest are joined with " / ".
                    for (int i = 0; i < productoptions.size(); i++) {
                        if (productoptions.get(i).getName() != null && !TextUtils.isEmpty(productoptions.get(i).getName())
                                && !productoptions.get(i).getName().contains(getResources().getString(R.string.default_title))) {
                            optionName = optionName + Html.fromHtml(productoptions.get(i).getName());
                            if (i < productoptions.size() - 1) {
                                optionName = optionName + " / ";
                            }
                        }
                    }

                    if (!TextUtils.isEmpty(optionName)) {
                        txt_product_variant_option_1.setVisibility(View.VISIBLE);
                        txt_product_variant_option_1.setText(optionName);
                    } else {
                        txt_product_variant_option_1.setVisibility(View.GONE);
                    }

                } else {
                    findViewById(R.id.layout_product_info).setVisibility(View.GONE);
                }

                // Prefilled with the row's current quantity.
                quantityInput = (EditText) findViewById(R.id.spinner_product_quantity);
                quantityInput.setText(String.valueOf(cartItems.get(itemIndex).getQuantity()));
                // Places the cursor after the prefilled number.
                quantityInput.setSelection(quantityInput.getText().length());

                Button btnAddItem = (Button) findViewById(R.id.btn_add_edited_item);
                btnAddItem.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // An empty field shows the empty-quantity message and keeps the dialog
                        // open.
                        int quantity = 0;
                        if (!TextUtils.isEmpty(quantityInput.getText().toString())) {
                            quantity = Integer.parseInt(quantityInput.getText().toString());
                            LogHelper.log("CarPg-btn_add_edited_item-setOnClickListener-quantity-" + quantity);
                            // Zero or a negative number shows the quantity message and keeps the
                            // dialog open.
                            if (quantity < 1) {
                                showMessage(getString(R.string.cart_edit_quantity));
                            } else {
                                // An unchanged quantity closes the dialog without a request.
                                if (quantity != cartItems.get(itemIndex).getQuantity()) {
                                    parentFragment.updateQuantity(itemIndex, quantity);
                                    dismiss();
                                } else {
                                    dismiss();
                                }
                            }
                        } else {
                            showMessage(getString(R.string.cart_edit_quantity_empty));
                        }
                    }
                });

                Button btnCancel = (Button) findViewById(R.id.btn_cancel_edit_item);
                btnCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismiss();
                    }
                });
            } catch (Exception e) {

                new ExceptionReportTask(getActivity(), e, getResources().getString(R.string.app_id),
                        getResources().getString(R.string.api_key), getClass().getSimpleName()).execute();
            }
        }
    }

    /**
     * Opens the edit dialog for the row whose position is stored in the clicked view's tag; a
     * missing or negative tag does nothing.
     */
    class EditItemClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // The tag is the Integer position set during binding.
            Integer index = (Integer) v.getTag();
            if (index != null && index >= 0) {
                new EditCartItemDialog(ShoppingCartFragment.this, index).show();
            }
        }
    }

    /**
     * Handles code 43 replies while attached. Success opens the checkout feature in
     * MainActivityContainer with the total, order id "0", a payment option named Other and the
     * buy-now flag false; failure shows the server message in the validation popup.
     */
    private void handlePaymentOptionsResponse(Message msg) {
        try {
            if (!isAdded()) {
                return;
            }

            Bundle bundle = msg.getData();
            boolean isSuccess = bundle.getBoolean("REQUEST_STATUS");
            transparentView.setVisibility(View.GONE);

            if (isSuccess) {
                Intent i;

                try {

                    // A payment option with name Other and id other is created here and passed
                    // under the payment model key.
                    PaymentOptionsModel paymentOptionsModel = new PaymentOptionsModel();
                    paymentOptionsModel.setName("Other");
                    paymentOptionsModel.setId("other");

                    // The feature JSON carries the checkout title and the fixed container_id "1"
                    // for MainActivityContainer.
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("feature_name", getString(R.string.title_checkout));
                    jsonObject.put("container_id", "1");

                    i = new Intent(getActivity().getApplicationContext(), MainActivityContainer.class);
                    i.putExtra("feature_details", jsonObject.toString());
                    i.putExtra("payment_amount", totalAmount);
                    i.putExtra("orderId", "0");
                    i.putExtra(getString(R.string.tag_payment_model), paymentOptionsModel);
                    i.putExtra(getString(R.string.tag_is_from_buy_now),false);
                    getActivity().startActivity(i);
                    getActivity().overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
                } catch (Exception e) {
                    new ExceptionReportTask(getActivity(), e, getResources().getString(R.string.app_id),
                            getResources().getString(R.string.api_key), getClass().getSimpleName());
                }

            } else {
                // Without a message key the failure is silent apart from the hidden overlay.
                if (bundle.containsKey(getString(R.string.message))) {
                    String message = bundle.getString(getString(R.string.message));
                    showValidationPopup(message);
                }
            }
        } catch (Exception e) {
            new ExceptionReportTask(getActivity(), e, getResources().getString(R.string.app_id),
                    getResources().getString(R.string.api_key), getClass().getSimpleName()).execute();
        }
    }

}
