/*
 * Drives the sign-in screen. It validates the typed email and password, shows a progress dialog
 * and sends a login request with id 8 through sendMessageWithReply, whose replies come back to
 * LoginMessageHandler. Replies with what 8 go to handleLoginResponse, which records loginResult,
 * registers the user with Intercom outside preview apps, sends analytics and finishes. Replies
 * with what 9 go to handleCartResponse, which reports loginResult to the caller. The screen also
 * opens registration (request 202), guest checkout (request 203) and forgot password, and
 * onActivityResult turns their results into a "login" result for its own caller.
 */
package elvidor.android.app.activities;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.support.design.widget.TextInputLayout;
import android.text.Html;
import android.text.InputType;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import elvidor.android.app.R;
import elvidor.android.app.core.LogHelper;
import elvidor.android.app.view.ErrorSpan;

import com.facebook.FacebookSdk;

import ecommerce.plobalapps.shopify.common.Utility;

import io.intercom.android.sdk.Intercom;
import io.intercom.android.sdk.identity.Registration;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import privaza.android.baselib.core.AppGlobals;
import privaza.android.baselib.core.ExceptionReportTask;
import privaza.android.baselib.core.Logger;
import privaza.android.baselib.core.AppFunctions;
import privaza.android.baselib.network.NetworkChecker;

public class LoginActivity extends ShopBaseActivity {

    private ErrorSpan errorSpan;
    private NetworkChecker connectivityChecker;
    private TextInputLayout usernameLayout, passwordLayout;
    /**
     * Prefix for LogHelper messages, so each entry names the method that wrote it.
     */
    private String logTag = "LogPg-";
    private Messenger messenger;
    private EditText usernameField, passwordField;
    private ProgressDialog progressDialog = null;
    private TextView forgotPasswordView;
    /**
     * Result codes put in the "login" extra: 10 means signed in and 2 means failed. The guest
     * codes share the same values and are compared with the "guest_login" extra returned by the
     * guest screen.
     */
    private final int successCode = 10, failureCode = 2;
    /**
     * Stays 0 until handleLoginResponse sets it to successCode or failureCode; handleCartResponse
     * reads it to decide what to report.
     */
    private int loginResult = 0;
    private final int guestSuccessCode = 10, guestFailureCode = 2;
    private AppFunctions apiHelper;
    /**
     * Cleared before each request and replaced by the reply's message, which is shown as a toast
     * when login fails.
     */
    private String serverMessage = "";
    /**
     * fromPlaceOrder comes from the "isFromPlaceOrder" extra in initializeIds, and fromBuyNow
     * comes from a resource-named extra in onCreate. Both are forwarded to guest checkout, and
     * fromPlaceOrder also decides whether a direct login sets a result.
     */
    private boolean fromPlaceOrder = false,fromBuyNow = false;
    /**
     * Read from the intent in onCreate and passed unchanged to the register and guest screens.
     */
    private float paymentAmount;
    /**
     * Source screen name taken from the intent, forwarded to registration and sent with the login
     * analytics event.
     */
    private String sourceScreen = "";

    @Override
    protected void onResume() {
        super.onResume();
        LogHelper.log(logTag + "onResume");

        // Runs on every resume, so returning here from registration or forgot password records
        // another screen view.
        trackScreenView();

    }

    /**
     * Sends one analytics event with the login feature name, the screens action and a platform
     * macro. Failures are reported, not rethrown.
     */
    private void trackScreenView() {
        try {
            AppFunctions plobalFunctions = AppFunctions.getInstance(LoginActivity.this);
            JSONObject jsonAnalytics = new JSONObject();
            String contentName = "" + getString(R.string.tag_analytics_login);
            jsonAnalytics.put(getString(R.string.tag_analytics_feature_name),
                    contentName);
            jsonAnalytics.put(getString(R.string.tag_analytics_action),
                    getString(R.string.tag_analytics_screens));
            HashMap<String, Object> map = new HashMap<String, Object>();
            map.put(getString(R.string.tag_analytics_macro_platform),
                    getString(R.string.tag_analytics_macro_value_platform));
            plobalFunctions.sendGaTrackingEvents(map, jsonAnalytics);
        } catch (Exception e) {
            new ExceptionReportTask(LoginActivity.this,
                    e,
                    AppGlobals.clientInfo.getApp_id(),
                    "",
                    getClass().getSimpleName()).execute();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The slide runs in the reverse direction of the forward transitions used when this screen
        // opens others.
        overridePendingTransition(R.anim.shopify_left_in, R.anim.shopify_right_out);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        LogHelper.log(logTag + "onCreate");

        // Views and listeners are wired before paymentAmount and the other extras are read; the
        // click listeners read those fields only when tapped.
        initializeIds();

        Intent intent = getIntent();
        paymentAmount = intent.getFloatExtra("payment_amount", 0);

        // Replies to requests sent by sendMessage arrive at this messenger and are handled on the
        // main thread by LoginMessageHandler.
        messenger = new Messenger(new LoginMessageHandler());
        progressDialog = new ProgressDialog(this);
        // Non-cancelable, so the user cannot dismiss the dialog while a login reply is pending.
        progressDialog.setCancelable(false);
        apiHelper = AppFunctions.getInstance(this);
        // One span styled with the app typeface is reused for every validation error message.
        errorSpan = new ErrorSpan(AppGlobals.appTypeface);


        if (intent != null) {
            fromBuyNow = intent.getBooleanExtra(getString(R.string.tag_is_from_buy_now), false);
            if (intent.hasExtra(getString(R.string.tag_analytics_macro_source_screen))) {
                sourceScreen = intent.getStringExtra(getString(R.string.tag_analytics_macro_source_screen));
            }
        }

        Logger.log("is_from_buy_now", getClass().getSimpleName() + " " + fromBuyNow);
    }

    /**
     * Binds the views and sets their listeners. The login button and the keyboard Done action both
     * call sendLoginRequest, but only after a network check; without a network they show a toast
     * instead.
     */
    private void initializeIds() {
        LogHelper.log(logTag + "initializeIDS");

        TextView checkoutAsGuestButton = (TextView) findViewById(R.id.checkoutAsGuestButton);
        Intent intent = getIntent();
        if (intent != null) {
            if (intent.hasExtra("isFromPlaceOrder")) {
                fromPlaceOrder = intent.getBooleanExtra("isFromPlaceOrder", false);
            }
        }

        forgotPasswordView = (TextView) findViewById(R.id.txtView_forgot_password);
        usernameLayout = (TextInputLayout) findViewById(R.id.login_username_TextInputLayout);
        passwordLayout = (TextInputLayout) findViewById(R.id.login_password_TextInputLayout);

        // ORs the underline flag into the existing paint flags, keeping the others.
        forgotPasswordView.setPaintFlags(forgotPasswordView.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        forgotPasswordView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                openForgotPassword();
            }
        });

        usernameField = (EditText) findViewById(R.id.editTxt_edit_username);
        passwordField = (EditText) findViewById(R.id.editTxt_password);
        passwordField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        passwordField.setTextAppearance(this, R.style.textStyle);

        connectivityChecker = NetworkChecker.getInstance(getApplicationContext());

        passwordField.setHintTextColor(getResources().getColor(R.color.hint_color));
        passwordField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {


                LogHelper.log(logTag + "et_password-setOnEditorActionListener");
                boolean handled = false;
                // Only the Done action submits. Returning false for other actions leaves them to
                // the default handling.
                if (actionId == EditorInfo.IME_ACTION_DONE) {

                    final InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    // Hides the keyboard before the progress dialog or a field error appears.
                    inputManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    if (connectivityChecker.isNetworkAvailable()) {
                        sendLoginRequest();
                    } else {
                        showToast(getResources().getString(R.string.check_internet));
                    }
                    handled = true;
                }
                return handled;
            }
        });

        TextView btnRegister = (TextView) findViewById(R.id.btnRegister_ActivityLogin);
        TextView btnLogin = (TextView) findViewById(R.id.btn_login);

        btnLogin.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                LogHelper.log(logTag + "btn_login-setOnClickListener");
                if (connectivityChecker.isNetworkAvailable()) {
                    sendLoginRequest();
                } else {
                    showToast(getResources().getString(R.string.check_internet));
                }
            }
        });

        //start register activity on button click
        btnRegister.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                LogHelper.log(logTag + "btnRegister-setOnClickListener");
                Intent loginRegisterIntent = new Intent(getApplicationContext(),
                        LoginRegisterActivity.class);
                loginRegisterIntent.putExtra("payment_amount", paymentAmount);
                loginRegisterIntent.putExtra(
                        getString(R.string.tag_analytics_macro_source_screen), sourceScreen);
                // Request code 202 is matched in onActivityResult to pick up the registration
                // result.
                loginRegisterIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivityForResult(loginRegisterIntent, 202);
                overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
            }
        });

        // The guest button is hidden only when the caller explicitly passes false; a missing extra
        // defaults to true and keeps it visible.
        if (!getIntent().getBooleanExtra("is_guest_login", true)) {
            checkoutAsGuestButton.setVisibility(View.GONE);
        }

        checkoutAsGuestButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                LogHelper.log(logTag + "checkoutAsGuestButton-setOnClickListener");


                Intent guestLoginActivity = new Intent(getApplicationContext(), GuestLoginActivity.class);
                guestLoginActivity.putExtra("payment_amount", paymentAmount);
                // The place-order marker is forwarded only when set, so otherwise the guest screen
                // sees no such extra.
                if (fromPlaceOrder) {
                    guestLoginActivity.putExtra("isFromPlaceOrder", true);
                }
                guestLoginActivity.putExtra(getString(R.string.
                        tag_is_from_buy_now),fromBuyNow);
                guestLoginActivity.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // Request code 203 is matched in onActivityResult for the guest checkout result.
                startActivityForResult(guestLoginActivity, 203);
                overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
            }
        });


    }

    /**
     * Checks run in order and stop at the first failure: empty email, invalid email, empty
     * password, then a password shorter than five characters. Each failure shows a spanned error
     * on its field and focuses it. Both values are trimmed first, so "  abcd " becomes "abcd"
     * (length 4) and is rejected as too short, while "abcde" passes.
     */
    private void sendLoginRequest() {
        LogHelper.log(logTag + "sendLoginRequest");
        String name = usernameField.getText().toString().trim();
        String password = passwordField.getText().toString().trim();


        if (name.isEmpty()) {
            usernameLayout.setErrorEnabled(true);
            usernameLayout.setError("");
            usernameLayout.requestFocus();
            SpannableString ss1 = new SpannableString(getString(R.string.please_enter_email));
            ss1.setSpan(errorSpan, 0, ss1.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            usernameLayout.setError(ss1);
        } else if (!apiHelper.isValidEmail(name.toString())) {
            usernameLayout.setErrorEnabled(true);
            usernameLayout.setError("");
            usernameLayout.requestFocus();
            SpannableString ss1 = new SpannableString(getString(R.string.please_enter_valid_email));
            ss1.setSpan(errorSpan, 0, ss1.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            usernameLayout.setError(ss1);
        } else if (password.isEmpty() && password.length() < 5) {
            usernameLayout.setErrorEnabled(false);
            passwordLayout.setErrorEnabled(true);
            passwordLayout.setError("");
            passwordLayout.requestFocus();
            SpannableString ss1 = new SpannableString(getString(R.string.please_enter_password));
            ss1.setSpan(errorSpan, 0, ss1.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            passwordLayout.setError(ss1);
        } else if (password.length() < 5) {
            usernameLayout.setErrorEnabled(false);
            passwordLayout.setErrorEnabled(true);
            passwordLayout.setError("");
            passwordLayout.requestFocus();
            SpannableString ss1 = new SpannableString(getString(R.string.short_password_msg));
            ss1.setSpan(errorSpan, 0, ss1.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            passwordLayout.setError(ss1);
        } else {

            progressDialog.setTitle(getResources().getString(R.string.verify_login));
            progressDialog.setMessage(getResources().getString(R.string.please_wait));
            progressDialog.show();
            // Reset so that a message from an earlier attempt is not shown for this one.
            serverMessage = "";
            Bundle messageBundle = new Bundle();
            // The email and password travel under keys defined in string resources.
            messageBundle.putString(getResources().getString(R.string.email), name);
            messageBundle.putString(getResources().getString(R.string.password), password);
            // Request id 8 is also the what value that LoginMessageHandler routes to
            // handleLoginResponse.
            sendMessage(8, messageBundle);

            // Field errors are cleared only after a valid submit; the dialog stays up until a
            // reply arrives.
            usernameLayout.setErrorEnabled(false);
            passwordLayout.setErrorEnabled(false);

        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        try {
            LogHelper.log(logTag + "onActivityResult");
            // A registration result other than successCode leaves this screen open so the user can
            // try logging in.
            if (requestCode == 202) {
                if (data != null && data.getIntExtra("register", 0) == successCode) {
                    Intent loginIntent = new Intent();
                    loginIntent.putExtra("login", successCode);
                    setResult(RESULT_OK, loginIntent);
                    // Preview apps skip Intercom. Other apps register the user with the stored ID
                    // and EMAIL, but only when an ID is stored.
                    if(!AppGlobals.clientInfo.is_preview_app()) {
                        Utility utility = Utility.getInstance(this);
                        String id = utility.getKeyValuePair("ID");
                        if (!TextUtils.isEmpty(id)) {
                            Intercom.client().registerIdentifiedUser(Registration.create()
                                    .withUserId(id)
                                    .withEmail(utility.getKeyValuePair("EMAIL")));
                        }
                    }
                    finish();
                    overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
                }
            } else if (requestCode == 203) {

                if(data != null){
                    // A checkout failure from the guest screen takes precedence over a guest login
                    // success and is passed on to this screen's caller.
                    if (data.hasExtra(getString(R.string.tag_checkout_failure))) {

                        Intent loginIntent = new Intent();
                        if (data.hasExtra(getString(R.string.cartValid))) {
                            // The validation list is forwarded only when cartValid is "false"
                            // (ignoring case); any other value sends just the failure flag.
                            if (data
                                    .getStringExtra(
                                            getString(R.string.cartValid))
                                    .equalsIgnoreCase("false")) {
                                loginIntent.putExtra(getString(R.string.cartValid), "false");
                                loginIntent.putExtra(getString(R.string.validate_list),
                                        data.getSerializableExtra(
                                                getString(R.string.validate_list)));
                            }
                        }
                        loginIntent.putExtra(getString(R.string.tag_checkout_failure), true);
                        setResult(RESULT_OK, loginIntent);

                        finish();
                        overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
                    } else if (data.getIntExtra("guest_login", 0) == guestSuccessCode) {

                        Intent loginIntent = new Intent();
                        loginIntent.putExtra("login", successCode);
                        setResult(RESULT_OK, loginIntent);
                        finish();
                        overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
                    }

                }
            }

        } catch (Exception e) {
            new ExceptionReportTask(LoginActivity.this,
                    e,
                    getResources().getString(R.string.app_id),
                    getResources().getString(R.string.api_key),
                    getClass().getSimpleName()).execute();
        }
    }

    private void handleLoginResponse(Message message) {
        try {
            Bundle bundle = message.getData();
            // Bundle.getBoolean returns false when the key is missing, so such a reply is treated
            // as a failed login.
            boolean isSuccess = bundle.getBoolean(
                    "REQUEST_STATUS");
            serverMessage = bundle.getString(getString(R.string.message));

            if (isSuccess) {
                loginResult = successCode;

                // Only the place-order flow gets an explicit result here; otherwise this method
                // finishes the activity without setting one.
                if (fromPlaceOrder) {
                    Intent loginIntent = new Intent();
                    loginIntent.putExtra("login", successCode);
                    setResult(RESULT_OK, loginIntent);
                }
                if(!AppGlobals.clientInfo.is_preview_app()) {
                    Utility utility = Utility.getInstance(this);
                    String id = utility.getKeyValuePair("ID");
                    if (!TextUtils.isEmpty(id)) {
                        Intercom.client().registerIdentifiedUser(Registration.create()
                                .withUserId(id)
                                .withEmail(utility.getKeyValuePair("EMAIL")));
                    }
                }
                // Analytics run before finish so the event carries the customer details already
                // stored.
                trackLogin();
                finish();
                overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);

            } else {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }

                // The screen stays open after a failure so the user can correct the input and
                // retry.
                loginResult = failureCode;
                showToast(serverMessage);
            }
        } catch (Exception e) {
            new ExceptionReportTask(LoginActivity.this,
                    e,
                    getResources().getString(R.string.app_id),
                    getResources().getString(R.string.api_key),
                    getClass().getSimpleName()).execute();
        }
    }

    /**
     * Joins the stored first and last names with a space (for example "first" and "last" give
     * "first last") and sends that name, the stored email and id, and the source screen as one
     * login event.
     */
    private void trackLogin() {

        try {
            Utility instance = Utility.getInstance(this);
            AppFunctions plobalFunctions = AppFunctions.getInstance(this);
            String fullName = instance.getKeyValuePair("FIRSTNAME") +
                    " " + instance.getKeyValuePair("LASTNAME");
            JSONObject jsonAnalytics = new JSONObject();
            jsonAnalytics.put(getString(R.string.tag_analytics_feature_name),
                    getString(R.string.tag_analytics_login));
            jsonAnalytics.put(getString(R.string.tag_analytics_action),
                    getString(R.string.action_login));
            String custEmail = instance.getKeyValuePair("EMAIL");
            String custID = instance.getKeyValuePair("ID");
            HashMap<String, Object> map = new HashMap<String, Object>();
            map.put(getString(R.string.tag_analytics_macro_cust_name), fullName);
            map.put(getString(R.string.tag_analytics_macro_cust_email), custEmail);
            map.put(getString(R.string.tag_analytics_macro_source_screen),
                    sourceScreen);
            map.put(getString(R.string.tag_analytics_macro_cust_id), custID);
            plobalFunctions.sendAnalytics(map, jsonAnalytics);

            FacebookSdk.isInitialized();

        } catch (Exception e) {
            new ExceptionReportTask(LoginActivity.this,
                    e,
                    getResources().getString(R.string.app_id),
                    getResources().getString(R.string.api_key),
                    getClass().getSimpleName()).execute();
        }

    }

    /**
     * Handles cart response after performing merge and/or list calls.
     */
    private void handleCartResponse(Message msg) {

        LogHelper.log(logTag + "_handleCartResponse");
        try {

            Bundle dataBundle = msg.getData();
            dataBundle.getBoolean("REQUEST_STATUS");
            // Only a reply whose TAG equals the list resource ends the screen; a merge reply or an
            // untagged reply leaves the screen and the dialog as they are.
            if (dataBundle.containsKey("TAG")) {
                String requestType = dataBundle.getString("TAG");
                if (requestType.equalsIgnoreCase(getString(R.string.merge))) {
                } else if (requestType.equalsIgnoreCase(getString(R.string.list))) {
                    if (progressDialog != null) {
                        progressDialog.cancel();
                    }
                    Intent i = new Intent();
                    // Example: if the login reply failed, loginResult is 2 and the caller receives
                    // login=2. If no login reply arrived, loginResult is still 0, which is not
                    // successCode, so the caller also receives 2.
                    if (loginResult == successCode) {
                        i.putExtra("login", successCode);

                    } else {
                        i.putExtra("login", failureCode);
                    }
                    setResult(RESULT_OK, i);
                    finish();
                    overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
                }
            }
        } catch (Exception e) {
            new ExceptionReportTask(LoginActivity.this,
                    e,
                    getResources().getString(R.string.app_id),
                    getResources().getString(R.string.api_key),
                    getClass().getSimpleName()).execute();
        }
    }

    @Override
    public void sendMessage(int requestId, Bundle msg) {
        // Every request sent from this screen carries this activity's messenger, so the replies
        // come back to LoginMessageHandler.
        sendMessageWithReply(requestId, msg, messenger);
    }

    @Override
    protected void onServiceBound(ComponentName name, IBinder service) {

        // The title is set once the service is bound; Html.fromHtml renders any markup in the
        // title resource.
        setToolbarSpannedTitle(Html.fromHtml(getString(R.string.title_login)));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.main, menu);

        // Returning true makes the inflated menu show.
        return true;
    }

    private void openForgotPassword() {
        LogHelper.log(logTag + "goToForgotPassword");
        Intent regIntent = new Intent(LoginActivity.this, ForgotPasswordActivity.class);
        startActivity(regIntent);
        overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
    }

    /**
     * Handles replies to requests sent through the messenger.
     */
    @SuppressLint("HandlerLeak")
    private class LoginMessageHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {

            // The what values match the request ids: 8 for login replies and 9 for cart replies.
            // Any other reply is ignored.
            switch (msg.what) {
                case 8:
                    handleLoginResponse(msg);
                    break;
                case 9:
                    handleCartResponse(msg);
                    break;
                default:
                    break;
            }
        }
    }
}
