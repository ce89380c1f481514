/*
 * Shows a list of saved addresses for a signed-in user or a guest. The user can pick, add, edit or
 * remove an address. On confirm, a bound service is asked for a shipping check, after which the
 * flow moves on to either the shipping-charges screen or the payment-options screen. Every service
 * request goes out through sendMessage with this activity's messenger, and replies come back on
 * MessageHandler, which routes them by what code to handleAddressResponse, handleShippingResult or
 * handlePaymentResult. Loading starts in onServiceBound and repeats on each later onResume.
 * selectedPosition is shared by list taps, the adapter's tick icons, the confirm button and the
 * shipping result, and whether guestEmail is empty decides which adapter list each of them reads.
 */
package elvidor.android.app.activities;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import elvidor.android.app.R;
import elvidor.android.app.core.LogHelper;

import ecommerce.plobalapps.shopify.common.Utility;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

import privaza.android.baselib.core.AppGlobals;
import privaza.android.baselib.core.AppState;
import privaza.android.baselib.core.ExceptionReportTask;
import privaza.android.baselib.core.Logger;
import privaza.android.baselib.core.AppFunctions;
import privaza.android.baselib.listener.SessionExpiredListener;
import privaza.android.baselib.model.AddressModel;
import privaza.android.baselib.model.IntegrationsModel;
import privaza.android.baselib.model.ShoppingCartItem;
import privaza.android.baselib.network.NetworkChecker;

/**
 * Uses inherited members that are not declared here: sendMessageWithReply, showToast,
 * showConfirmDialog, setToolbarSpannedTitle and the onServiceBound callback. Request codes 305,
 * 306 and 307 passed to startActivityForResult are matched again in onActivityResult.
 */
public class MyAddressesActivity extends ShopBaseActivity {

    /**
     * Holds two lists, addresses and guestAddresses. At construction only one of them is filled,
     * chosen by isGuestLogin, and the other stays null until a setter runs.
     */
    private AddressListAdapter addressAdapter;

    /**
     * Wraps the MessageHandler built in onCreate. It goes with every request so that replies reach
     * handleMessage on the thread that created the handler.
     */
    private Messenger messenger;
    /*Listviews*/
    private ListView listView;
    /**
     * Its click runs the whole confirm flow set up in onCreate.
     */
    private Button confirmButton;
    /**
     * An empty value means signed-in mode. getCount, bindView, the row click handlers, confirm and
     * handleShippingResult all test this string, not isGuestLogin.
     */
    private String guestEmail = "";
    /**
     * Chooses the adapter constructor in onCreate and whether onServiceBound and onResume send the
     * guest or the signed-in list request.
     */
    private boolean isGuestLogin = false;
    /**
     * Checked before confirm and before reloads in onResume; without a connection a toast is shown
     * instead of sending a request.
     */
    private NetworkChecker connectionChecker;
    /**
     * Hidden when the launch extras contain the favorite key. getView reads its visibility to
     * decide whether rows show a selection circle.
     */
    private LinearLayout confirmButtonLayout;

    /*Helper view to show progress*/
    private ProgressBar progressBar;

    /*Helper view to show when no data is available*/
    private TextView noDataTextView;

    /*View to add a new address*/
    private RelativeLayout addAddressView;

    /**
     * Obtained in onCreate and not used again within this activity.
     */
    private Utility utility;

    /**
     * Set only in onServiceBound and never cleared here. On first start onResume runs before
     * binding, so the first load comes from onServiceBound and each later resume reloads.
     */
    private boolean serviceConnected;

    /**
     * -1 means no explicit choice. It is set by list taps, by the tag_position value of a guest
     * list reply, by findAddressPosition after a delete, and to 0 when an add returns; confirm
     * falls back to findDefaultAddressIndex while it is -1.
     */
    private int selectedPosition = -1;

    /**
     * Both stay false until the config reply arrives. A failed config request sets both to true,
     * and getView reads them to show or hide each row's edit and remove controls.
     */
    private boolean editAvailable;
    private boolean removeAvailable;

    /**
     * Read from the "payment_amount" extra, defaulting to 0. It is forwarded to
     * ShippingChargesActivity and PaymentOptionsActivity and reported as the cart amount in the
     * selection analytics.
     */
    private float paymentAmount;
    /**
     * Forwarded unchanged to whichever checkout screen is opened next.
     */
    private boolean fromBuyNow;
    /**
     * Stays null when the launch intent lacks the key. Confirm adds it to the request bundle only
     * when it is non-null and non-empty.
     */
    private ArrayList<IntegrationsModel> integrations;

    /*Listener when add address view is clicked*/
    View.OnClickListener addNewAddressListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Passes the guest email so the edit screen knows which mode it is in. An empty string
            // is passed for signed-in users.
            LogHelper.log(logPrefix + "add_new_address_listener-setOnClickListener");
            Intent addNewAddress = new Intent(MyAddressesActivity.this, EditAddressActivity.class);
            addNewAddress.putExtra(getResources().getString(R.string.guest_email),guestEmail);
            // Shares request code 307 with the row edit action, so onActivityResult handles add
            // and edit returns the same way.
            startActivityForResult(addNewAddress, 307);
            overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
        }
    };

    /**
     * Created once in onCreate and reused for confirm and delete requests. The result handlers
     * close it when the reply arrives.
     */
    private ProgressDialog progressDialog = null;
    /**
     * Prepended to every LogHelper message from this screen so its entries can be filtered
     * together.
     */
    private String logPrefix = "AdLPg-";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogHelper.log( logPrefix + "onCreate");
        setContentView(R.layout.activity_my_addresses);
        Intent intent = getIntent();
        // getFloatExtra returns 0 when the extra is absent, so paymentAmount is 0 unless the
        // caller supplies it.
        paymentAmount = intent.getFloatExtra("payment_amount", 0f);
        if (intent != null && intent.hasExtra(getString(R.string.tag_is_from_buy_now))) {
            fromBuyNow = intent.getBooleanExtra(getString(R.string.tag_is_from_buy_now), false);
        }
        if (intent.hasExtra(getString(R.string.integrations))) {
            // The cast is unchecked. A wrong payload type would surface later, when the list
            // elements are used.
            integrations = (ArrayList<IntegrationsModel>) intent.getSerializableExtra(getString(R.string.integrations));
        }
        Logger.log("is_from_buy_now", getClass().getSimpleName() + " " + String.valueOf(fromBuyNow));
        /*Assign handler to messenger*/
        messenger = new Messenger(new MessageHandler());
        connectionChecker = NetworkChecker.getInstance(getApplicationContext());

        progressDialog = new ProgressDialog(this);
        // Non-cancelable so the user cannot dismiss it while a confirm or delete request is
        // pending. Only the reply handlers close it.
        progressDialog.setCancelable(false);

        utility = Utility.getInstance(this);

        // The same extras are read again here for the guest flag, the guest email and the favorite
        // key.
        Bundle bundle = getIntent().getExtras();
        confirmButtonLayout = (LinearLayout) findViewById(R.id.lLayoutBtnConfirm_ActivityMyAddress);

        if (bundle != null) {
            isGuestLogin = bundle.getBoolean(getResources().getString(R.string.is_guest_login),false);
            guestEmail = bundle.getString(getResources().getString(R.string.guest_email), "");
            // The favorite key only needs to be present; its value is not read.
            if (bundle.containsKey(getString(R.string.favorite)))
                confirmButtonLayout.setVisibility(View.GONE);
        }
        // Both branches start from an empty list so getCount works before any reply arrives. The
        // branch taken decides which adapter field is non-null.
        if (!isGuestLogin) {
            List<AddressModel> addresses = new ArrayList<AddressModel>();
            // The cast is valid because addresses was created as an ArrayList.
            addressAdapter = new AddressListAdapter(this, (ArrayList<AddressModel>) addresses);
        } else {
            ArrayList<AddressModel> guestAddresses = new ArrayList<AddressModel>();
            addressAdapter = new AddressListAdapter(this, guestAddresses,true);
        }

        progressBar = (ProgressBar) findViewById(R.id.myaddresses_progressbar);
        confirmButton = (Button) findViewById(R.id.my_addresses_confirm_button);
        noDataTextView = (TextView)findViewById(R.id.listview_no_data_available_textview);
        listView = (ListView) findViewById(R.id.myaddresses_listview);

        // Set before any data loads. Replies later swap the lists through setAddresses or
        // setGuestAddresses, which redraw the rows.
        listView.setAdapter(addressAdapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try {

                    // Only records the tapped row. The redraw lets getView move the tick to that
                    // row; nothing is sent to the service until confirm.
                    selectedPosition = position;
                    addressAdapter.notifyDataSetChanged();
                } catch (Exception e) {
                    // Failures are reported through ExceptionReportTask and swallowed, so a tap
                    // never closes the screen.
                    new ExceptionReportTask(MyAddressesActivity.this, e, getResources().getString(R.string.app_id), getResources().getString(R.string.api_key), getClass().getSimpleName()).execute();
                }
            }
        });

        addAddressView = (RelativeLayout) findViewById(R.id.my_addresses_add_address_view);
        // Opens EditAddressActivity with no TAG extra, which differs from the row edit action that
        // passes the edit tag.
        addAddressView.setOnClickListener(addNewAddressListener);

        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogHelper.log(logPrefix + "my_addresses_confirm_button-setOnClickListener");
                // With no tap yet, the first address flagged default is chosen. For example,
                // addresses [A, B(default)] gives 1.
                if (selectedPosition == -1) {
                    selectedPosition = findDefaultAddressIndex();
                }
                if (connectionChecker.isNetworkAvailable()) {
                    if (TextUtils.isEmpty(guestEmail)) {
                        // Guards against an empty or shrunken list. For example, three addresses
                        // with selectedPosition 3, or -1 when no default exists, shows the
                        // add-address toast instead.
                        if (addressAdapter.addresses.size() > selectedPosition && selectedPosition !=-1) {
                            progressDialog.setMessage(getResources().getString(R.string.please_wait));
                            progressDialog.show();
                            Bundle bundle = new Bundle();
                            bundle.putSerializable("TAG", getResources().getString(R.string.login));
                            // In signed-in mode the chosen address travels through AppState rather
                            // than the bundle. Guest mode puts the model itself into the bundle.
                            AppState.getInstance(MyAddressesActivity.this).setSelectedAddress(addressAdapter.addresses.get(selectedPosition));
                            if (integrations != null && integrations.size() > 0) {
                                bundle.putSerializable(getString(R.string.integrations), integrations);
                            }
                            // The reply comes back as what 43 and is handled by
                            // handleShippingResult, which dismisses the dialog shown above.
                            sendMessage(43, bundle);
                        } else {
                            showToast(getString(R.string.pl_add_address_msg));
                        }
                    } else {
                        // Same bounds rule as the signed-in branch, applied to guestAddresses.
                        if (addressAdapter.guestAddresses.size() > selectedPosition && selectedPosition !=-1) {
                            progressDialog.setMessage(getResources().getString(R.string.please_wait));
                            progressDialog.show();
                            Bundle bundle = new Bundle();
                            bundle.putSerializable("TAG", getResources().getString(R.string.guest_login));

                            bundle.putSerializable(getString(R.string.address_model), addressAdapter.guestAddresses.get(selectedPosition));
                            bundle.putSerializable(getString(R.string.guest_email), guestEmail);
                            // The guest request also carries the email and the guest flag, because
                            // the address is not placed in AppState.
                            bundle.putSerializable(getString(R.string.is_guest_login), isGuestLogin);
                            if (integrations != null && integrations.size() > 0) {
                                bundle.putSerializable(getString(R.string.integrations), integrations);
                            }
                            sendMessage(43, bundle);
                        } else {
                            showToast(getString(R.string.pl_add_address_msg));
                        }
                    }
                } else {
                    // No request is sent and selectedPosition keeps whatever value the fallback
                    // gave it.
                    showToast(getString(R.string.check_internet));
                }


            }
        });


    }

    /**
     * Returns the index of the first default address in addresses. When addresses is null or empty
     * it returns -1 without looking further. When addresses has entries but none is default, it
     * scans guestAddresses the same way and returns that index, or -1 if no default is found.
     */
    private int findDefaultAddressIndex() {
        int index = 0;
        // Reads the adapter's list directly, so the result matches the rows currently drawn for
        // signed-in mode.
        List<AddressModel> addressList = addressAdapter.addresses;
        if (addressList != null && addressList.size() != 0) {
            for (int i = 0; i < addressList.size(); i++) {
                AddressModel address = addressList.get(i);
                if (address.isDefault())
                    return i;
            }
            ArrayList<AddressModel> guestAddressList = addressAdapter.guestAddresses;
            if (guestAddressList != null && guestAddressList.size() != 0) {
                for (index = 0; index < guestAddressList.size(); index++) {
                    AddressModel address = guestAddressList.get(index);
                    if (address.isDefault())
                        return index;
                }
            } else {
                return -1;
            }
        } else {
            return -1;
        }
        return -1;
    }

    /**
     * State 1 shows progress, 2 shows the list and 3 shows the no-data text. Any other value
     * leaves all three hidden. The add-address view and the confirm layout are never touched here.
     */
    public void setViewState(int state){
        try{
            /*Hide everything*/
            progressBar.setVisibility(View.GONE);
            listView.setVisibility(View.GONE);
            noDataTextView.setVisibility(View.GONE);

            /*Show appropriate views based on state: 1 progress, 2 data available, 3 no data*/
            if(state == 1){
                progressBar.setVisibility(View.VISIBLE);
            }else if(state == 2){
                listView.setVisibility(View.VISIBLE);
            }else if(state == 3){
                noDataTextView.setVisibility(View.VISIBLE);
            }
        }
        catch (Exception e){
            new ExceptionReportTask(MyAddressesActivity.this, e, getResources().getString(R.string.app_id), getResources().getString(R.string.api_key), getClass().getSimpleName()).execute();
        }

    }




    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }


    /**
     * Called once the service connection is up, which is when requests can be sent. Config is
     * requested before the list, and both replies arrive as what 22, told apart by their TAG.
     */
    @Override
    protected void onServiceBound(ComponentName name, IBinder service) {
        serviceConnected = true;

        Bundle configbundle = new Bundle();
        configbundle.putSerializable("TAG",getResources().getString(R.string.config) );
        sendMessage(22, configbundle);
        if (isGuestLogin) {
            loadGuestAddresses();
        } else {
            // Only the signed-in path shows the progress bar here. setViewState hides it later
            // when the list reply arrives.
            progressBar.setVisibility(View.VISIBLE);
            /*Load address list*/
            loadAddressList();
        }

        // The title string is parsed as HTML, so markup in the resource is rendered.
        setToolbarSpannedTitle(Html.fromHtml(getString(R.string.my_addresses)));
    }

    /**
     * Adds the guest email to the list request. handleAddressResponse treats a reply that carries
     * tag_position as a guest list.
     */
    private void loadGuestAddresses() {
        Bundle bundle = new Bundle();
        bundle.putString(getResources().getString(R.string.guest_email), guestEmail);
        bundle.putSerializable("TAG", getResources().getString(R.string.list));
        sendMessage(22, bundle);
    }

    /**
     * Sends the list request without an email. The reply's list is read from AppState rather than
     * from the bundle.
     */
    private void loadAddressList(){
        Bundle bundle = new Bundle();
        bundle.putSerializable("TAG", getResources().getString(R.string.list));
        sendMessage(22, bundle);
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            LogHelper.log( logPrefix + "onResume");
            // Skipped until the service is bound. This avoids a send before binding and a double
            // load on first start, when onServiceBound already loads.
            if(serviceConnected){
                /*Service is already bound. Hence we need to load the address list*/
                if (connectionChecker.isNetworkAvailable()) {
                    if (isGuestLogin) {
                        loadGuestAddresses();
                    } else {
                        progressBar.setVisibility(View.VISIBLE);
                        // Keeps the bar drawn above the list, which may still be visible from the
                        // previous load.
                        progressBar.bringToFront();
                        /*Load address list*/
                        loadAddressList();
                    }
                } else {
                    showToast(getString(R.string.check_internet));
                }

            }
        } catch (Exception e) {
            new ExceptionReportTask(MyAddressesActivity.this, e, getResources().getString(R.string.app_id), getResources().getString(R.string.api_key), getClass().getSimpleName()).execute();
        }
        /*Send screen view event*/
        trackScreenView();

    }

    /**
     * Builds feature info naming the select-address screen with the screens action, adds a
     * platform macro, and sends both through sendGaTrackingEvents. Failures are reported and
     * swallowed.
     */
    private void trackScreenView() {
        try {
            AppFunctions plobalFunctions = AppFunctions.getInstance(this);
            JSONObject featureInfo = new JSONObject();
            String featureName = getString(R.string.tag_analytics_select_address);
            featureInfo.put(getString(R.string.tag_analytics_feature_name), featureName);
            featureInfo.put(getString(R.string.tag_analytics_action), getString(R.string.tag_analytics_screens));
            HashMap<String, Object> macros = new HashMap<>();
            macros.put(getString(R.string.tag_analytics_macro_platform), getString(R.string.tag_analytics_macro_value_platform));
            plobalFunctions.sendGaTrackingEvents(macros, featureInfo);
        } catch (Exception e) {
            new ExceptionReportTask(MyAddressesActivity.this, e, AppGlobals.clientInfo.getApp_id(), "", getClass().getSimpleName()).execute();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Uses the reverse of the slide animation used when opening the next screens.
        overridePendingTransition(R.anim.shopify_left_in, R.anim.shopify_right_out);
    }

    /**
     * Routes every request through sendMessageWithReply with this activity's messenger so that the
     * reply lands in MessageHandler.
     */
    @Override
    public void sendMessage(int what,Bundle bundle){
        sendMessageWithReply(what, bundle, messenger);
    }

    /**
     * Dispatches service replies by what code. Codes other than 22, 43 and 44 are ignored.
     */
    @SuppressLint("HandlerLeak")
    private class MessageHandler extends Handler{
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case 22:
                    handleAddressResponse(msg);
                    break;
                case 43:
                    handleShippingResult(msg);
                    break;
                case 44:
                    handlePaymentResult(msg);
                    break;

            }
        }
    }

    /**
     * Always cancels the dialog first. On success it opens PaymentOptionsActivity with request
     * code 306, carrying the buy-now flag and paymentAmount. A failed status does nothing further,
     * and an exception shows the no-data view.
     */
    private void handlePaymentResult(Message msg) {
        try{
            if (progressDialog !=null) {
                progressDialog.cancel();
            }

            Bundle bundle = msg.getData();

            // A missing key reads as false, which counts as failure.
            boolean requestStatus = bundle.getBoolean("REQUEST_STATUS");

            if(requestStatus){
                Intent paymentoptions_intent = new Intent(this, PaymentOptionsActivity.class);
                paymentoptions_intent.putExtra(getString(R.string.tag_is_from_buy_now), fromBuyNow);
                paymentoptions_intent.putExtra("payment_amount", paymentAmount);
                startActivityForResult(paymentoptions_intent, 306);
                overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
            }
        }catch (Exception e){
            new ExceptionReportTask(MyAddressesActivity.this, e, getResources().getString(R.string.app_id), getResources().getString(R.string.api_key), getClass().getSimpleName()).execute();
            /*Show no data available view*/
            setViewState(3);
        }
    }

    /**
     * Dismisses the dialog before reading the reply so it closes on every outcome. On success it
     * logs the selected address, then chooses the next screen. On failure it shows either the
     * cart-update dialog or the server message.
     */
    private void handleShippingResult(Message msg) {
        progressDialog.dismiss();

        Bundle bundle = msg.getData();

        boolean requestStatus = bundle.getBoolean("REQUEST_STATUS");

        if(requestStatus){
            // True opens ShippingChargesActivity with code 305; false skips straight to
            // PaymentOptionsActivity with code 306. A missing key reads as false.
            boolean isShippingChargeRequired = bundle.getBoolean(getString(R.string.shipping_charge_req));
            // Tracking sits in its own try so an analytics failure, such as a stale
            // selectedPosition, still lets navigation continue.
            try {
                if (!TextUtils.isEmpty(guestEmail)) {
                    trackGuestAddressSelection(addressAdapter.guestAddresses.get(selectedPosition));
                } else {
                    AddressModel address = addressAdapter.addresses.get(selectedPosition);
                    trackAddressSelection(address);
                }
            } catch (Exception e) {
                new ExceptionReportTask(MyAddressesActivity.this, e, getResources().getString(R.string.app_id), getResources().getString(R.string.api_key), getClass().getSimpleName()).execute();
            }
            if (isShippingChargeRequired) {
                Intent intent = new Intent(MyAddressesActivity.this, ShippingChargesActivity.class);
                intent.putExtra(getString(R.string.tag_is_from_buy_now), fromBuyNow);
                intent.putExtra("payment_amount", paymentAmount);
                startActivityForResult(intent, 305);
                overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
            } else {
                Intent intent = new Intent(MyAddressesActivity.this, PaymentOptionsActivity.class);
                intent.putExtra(getString(R.string.tag_is_from_buy_now), fromBuyNow);
                // Unlike the shipping-charges branch and handlePaymentResult, this intent carries
                // no payment_amount extra.
                startActivityForResult(intent, 306);
                overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
            }
        } else {
            // A checkout failure ends in a dialog that closes this screen. Any other failure only
            // shows the message as a toast.
            if (bundle.containsKey(getString(R.string.tag_checkout_failure))) {
                ArrayList<ShoppingCartItem> validateArray = null;
                if (bundle.containsKey(getString(R.string.validate_list))) {
                    validateArray = (ArrayList<ShoppingCartItem>) bundle.getSerializable(getString(R.string.validate_list));
                }

                String msg1 = bundle.getString(getString(R.string.tag_checkout_failure));
                showCartUpdateDialog(msg1, validateArray);
            }
            else {
                showToast(bundle.getString(getString(R.string.message)));
            }

        }
    }

    /**
     * Puts the selected address fields, the cart amount as text (12.5f becomes "12.5") and two
     * platform values into macros. It labels the event as an address selection and sends it
     * through sendAnalytics. Name and street are joined with single spaces.
     */
    private void trackAddressSelection(AddressModel address) {
        try {
            AppFunctions plobalFunctions = AppFunctions.getInstance(this);
            HashMap<String, Object> macros = new HashMap<>();
            macros.put(getString(R.string.tag_analytics_macro_name), address.getFirst_name() + " " +
                    address.getLast_name());
            macros.put(getString(R.string.tag_analytics_macro_company), address.getCompany());
            macros.put(getString(R.string.tag_analytics_macro_address), address.getAddress1() + " " + address.getAddress2());
            macros.put(getString(R.string.tag_analytics_macro_city), address.getCity());
            macros.put(getString(R.string.tag_analytics_macro_province), address.getState());
            macros.put(getString(R.string.tag_analytics_macro_country), address.getCountry());
            macros.put(getString(R.string.tag_analytics_macro_zipcode), address.getPincode());
            macros.put(getString(R.string.tag_analytics_macro_mobile_no), address.getMobile());
            macros.put(getString(R.string.tag_analytics_macro_cart_amount), String.valueOf(paymentAmount));
            macros.put(getString(R.string.tag_analytics_macro_platform), getString(R.string.tag_analytics_macro_value_platform));
            macros.put(getString(R.string.tag_analytics_macro_ecom_platform), getString(R.string.tag_analytics_macro_value_ecom_platform));
            JSONObject featureInfo = new JSONObject();
            featureInfo.put(getString(R.string.tag_analytics_feature_name), getString(R.string.tag_analytics_address));
            featureInfo.put(getString(R.string.tag_analytics_action), getString(R.string.action_select_address));
            plobalFunctions.sendAnalytics(macros, featureInfo);
        } catch (Exception e) {
            new ExceptionReportTask(MyAddressesActivity.this, e, getResources().getString(R.string.app_id), getResources().getString(R.string.api_key), getClass().getSimpleName()).execute();
        }
    }

    /**
     * Builds the same macros and feature info as trackAddressSelection for an address taken from
     * guestAddresses, so any change to one should be made to both.
     */
    private void trackGuestAddressSelection(AddressModel address) {
        try {
            AppFunctions plobalFunctions = AppFunctions.getInstance(this);
            HashMap<String, Object> macros = new HashMap<>();
            macros.put(getString(R.string.tag_analytics_macro_name), address.getFirst_name() + " " +
                    address.getLast_name());
            macros.put(getString(R.string.tag_analytics_macro_company), address.getCompany());
            macros.put(getString(R.string.tag_analytics_macro_address), address.getAddress1() + " " + address.getAddress2());
            macros.put(getString(R.string.tag_analytics_macro_city), address.getCity());
            macros.put(getString(R.string.tag_analytics_macro_province), address.getState());
            macros.put(getString(R.string.tag_analytics_macro_country), address.getCountry());
            macros.put(getString(R.string.tag_analytics_macro_zipcode), address.getPincode());
            macros.put(getString(R.string.tag_analytics_macro_mobile_no), address.getMobile());
            macros.put(getString(R.string.tag_analytics_macro_cart_amount), String.valueOf(paymentAmount));
            macros.put(getString(R.string.tag_analytics_macro_platform), getString(R.string.tag_analytics_macro_value_platform));
            macros.put(getString(R.string.tag_analytics_macro_ecom_platform), getString(R.string.tag_analytics_macro_value_ecom_platform));
            JSONObject featureInfo = new JSONObject();
            featureInfo.put(getString(R.string.tag_analytics_feature_name), getString(R.string.tag_analytics_address));
            featureInfo.put(getString(R.string.tag_analytics_action), getString(R.string.action_select_address));
            plobalFunctions.sendAnalytics(macros, featureInfo);
        } catch (Exception e) {
            new ExceptionReportTask(MyAddressesActivity.this, e, getResources().getString(R.string.app_id), getResources().getString(R.string.api_key), getClass().getSimpleName()).execute();
        }
    }

    /**
     * The dialog is non-cancelable, so OK is the only way out. OK returns RESULT_OK with the
     * checkout-failure flag and finishes. The cartValid "false" marker and the item list are added
     * only when cartItems is non-null and non-empty.
     */
    private void showCartUpdateDialog(final String msg, final ArrayList<ShoppingCartItem> cartItems) {
        try {
            AlertDialog.Builder alert = new AlertDialog.Builder(MyAddressesActivity.this);
            alert.setCancelable(false);
            alert.setTitle(getString(R.string.dialog_update_cart_alert));
            alert.setMessage(msg);
            alert.setPositiveButton(getString(R.string.Ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                    Intent intent = new Intent();
                    intent.putExtra(getString(R.string.tag_checkout_failure), true);
                    // An empty or null list still finishes with the failure flag, just without
                    // item details.
                    if (cartItems != null && cartItems.size() > 0) {
                        intent.putExtra(getString(R.string.cartValid), "false");
                        intent.putExtra(getString(R.string.validate_list), cartItems);
                    }
                    setResult(RESULT_OK, intent);
                    finish();
                    // Uses the reverse slide, matching onBackPressed, since this screen is being
                    // left.
                    overridePendingTransition(R.anim.shopify_left_in, R.anim.shopify_right_out);
                }
            });
            AlertDialog alertDialogMessage = alert.create();
            alertDialogMessage.show();
        } catch (Exception e) {
            new ExceptionReportTask(MyAddressesActivity.this, e, getResources().getString(R.string.app_id), getResources().getString(R.string.api_key), getClass().getSimpleName()).execute();
        }
    }

    /**
     * Handles every what-22 reply. It cancels the dialog, then branches on the reply TAG into
     * list, config or delete handling. A null TAG throws at equalsIgnoreCase and lands in the
     * catch, which shows the no-data view.
     */
    private void handleAddressResponse(Message msg){
        try {
            if (progressDialog !=null) {
                progressDialog.cancel();
            }

            Bundle bundle = msg.getData();

            boolean requestStatus = bundle.getBoolean("REQUEST_STATUS");

            String requestTag = bundle.getString("TAG");
            if(requestTag.equalsIgnoreCase(getString(R.string.list))){
                if(requestStatus){
                    /*Request successful*/
                    /*Get list from bundle*/
                    if (bundle.containsKey(getString(R.string.tag_position))) {
                        ArrayList<AddressModel> address_list = (ArrayList<AddressModel>) bundle.getSerializable(getResources().getString(R.string.list));
                        selectedPosition = bundle.getInt(getResources().getString(R.string.tag_position));

                        // A missing list becomes empty so the size check and getCount do not
                        // throw.
                        if (address_list == null)
                            address_list = new ArrayList<>();

                        addressAdapter.setGuestAddresses(address_list);
                        if (address_list.size() > 0) {
                            /*Show listview*/
                            setViewState(2);
                        } else {
                            /*Show no data available view*/
                            setViewState(3);
                        }
                    } else {
                        /*Get list from AppState*/
                        List<AddressModel> address_list = AppState.getInstance(this).getAddressList();
                        if (address_list != null) {
                            addressAdapter.setAddresses(address_list);
                            if (address_list.size() > 0) {
                                /*Show listview*/
                                setViewState(2);
                            } else {
                                /*Show no data available view*/
                                setViewState(3);
                            }
                        } else {
                            /*Show no data available view*/
                            addressAdapter.notifyDataSetChanged();
                            setViewState(3);
                        }
                    }
                }else{
                    /*Request failed*/
                    /*Show no data available view*/
                    setViewState(3);
                }

            }else if(requestTag.equalsIgnoreCase(getString(R.string.config))){
                if(requestStatus){
                    /*Get config from bundle*/
                    String configData = bundle.getString(getString(R.string.config));
                    // getBoolean throws if either key is absent. The catch then shows the no-data
                    // view and leaves both flags at their earlier values.
                    JSONObject configdata = new JSONObject(configData);
                    editAvailable = configdata.getBoolean(getString(R.string.my_address_edit_avail));
                    removeAvailable = configdata.getBoolean(getString(R.string.my_address_remove_avail));
                }else{
                    /*Request failed*/
                    editAvailable = true;
                    removeAvailable = true;
                }

            }else if(requestTag.equalsIgnoreCase(getString(R.string.delete))){
                if(requestStatus){
                    /*Request successful*/
                    if (bundle.containsKey(getString(R.string.guest_login))) {
                        loadGuestAddresses();
                    } else {
                        /*Get update list from AppState*/
                        List<AddressModel> address_list = AppState.getInstance(this).getAddressList();
                        if (address_list != null && address_list.size() > 0) {
                            selectedPosition = findAddressPosition(address_list);
                            addressAdapter.setAddresses(address_list);
                            /*Show listview*/
                            setViewState(2);
                        } else {
                            /*Show no data available view*/
                            setViewState(3);
                        }
                    }

                }else{
                    // The error text is stored under a key equal to the TAG value, so the delete
                    // tag doubles as the message key.
                    if (bundle.containsKey(requestTag)) {
                        String message = bundle.getString(requestTag);
                        if(message.contains(getString(R.string.tag_access_denied))){
                            // session expired: broadcast logout and ask the user to confirm
                            this.sendBroadcast(new Intent("logout_broadcast"));
                            showConfirmDialog(
                                    getString(R.string.session_expire),
                                    false, new SessionExpiredListener() {
                                        @Override
                                        public void onOkClick() {
                                            LogHelper.log( "Base-logout-setOnClickListener");

                                            Bundle bundle = new Bundle();
                                            bundle.putString(getString(R.string.tag_analytics_macro_source_screen), getString(R.string.tag_analytics_value_my_profile));
                                            // What 23 is sent with the source-screen macro. The
                                            // result then carries the access-denied flag so the
                                            // caller can react after this screen finishes.
                                            sendMessage(23, bundle);
                                            Intent logoutIntent = new Intent();
                                            logoutIntent.putExtra(getString(R.string.tag_access_denied), true);
                                            setResult(RESULT_OK, logoutIntent);
                                            finish();
                                        }
                                    });
                        }else{
                            /*Request failed*/
                            showToast(message);
                        }
                    }
                    // The no-data view is shown only when nothing is listed. Otherwise the
                    // existing rows stay after a failed delete.
                    if (addressAdapter == null || addressAdapter.getCount() < 1) {
                        /*Show no data available view*/
                        setViewState(3);
                    }
                }

            }
        } catch (Exception e) {
            new ExceptionReportTask(MyAddressesActivity.this, e, getResources().getString(R.string.app_id), getResources().getString(R.string.api_key), getClass().getSimpleName()).execute();
            /*Show no data available view*/
            setViewState(3);
        }
    }


    /**
     * Returns the index in address_list whose id matches the address stored in AppState, which is
     * whatever confirm or confirmRemoveAddress stored last. If selectedPosition is not below the
     * list size, or no id matches, it returns 0. For example, a matching id at index 2 of a 3-item
     * list returns 2.
     */
    private int findAddressPosition(List<AddressModel> address_list) {
        if (selectedPosition < address_list.size()) {
            AddressModel storedAddress = AppState.getInstance(this).getSelectedAddress();

            for (int i = 0; i < address_list.size(); i++) {
                AddressModel updatedAddress = address_list.get(i);

                // Ids are compared with equals, so the stored address and its id must be non-null;
                // a null throws into handleAddressResponse's catch.
                if (storedAddress.getId().equals(updatedAddress.getId()))
                    return i;
            }
        }
        return 0;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A screen closed with no result intent, for example by back, leaves this activity
        // unchanged.
        if (data != null) {
            LogHelper.log(logPrefix + "onActivityResult");
            switch (requestCode) {
                case 305:
                    // A checkout failure from shipping charges is passed upward as RESULT_OK with
                    // the flag, so each screen in the chain finishes in turn.
                    if(data.hasExtra(getString(R.string.tag_checkout_failure))){
                        Intent intent = new Intent();
                        intent.putExtra(getString(R.string.tag_checkout_failure), true);
                        setResult(RESULT_OK, intent);
                        finish();
                        overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
                    }
                    break;
                case 306:
                    if(data.hasExtra(getString(R.string.tag_checkout_failure))){
                        Intent intent = new Intent();
                        intent.putExtra(getString(R.string.tag_checkout_failure), true);
                        setResult(RESULT_OK, intent);
                        finish();
                        overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
                    }
                    break;
                case 307:
                    // Access denied from the edit screen closes this one without setting a result.
                    if (data.hasExtra(getString(R.string.tag_access_denied))) {
                        finish();
                        overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
                    }else{
                        if(data.hasExtra(getString(R.string.add))){
                            // After an add, the first row is ticked. onResume runs after this
                            // callback and reloads the list, so the tick applies to the fresh
                            // list.
                            selectedPosition = 0;
                        }
                    }
                    break;
            }
        }
    }


    /**
     * Non-static inner adapter that reads the activity's guestEmail, selectedPosition,
     * editAvailable, removeAvailable and confirmButtonLayout directly. getItem returns null and
     * getItemId returns 0, so callers use the lists, not the adapter, to get addresses.
     */
    class AddressListAdapter extends BaseAdapter {

        MyAddressesActivity activity;
        List<AddressModel> addresses;
        ArrayList<AddressModel> guestAddresses;
        /**
         * Overwritten by bindView for every row before getView reads it, so it always describes
         * the row being drawn.
         */
        boolean isDefaultSelected;

        public AddressListAdapter(MyAddressesActivity activity, ArrayList<AddressModel> addresses) {
            super();
            this.activity = activity;
            this.addresses = addresses;
        }

        /**
         * Fills only guestAddresses; addresses stays null in guest mode.
         */
        public AddressListAdapter(MyAddressesActivity activity, ArrayList<AddressModel> addresses, boolean isDefaultSelected) {
            super();
            this.activity = activity;
            this.guestAddresses = addresses;
        }

        @Override
        public int getCount() {
            // Must agree with the guestEmail test in bindView and the click handlers, or positions
            // would index the wrong list.
            return TextUtils.isEmpty(guestEmail) ? addresses.size() : guestAddresses.size();
        }

        /**
         * Replaces the list reference rather than copying it, then redraws.
         */
        public void setAddresses(List<AddressModel> address) {
            this.addresses = address;

            this.notifyDataSetChanged();
        }

        public void setGuestAddresses(ArrayList<AddressModel> address) {
            this.guestAddresses = address;
            this.notifyDataSetChanged();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        private class ViewHolder {
            LinearLayout detailView;
            TextView bottomView;
            View borderView;
            RelativeLayout editView;
            RelativeLayout removeView;
            ImageView removeImageView;
            ImageView editImageView;
            ImageView selectedImageView;

            TextView nameView;
            TextView mobileView;
            TextView companyView;
            TextView addressView;
            TextView cityView;
            TextView stateView;
            TextView countryView;
        }

        /**
         * The first call for a recycled slot inflates the row and caches its views in a ViewHolder
         * tag; later calls reuse them. Each call then sets the margins, binds the text, draws the
         * selection icon, shows or hides edit and remove, and reattaches click listeners for this
         * position.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            View rowView = convertView;

            try {
                LayoutInflater capInflater = activity.getLayoutInflater();
                if (convertView == null) {
                    rowView = capInflater.inflate(R.layout.activity_myaddresses_item, null);
                    holder = new ViewHolder();
                    holder.bottomView = (TextView) rowView.findViewById(R.id.myaddresses_item_row_bottom_view);
                    holder.borderView = (View) rowView.findViewById(R.id.myaddresses_border_view);
                    holder.editView = (RelativeLayout) rowView.findViewById(R.id.myaddresses_item_row_edit_view);
                    holder.removeView = (RelativeLayout) rowView.findViewById(R.id.myaddresses_item_row_remove_view);
                    holder.removeImageView = (ImageView) rowView.findViewById(R.id.myaddresses_item_row_remove_imageview);
                    holder.editImageView = (ImageView) rowView.findViewById(R.id.myaddresses_item_row_edit_imageview);
                    holder.detailView = (LinearLayout) rowView.findViewById(R.id.myaddresses_detail_view);
                    holder.nameView = (TextView) rowView.findViewById(R.id.myaddresses_item_row_name);
                    holder.mobileView = (TextView) rowView.findViewById(R.id.myaddresses_item_row_mobile);
                    holder.companyView = (TextView) rowView.findViewById(R.id.myaddresses_item_row_company);
                    holder.addressView = (TextView) rowView.findViewById(R.id.myaddresses_item_row_address);
                    holder.cityView = (TextView) rowView.findViewById(R.id.myaddresses_item_row_city);
                    holder.stateView = (TextView) rowView.findViewById(R.id.myaddresses_item_row_state);
                    holder.countryView = (TextView) rowView.findViewById(R.id.myaddresses_item_row_country);
                    holder.selectedImageView = (ImageView) rowView.findViewById(R.id.myaddresses_item_row_address_selected);
                    rowView.setTag(holder);
                } else {
                    holder = (ViewHolder) rowView.getTag();
                }
                // In favorite mode (confirm hidden) the circle is hidden and the details get a 16
                // px left margin, since setMargins takes pixels.
                if (confirmButtonLayout.getVisibility() == View.GONE) {
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.detailView.getLayoutParams();
                    params.setMargins(16, 5, 0, 5);
                    holder.detailView.setLayoutParams(params);
                    holder.selectedImageView.setVisibility(View.GONE);
                } else {
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.detailView.getLayoutParams();
                    params.setMargins(0, 5, 0, 0);
                    holder.detailView.setLayoutParams(params);
                    holder.selectedImageView.setVisibility(View.VISIBLE);
                }
                // Must run before the tick check below, because it sets isDefaultSelected for this
                // row.
                bindView(holder, position);
                holder.removeImageView.setColorFilter(getResources().getColor(R.color.img_remove_color));
                // Overrides the filter set on the line above with the same color, resolved through
                // ContextCompat.
                holder.removeImageView.setColorFilter(ContextCompat.getColor(activity, R.color.img_remove_color));
                holder.editImageView.setColorFilter(ContextCompat.getColor(activity, R.color.img_remove_color));
                // With no choice yet, every default row is ticked; otherwise only the chosen row
                // is. For example, rows [A, B(default)] with -1 tick B, and after tapping row 0
                // only A is ticked.
                if (selectedPosition == -1 && isDefaultSelected) {
                    holder.selectedImageView.setImageResource(R.drawable.icon_address_selected);
                    holder.selectedImageView.setColorFilter(ContextCompat.getColor(activity, R.color.toolbar_background_color));
                } else if (selectedPosition != -1 && selectedPosition == position) {
                    holder.selectedImageView.setImageResource(R.drawable.icon_address_selected);
                    holder.selectedImageView.setColorFilter(ContextCompat.getColor(activity, R.color.toolbar_background_color));
                } else {
                    holder.selectedImageView.setImageResource(R.drawable.circle_with_border_drawable);
                    holder.selectedImageView.setColorFilter(ContextCompat.getColor(activity, R.color.grid_background_color));
                }

                /*Edit view*/
                if (editAvailable) {
                    holder.bottomView.setVisibility(View.VISIBLE);
                    holder.editView.setVisibility(View.VISIBLE);
                } else {
                    holder.bottomView.setVisibility(View.GONE);
                    holder.editView.setVisibility(View.GONE);
                }

                // This block runs after the edit block, so bottomView ends up following
                // removeAvailable when exactly one of the two is enabled.
                if (removeAvailable) {
                    holder.bottomView.setVisibility(View.VISIBLE);
                    holder.removeView.setVisibility(View.VISIBLE);
                } else {
                    holder.bottomView.setVisibility(View.GONE);
                    holder.removeView.setVisibility(View.GONE);
                }
                // With neither action available the separator border is hidden too.
                if (!editAvailable && !removeAvailable) {
                    holder.bottomView.setVisibility(View.GONE);
                    holder.borderView.setVisibility(View.GONE);
                } else {
                    holder.borderView.setVisibility(View.VISIBLE);
                }

                // Listeners are replaced on every bind so the captured position matches the data
                // now shown in a recycled row.
                holder.editView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        LogHelper.log(logPrefix + "edit_view-setOnClickListener");
                        Intent edit_intent = new Intent(MyAddressesActivity.this, EditAddressActivity.class);
                        edit_intent.putExtra("TAG", getString(R.string.edit));
                        if (TextUtils.isEmpty(guestEmail)) {
                            // Signed-in edits pass the address through AppState, while guest edits
                            // pass it as extras along with the email.
                            AppState.getInstance(MyAddressesActivity.this).setSelectedAddress(addresses.get(position));
                        } else {
                            edit_intent.putExtra(getString(R.string.address_model), guestAddresses.get(position));
                            edit_intent.putExtra(getResources().getString(R.string.guest_email),guestEmail);
                        }
                        startActivityForResult(edit_intent, 307);
                        overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
                    }
                });
                holder.removeView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        LogHelper.log(logPrefix + "remove_view-setOnClickListener");
                        if (TextUtils.isEmpty(guestEmail)) {
                            // Both dialogs only ask for confirmation; the delete request is sent
                            // from their yes buttons.
                            confirmRemoveAddress(addresses.get(position));
                        } else {
                            confirmRemoveGuestAddress(guestAddresses.get(position));
                        }
                    }
                });
            } catch (Exception e) {
                new ExceptionReportTask(MyAddressesActivity.this, e, getResources().getString(R.string.app_id), getResources().getString(R.string.api_key), getClass().getSimpleName()).execute();
            }

            return rowView;
        }

        /**
         * Every field starts as an empty string so missing values show as blank rather than
         * "null". Both branches read the same fields and differ only in which list they index.
         */
        private void bindView(ViewHolder holder, int position) {

            String name = "";
            String lastName = "";
            String address1 = "";
            String address2 = "";
            String city = "";
            String state = "";
            String pincode = "";
            String company = "";
            String country = "";
            String mobile = "";

            /*Assign data to views in holder*/
            if (TextUtils.isEmpty(guestEmail)) {
                AddressModel address = addresses.get(position);
                if(!TextUtils.isEmpty(address.getFirst_name())) {
                    name = address.getFirst_name();
                }
                if(!TextUtils.isEmpty(address.getLast_name())) {
                    lastName = address.getLast_name();
                }
                if(!TextUtils.isEmpty(address.getCity())) {
                    city = address.getCity();
                }
                if(!TextUtils.isEmpty(address.getAddress1())) {
                    address1 = address.getAddress1();
                }
                if(!TextUtils.isEmpty(address.getAddress2())) {
                    address2 = address.getAddress2();
                }
                if(!TextUtils.isEmpty(address.getState())) {
                    state = address.getState();
                }
                if(!TextUtils.isEmpty(address.getPincode())) {
                    pincode = address.getPincode();
                }
                isDefaultSelected = address.isDefault();
                if(!TextUtils.isEmpty(address.getCompany())) {
                    company = address.getCompany();
                }
                if(!TextUtils.isEmpty(address.getCountry())) {
                    country = address.getCountry();
                }
                if(!TextUtils.isEmpty(address.getMobile())){
                    mobile = address.getMobile();
                }
            } else {
                AddressModel address = guestAddresses.get(position);
                if(!TextUtils.isEmpty(address.getFirst_name())){
                    name = address.getFirst_name();
                }
                if(!TextUtils.isEmpty(address.getLast_name())){
                    lastName = address.getLast_name();
                }
                if(!TextUtils.isEmpty(address.getCity())){
                    city = address.getCity();
                }
                if(!TextUtils.isEmpty(address.getAddress1())){
                    address1 = address.getAddress1();
                }
                if(!TextUtils.isEmpty(address.getAddress2())){
                    address2 = address.getAddress2();
                }
                if(!TextUtils.isEmpty(address.getState())){
                    state = address.getState();
                }
                if(!TextUtils.isEmpty(address.getPincode())){
                    pincode = address.getPincode();
                }
                isDefaultSelected = address.isDefault();
                if(!TextUtils.isEmpty(address.getCompany())){
                    company = address.getCompany();
                }
                if(!TextUtils.isEmpty(address.getCountry())){
                    country = address.getCountry();
                }
                if(!TextUtils.isEmpty(address.getMobile())){
                    mobile = address.getMobile();
                }
            }
            // A missing first or last name leaves a stray space in the displayed name.
            holder.nameView.setText(name + " "+lastName);
            if (!TextUtils.isEmpty(mobile)) {
                // The mobile number is placed into a formatted string resource and parsed as HTML,
                // so markup in that resource is rendered.
                holder.mobileView.setText(Html.fromHtml(String.format(getString(R.string.myaddresses_item_mobile_number), mobile)));
                holder.mobileView.setVisibility(View.VISIBLE);
            } else {
                holder.mobileView.setVisibility(View.GONE);
            }
            if (!TextUtils.isEmpty(address2)) {
                // For example, "12 Main St" and "Apt 4" become "12 Main St, Apt 4".
                address1 += ", " + address2;
            }
            if (!TextUtils.isEmpty(company)) {
                holder.companyView.setText(company);
                holder.companyView.setVisibility(View.VISIBLE);
            } else {
                holder.companyView.setVisibility(View.GONE);
            }
            holder.addressView.setText(address1);
            // Always shown. For example, city "Springfield" with an empty pincode displays as
            // "Springfield - ".
            holder.cityView.setText(String.format("%s - %s", city, pincode));
            if (!TextUtils.isEmpty(state)) {
                holder.stateView.setText(state);
                holder.stateView.setVisibility(View.VISIBLE);
            } else {
                holder.stateView.setVisibility(View.GONE);
            }
            if (!TextUtils.isEmpty(country)) {
                holder.countryView.setText(country);
                holder.countryView.setVisibility(View.VISIBLE);
            } else {
                holder.countryView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Asks before deleting. On yes it shows the wait dialog, stores the address in AppState and
     * sends a delete request whose bundle carries no address. The reply is handled by the delete
     * branch of handleAddressResponse. No does nothing beyond closing the dialog.
     */
    private void confirmRemoveAddress(final AddressModel address) {
        AlertDialog.Builder popupBuilder = new AlertDialog.Builder(MyAddressesActivity.this);
        popupBuilder
                .setMessage(R.string.should_remove_address)
                .setPositiveButton(getString(R.string.yes_button),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(
                                    DialogInterface dialog,
                                    int which) {
                                progressDialog.setMessage(getResources().getString(R.string.please_wait));
                                progressDialog.show();
                                Bundle bundle = new Bundle();
                                bundle.putString("TAG", getString(R.string.delete));
                                // The service side reads the address to delete from AppState, and
                                // findAddressPosition later reads the same stored value.
                                AppState.getInstance(MyAddressesActivity.this).setSelectedAddress(address);
                                sendMessage(22, bundle);

                            }
                        })
                .setNegativeButton(getResources().getString(R.string.cancel_btn),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // Do nothing
                            }
                        });
        AlertDialog alertDialog = popupBuilder.create();
        alertDialog.show();

    }
    /**
     * Same confirmation as confirmRemoveAddress, but the guest email and address model travel in
     * the bundle instead of AppState. Afterwards the delete branch of handleAddressResponse
     * reloads the guest list when the reply carries the guest_login key.
     */
    private void confirmRemoveGuestAddress(final AddressModel address) {
        AlertDialog.Builder popupBuilder = new AlertDialog.Builder(MyAddressesActivity.this);
        popupBuilder
                .setMessage(R.string.should_remove_address)
                .setPositiveButton(getString(R.string.yes_button),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(
                                    DialogInterface dialog,
                                    int which) {
                                progressDialog.setMessage(getResources().getString(R.string.please_wait));
                                progressDialog.show();
                                Bundle bundle = new Bundle();
                                bundle.putString("TAG", getString(R.string.delete));
                                bundle.putString(getResources().getString(R.string.guest_email), guestEmail);
                                bundle.putSerializable(getString(R.string.address_model), address);
                                sendMessage(22, bundle);

                            }
                        })
                .setNegativeButton(getResources().getString(R.string.cancel_btn),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // Do nothing

                            }
                        });
        AlertDialog alertDialog = popupBuilder.create();
        alertDialog.show();

    }
}
