/*
 * Collects credit card details for checkout, checks them on the device and sends them as message
 * 46 through the base activity's sendMessageWithReply. The reply comes back to MessengerHandler,
 * which routes it to ThankYouActivity, an error dialog, or a result returned to the calling
 * screen. The screen also shows the shipping address, parsed from JSON in the launching intent.
 * onCreate finds the views before binding the address and creates the messenger before any pay
 * click can send. The progress dialog opened on send is cancelled when a reply with the matching
 * tag arrives.
 */
package elvidor.android.app.activities;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.support.design.widget.TextInputLayout;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import elvidor.android.app.R;
import elvidor.android.app.a.FontArrayAdapter;
import elvidor.android.app.core.LogHelper;
import elvidor.android.app.view.ErrorSpan;

import com.payment.card.CreditCardRequest;
import com.facebook.FacebookSdk;
import com.google.gson.Gson;

import ecommerce.plobalapps.shopify.buy3.model.Checkout;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

import privaza.android.baselib.core.AppGlobals;
import privaza.android.baselib.core.ExceptionReportTask;
import privaza.android.baselib.core.Logger;
import privaza.android.baselib.core.AppFunctions;
import privaza.android.baselib.model.FormModel;
import privaza.android.baselib.model.PaymentOptionsModel;

public class CardDetailsActivity extends ShopBaseActivity {

    /**
     * Non-cancelable "please wait" dialog. It is shown after a payment request is sent and
     * cancelled in handleCardPaymentResponse, so the user cannot tap Pay Now twice while a request
     * is in flight.
     */
    private ProgressDialog progressDialog = null;

    /**
     * Wraps MessengerHandler and is passed as the reply target on every send, so replies reach
     * handleMessage on the main thread.
     */
    private Messenger messenger;

    private TextInputLayout cardNumberLayout;
    private TextInputLayout firstNameLayout;
    private TextInputLayout lastNameLayout;
    private EditText firstNameEditText;
    private EditText lastNameEditText;
    private EditText cardNumberEditText;
    private Spinner expiryMonthSpinner;
    private Spinner expiryYearSpinner;
    private EditText cvvEditText;
    private Button payNowButton;
    private TextView deliveryToTextView;
    private TextView deliveryToAddressTextView;
    private TextView cityTextView;
    private TextView stateTextView;
    private TextView countryTextView;
    private TextView mobileNumberTextView;

    /**
     * Span styled with the app typeface and applied to each TextInputLayout error message, so
     * error text uses the app's font.
     */
    private ErrorSpan errorSpan;
    /**
     * Payment option chosen on the previous screen. It stays null when the intent lacks it, and it
     * is forwarded to ThankYouActivity only when present.
     */
    private PaymentOptionsModel paymentModel;

    /**
     * Forwarded unchanged to ThankYouActivity, so the next screen knows whether checkout began
     * from a buy-now flow.
     */
    private boolean isFromBuyNow = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_card_payment);
        LogHelper.log("CredPg-onCreate");
        Intent intent = getIntent();
        // The hasExtra check keeps the default false when the caller never set the flag.
        if (intent != null && intent.hasExtra(getString(R.string.tag_is_from_buy_now))) {
            isFromBuyNow = intent.getBooleanExtra(getString(R.string.tag_is_from_buy_now), false);
        }
        Logger.log("is_from_buy_now", getClass().getSimpleName() + " " + String.valueOf(isFromBuyNow));
        if (intent != null && intent.hasExtra(getString(R.string.tag_payment_model))) {
            paymentModel = (PaymentOptionsModel) intent.getSerializableExtra(getString(R.string.tag_payment_model));
            Logger.log("payment_model", "Mode " + paymentModel.getName());
        } else
            Logger.log("payment_model", "Mode Not Received");

        // AppGlobals.appTypeface must already be set here, because the span captures it once and
        // reuses it for every error.
        errorSpan = new ErrorSpan(AppGlobals.appTypeface);

        // initComponents must run before readAddressFromIntent, because bindAddress writes into
        // the text views it finds. Called earlier, those fields would be null and the exception
        // would only be reported.
        initComponents();
        // The messenger is created here, before any click can reach payNowListener, because
        // sendMessage passes it on every request.
        this.messenger = new Messenger(new MessengerHandler());
        this.progressDialog = new ProgressDialog(this);
        this.progressDialog.setTitle(getString(R.string.loading));
        this.progressDialog.setMessage(getString(R.string.please_wait));
        this.progressDialog.setCancelable(false);

        readAddressFromIntent(intent);
    }

    /**
     * Parses the shipping address JSON from the intent and fills the address views. Gson returns
     * null for a null string, so a missing extra leads bindAddress to skip quietly. Malformed JSON
     * throws and is sent to ExceptionReportTask, leaving the address views unchanged.
     */
    private void readAddressFromIntent(Intent intent) {
        if (intent != null) {
            try {
                String addressData = intent.getStringExtra(getString(R.string.address));
                Gson gson = new Gson();
                Checkout.CheckoutShippingAddress address = gson.fromJson(addressData, Checkout.CheckoutShippingAddress.class);
                bindAddress(address);
            } catch (Exception e) {
                new ExceptionReportTask(this, e, getResources().getString(R.string.app_id), getResources().getString(R.string.api_key), this.getClass().getSimpleName()).execute();
            }
        }
    }


    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    public void sendMessage(int what, Bundle data) {
        sendMessageWithReply(what, data, messenger);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.toolbar_menu, menu);
        // The shared toolbar menu includes search, which this payment screen removes after
        // inflating.
        menu.removeItem(R.id.action_search);
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        LogHelper.log("CredPg-onResume");

        // Reports a screen view on every resume, not only on first creation, so returning to this
        // screen counts again.
        trackScreenView();
    }


    private void initComponents() {
        LogHelper.log("CredPg-initComponents");
        // Each TextInputLayout wraps the EditText found after it. Errors are set on the layout,
        // while text is read from the EditText.
        this.cardNumberLayout = (TextInputLayout) findViewById(R.id.txtView_card_number);
        this.cardNumberEditText = (EditText) findViewById(R.id.editTxt_card_number);
        this.firstNameLayout = (TextInputLayout) findViewById(R.id.txtView_credit_card_firstname);
        this.firstNameEditText = (EditText) findViewById(R.id.editTxt_card_firstname);
        this.lastNameLayout = (TextInputLayout) findViewById(R.id.txtView_credit_card_lastname);
        this.lastNameEditText = (EditText) findViewById(R.id.editTxt_card_lastname);
        this.expiryMonthSpinner = (Spinner) findViewById(R.id.expiry_month_sp);
        // Each adapter is attached right after its spinner is found, because the setup methods use
        // the spinner fields directly.
        setupExpiryMonthSpinner();
        this.expiryYearSpinner = (Spinner) findViewById(R.id.expiry_year_sp);
        setupExpiryYearSpinner();

        this.cvvEditText = (EditText) findViewById(R.id.EditText_cvv);

        this.payNowButton = (Button) findViewById(R.id.btn_pay_now);
        assert this.payNowButton != null;
        this.payNowButton.setOnClickListener(payNowListener);
        this.deliveryToTextView = (TextView) findViewById(R.id.delivery_to_textview);
        this.deliveryToAddressTextView = (TextView) findViewById(R.id.delivery_to_address_textview);
        this.cityTextView = (TextView) findViewById(R.id.address_city_textview);
        this.stateTextView = (TextView) findViewById(R.id.address_state_textview);
        this.countryTextView = (TextView) findViewById(R.id.address_country_textview);
        this.mobileNumberTextView = (TextView) findViewById(R.id.mobile_number_value_textview);

        // The arrow icons next to the spinners forward taps to the spinners through performClick,
        // so tapping the icon opens the same dropdown.
        View button = findViewById(R.id.expiry_month_icon_iv);
        assert button != null;
        button.setOnClickListener(expiryMonthIconListener);
        View expiryYearButton = findViewById(R.id.expiry_year_icon_iv);
        assert expiryYearButton != null;
        expiryYearButton.setOnClickListener(expiryYearIconListener);

    }

    /**
     * Fills the month spinner with "1" to "12" in order. payNowListener relies on this order when
     * it turns the selected position back into a month number (position + 1).
     */
    private void setupExpiryMonthSpinner() {
        ArrayList<String> expirtMonth = new ArrayList<>();
        for (int i = 1; i <= 12; i++)
            expirtMonth.add(String.valueOf(i));

        FontArrayAdapter monthAdapter = new FontArrayAdapter(this, android.R.layout.simple_spinner_item, expirtMonth);
        monthAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        expiryMonthSpinner.setAdapter(monthAdapter);

    }

    /**
     * Builds a screen-view analytics event: a JSON object with the credit-card feature name and a
     * "screens" action, plus a platform macro map. Both are handed to the AppFunctions singleton.
     * Any failure is reported with the client app id and an empty key instead of being thrown.
     */
    private void trackScreenView() {
        try {
            AppFunctions plobalFunctions = AppFunctions.getInstance(this);
            JSONObject jsonData = new JSONObject();
            String feature = getString(R.string.tag_analytics_credit_card);

            jsonData.put(getString(R.string.tag_analytics_feature_name), feature);
            jsonData.put(getString(R.string.tag_analytics_action), getString(R.string.tag_analytics_screens));
            HashMap<String, Object> defMap = new HashMap<>();
            defMap.put(getString(R.string.tag_analytics_macro_platform), getString(R.string.tag_analytics_macro_value_platform));

            plobalFunctions.sendGaTrackingEvents(defMap, jsonData);

        } catch (Exception ex) {
            new ExceptionReportTask(this, ex, AppGlobals.clientInfo.getApp_id(), "", this.getClass().getSimpleName()).execute();
        }
    }

    /**
     * Lists the years 2018 to 2100 inclusive (83 entries) as full four-digit strings. Only the
     * last two digits are sent with the request.
     */
    private void setupExpiryYearSpinner() {
        ArrayList<String> years = new ArrayList<>();
        for (int i = 2018; i <= 2100; i++)
            years.add(String.valueOf(i));

        FontArrayAdapter yearAdapter = new FontArrayAdapter(this, android.R.layout.simple_spinner_item, years);
        yearAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        expiryYearSpinner.setAdapter(yearAdapter);
    }

    @Override
    protected void onServiceBound(ComponentName name, IBinder binder) {
        setToolbarSpannedTitle(Html.fromHtml(getString(R.string.title_checkout)));
    }

    @SuppressLint("HandlerLeak")
    private class MessengerHandler extends Handler {

        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 46:
                    handleCardPaymentResponse(msg);
                    break;
            }
        }

    }

    /**
     * Acts only on replies whose TAG equals the string sent as TAG with the request, so replies to
     * other requests are ignored and leave the progress dialog open. The first matching case wins,
     * checked in this order: checkout failure, payment failure, success (REQUEST_STATUS true), a
     * list of card field errors, then a plain error message.
     */
    private void handleCardPaymentResponse(Message msg) {
        try {
            Bundle data = msg.getData();
            boolean requestStatus = data.getBoolean("REQUEST_STATUS");
            if (data.containsKey("TAG") && data.getString("TAG").equalsIgnoreCase(getString(R.string.add))) {
                if (data.containsKey(getString(R.string.tag_checkout_failure))) {
                    // A checkout failure shows a dialog whose OK button returns to the caller with
                    // a flag, instead of going forward.
                    showCheckoutFailureDialog(data.getString(getString(R.string.tag_checkout_failure)));
                } else if (data.containsKey(getString(R.string.tag_payment_failure))) {
                    // A payment failure still goes on to ThankYouActivity, but passes the failure
                    // text so that screen can show it. This activity finishes so Back does not
                    // return to the card form.
                    Intent intent = new Intent(this, ThankYouActivity.class);
                    if (paymentModel != null)
                        intent.putExtra(getString(R.string.tag_payment_model), paymentModel);
                    intent.putExtra(getString(R.string.tag_is_from_buy_now), isFromBuyNow);
                    intent.putExtra(getString(R.string.tag_payment_failure), data.getString(getString(R.string.tag_payment_failure)));
                    startActivity(intent);
                    finish();
                    overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
                } else if (requestStatus) {
                    Intent intent = new Intent(this, ThankYouActivity.class);
                    if (paymentModel != null)
                        intent.putExtra(getString(R.string.tag_payment_model), paymentModel);
                    intent.putExtra(getString(R.string.tag_is_from_buy_now), isFromBuyNow);
                    startActivity(intent);
                    finish();
                } else if (data.containsKey(getString(R.string.tag_credit_card_error)))
                    showValidationDialog((ArrayList<FormModel>) data.getSerializable(getString(R.string.tag_credit_card_error)));
                else if (data.containsKey(getString(R.string.tag_error_message)))
                    showErrorDialog(data.getString(getString(R.string.tag_error_message)));
                // Runs for every TAG-matching reply, including after startActivity and finish, so
                // the dialog is dismissed before the window goes away.
                progressDialog.cancel();
            }

        } catch (Exception e) {
            new ExceptionReportTask(this, e, getResources().getString(R.string.app_id), getResources().getString(R.string.api_key), this.getClass().getSimpleName()).execute();
        }
    }

    /**
     * Shows a non-cancelable alert. Pressing OK finishes this screen with RESULT_OK and the
     * checkout-failure extra set to true, so the calling activity can tell this exit apart from a
     * normal back press in onActivityResult.
     */
    private void showCheckoutFailureDialog(String messageText) {
        try {
            LogHelper.log("CredPg-showCheckoutFailurePopup");
            AlertDialog.Builder dialog = new AlertDialog.Builder(this);
            dialog.setCancelable(false);
            dialog.setTitle(getString(R.string.dialog_update_cart_alert));
            dialog.setMessage(messageText);
            dialog.setPositiveButton(getString(R.string.Ok), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {

                    Intent intent = new Intent();
                    intent.putExtra(getString(R.string.tag_checkout_failure), true);
                    setResult(RESULT_OK, intent);
                    finish();
                    overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
                }
            });
            AlertDialog alert = dialog.create();
            alert.show();
        } catch (Exception e) {
            new ExceptionReportTask(this, e, getResources().getString(R.string.app_id), getResources().getString(R.string.api_key), this.getClass().getSimpleName()).execute();
        }
    }

    /**
     * Shows the server's per-field card errors in a list dialog without a title. The header button
     * only dismisses it, leaving the form as it was so the user can correct fields and tap Pay Now
     * again.
     */
    private void showValidationDialog(ArrayList<FormModel> errorModels) {

        try {
            LogHelper.log("CredPg-showDialogForValidate");
            final Dialog dialog = new Dialog(this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.dialog_update_cart);
            dialog.setCancelable(false);
            ListView listView = (ListView) dialog.findViewById(R.id.updatecart_listview);
            Button msgButton = (Button) dialog.findViewById(R.id.header_msg_Button);
            msgButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            listView.setAdapter(new ValidationErrorAdapter(errorModels));
            dialog.show();
        } catch (Exception e) {
            new ExceptionReportTask(this, e, getResources().getString(R.string.app_id), getResources().getString(R.string.api_key), this.getClass().getSimpleName()).execute();
        }
    }

    private void showErrorDialog(String errorMsg) {
        try {
            LogHelper.log("CredPg-showDialogWithMessage");
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(getString(R.string.dialog_update_cart_alert));
            builder.setCancelable(false);
            builder.setMessage(errorMsg);
            builder.setPositiveButton(getString(R.string.Ok),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog,
                                            int which) {
                            dialog.dismiss();
                        }
                    });
            AlertDialog alert = builder.create();
            alert.show();
        } catch (Exception e) {
            new ExceptionReportTask(this, e, getResources().getString(R.string.app_id), getResources().getString(R.string.api_key), this.getClass().getSimpleName()).execute();
        }
    }

    /**
     * Fills the delivery block from the parsed address. address2 is appended after a comma only
     * when it is not empty, giving for example "12 Main St, Apt 4" or just "12 Main St". Country
     * and zip share one line, separated by a space.
     */
    private void bindAddress(Checkout.CheckoutShippingAddress address) {
        if (address != null) {
            try {
                deliveryToTextView.setText(address.firstName + " " + address.lastName);
                deliveryToAddressTextView.setText(address.address1);
                if (!TextUtils.isEmpty(address.address2)) {
                    deliveryToAddressTextView.setText(deliveryToAddressTextView.getText().toString() + ", " + address.address2);
                }
                cityTextView.setText(address.city);
                stateTextView.setText(address.province);
                countryTextView.setText(address.country + " " + address.zip);
                mobileNumberTextView.setText(address.phone);
            } catch (Exception e) {
                new ExceptionReportTask(this, e, getResources().getString(R.string.app_id), getResources().getString(R.string.api_key), this.getClass().getSimpleName()).execute();
            }
        }
    }

    /**
     * Lists one row per FormModel. The model id is the row heading, and its value is the single
     * detail line.
     */
    private class ValidationErrorAdapter extends BaseAdapter {
        private class ErrorRowHolder {
            TextView productNameView;
            LinearLayout detailsLayout;
        }

        private ArrayList<FormModel> models;

        public ValidationErrorAdapter(ArrayList<FormModel> models) {
            this.models = models;
        }

        @Override
        public int getCount() {
            // Fails if showValidationDialog received a null list. That exception is caught and
            // reported there, so no dialog appears.
            return models.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled rows keep their ErrorRowHolder in the view tag, so findViewById runs only
            // when a row is first inflated.
            ErrorRowHolder holder;
            LayoutInflater inflater = getLayoutInflater();
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.dailog_update_cart_item, null);
                holder = new ErrorRowHolder();
                holder.productNameView = (TextView) convertView.findViewById(R.id.productname_textview);
                holder.detailsLayout = (LinearLayout) convertView.findViewById(R.id.productdetail_linearlayout);
                convertView.setTag(holder);
            } else
                holder = (ErrorRowHolder) convertView.getTag();
            FormModel model = models.get(position);
            holder.productNameView.setText(model.getId());
            ArrayList<String> errorLabel = new ArrayList<>();
            errorLabel.add(model.getValue());
            // A recycled row still holds detail views from its previous position, so they are
            // cleared before the new ones are added. Without this, errors would pile up as the
            // list scrolls.
            holder.detailsLayout.removeAllViews();

            for (int i = 0; i < errorLabel.size(); i++) {
                View rowView = inflater.inflate(R.layout.dialog_update_cart_item_row, null);
                TextView labelTextView = (TextView) rowView.findViewById(R.id.validate_textview);
                labelTextView.setText(errorLabel.get(i));
                holder.detailsLayout.addView(rowView);
            }
            return convertView;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Called after super so the slide-back animation applies to the finish triggered by the
        // default back handling.
        overridePendingTransition(R.anim.shopify_left_in, R.anim.shopify_right_out);
    }

    private void initFacebookSdk() {
        if (FacebookSdk.isInitialized()) {
            // Result is currently unused.
        }
    }

    /**
     * Opens the year dropdown when its arrow icon is tapped.
     */
    View.OnClickListener expiryYearIconListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            LogHelper.log("CredPg-perform_spinner_expiry_year_click");
            expiryYearSpinner.performClick();
        }
    };

    /**
     * Opens the month dropdown when its arrow icon is tapped.
     */
    View.OnClickListener expiryMonthIconListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            LogHelper.log("CredPg-perform_spinner_expiry_month_click");
            expiryMonthSpinner.performClick();
        }
    };

    /**
     * Checks the form in a fixed order and stops at the first problem: card number empty or longer
     * than 19 characters, first name, last name, then a CVV of 3 to 4 characters. Each later
     * branch clears the error on the field checked just before it. Only when every check passes
     * are all three layout errors cleared and the request sent.
     */
    View.OnClickListener payNowListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                LogHelper.log("CredPg-pay_now_click_listener");

                // Both values are trimmed before the length checks, so surrounding spaces do not
                // count. For example, " 123 " passes as a 3-digit CVV.
                String cvv = cvvEditText.getText().toString().trim();
                String cardNumber = cardNumberEditText.getText().toString().trim();

                if (isFieldEmpty(cardNumberEditText)) {
                    cardNumberLayout.setErrorEnabled(true);
                    SpannableString span = new SpannableString(getString(R.string.please_enter_card_number));
                    span.setSpan(errorSpan, 0, span.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    cardNumberLayout.setError(span);
                } else if (cardNumber.length() > 19) {
                    cardNumberLayout.setErrorEnabled(true);
                    SpannableString span = new SpannableString(getString(R.string.please_enter_valid_card_number));
                    span.setSpan(errorSpan, 0, span.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    cardNumberLayout.setError(span);
                } else if (isFieldEmpty(firstNameEditText)) {
                    cardNumberLayout.setErrorEnabled(false);
                    cardNumberLayout.setError("");

                    firstNameLayout.setErrorEnabled(true);
                    SpannableString span = new SpannableString(getString(R.string.please_enter_firstname));
                    span.setSpan(errorSpan, 0, span.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    firstNameLayout.setError(span);

                    firstNameEditText.requestFocus();
                } else if (isFieldEmpty(lastNameEditText)) {
                    firstNameLayout.setErrorEnabled(false);
                    firstNameLayout.setError("");

                    lastNameLayout.setErrorEnabled(true);
                    SpannableString span = new SpannableString(getString(R.string.please_enter_lastname));
                    span.setSpan(errorSpan, 0, span.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    lastNameLayout.setError(span);

                    lastNameEditText.requestFocus();
                } else if (isFieldEmpty(cvvEditText)) {
                    lastNameLayout.setErrorEnabled(false);
                    lastNameLayout.setError("");

                    // CVV problems are shown as toasts rather than layout errors, because the CVV
                    // field has no TextInputLayout field here.
                    showToast(getString(R.string.please_enter_cvv_nuymber));
                    cvvEditText.requestFocus();
                } else if (cvv.length() < 3 || cvv.length() > 4) {
                    showToast(getString(R.string.msg_verify_cvv_number));
                } else {
                    cardNumberLayout.setErrorEnabled(false);
                    cardNumberLayout.setError("");

                    firstNameLayout.setErrorEnabled(false);
                    firstNameLayout.setError("");

                    lastNameLayout.setErrorEnabled(false);
                    lastNameLayout.setError("");

                    String firstName = firstNameEditText.getText().toString().trim();
                    String lastName = lastNameEditText.getText().toString().trim();
                    // The month comes from the selected position rather than its text, which works
                    // because the adapter lists 1 to 12 in order. Position 0 gives "1" and
                    // position 11 gives "12".
                    String month = String.valueOf(expiryMonthSpinner.getSelectedItemPosition() + 1);
                    String year = expiryYearSpinner.getSelectedItem().toString().trim();
                    // Last two digits of the selected year
                    String expiryYear = year.substring(Math.max(year.length() - 2, 0));

                    // Built only after validation, so every field is non-empty and trimmed, and
                    // the CVV has 3 or 4 characters.
                    CreditCardRequest request = CreditCardRequest.builder()
                            .firstName(firstName)
                            .lastName(lastName)
                            .cardNumber(cardNumber)
                            .month(month)
                            .year(expiryYear)
                            .cvv(cvv)
                            .build();

                    Gson gson = new Gson();
                    String requestModel = gson.toJson(request);
                    Bundle bundle = new Bundle();
                    // TAG must match the check in handleCardPaymentResponse, or the reply is
                    // ignored and the progress dialog stays up.
                    bundle.putString("TAG", getString(R.string.add));
                    bundle.putString(getString(R.string.tag_model_json), requestModel);
                    // What 46 is the same code MessengerHandler waits for, so the reply is handled
                    // by handleCardPaymentResponse.
                    sendMessage(46, bundle);

                    initFacebookSdk();

                    // Shown after the send call, and kept up until a reply with the matching tag
                    // cancels it.
                    progressDialog.show();
                }
            } catch (Exception e) {
                new ExceptionReportTask(CardDetailsActivity.this, e, getResources().getString(R.string.app_id), getResources().getString(R.string.api_key), CardDetailsActivity.this.getClass().getSimpleName()).execute();
            }
        }

    };
}
