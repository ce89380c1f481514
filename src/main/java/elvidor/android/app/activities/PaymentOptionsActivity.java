/*
 * Runs the checkout screen where the user picks a payment method, reviews the order lines and
 * shipping address, applies or removes coupons and gift cards, and then pays by card, by web
 * checkout or with Google Pay. Every server request goes out through sendMessage with this
 * activity's Messenger as the reply target, and the replies come back to MessageHandler, which
 * routes each one by message code to a handler that updates the views and often asks for the list
 * again. Nothing is requested until onServiceBound sends the config and list requests. The list
 * reply fills PaymentModeAdapter and the order summary, after a Google Pay readiness check when
 * that option is offered. Child screens report back through onActivityResult under request codes
 * 201, 301 and 309. The transparent overlay, the scroll view and the button layout are shown and
 * hidden together to mark the loading state.
 */
package elvidor.android.app.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.support.design.widget.TextInputLayout;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import elvidor.android.app.R;
import elvidor.android.app.core.AppDispatcher;
import elvidor.android.app.core.LogHelper;
import elvidor.android.app.view.CustomListView;
import elvidor.android.app.view.ErrorSpan;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.wallet.AutoResolveHelper;
import com.google.android.gms.wallet.PaymentData;
import com.google.android.gms.wallet.PaymentDataRequest;
import com.google.android.gms.wallet.PaymentMethodToken;
import com.google.android.gms.wallet.PaymentsClient;
import com.google.android.gms.wallet.Wallet;
import com.google.gson.Gson;

import ecommerce.plobalapps.shopify.buy3.model.Checkout;
import ecommerce.plobalapps.shopify.buy3.model.Discount;
import ecommerce.plobalapps.shopify.common.SDKUtility;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

import privaza.android.baselib.core.AppGlobals;
import privaza.android.baselib.core.ExceptionReportTask;
import privaza.android.baselib.core.Logger;
import privaza.android.baselib.core.AppFunctions;
import elvidor.android.app.activities.TextFormatter;
import privaza.android.baselib.customView.FlowLayout;
import privaza.android.baselib.model.OrderDetailsItemModel;
import privaza.android.baselib.model.PaymentOptionsModel;
import privaza.android.baselib.network.NetworkChecker;
import privaza.android.baselib.payment.GooglePayHelper;

/**
 * Implements OnConnectionFailedListener so that the activity itself can be passed to
 * enableAutoManage and receive Google Play services connection failures.
 */
public class PaymentOptionsActivity extends ShopBaseActivity implements
        GoogleApiClient.OnConnectionFailedListener {
    /**
     * Holds the current payment options and the selected position; the pay button, the Google Pay
     * result handler and getView all read its fields directly.
     */
    private PaymentModeAdapter paymentModeAdapter;
    /**
     * Order lines from the most recent list reply; displayPaymentModes replaces the whole list
     * each time a reply is shown.
     */
    private ArrayList<OrderDetailsItemModel> orderDetailsItems;
    private LinearLayout orderItemsLayout;
    /**
     * An empty string or null means no coupon is applied; the coupon row opens the apply dialog
     * only in that state, and updateOrderSummary and handleCouponResult keep it in step with the
     * server.
     */
    private String appliedCouponCode;
    private RelativeLayout appliedCouponView;
    private TextView couponCodeTextView, appliedCouponCodeView, appliedCouponStatusView;
    private ImageView couponSelectView, couponIconView;
    /**
     * The next four fields point at the views of whichever offer dialog was opened last, coupon or
     * gift card, so the reply handlers for codes 35 and 45 can clear errors and re-enable the
     * input.
     */
    private EditText offerEditText;
    private TextInputLayout offerInputLayout;
    private TextView dialogApplyButton;
    /**
     * The overlay covers the content while a request is running; a white background hides the
     * screen and a transparent one leaves it visible but blocks touches.
     */
    private RelativeLayout transparentOverlay, dialogProgressView;
    private ScrollView scrollView;
    private LinearLayout buttonLayout, offersLayout,offersTextLayout;
    /**
     * Cart total rounded to a whole number in displayPaymentModes; it is sent to analytics and
     * passed as payment_amount to the screens that follow.
     */
    private long cartAmount;
    /**
     * cartPriceView is built in code in onCreate rather than found in the layout, because it
     * becomes the toolbar action view.
     */
    private TextView paymentAmountView, cartPriceView, itemCountView, orderTotalView;
    private TextView deliveryToView, deliveryAddressView, cityView, stateView,
            countryView, mobileNumberView;
    private Button payNowButton, errorRetryButton;
    private ImageView errorImageView;
    private CustomListView paymentModeList;
    private RelativeLayout errorScreenView, couponCodeLayout, giftCardLayout;
    private TextView errorTitleView, errorDescriptionView;
    /**
     * Set from the address JSON in the list reply; the card details screen receives it as JSON,
     * and only when it is non-null.
     */
    private Checkout.CheckoutShippingAddress shippingAddress;
    /**
     * Reply target for every request; wrapping MessageHandler makes each service reply arrive
     * there.
     */
    private Messenger messenger;
    private AppDispatcher sdkHelper;
    private Dialog offerDialog;
    private FlowLayout giftCardFlowLayout;
    /**
     * Blocking spinner shown while a Google Pay token is processed; handlePaymentResult cancels it
     * whichever way the reply goes.
     */
    private ProgressDialog progressDialog = null;
    /**
     * First set from whether the list contains a Google Pay option, then overwritten with the
     * isReadyToPay result; together with isInitialLoad it decides whether getView swaps the pay
     * button for the wallet button.
     */
    private boolean isAndroidPayAvailable = false;
    /**
     * Stays true in a preview launch, which stops getView from switching between the pay button
     * and the wallet button; cleared once a list reply is handled in any other launch.
     */
    private boolean isInitialLoad = true;
    /**
     * Read once from the launching intent and forwarded to every screen this one opens.
     */
    private boolean isFromBuyNow = false;
    /**
     * Auto-managed, so the client connects and disconnects with this activity's lifecycle.
     */
    private GoogleApiClient googleApiClient;
    /**
     * Used both for the isReadyToPay check and for loading payment data when the user taps the
     * wallet button.
     */
    private PaymentsClient walletClient;
    /**
     * Acts as the Google Pay button; it takes the place of payNowButton when the Google Pay option
     * is selected.
     */
    private View walletButtonContainer;
    private NetworkChecker networkChecker;
    /**
     * Attached to the coupon icon; the confirmation dialog opens only when the network is
     * available, otherwise a toast appears and nothing is sent.
     */
    private View.OnClickListener removeCouponClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            LogHelper.log("PayMPg-remove_coupon_click_listener");
            if (appConfigManager.isNetworkAvailable()) {
                showRemoveCouponWarning(appliedCouponCode);
            } else {
                showToast(getString(R.string.check_internet));
            }
        }
    };

    /**
     * Sets up views and the Google API client; the first server requests wait for onServiceBound,
     * because sendMessage needs the service connection that the base class manages.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment_options);
        LogHelper.log("PayMPg-onCreate");
        Intent intent = getIntent();
        // The extra is read only when present, so a missing extra leaves isFromBuyNow false.
        if (intent != null
                && intent.hasExtra(getString(R.string.tag_is_from_buy_now))) {
            isFromBuyNow = intent.getBooleanExtra(
                    getString(R.string.tag_is_from_buy_now), false);
        }
        Logger.log("is_from_buy_now", getClass().getSimpleName() + " " + String.valueOf(isFromBuyNow));
        // Must exist before onPrepareOptionsMenu installs it as the action view and before
        // updateOrderSummary writes the total into it.
        this.cartPriceView = new TextView(this);
        // Views and the Messenger must be ready before createGoogleApiClient and before any reply
        // reaches MessageHandler, since the handlers use these fields.
        initializeComponents();
        createGoogleApiClient();
    }

    /**
     * Reads the boolean manifest meta-data entry for the wallet API; Bundle.getBoolean returns
     * false when the key is absent, and a failed package lookup also leaves the result false.
     */
    private boolean isAndroidPayEnabled() {
        boolean hasAndroidPayEnabled = false;
        try {
            LogHelper.log("PayMPg-isAndroidPayEnabledInManifest");
            Bundle bundle = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA).metaData;
            hasAndroidPayEnabled = bundle.getBoolean("com.google.android.gms.wallet.api.enabled");
        } catch (PackageManager.NameNotFoundException e) {
        }
        return hasAndroidPayEnabled;
    }

    /**
     * Called by the auto-managed client when Google Play services cannot connect; the user only
     * sees a toast and the screen stays usable.
     */
    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        Logger.log("PayMPg-", "onConnectionFailed:" + connectionResult.getErrorMessage());
        showToast(getString(R.string.msg_play_service_error));
    }

    /**
     * enableAutoManage(this, this) ties the client to the activity lifecycle and sends failures to
     * onConnectionFailed; the PaymentsClient is built separately and does the actual Google Pay
     * calls.
     */
    private void createGoogleApiClient() {
        LogHelper.log("PayMPg-createGoogleAPIClient");
        googleApiClient = new GoogleApiClient.Builder(this)
                .addApi(Wallet.API,
                        new Wallet.WalletOptions.Builder().build()).enableAutoManage(this, this)
                .build();
        walletClient = GooglePayHelper.createPaymentsClient(this);
    }

    /**
     * Assumes the menu already holds the three item IDs looked up here; findItem returns null for
     * a missing ID and the next setVisible call would then throw.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem item = menu.findItem(R.id.action_cart_price_view);
        item.setVisible(true);
        MenuItem listMenuItem = menu.findItem(R.id.action_product_grid_list_view);
        listMenuItem.setVisible(false);
        MenuItem searchMenuItem = menu.findItem(R.id.action_search);
        searchMenuItem.setVisible(false);
        // The text view is restyled on every menu preparation so that it matches the toolbar text
        // colour and the app typeface.
        this.cartPriceView.setPadding(5, 5, 15, 5);
        this.cartPriceView.setTypeface(AppGlobals.appTypeface);
        this.cartPriceView.setTextSize(14);
        this.cartPriceView.setTextColor(TextFormatter.getToolbarTextColor());
        // Putting the text view in the action slot makes the cart total appear in the toolbar.
        item.setActionView(this.cartPriceView);

        return true;
    }

    /**
     * Binds every view field, builds the Messenger and the empty adapter, and wires the listeners;
     * the reply handlers assume this has run.
     */
    private void initializeComponents() {
        LogHelper.log("PayMPg-initializeComponents");
        walletButtonContainer = (View) findViewById(R.id.google_wallet_fragment_container);
        // Handler's no-argument constructor binds to the current thread's looper, and onCreate
        // runs on the main thread, so replies are handled where views may be changed.
        messenger = new Messenger(new MessageHandler());
        sdkHelper = AppDispatcher.getInstance(this);
        appliedCouponView = (RelativeLayout) findViewById(R.id.shopping_cart_applied_coupon_view);
        couponCodeTextView = (TextView) findViewById(R.id.txtview_couponcode);
        appliedCouponCodeView = (TextView) findViewById(R.id.shopping_cart_applied_coupon_code_tv);
        appliedCouponStatusView = (TextView) findViewById(R.id.shopping_cart_applied_coupon_code_success_status_tv);
        couponIconView = (ImageView) findViewById(R.id.img_coupon_select);
        // Tints the coupon icon grey; updateOrderSummary and handleCouponResult decide whether it
        // is shown.
        couponIconView.setColorFilter(ContextCompat.getColor(this, R.color.light_gray_text_color));
        orderItemsLayout = (LinearLayout) findViewById(R.id.payment_options_order_details_items_LinearLayout);
        orderDetailsItems = new ArrayList<OrderDetailsItemModel>();
        transparentOverlay = (RelativeLayout) findViewById(R.id.payment_transparent_view);
        // The empty listener makes the overlay consume taps, so nothing underneath can be pressed
        // while a request is running.
        transparentOverlay.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
            }
        });
        networkChecker = NetworkChecker.getInstance(getApplicationContext());
        // Looks up the same view ID as couponIconView, so the visible coupon icon is what carries
        // the remove-coupon listener.
        couponSelectView = (ImageView) findViewById(R.id.img_coupon_select);
        if (couponSelectView != null) {
            couponSelectView.setOnClickListener(removeCouponClickListener);
        }

        giftCardFlowLayout = (FlowLayout) findViewById(R.id.payment_options_gift_card_flow_layout);
        paymentAmountView = (TextView) findViewById(R.id.payment_amount_textview);
        itemCountView = (TextView) findViewById(R.id.item_count_textview);
        orderTotalView = (TextView) findViewById(R.id.order_final_total_value_textview);
        deliveryToView = (TextView) findViewById(R.id.delivery_to_textview);
        deliveryAddressView = (TextView) findViewById(R.id.delivery_to_address_textview);
        cityView = (TextView) findViewById(R.id.address_city_textview);
        stateView = (TextView) findViewById(R.id.address_state_textview);
        countryView = (TextView) findViewById(R.id.address_country_textview);
        mobileNumberView = (TextView) findViewById(R.id.mobile_number_value_textview);
        paymentModeList = (CustomListView) findViewById(R.id.layout_payment_mode_listview);
        payNowButton = (Button) findViewById(R.id.pay_now_button);
        couponCodeLayout = (RelativeLayout) findViewById(R.id.layout_coupon_code);
        giftCardLayout = (RelativeLayout) findViewById(R.id.layout_gift_card);
        offersLayout = (LinearLayout) findViewById(R.id.linear_layout_offers);
        offersTextLayout = (LinearLayout) findViewById(R.id.layout_line_offers_text);
        // The adapter starts with an empty list, so getCount returns 0 and selectedPosition stays
        // -1 until the first list reply.
        ArrayList<PaymentOptionsModel> defaultData = new ArrayList<PaymentOptionsModel>();
        paymentModeAdapter = new PaymentModeAdapter(this, defaultData);
        paymentModeList.setAdapter(paymentModeAdapter);
        setListeners();
        scrollView = (ScrollView) findViewById(R.id.scrollview_payment_options);

        // Get reference to Error Views
        errorScreenView = (RelativeLayout) findViewById(R.id.error_screen_view);
        errorImageView = (ImageView) findViewById(R.id.error_screen_image);
        errorTitleView = (TextView) findViewById(R.id.error_screen_title);
        errorDescriptionView = (TextView) findViewById(R.id.error_screen_description);
        errorRetryButton = (Button) findViewById(R.id.error_screen_retry_btn);
        errorRetryButton = (Button) findViewById(R.id.error_screen_retry_btn);
        buttonLayout = (LinearLayout) findViewById(R.id.button_linearlayout);
        // Retry repeats the same pair of requests as onServiceBound, config and then list, both
        // under code 26; when offline it shows the error screen again instead of sending anything.
        errorRetryButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                LogHelper.log("PayMPg-error_screen_retry_btn");
                errorScreenView.setVisibility(View.GONE);
                scrollView.setVisibility(View.GONE);
                buttonLayout.setVisibility(View.GONE);
                if (appConfigManager.isNetworkAvailable()) {
                    // White background hides the content until handleServerResponse makes it
                    // visible again.
                    transparentOverlay.setVisibility(View.VISIBLE);
                    transparentOverlay.setBackgroundColor(Color.WHITE);
                    Bundle config = new Bundle();
                    config.putSerializable("TAG", getResources().getString(R.string.config));
                    sendMessage(26, config);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("TAG", getResources().getString(R.string.list));
                    sendMessage(26, bundle);
                } else {
                    showErrorScreen(getString(R.string.check_internet));
                }


            }
        });
        // The wallet button container works as the Google Pay button itself.
        walletButtonContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startAndroidPayCheckout();
            }

        });
    }

    /**
     * Builds a Google Pay request from the current checkout's total and currency code, the key
     * that handleServerResponse copied from the Google Pay option's label, and the shop's accepted
     * card brands. AutoResolveHelper shows the Google Pay sheet and returns the result to
     * onActivityResult under request code 309.
     */
    private void startAndroidPayCheckout() {
        SDKUtility sdkUtility = SDKUtility.getInstance(PaymentOptionsActivity.this);
        Checkout checkout = sdkUtility.getCheckoutNew();
        // Disabled so that a second tap cannot start another sheet; onActivityResult makes it
        // clickable again for request code 309 before anything else.
        walletButtonContainer.setClickable(false);
        PaymentDataRequest paymentDataRequestJson = GooglePayHelper.createPaymentDataRequest(GooglePayHelper.getTransactionInfo(checkout.totalPrice, checkout.currencyCode),
                AppGlobals.clientInfo.getAndroid_pay_key(), sdkUtility.getShop().acceptedCardBrands);
        AutoResolveHelper.resolveTask(walletClient.loadPaymentData(paymentDataRequestJson), this, 309);

    }

    /**
     * Rebuilds the order lines and the gift card chips from scratch on each call, and sets the
     * coupon banner, the item count and the totals. Any exception is reported and stops the rest
     * of the work, so a bad line can leave the summary only partly drawn.
     */
    private void updateOrderSummary(String totalQuantity, String totalPrice, ArrayList<OrderDetailsItemModel> orderDetailsList) {
        try {
            orderItemsLayout.removeAllViews();
            giftCardFlowLayout.removeAllViews();
            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            boolean hasGiftCard = false;
            Gson gson = new Gson();
            // Declared outside the loop, so once a discount line is seen, every later pass keeps
            // the banner in the applied state; passes before that line reset it to the empty
            // state.
            Discount discount = null;

            for (int i = 0; i < orderDetailsList.size(); i++) {
                final OrderDetailsItemModel item = orderDetailsList.get(i);
                String label = null;

                Checkout.CheckoutAttribute attribute = null;
                // The item ID chooses the label: for a gift card the name holds
                // Checkout.CheckoutAttribute JSON, for a discount coupon it holds Discount JSON,
                // and for a shipping rate the plain name is used.
                if (item.getId() != null) {
                    if (item.getId().equals(getString(R.string.tag_gift_card))) {
                        attribute = gson.fromJson(item.getName(), Checkout.CheckoutAttribute.class);
                        // The card number is never shown in full; only the attribute's last
                        // characters follow the masking asterisks.
                        label = getString(R.string.msg_offer_title_gift) + " : **" + "**" + attribute.lastCharacters;
                    } else if (item.getId().equals(getString(R.string.tag_discount_coupon))) {
                        discount = gson.fromJson(item.getName(), Discount.class);
                        label = getString(R.string.discount);
                    } else if (item.getId().equalsIgnoreCase(
                            getString(R.string.tag_shipping_rate))) {
                        label = item.getName();
                    }
                } else if (TextUtils.isEmpty(null)) {
                    label = item.getName();
                }

                View itemView = inflater.inflate(
                        R.layout.order_details_item, null);
                TextView labelView = (TextView) itemView.findViewById(R.id.order_details_item_name_textview);
                TextView valueView = (TextView) itemView.findViewById(R.id.order_details_item_value_textview);
                String price = TextFormatter.formatPrice(String.valueOf(item.getAmount()));
                // Lines that subtract from the total, such as discounts, get a minus sign and
                // green text; for example an amount formatted as 5.00 shows as "- 5.00".
                if (!item.isAdd()) {
                    price = "- " + price;
                    valueView.setTextColor(ContextCompat.getColor(this, R.color.green));
                }
                valueView.setText(price);
                labelView.setText(label);
                // A shipping line with amount 0.0 replaces the formatted price with the free
                // label, still in green.
                if (item.getId() != null
                        && item.getId()
                        .equals(getString(
                                R.string.tag_shipping_rate))
                        && item.getAmount() == 0.0f) {
                    valueView.setTextColor(ContextCompat.getColor(this, R.color.green));
                    valueView.setText(getString(R.string.label_free));
                }
                orderItemsLayout.addView(itemView);
                // attribute is set only on gift card lines, so each gift card also gets a chip
                // with its own remove control.
                if (attribute != null) {
                    hasGiftCard = true;
                    giftCardFlowLayout.setVisibility(View.VISIBLE);
                    View giftCardItemView = inflater.inflate(R.layout.payment_options_gift_card_item_flow_layout, null);
                    TextView giftLabelView = (TextView) giftCardItemView.findViewById(R.id.payment_options_gift_name);
                    ImageView removeGiftCard = (ImageView) giftCardItemView.findViewById(R.id.payment_options_gift_remove_iv);
                    removeGiftCard.setColorFilter(ContextCompat.getColor(this, R.color.green));
                    giftLabelView.setText("****" + attribute.lastCharacters);
                    RelativeLayout removeGiftCardLayout = (RelativeLayout) giftCardItemView.findViewById(R.id.payment_options_gift_remove);
                    removeGiftCardLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (appConfigManager.isNetworkAvailable()) {
                                // The raw JSON name goes to the removal request as the model, so
                                // the server receives the same attribute it sent.
                                showRemoveGiftCardWarning(item.getName());
                            } else {
                                showToast(getString(R.string.check_internet));
                            }
                        }
                    });
                    FlowLayout.LayoutParams giftCardLayoutParam = new FlowLayout.LayoutParams(FlowLayout.LayoutParams.WRAP_CONTENT, FlowLayout.LayoutParams.WRAP_CONTENT);
                    giftCardLayoutParam.rightMargin = ((int) getResources().getDimension(R.dimen.top_margin_10));
                    giftCardItemView.setLayoutParams(giftCardLayoutParam);
                    giftCardFlowLayout.addView(giftCardItemView);
                }

                // Runs on every pass, which means the banner shown at the end reflects the last
                // pass, as described at the discount declaration.
                if (discount != null) {
                    couponCodeTextView.setVisibility(View.GONE);
                    appliedCouponView.setVisibility(View.VISIBLE);
                    couponIconView.setVisibility(View.VISIBLE);
                    appliedCouponCode = discount.code;
                    String mobileDiscount = preferences.getString(getString(R.string.tag_mobile_discount), "");
                    // Removes the mobile discount text kept in preferences from the shown code;
                    // with a stored value of APP, the code APPSAVE10 shows as SAVE10, and the
                    // stripped code is also what a later removal request sends.
                    if (!TextUtils.isEmpty(mobileDiscount) && appliedCouponCode.contains(mobileDiscount)) {
                        appliedCouponCode = appliedCouponCode.replace(mobileDiscount, "");
                    }
                    // Html.fromHtml colours the code and appends the applied message, so the code
                    // stands out inside one TextView.
                    Spanned scratch = Html.fromHtml("<font color=\"#0099cc\">"
                            + appliedCouponCode + "</font> " + getString(R.string.msg_discount_applied) +"</font>");
                    appliedCouponCodeView.setText(scratch);
                    String discountPrice = TextFormatter.formatPrice(discount.amount);
                    appliedCouponStatusView.setText(getString(R.string.msg_coupon_code_applied_message) + " " + discountPrice);
                } else {
                    appliedCouponCode = "";
                    couponCodeTextView.setVisibility(View.VISIBLE);
                    appliedCouponView.setVisibility(View.GONE);
                    couponIconView.setVisibility(View.GONE);
                }
            }

            // Without gift cards the chip row is hidden; with at least one, an extra add chip goes
            // at the end and opens the gift card dialog again.
            if (!hasGiftCard) {
                giftCardFlowLayout.setVisibility(View.GONE);
            } else {
                View addGiftCard = inflater.inflate(R.layout.payment_options_gift_card_add_sing, null);
                addGiftCard.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showGiftCardDialog();
                    }
                });
                int margin = (int) getResources().getDimension(R.dimen.top_margin_26);
                // The add chip's fixed height comes from the top_margin_26 dimension so that it
                // lines up with the card chips.
                FlowLayout.LayoutParams addGiftCardParam = new FlowLayout.LayoutParams(FlowLayout.LayoutParams.WRAP_CONTENT, margin);
                addGiftCardParam.rightMargin = 1;
                addGiftCard.setLayoutParams(addGiftCardParam);
                giftCardFlowLayout.addView(addGiftCard);
            }

            // Integer.parseInt throws on a null or non-numeric quantity and the outer catch stops
            // the update; a quantity of "2" picks the plural string, while "1" or "0" picks the
            // singular.
            if (Integer.parseInt(totalQuantity) > 1) {
                itemCountView.setText(String.format(getString(R.string.msg_items_count_normal), totalQuantity));
            } else {
                itemCountView.setText(String.format(getString(R.string.msg_item_count_normal), totalQuantity));
            }
            // The toolbar price changes only for a non-empty total, while the order total view is
            // set whatever the value.
            if (!TextUtils.isEmpty(totalPrice)) {
                cartPriceView.setText(TextFormatter.formatPrice(totalPrice));
            }
            orderTotalView.setText(TextFormatter.formatPrice(totalPrice));
        } catch (Exception exception) {
            new ExceptionReportTask(getApplicationContext(), exception, getResources().getString(R.string.app_id), getResources().getString(R.string.api_key), getClass().getSimpleName()).execute();
        }
    }

    /**
     * After a Yes, sends a code 45 remove request carrying the gift card JSON, then blocks touches
     * with a transparent overlay; handleGiftCardResult hides it again when the reply comes.
     */
    private void showRemoveGiftCardWarning(final String model) {
        try {
            LogHelper.log("PayMPg-showRemoveGiftCardWarningPopup");
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
            alertDialog.setTitle(getString(R.string.dialog_update_cart_alert));
            alertDialog.setMessage(getString(R.string.msg_are_you_sure_gift)).setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    try {
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("TAG", getString(R.string.remove));
                        bundle.putString(getString(R.string.tag_model_json), model);
                        sendMessage(45, bundle);
                        transparentOverlay.setVisibility(View.VISIBLE);
                        transparentOverlay.setBackgroundColor(Color.TRANSPARENT);
                    } catch (Exception e) {
                        // The No button has an empty listener because an AlertDialog button
                        // dismisses the dialog by default.
                        new ExceptionReportTask(PaymentOptionsActivity.this, e, getResources().getString(R.string.app_id), getString(R.string.api_key), getClass().getSimpleName());
                    }
                }
            }).setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                }
            }).show();
        } catch (Exception e) {
            new ExceptionReportTask(PaymentOptionsActivity.this, e, getResources().getString(R.string.app_id), getResources().getString(R.string.api_key), getClass().getSimpleName()).execute();
        }
    }

    /**
     * The parameter shadows the field of the same name, so the dialog sends whichever code the
     * caller passed; a Yes sends a code 35 remove request with that code and blocks touches until
     * handleCouponResult answers.
     */
    private void showRemoveCouponWarning(final String appliedCouponCode) {
        try {
            LogHelper.log("PayMPg-showRemoveCouponWarningPopup");
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
            alertDialog.setTitle(getString(R.string.dialog_update_cart_alert));
            alertDialog.setMessage(getString(R.string.msg_are_you_sure_coupon)).setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    try {
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("TAG", getString(R.string.remove));
                        bundle.putString(getString(R.string.tag_code), appliedCouponCode);
                        sendMessage(35, bundle);
                        transparentOverlay.setVisibility(View.VISIBLE);
                        transparentOverlay.setBackgroundColor(Color.TRANSPARENT);
                    } catch (Exception e) {
                        new ExceptionReportTask(PaymentOptionsActivity.this, e, getResources().getString(R.string.app_id), getString(R.string.api_key), getClass().getSimpleName());
                    }
                }
            }).setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                }
            }).show();
        } catch (Exception e) {
            new ExceptionReportTask(PaymentOptionsActivity.this, e, getResources().getString(R.string.app_id), getResources().getString(R.string.api_key), getClass().getSimpleName()).execute();
        }
    }

    /**
     * Wires the payment list, the pay button and the two offer rows; they all share
     * paymentModeAdapter.selectedPosition as the current choice.
     */
    private void setListeners() {
        paymentModeList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try {
                    LogHelper.log("PayMPg-payment_mode_listview-setOnItemClickListener-position-" + position);
                    // Storing the position and calling notifyDataSetChanged makes getView redraw
                    // the selection marks and, once Google Pay is confirmed, swap the pay and
                    // wallet buttons.
                    paymentModeAdapter.selectedPosition = position;
                    paymentModeAdapter.notifyDataSetChanged();
                    PaymentOptionsModel selectedPaymentModel = paymentModeAdapter.items.get(paymentModeAdapter.selectedPosition);
                } catch (Exception exception) {
                    new ExceptionReportTask(PaymentOptionsActivity.this, exception, getResources().getString(R.string.app_id), getResources().getString(R.string.api_key), getClass().getSimpleName()).execute();
                }
            }
        });
        payNowButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // -1 means nothing is selected; the list reply sets the selection to 0 whenever it
                // holds at least one option.
                if (paymentModeAdapter.selectedPosition != -1) {
                    if (networkChecker.isConnected()) {
                        try {
                            PaymentOptionsModel paymentModel = paymentModeAdapter.items.get(paymentModeAdapter.selectedPosition);
                            LogHelper.log("PayMPg-pay_now_button-setOnClickListener-id-" + paymentModel.getId());
                            // Analytics is sent before the branch, so any option, even one with an
                            // ID matched by no branch, is tracked and otherwise does nothing.
                            trackPaymentOption(paymentModel);
                            if (paymentModel.getId().equalsIgnoreCase(getString(R.string.credit_card))) {

                                // Card payment opens CardDetailsActivity under request code 201;
                                // onActivityResult acts only when that screen returns the checkout
                                // failure extra.
                                Intent intent = new Intent(getApplicationContext(), CardDetailsActivity.class);
                                if (shippingAddress != null) {
                                    String addressModelJson = new Gson().toJson(shippingAddress);
                                    intent.putExtra(getString(R.string.address), addressModelJson);
                                }
                                intent.putExtra(getString(R.string.tag_payment_model), paymentModel);
                                intent.putExtra(getString(R.string.tag_is_from_buy_now), isFromBuyNow);
                                startActivityForResult(intent, 201);
                                overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
                            } else if (paymentModel.getId().equalsIgnoreCase(getString(R.string.others_web))) {
                                openWebCheckout(paymentModel);
                            } else if (paymentModel.getId().equalsIgnoreCase(
                                    getString(R.string.android_pay))) {
                                // The class name of the app's own launch activity tells a preview
                                // launch apart from a normal one; a preview launch shows an info
                                // message instead of the wallet button.
                                ComponentName componentInfo = getPackageManager().getLaunchIntentForPackage(getPackageName()).getComponent();
                                String className = componentInfo.getClassName();
                                if (className.contains("PreviewMainActivity")) {
                                    String message = getString(R.string.msg_android_pay_info);
                                    showAndroidPayInfo(message);
                                } else {
                                    // Google Pay is paid through the wallet button, so choosing it
                                    // here only swaps which button is visible.
                                    payNowButton.setVisibility(View.GONE);
                                    walletButtonContainer.setVisibility(View.VISIBLE);
                                }
                            }
                        } catch (Exception exception) {
                            new ExceptionReportTask(PaymentOptionsActivity.this, exception, getResources().getString(R.string.app_id), getResources().getString(R.string.api_key), getClass().getSimpleName()).execute();
                        }

                    } else {
                        showToast(getResources().getString(R.string.check_internet));
                    }
                } else {
                    showToast(getResources().getString(R.string.select_payment_mode));
                }
            }
        });

        giftCardLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showGiftCardDialog();
            }
        });

        // The coupon row opens the apply dialog only while no coupon is applied; once one is
        // applied, it is removed through the coupon icon.
        couponCodeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (TextUtils.isEmpty(appliedCouponCode)) {
                    showApplyCouponDialog();
                }
            }
        });
    }

    /**
     * Builds a new dialog on each call and stores its views in the shared fields so that
     * handleCouponResult can reset them. Apply checks for an empty code and for connectivity,
     * shows inline errors, and otherwise locks the input and sends a code 35 apply request.
     */
    private void showApplyCouponDialog() {
        LogHelper.log("PayMPg-showApplyCouponDialog");
        offerDialog = new Dialog(this);
        offerDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        offerDialog.setContentView(R.layout.dialog_offers);
        offerDialog.setCancelable(true);

        final RelativeLayout progressView = (RelativeLayout) offerDialog.findViewById(R.id.dialog_progressbar_view);
        TextView title = (TextView) offerDialog.findViewById(R.id.textview_offer);
        title.setText(getString(R.string.offer_title_coupon));
        final EditText offerEditText = (EditText) offerDialog.findViewById(R.id.editTxt_offer);
        // Pre-fills any applied code and puts the cursor at its end.
        if (!TextUtils.isEmpty(appliedCouponCode)) {
            offerEditText.setText(appliedCouponCode);
            offerEditText.setSelection(offerEditText.getText().length());
        }
        final TextInputLayout offerInputLayout = (TextInputLayout) offerDialog.findViewById(R.id.offer_TextInputLayout);
        offerInputLayout.setHint(getString(R.string.offer_hint_coupon));
        ImageView cancel = (ImageView) offerDialog.findViewById(R.id.img_cancel);
        final TextView offerApply = (TextView) offerDialog.findViewById(R.id.btn_offer);
        offerApply.setText(getString(R.string.shopping_cart_coupon_code_apply_coupon));
        offerApply.setAllCaps(true);
        cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                offerDialog.dismiss();
            }
        });

        offerApply.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                try {
                    String couponCode = offerEditText.getText().toString().trim();
                    if (couponCode.isEmpty()) {
                        SpannableString ss1 = new SpannableString(getString(R.string.offer_empty_coupon));
                        // ErrorSpan gives the inline error the app typeface; setErrorEnabled must
                        // be true for TextInputLayout to show the message.
                        ss1.setSpan(new ErrorSpan(AppGlobals.appTypeface), 0, ss1.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        offerInputLayout.setErrorEnabled(true);
                        offerInputLayout.setError(ss1);
                    } else if (!appConfigManager.isNetworkAvailable()) {
                        offerInputLayout.setErrorEnabled(true);
                        SpannableString ss1 = new SpannableString(getString(R.string.internet_unavailble));
                        ss1.setSpan(new ErrorSpan(AppGlobals.appTypeface), 0, ss1.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        offerInputLayout.setError(ss1);
                    } else {
                        offerInputLayout.setError("");
                        offerInputLayout.setErrorEnabled(false);
                        // Hides the apply button and disables the field so that the same code
                        // cannot be sent twice; handleCouponResult restores both when the reply
                        // comes.
                        progressView.setVisibility(View.VISIBLE);
                        offerApply.setVisibility(View.GONE);
                        offerEditText.setEnabled(false);
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("TAG", getString(R.string.tag_apply));
                        bundle.putString(getString(R.string.tag_code), couponCode);
                        sendMessage(35, bundle);
                    }
                } catch (Exception exception) {
                    new ExceptionReportTask(PaymentOptionsActivity.this, exception, getResources().getString(R.string.app_id), getResources().getString(R.string.api_key), getClass().getSimpleName()).execute();
                }
            }
        });
        // Assigned before show so that the reply handlers always reach the views of the dialog
        // that sent the request, not an earlier one.
        this.dialogProgressView = progressView;
        this.dialogApplyButton = offerApply;
        this.offerInputLayout = offerInputLayout;
        this.offerEditText = offerEditText;
        offerDialog.show();
    }

    /**
     * Same layout and flow as the coupon dialog, but the request goes out under code 45 and
     * handleGiftCardResult answers; the field starts empty and there is no try/catch around the
     * apply logic.
     */
    private void showGiftCardDialog() {
        LogHelper.log("PayMPg-showGiftCouponDialog");
        offerDialog = new Dialog(this);
        offerDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        offerDialog.setContentView(R.layout.dialog_offers);
        offerDialog.setCancelable(true);

        final RelativeLayout progressView = (RelativeLayout) offerDialog.findViewById(R.id.dialog_progressbar_view);
        TextView title = (TextView) offerDialog.findViewById(R.id.textview_offer);
        title.setText(getString(R.string.msg_offer_title_gift));
        final EditText offerEditText = (EditText) offerDialog.findViewById(R.id.editTxt_offer);
        final TextInputLayout offerInputLayout = (TextInputLayout) offerDialog.findViewById(R.id.offer_TextInputLayout);
        offerInputLayout.setHint(getString(R.string.add_gift_card_code));
        ImageView cancel = (ImageView) offerDialog.findViewById(R.id.img_cancel);
        final TextView offerApply = (TextView) offerDialog.findViewById(R.id.btn_offer);
        offerApply.setText(getString(R.string.offer_button_gift));
        cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                offerDialog.dismiss();
            }
        });

        offerApply.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String couponCode = offerEditText.getText().toString().trim();
                if (couponCode.isEmpty()) {
                    offerInputLayout.setErrorEnabled(true);
                    SpannableString ss1 = new SpannableString(getString(R.string.offer_empty_gift));
                    ss1.setSpan(new ErrorSpan(AppGlobals.appTypeface), 0, ss1.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    offerInputLayout.setError(ss1);
                } else if (!appConfigManager.isNetworkAvailable()) {
                    offerInputLayout.setErrorEnabled(true);
                    SpannableString ss1 = new SpannableString(getString(R.string.internet_unavailble));
                    ss1.setSpan(new ErrorSpan(AppGlobals.appTypeface), 0, ss1.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    offerInputLayout.setError(ss1);
                } else {
                    offerInputLayout.setErrorEnabled(false);
                    offerInputLayout.setError("");
                    progressView.setVisibility(View.VISIBLE);
                    offerApply.setVisibility(View.GONE);
                    offerEditText.setEnabled(false);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("TAG", getString(R.string.tag_apply));
                    bundle.putString(getString(R.string.tag_code), couponCode);
                    sendMessage(45, bundle);
                }
            }
        });
        this.dialogProgressView = progressView;
        this.dialogApplyButton = offerApply;
        this.offerInputLayout = offerInputLayout;
        this.offerEditText = offerEditText;
        offerDialog.show();
    }

    /**
     * A non-cancelable prompt used when a get_view_type reply fails. Retry asks only for the list
     * again, not the config, and when still offline it opens another copy of itself with the
     * offline message; Back closes the dialog and finishes the activity.
     */
    public void showRetryDialog(String message) {
        AlertDialog.Builder retryAlertDialog = new AlertDialog.Builder(this);
        retryAlertDialog.setCancelable(false);
        retryAlertDialog.setMessage(message)
                .setPositiveButton(getString(R.string.btn_retry), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,
                                        int id) {

                        if (networkChecker.isConnected()) {
                            // White overlay with hidden content matches the loading state that
                            // handleServerResponse clears when the list reply arrives.
                            transparentOverlay.setVisibility(View.VISIBLE);
                            transparentOverlay.setBackgroundColor(Color.WHITE);
                            scrollView.setVisibility(View.GONE);
                            buttonLayout.setVisibility(View.GONE);
                            Bundle paymentListData = new Bundle();
                            paymentListData.putSerializable("TAG", getResources().getString(R.string.list));
                            sendMessage(26, paymentListData);
                            dialog.cancel();
                        } else {
                            showRetryDialog(getResources().getString(R.string.internet_unavailble));
                        }
                    }
                }).setNegativeButton(getString(R.string.btn_back), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
                finish();
            }
        });
        AlertDialog alert = retryAlertDialog.create();
        alert.show();
    }

    /**
     * Sends a payment-option analytics event with the chosen method's name and the rounded
     * cartAmount as a string; any failure is reported and does not stop the payment flow.
     */
    private void trackPaymentOption(final PaymentOptionsModel paymentModel) {
        try {
            AppFunctions plobalAppFunctions = AppFunctions.getInstance(this);
            HashMap<String, Object> macros = new HashMap<String, Object>();
            macros.put(getString(R.string.tag_analytics_macro_payment_mode), paymentModel.getName());
            macros.put(getString(R.string.tag_analytics_macro_cart_amount), String.valueOf(cartAmount));
            macros.put(getString(R.string.tag_analytics_macro_platform), getString(R.string.tag_analytics_macro_value_platform));
            macros.put(getString(R.string.tag_analytics_macro_ecom_platform), getString(R.string.tag_analytics_macro_value_ecom_platform));
            JSONObject gaInfo = new JSONObject();
            gaInfo.put(getString(R.string.tag_analytics_feature_name), getString(R.string.tag_analytics_payment));
            gaInfo.put(getString(R.string.tag_analytics_action), getString(R.string.action_payment_option));
            plobalAppFunctions.sendAnalytics(macros,gaInfo);
        } catch (Exception exception) {
            new ExceptionReportTask(this, exception, getResources().getString(R.string.app_id), getResources().getString(R.string.api_key), getClass().getSimpleName()).execute();
        }
    }

    /**
     * Shown instead of the wallet button in a preview launch; OK only closes the dialog, and
     * setCancelable(false) stops it from being dismissed any other way.
     */
    private void showAndroidPayInfo(String infoMessage) {
        try {
            LogHelper.log("PayMPg-showAndroidPayInfoMessage");
            AlertDialog.Builder infoAlertDialog = new AlertDialog.Builder(this);
            infoAlertDialog.setCancelable(false);
            infoAlertDialog.setTitle(getString(R.string.msg_information));
            infoAlertDialog.setMessage(infoMessage);
            infoAlertDialog.setPositiveButton(getString(R.string.Ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                }
            });
            infoAlertDialog.create().show();
        } catch (Exception exception) {
            new ExceptionReportTask(this, exception, getResources().getString(R.string.app_id), getResources().getString(R.string.api_key), getClass().getSimpleName()).execute();
        }
    }

    /**
     * Request code 309 makes the wallet button clickable again before the data check, so a Google
     * Pay sheet closed without result data still re-enables it; every other branch needs non-null
     * data.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LogHelper.log("PayMPg-onActivityResult");
        if (requestCode == 309) {
            walletButtonContainer.setClickable(true);
        }
        if (data != null) {
            switch (requestCode) {
                // The card screen reports a checkout failure, which is passed back to this
                // screen's caller with RESULT_OK before finishing.
                case 201:
                    if (data.hasExtra(getString(R.string.tag_checkout_failure))) {
                        Intent intent = new Intent();
                        intent.putExtra(getString(R.string.tag_checkout_failure), true);
                        setResult(RESULT_OK, intent);
                        finish();
                        overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
                    }
                    break;
                // Coming back from web checkout sends a code 16 request tagged admin and shows the
                // overlay; handleListResult then asks for the list again or restores the content.
                case 301:
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("ID", getString(R.string.tag_admin));
                    sendMessage(16, bundle);
                    transparentOverlay.setVisibility(View.VISIBLE);
                    break;
                case 309:
                    switch (resultCode) {
                        // RESULT_OK carries the selected payment data, which handlePaymentData
                        // turns into a code 58 request.
                        case Activity.RESULT_OK:
                            PaymentData paymentData = PaymentData.getFromIntent(data);
                            handlePaymentData(paymentData);
                            break;
                        case AutoResolveHelper.RESULT_ERROR:
                            AutoResolveHelper.getStatusFromIntent(data);
                        default:
                            break;
                    }
                    break;
            }
        }
    }

    /**
     * Acts only when the payment data holds a method token; the token is sent under TAG with code
     * 58 and a non-cancelable spinner covers the screen until handlePaymentResult cancels it. A
     * null token leaves the screen unchanged.
     */
    private void handlePaymentData(PaymentData paymentData) {
        PaymentMethodToken paymentMethodToken = paymentData.getPaymentMethodToken();
        if (paymentMethodToken != null) {
            Bundle bundle = new Bundle();
            bundle.putSerializable("TAG", paymentMethodToken.getToken());
            sendMessage(58, bundle);
            progressDialog = new ProgressDialog(this);
            progressDialog.setMessage(getString(R.string.please_wait));
            progressDialog.setCancelable(false);
            progressDialog.show();
            Log.d("PaymentData", "PaymentMethodToken received");
        }

    }

    /**
     * Opens the checkout container screen with a feature JSON whose container_id is "1", the cart
     * amount, the chosen model and orderId "0", under request code 301 so that the return triggers
     * a refresh in onActivityResult.
     */
    private void openWebCheckout(final PaymentOptionsModel paymentModel) {
        try {
            LogHelper.log("PayMPg-callWebCheckOut");
            JSONObject featureDetailJson = new JSONObject();
            featureDetailJson.put("feature_name", getString(R.string.title_checkout));
            featureDetailJson.put("container_id", "1");
            Intent intent = new Intent(this, MainActivityContainer.class);
            intent.putExtra("feature_details", featureDetailJson.toString());
            intent.putExtra("payment_amount", cartAmount);
            intent.putExtra(getString(R.string.tag_payment_model), paymentModel);
            intent.putExtra("orderId", "0");
            intent.putExtra(getString(R.string.tag_is_from_buy_now), isFromBuyNow);
            startActivityForResult(intent, 301);
            overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
        } catch (Exception exception) {
            new ExceptionReportTask(this, exception, getResources().getString(R.string.app_id), getResources().getString(R.string.api_key), getClass().getSimpleName()).execute();
        }
    }

    /**
     * Called by the base class once the service is bound, which is the first point where requests
     * can be sent; config and list both go out under code 26 and handleServerResponse tells their
     * replies apart by TAG.
     */
    @Override
    protected void onServiceBound(ComponentName name, IBinder service) {
        // Display a progress indicator before making request
        this.transparentOverlay.setVisibility(View.VISIBLE);
        transparentOverlay.setBackgroundColor(Color.WHITE);
        this.scrollView.setVisibility(View.GONE);
        this.buttonLayout.setVisibility(View.GONE);
        Bundle configBundle = new Bundle();
        configBundle.putSerializable("TAG", getResources().getString(R.string.config));
        sendMessage(26, configBundle);
        Bundle bundle = new Bundle();
        bundle.putSerializable("TAG", getResources().getString(R.string.list));
        sendMessage(26, bundle);
        // Html.fromHtml lets the title string resource carry markup into the toolbar title.
        Spanned title = Html.fromHtml(getString(R.string.title_payment_mode));
        setToolbarSpannedTitle(title);
    }

    /**
     * This method is to override the default back press animation
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.shopify_left_in, R.anim.shopify_right_out);
    }

    /**
     * Screen-view analytics is sent on every resume, not only on creation.
     */
    @Override
    protected void onResume() {
        super.onResume();
        LogHelper.log("PayMPg-onResume");
        trackScreenView();
    }

    /**
     * Failures here are reported with the client app id and an empty key string, unlike the other
     * reports, which use the string resources.
     */
    private void trackScreenView() {
        try {
            AppFunctions plobalAppFunctions = AppFunctions.getInstance(this);
            JSONObject gaInfo = new JSONObject();
            String screenLabel = getString(R.string.tag_analytics_payment_option);
            gaInfo.put(getString(R.string.tag_analytics_feature_name), screenLabel);
            gaInfo.put(getString(R.string.tag_analytics_action), getString(R.string.tag_analytics_screens));
            HashMap<String, Object> macros = new HashMap<String, Object>();
            macros.put(getString(R.string.tag_analytics_macro_platform), getString(R.string.tag_analytics_macro_value_platform));
            plobalAppFunctions.sendGaTrackingEvents(macros,gaInfo);
        } catch (Exception exception) {
            new ExceptionReportTask(this, exception, AppGlobals.clientInfo.getApp_id(), "", getClass().getSimpleName()).execute();
        }
    }

    /**
     * Every request carries this activity's Messenger as its reply target, so all answers come
     * back through MessageHandler.
     */
    @Override
    public void sendMessage(int serviceEvent, Bundle dataBundle) {
        sendMessageWithReply(serviceEvent, dataBundle, messenger);
    }

    /**
     * Routes replies by message code to match the requests: 26 for list, config and view type, 35
     * for coupons, 45 for gift cards, 16 after a web checkout, and 58 for token payment; other
     * codes are ignored. The lint warning is suppressed because this inner Handler keeps a
     * reference to the activity.
     */
    @SuppressLint("HandlerLeak")
    private class MessageHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 26:
                    handleServerResponse(msg);
                    break;
                case 35:
                    handleCouponResult(msg);
                    break;
                case 45:
                    handleGiftCardResult(msg);
                    break;
                case 16:
                    handleListResult(msg);
                    break;
                case 58:
                    handlePaymentResult(msg);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * On success opens ThankYouActivity with the selected payment model and finishes this screen;
     * on failure shows the server message, if there is one, and restores the content. The spinner
     * from handlePaymentData is cancelled in both cases, and exceptions are swallowed without a
     * report.
     */
    private void handlePaymentResult(Message msg) {
        try {
            Bundle data = msg.getData();
            boolean requestStatus = data.getBoolean("REQUEST_STATUS");
            if (requestStatus) {
                Intent paymentSuccessIntent = new Intent(PaymentOptionsActivity.this, ThankYouActivity.class);
                // Relies on selectedPosition being a valid index into the adapter's current list.
                PaymentOptionsModel selectedPaymentModel = paymentModeAdapter.items
                        .get(paymentModeAdapter.selectedPosition);
                if (selectedPaymentModel != null) {
                    paymentSuccessIntent.putExtra(getString(R.string.tag_payment_model), selectedPaymentModel);
                }
                paymentSuccessIntent.putExtra(getString(R.string.tag_is_from_buy_now), isFromBuyNow);
                startActivity(paymentSuccessIntent);
                this.finish();

            } else {
                if (data.containsKey(getString(R.string.tag_error_message))) {
                    showConfirmDialog(data.getString(getString(R.string.tag_error_message)), false, null);
                }
                this.transparentOverlay.setVisibility(View.GONE);
                scrollView.setVisibility(View.VISIBLE);
                buttonLayout.setVisibility(View.VISIBLE);
            }
            if (progressDialog != null) {
                progressDialog.cancel();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Answers the code 16 request sent after web checkout: success asks for the list again, which
     * later clears the overlay, while failure clears it at once.
     */
    private void handleListResult(Message msg) {
        try {
            Bundle data = msg.getData();
            boolean requestStatus = data.getBoolean("REQUEST_STATUS");
            if (requestStatus) {
                Bundle bundle = new Bundle();
                bundle.putSerializable("TAG", getResources().getString(R.string.list));
                sendMessage(26, bundle);
            } else {
                this.transparentOverlay.setVisibility(View.GONE);
                scrollView.setVisibility(View.VISIBLE);
                buttonLayout.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Handles both coupon apply and coupon remove replies by TAG. A successful apply stores the
     * code the server echoed back and asks for the list, which redraws the banner. A failed apply
     * with a message shows it inline; without one the dialog simply closes. Either way the
     * dialog's controls are unlocked again.
     */
    private void handleCouponResult(Message msg) {
        try {
            Bundle data = msg.getData();
            if (data.containsKey("TAG")) {
                String tag = data.getString("TAG");
                if (tag.equalsIgnoreCase(getString(R.string.tag_apply))) {
                    if (data.getBoolean("REQUEST_STATUS")) {
                        appliedCouponCode = data.getString(getString(R.string.tag_code));
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("TAG", getString(R.string.list));
                        sendMessage(26, bundle);
                        offerInputLayout.setError("");
                        offerInputLayout.setErrorEnabled(false);
                        if (offerDialog != null) {
                            offerDialog.dismiss();
                        }
                    } else {
                        if (data.containsKey(getString(R.string.tag_error_message))) {
                            String errorMessage = data.getString(getString(R.string.tag_error_message));
                            if (!TextUtils.isEmpty(errorMessage) && offerInputLayout != null) {
                                SpannableString ss1 = new SpannableString(errorMessage);
                                ss1.setSpan(new ErrorSpan(AppGlobals.appTypeface), 0, ss1.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                                offerInputLayout.setError(ss1);
                                offerInputLayout.setErrorEnabled(true);
                            }
                        } else {
                            if (offerDialog != null) {
                                offerDialog.dismiss();
                            }
                        }
                    }
                    // Runs after both apply outcomes, so the dialog never stays locked; this needs
                    // a dialog to have been shown so that these fields are set.
                    dialogProgressView.setVisibility(View.GONE);
                    dialogApplyButton.setVisibility(View.VISIBLE);
                    offerEditText.setEnabled(true);
                } else if (tag.equalsIgnoreCase(getString(R.string.remove))) {
                    // A successful removal clears the banner at once, before the refreshed list
                    // arrives, and the overlay is lifted whatever the outcome.
                    if (data.getBoolean("REQUEST_STATUS")) {
                        appliedCouponCode = "";
                        couponCodeTextView.setVisibility(View.VISIBLE);
                        appliedCouponView.setVisibility(View.GONE);
                        couponIconView.setVisibility(View.GONE);
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("TAG", getString(R.string.list));
                        sendMessage(26, bundle);
                    } else {
                        if (data.containsKey(getString(R.string.tag_error_message))) {
                            showToast(data.getString(getString(R.string.tag_error_message)));
                        }
                    }
                    this.transparentOverlay.setVisibility(View.GONE);
                    scrollView.setVisibility(View.VISIBLE);
                    buttonLayout.setVisibility(View.VISIBLE);
                }
            }
        } catch (Exception e) {
            new ExceptionReportTask(this, e, getString(R.string.app_id), getString(R.string.api_key), getClass().getSimpleName()).execute();
        }
    }

    /**
     * Same apply and remove handling as for coupons, except that a successful apply stores nothing
     * locally, since gift cards show only through the refreshed order lines.
     */
    private void handleGiftCardResult(Message msg) {
        try {
            Bundle data = msg.getData();
            if (data.containsKey("TAG")) {
                String tag = data.getString("TAG");
                if (tag.equalsIgnoreCase(getString(R.string.tag_apply))) {
                    if (data.getBoolean("REQUEST_STATUS")) {
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("TAG", getString(R.string.list));
                        sendMessage(26, bundle);
                        offerInputLayout.setError("");
                        offerInputLayout.setErrorEnabled(false);
                        if (offerDialog != null) {
                            offerDialog.dismiss();
                        }
                    } else {
                        if (data.containsKey(getString(R.string.tag_error_message))) {
                            String errorMessage = data.getString(getString(R.string.tag_error_message));
                            if (!TextUtils.isEmpty(errorMessage) && offerInputLayout != null) {
                                SpannableString ss1 = new SpannableString(errorMessage);
                                ss1.setSpan(new ErrorSpan(AppGlobals.appTypeface), 0, ss1.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                                offerInputLayout.setError(ss1);
                                offerInputLayout.setErrorEnabled(true);
                            }
                        } else {
                            if (offerDialog != null) {
                                offerDialog.dismiss();
                            }
                        }
                    }
                    dialogProgressView.setVisibility(View.GONE);
                    dialogApplyButton.setVisibility(View.VISIBLE);
                    offerEditText.setEnabled(true);
                } else if (tag.equalsIgnoreCase(getString(R.string.remove))) {
                    // The overlay set by the removal confirmation is lifted before the outcome is
                    // checked.
                    this.transparentOverlay.setVisibility(View.GONE);
                    if (data.getBoolean("REQUEST_STATUS")) {
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("TAG", getString(R.string.list));
                        sendMessage(26, bundle);
                    } else {
                        if (data.containsKey(getString(R.string.tag_error_message))) {

                            String errorMessage = data.getString(getString(R.string.tag_error_message));
                            if (!TextUtils.isEmpty(errorMessage) && offerInputLayout != null) {
                                // A removal error is written to the last offer dialog's input
                                // layout, which may already be closed, and is also shown as a
                                // toast so that the user sees it.
                                offerInputLayout.setError(errorMessage);
                                offerInputLayout.setErrorEnabled(true);
                                showToast(errorMessage);
                            }
                        } else {
                            if (offerDialog != null) {
                                offerDialog.dismiss();
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            new ExceptionReportTask(this, e, getString(R.string.app_id), getString(R.string.api_key), getClass().getSimpleName()).execute();
        }
    }

    /**
     * Shows the content first for every code 26 reply, then branches on TAG: list fills the
     * screen, config toggles the offer rows, and get_view_type moves on to the next checkout
     * screen.
     */
    private void handleServerResponse(Message msg) {
        this.transparentOverlay.setVisibility(View.GONE);
        scrollView.setVisibility(View.VISIBLE);
        buttonLayout.setVisibility(View.VISIBLE);
        try {
            Bundle data = msg.getData();
            boolean requestStatus = data.getBoolean("REQUEST_STATUS");
            String tag = data.getString("TAG");
            if (tag.equalsIgnoreCase(getString(R.string.list))) {
                if (requestStatus) {
                    scrollView.setVisibility(View.VISIBLE);
                    ArrayList<PaymentOptionsModel> paymentModeList = (ArrayList<PaymentOptionsModel>) data.getSerializable(getResources().getString(R.string.list));
                    // When a Google Pay option is present, its label is stored as the Google Pay
                    // key that startAndroidPayCheckout later reads.
                    isAndroidPayAvailable = containsAndroidPay(paymentModeList);
                    if (isAndroidPayAvailable) {
                        PaymentOptionsModel paymentOptionsModel = findAndroidPayModel(paymentModeList);
                        AppGlobals.clientInfo.setAndroid_pay_key(paymentOptionsModel.getLabel());
                    }
                    Intent launchIntent = getPackageManager().getLaunchIntentForPackage(getPackageName());
                    // The first option becomes the default choice only when nothing was selected
                    // before, so a refresh keeps the user's choice.
                    if (paymentModeList.size() > 0 &&
                            paymentModeAdapter.selectedPosition == -1) {
                        paymentModeAdapter.selectedPosition = 0;
                    }
                    String className = launchIntent.getComponent().getClassName();
                    // A preview launch shows the list as received and leaves isInitialLoad true,
                    // so getView never swaps in the wallet button.
                    if (className.contains("PreviewMainActivity")) {
                        displayPaymentModes(paymentModeList, data);
                    } else {
                        isInitialLoad = false;
                        if (isAndroidPayAvailable) {
                            // The overlay comes back over the content while the asynchronous
                            // readiness check runs; both of its outcomes remove it.
                            transparentOverlay.setVisibility(View.VISIBLE);
                            checkAndroidPayAvailability(paymentModeList, data);
                        } else {
                            displayPaymentModes(paymentModeList, data);
                        }
                    }

                } else {
                    // A failed list hides the content in favour of the error screen; the offline
                    // message takes priority over the server's message.
                    scrollView.setVisibility(View.GONE);
                    buttonLayout.setVisibility(View.GONE);
                    String message = data.getString(getString(R.string.message));
                    if (!networkChecker.isConnected()) {
                        showErrorScreen(getString(R.string.check_internet));
                    } else {
                        showErrorScreen(message);
                    }
                }
            } else if (tag.equalsIgnoreCase(getString(R.string.config))) {
                // Acts only on success with at least one of the two keys present; a missing key
                // counts as true. For example, has_gift_card false with no coupon key hides the
                // gift card row but leaves the coupon row and the offers header as they were.
                if (requestStatus && (data.containsKey(getString(R.string.has_gift_card)) || data.containsKey(getString(R.string.has_discount_coupon)))) {
                    boolean hasGiftCard = true;
                    boolean hasDiscountCoupon = true;
                    if (data.containsKey(getString(R.string.has_gift_card))) {
                        hasGiftCard = data.getBoolean(getString(R.string.has_gift_card));
                        if (hasGiftCard) {
                            giftCardLayout.setVisibility(View.VISIBLE);
                        } else {
                            giftCardLayout.setVisibility(View.GONE);
                        }
                    }

                    if (data.containsKey(getString(R.string.has_discount_coupon))) {
                        hasDiscountCoupon = data.getBoolean(getString(R.string.has_discount_coupon));
                        if (hasDiscountCoupon) {
                            couponCodeLayout.setVisibility(View.VISIBLE);
                        } else {
                            couponCodeLayout.setVisibility(View.GONE);
                        }
                    }
                    // The offers heading and section are hidden only when both features are
                    // switched off.
                    if (!hasGiftCard && !hasDiscountCoupon) {
                        offersTextLayout.setVisibility(View.GONE);
                        offersLayout.setVisibility(View.GONE);
                    }
                }
            } else if (tag.equalsIgnoreCase(getString(R.string.get_view_type))) {
                if (requestStatus) {
                    String viewType = data.getString(getString(R.string.get_view_type));
                    String orderInfo = data.getString("orderId");
                    // thank_you finishes this screen and opens ThankYouActivity with the amount,
                    // the order info and the buy-now flag.
                    if (viewType.equalsIgnoreCase(getString(R.string.title_thank_you))) {
                        Intent paymentSuccessIntent = new Intent(PaymentOptionsActivity.this, ThankYouActivity.class);
                        paymentSuccessIntent.putExtra("payment_amount", cartAmount);
                        paymentSuccessIntent.putExtra("orderId", orderInfo);
                        paymentSuccessIntent.putExtra(getString(R.string.tag_is_from_buy_now), isFromBuyNow);
                        this.finish();
                        startActivity(paymentSuccessIntent);
                        overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
                    } else if (viewType.equalsIgnoreCase(getString(R.string.get_url))) {
                        try {
                            String webViewUrl = data.getString(getString(R.string.get_url));
                            JSONObject featureDict = new JSONObject();
                            featureDict.put("feature_name", getString(R.string.title_checkout));
                            featureDict.put("container_id", "1");
                            JSONObject userInfoJson = new JSONObject();
                            userInfoJson.put("webview_url", webViewUrl);
                            if (data.containsKey(getString(R.string.param))) {
                                userInfoJson.put(getString(R.string.param), data.getString(getString(R.string.param)));
                            }
                            featureDict.put("elements_json", userInfoJson);
                            JSONObject appDetailsJson = sdkHelper.buildAppInfo();
                            featureDict.put("app_details", appDetailsJson);
                            Intent orderIntent = new Intent(this, MainActivityContainer.class);
                            orderIntent.putExtra("feature_details", featureDict.toString());
                            orderIntent.putExtra("payment_amount", cartAmount);
                            orderIntent.putExtra("orderId", orderInfo);
                            startActivity(orderIntent);
                            overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
                        } catch (Exception exception) {
                            new ExceptionReportTask(this, exception, getResources().getString(R.string.app_id), getResources().getString(R.string.api_key), getClass().getSimpleName()).execute();
                        }
                    } else if (viewType.equalsIgnoreCase(getString(R.string.bank_deposit))) {
                        try {
                            String bankDetailString = data.getString(getResources().getString(R.string.param));
                            JSONObject bankDetailsJson = new JSONObject(bankDetailString);
                            Intent orderIntent = new Intent(PaymentOptionsActivity.this, BankDepositActivity.class);
                            orderIntent.putExtra(getString(R.string.tag_is_from_buy_now), isFromBuyNow);
                            orderIntent.putExtra("bank_deposit_detail", bankDetailsJson.toString());
                            orderIntent.putExtra("payment_amount", cartAmount);
                            orderIntent.putExtra("orderId", orderInfo);
                            startActivity(orderIntent);
                            overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
                        } catch (Exception exception) {
                            exception.printStackTrace();
                            new ExceptionReportTask(this, exception, getResources().getString(R.string.app_id), getResources().getString(R.string.api_key), getClass().getSimpleName()).execute();
                        }
                    }
                } else {
                    // A failed view-type reply opens the retry dialog, using the server's message
                    // when one is included.
                    if(data.containsKey(getString(R.string.message))){
                        showRetryDialog(data.getString(getString(R.string.message)));
                    }else{
                        showRetryDialog(getResources().getString(R.string.api_failure));
                    }

                }
            }
        } catch (Exception e) {
            new ExceptionReportTask(this, e, getResources().getString(R.string.app_id), getResources().getString(R.string.api_key), getClass().getSimpleName()).execute();
        }
    }

    /**
     * Fills the adapter, the shipping address and the order summary from a list reply. An empty or
     * null list keeps the adapter's previous items. A missing or non-numeric total price throws,
     * which is caught and skips the summary update.
     */
    private void displayPaymentModes(ArrayList<PaymentOptionsModel> paymentModeList, Bundle data) {
        try {
            LogHelper.log("PayMPg-displayPaymentModes");
            if (paymentModeList != null && paymentModeList.size() > 0) {
                paymentModeAdapter.setItems(paymentModeList);
            }
            if (data.containsKey(getString(R.string.address_model))) {
                String addressModelString = data.getString(getResources().getString(R.string.address_model));
                Gson gson = new Gson();
                Checkout.CheckoutShippingAddress shippingAddress = gson.fromJson(addressModelString, Checkout.CheckoutShippingAddress.class);
                setShippingAddress(shippingAddress);
            }
            orderDetailsItems = (ArrayList<OrderDetailsItemModel>) data.getSerializable(getResources().getString(R.string.cart_order_details));
            String totalQuantity = data.getString(getString(R.string.total_quantity));
            String totalPrice = data.getString(getString(R.string.total_price));
            // The total is parsed as a float and rounded to the nearest whole unit: "149.50" gives
            // 150 and "10.49" gives 10.
            cartAmount = Math.round(Float.parseFloat(totalPrice));
            updateOrderSummary(totalQuantity, totalPrice, orderDetailsItems);
        } catch (Exception e) {
            new ExceptionReportTask(this, e, getResources().getString(R.string.app_id), getString(R.string.api_key), getClass().getSimpleName());
        }
    }

    /**
     * Offers Google Pay only when the shop has accepted card brands, the manifest enables the
     * wallet API and isReadyToPay returns true; any other outcome falls back to the list without
     * Google Pay. The readiness result also overwrites isAndroidPayAvailable.
     */
    private void checkAndroidPayAvailability(final ArrayList<PaymentOptionsModel> paymentModeList, final Bundle data) {
        try {
            LogHelper.log("PayMPg-checkIfReallyAndroidPayAvailable");
            SDKUtility sdkUtility = SDKUtility.getInstance(this);

            if (sdkUtility.getShop().acceptedCardBrands != null && sdkUtility.getShop().acceptedCardBrands.size() > 0
                    && isAndroidPayEnabled()) {
                    Task<Boolean> task = GooglePayHelper.isReadyToPay(walletClient);
                    // Task listeners added without an executor run on the main thread, so the
                    // views can be updated directly here.
                    task.addOnCompleteListener(new OnCompleteListener<Boolean>() {
                        @Override
                        public void onComplete(Task<Boolean> task) {
                            try {
                                boolean showAndroidPay = task.getResult(ApiException.class);
                                isAndroidPayAvailable = showAndroidPay;
                                if (showAndroidPay) {
                                    displayPaymentModes(paymentModeList, data);
                                } else {
                                    // The selection index set in handleServerResponse still points
                                    // into the filtered list; if Google Pay was first, index 0 now
                                    // names the next option.
                                    ArrayList<PaymentOptionsModel> tempAndroidListWithoutAndroidPay = withoutAndroidPay(paymentModeList);
                                    displayPaymentModes(tempAndroidListWithoutAndroidPay, data);
                                    walletButtonContainer.setVisibility(View.GONE);
                                    Logger.log("PayMPg-", "Android Pay was not available");
                                }
                                transparentOverlay.setVisibility(View.GONE);
                                scrollView.setVisibility(View.VISIBLE);
                                buttonLayout.setVisibility(View.VISIBLE);
                            } catch (ApiException exception) {
                                // Error determining Android Pay readiness
                                Log.w("isReadyToPay failed", exception);
                                // An ApiException from the readiness check is logged and handled
                                // like a negative answer.
                                displayPaymentModesWithoutAndroidPay(paymentModeList, data);
                            }
                        }
                    });

            } else {
                displayPaymentModesWithoutAndroidPay(paymentModeList, data);
            }
        } catch (Exception exception) {
            new ExceptionReportTask(this, exception, getResources().getString(R.string.app_id), getString(R.string.api_key), getClass().getSimpleName());
        }
    }


    // shows the payment modes without Google Pay, with the wallet button hidden
    private void displayPaymentModesWithoutAndroidPay(ArrayList<PaymentOptionsModel> paymentModeList, Bundle data) {
        displayPaymentModes(withoutAndroidPay(paymentModeList), data);
        walletButtonContainer.setVisibility(View.GONE);
        // Lifts the overlay that handleServerResponse kept up during the readiness check.
        transparentOverlay.setVisibility(View.GONE);
        scrollView.setVisibility(View.VISIBLE);
        buttonLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Returns a new list that keeps every option whose ID does not match the Google Pay ID,
     * ignoring case; the input list is left unchanged and keeps its order.
     */
    private ArrayList<PaymentOptionsModel> withoutAndroidPay(ArrayList<PaymentOptionsModel> items) {
        ArrayList<PaymentOptionsModel> tempAndroidListWithoutAndroidPay = new ArrayList<PaymentOptionsModel>();
        for (PaymentOptionsModel item : items) {
            if (!item.getId().equalsIgnoreCase(getString(R.string.android_pay))) {
                tempAndroidListWithoutAndroidPay.add(item);
            }
        }
        return tempAndroidListWithoutAndroidPay;
    }

    /**
     * True as soon as any option's ID matches the Google Pay ID, ignoring case; an empty list
     * gives false.
     */
    private boolean containsAndroidPay(ArrayList<PaymentOptionsModel> items) {
        for (PaymentOptionsModel item : items) {
            if (item.getId().equalsIgnoreCase(getString(R.string.android_pay))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the first matching option or null; the caller uses it only after containsAndroidPay
     * is true, so its label can be read without a null check.
     */
    private PaymentOptionsModel findAndroidPayModel(ArrayList<PaymentOptionsModel> items) {
        for (PaymentOptionsModel item : items) {
            if (item.getId().equalsIgnoreCase(getString(R.string.android_pay))) {
                return item;
            }
        }
        return null;
    }

    /**
     * Keeps the address for the card details screen and fills the delivery views; country and zip
     * are shown together, separated by a space.
     */
    private void setShippingAddress(Checkout.CheckoutShippingAddress shippingAddress) {
        this.shippingAddress = shippingAddress;
        this.deliveryToView.setText(shippingAddress.getFirstName()
                + " " + shippingAddress.getLastName());
        this.deliveryAddressView.setText(shippingAddress.getAddress());
        this.cityView.setText(shippingAddress.getCity());
        this.stateView.setText(shippingAddress.getProvince());
        this.countryView.setText(shippingAddress.getCountry() + " " + shippingAddress.getZip());
        this.mobileNumberView.setText(shippingAddress.getPhone());
    }

    /**
     * Method to show Error views
     */
    private void showErrorScreen(String message) {
        LogHelper.log("PayMPg-showImageErrorScreen");
        // Display error image
        errorScreenView.setVisibility(View.VISIBLE);
        errorImageView.setVisibility(View.VISIBLE);
        errorTitleView.setVisibility(View.VISIBLE);
        errorDescriptionView.setVisibility(View.VISIBLE);
        // An empty message keeps whatever description the layout or an earlier call set.
        if (!TextUtils.isEmpty(message)) {
            errorDescriptionView.setText(message);
        }
    }


    /**
     * Adapter Class for listview
     */
    private class PaymentModeAdapter extends BaseAdapter {
        /**
         * The activity field supplies the layout inflater; items is swapped wholesale by setItems,
         * and the activity reads items and selectedPosition directly instead of going through
         * getItem.
         */
        PaymentOptionsActivity activity;
        ArrayList<PaymentOptionsModel> items;
        /**
         * -1 marks no selection; the activity writes this field directly on list replies and on
         * taps.
         */
        int selectedPosition = -1;

        public PaymentModeAdapter(PaymentOptionsActivity activity, ArrayList<PaymentOptionsModel> items) {
            this.activity = activity;
            this.items = items;
        }

        @Override
        public int getCount() {
            return this.items.size();
        }

        /**
         * Replaces the list reference and redraws; selectedPosition is not reset, so it keeps
         * pointing at the same index in the new list.
         */
        public void setItems(ArrayList<PaymentOptionsModel> items) {
            this.items = items;
            notifyDataSetChanged();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        /**
         * Reuses row views through ViewHolder tags. The selected row gets a filled, tinted marker,
         * and once Google Pay is confirmed outside the initial load, drawing that row also decides
         * whether the pay button or the wallet button is visible. Any failure is reported and the
         * possibly reused view is returned as it is.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            try {
                LayoutInflater inflater = activity.getLayoutInflater();
                PaymentOptionsModel item = items.get(position);
                ViewHolder holder;
                if (convertView == null) {
                    convertView = inflater.inflate(R.layout.activity_payment_option_item, null);
                    holder = new ViewHolder();
                    holder.nameView = (TextView) convertView
                            .findViewById(R.id.payment_mode_textview);
                    holder.iconView = (ImageView) convertView.findViewById(R.id.selected_paymentmode_imageview);
                    convertView.setTag(holder);
                } else {
                    holder = (ViewHolder) convertView.getTag();
                }
                if (selectedPosition != -1 && selectedPosition == position) {
                    holder.iconView.setImageResource(R.drawable.icon_address_selected);
                    holder.iconView.setColorFilter(ContextCompat.getColor(PaymentOptionsActivity.this, R.color.toolbar_background_color));
                    // Drawing the selected row is what switches the buttons, so each
                    // notifyDataSetChanged after a tap applies the switch.
                    if (isAndroidPayAvailable && !isInitialLoad) {
                        if (item.getId().equalsIgnoreCase(getString(R.string.android_pay))) {
                            payNowButton.setVisibility(View.GONE);
                            walletButtonContainer.setVisibility(View.VISIBLE);
                        } else {
                            payNowButton.setVisibility(View.VISIBLE);
                            walletButtonContainer.setVisibility(View.GONE);
                        }
                    }
                } else {
                    holder.iconView.setImageResource(R.drawable.circle_with_border_drawable);
                    holder.iconView.setColorFilter(ContextCompat.getColor(PaymentOptionsActivity.this, R.color.grid_background_color));
                }
                holder.nameView.setText(item.getName());

            } catch (Exception exception) {
                new ExceptionReportTask(getApplicationContext(), exception, getResources().getString(R.string.app_id), getResources().getString(R.string.api_key), getClass().getSimpleName()).execute();
            }
            return convertView;
        }

        /**
         * Caches the two child views of a row so that a reused view skips findViewById.
         */
        private class ViewHolder {
            TextView nameView;
            ImageView iconView;
        }
    }

}
