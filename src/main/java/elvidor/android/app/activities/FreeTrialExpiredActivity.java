/*
 * Shows the screen for an expired free trial as two panels that swap places: a message panel with
 * contact and logout buttons, and a contact form with email and mobile fields. Commands go to a
 * bound service through sendMessageWithReply, with this activity's Messenger as the reply target,
 * and replies come back to ResponseHandler. Submitting the form checks the network, validates the
 * input, shows a progress dialog and sends command 54. The reply to that command closes the dialog
 * and either shows the server's message or shows a toast.
 */
package elvidor.android.app.activities;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import elvidor.android.app.R;
import elvidor.android.app.core.AppDispatcher;
import privaza.android.baselib.network.NetworkChecker;

import org.json.JSONObject;

public class FreeTrialExpiredActivity extends ShopBaseActivity {
    private RelativeLayout freeTrialLayout, contactUsLayout;
    //header
    private TextView headerView;
    //message
    private TextView messageView;
    //contact us header
    private TextView contactHeaderView;
    //Contact Us
    private Button contactUsButton;
    //Logout
    private Button logoutButton;
    // Submit
    private Button submitButton;
    //edit text email
    private EditText emailInput;
    //edit text mobile
    private EditText mobileInput;

    /**
     * message is shown on screen, and it is also the toast text when the server reports a failure;
     * all three values stay null when the intent has no extras.
     */
    private String message, errorMessage, errorCode;
    private NetworkChecker connectionChecker;
    private Messenger messenger;
    /**
     * Defaults to an empty string when extras exist but lack this key, and stays null when the
     * intent has no extras at all.
     */
    private String previewCode;
    private AppDispatcher appDetailsManager;
    /**
     * Created in setupToolbar and not cancelable, so the user cannot dismiss it while waiting;
     * handleLogoutResult dismisses it on every path.
     */
    private ProgressDialog progressDialog = null;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_free_trial_expired);
        setupToolbar();

        connectionChecker = NetworkChecker.getInstance(getApplicationContext());
        // Every command sent from this activity carries this Messenger, so the service's replies
        // arrive on ResponseHandler.
        messenger = new Messenger(new ResponseHandler());
        appDetailsManager = AppDispatcher.getInstance(this);

        if (getIntent().getExtras() != null) {
            Bundle bundle = getIntent().getExtras();
            message = bundle.getString(getString(R.string.message));
            errorMessage = bundle.getString(getString(R.string.id_error_msg));
            errorCode = bundle.getString(getString(R.string.error_code));
            previewCode = bundle.getString(getString(R.string.preview_activity_preview_code), "");
        }

        messageView.setText(message);

        contactUsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showContactUs(true);
            }
        });

        logoutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Removes every key in the preferences file named after the package; commit writes
                // synchronously, so the data is gone before the next screen starts.
                SharedPreferences sharedPreferences = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.clear();
                editor.commit();

                Bundle bundle = new Bundle();
                bundle.putString(getString(R.string.tag_analytics_macro_source_screen), getString(R.string.tag_analytics_value_more_pages));

                // close the analytics session, then log the screen
                sendMessage(24, null);
                sendMessage(23, bundle);

                Intent i = new Intent(FreeTrialExpiredActivity.this, ReviewMainActivity.class);
                // Finishing here takes this screen off the back stack, so pressing back in
                // ReviewMainActivity does not return to it.
                FreeTrialExpiredActivity.this.finish();
                startActivity(i);
                overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
            }
        });

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When offline, only the toast appears and the form is never validated.
                if (connectionChecker.isNetworkAvailable()) {
                    requestLogout();
                } else showToast(getResources().getString(R.string.check_internet));
            }
        });
    }

    @Override
    public void sendMessage(int commandId, Bundle bundle) {
        sendMessageWithReply(commandId, bundle, messenger);
    }

    /**
     * A non-static inner class, so it can call handleLogoutResult on this activity; the annotation
     * silences the lint warning about that reference.
     */
    @SuppressLint("HandlerLeak")
    private class ResponseHandler extends Handler {
        @Override
        public void handleMessage(Message message) {
            switch (message.what) {
                // reply to the contact request
                case 54:
                    handleLogoutResult(message);
                    break;

                // Any other reply goes to the base Handler, which ignores it.
                default:
                    super.handleMessage(message);
                    break;
            }
        }
    }
    /**
     * Checks run in order: empty email, bad email format, bad mobile number. The first failure
     * shows a toast and nothing is sent; for example, an email of only spaces trims to "" and
     * gives please_enter_email. The phone has no separate empty check and relies on isValidMobile.
     */
    void requestLogout() {

        String email = emailInput.getText().toString().trim();
        String phone = mobileInput.getText().toString().trim();

        if (email.isEmpty())
            showToast(getString(R.string.please_enter_email));
        else if (!TextFormatter.isValidEmail(email.toString()))
            showToast(getString(R.string.please_enter_valid_email));
        else if (!TextFormatter.isValidMobile(phone))
            showToast(getString(R.string.please_enter_valid_mobile_no_type2));
        else {

            progressDialog.setMessage(getResources().getString(R.string.please_wait));
            progressDialog.show();
            Bundle bundle = new Bundle();
            bundle.putString(getResources().getString(R.string.email), email);
            bundle.putString(getResources().getString(R.string.id_phone), phone);
            bundle.putString(getResources().getString(R.string.preview_activity_preview_code), previewCode);
            // The app details object is sent as its string form.
            bundle.putString("app_details", appDetailsManager.getAppDetails().toString());
            sendMessage(54, bundle);
        }

    }

    @Override
    protected void onStart() {
        super.onStart();
        // setStatusBarColor exists only from API 21, so the guard keeps older devices from calling
        // it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(Color.BLACK);
        }
        // onStart runs every time the screen becomes visible, so the toolbar is hidden again each
        // time.
        toolbar.setVisibility(View.GONE);
    }

    private void setupToolbar() {
        contactUsLayout = (RelativeLayout) findViewById(R.id.rl_contact_us);
        freeTrialLayout = (RelativeLayout) findViewById(R.id.rl_free_trial_exp);
        freeTrialLayout.setVisibility(View.VISIBLE);
        contactUsLayout.setVisibility(View.GONE);
        progressDialog = new ProgressDialog(this);
        progressDialog.setCancelable(false);
        headerView = (TextView) findViewById(R.id.tvHeader);
        messageView = (TextView) findViewById(R.id.tvMessage);
        contactHeaderView = (TextView) findViewById(R.id.tvContactUsHeader);
        contactUsButton = (Button) findViewById(R.id.btnContactUs);
        logoutButton = (Button) findViewById(R.id.btnLogout);
        submitButton = (Button) findViewById(R.id.btnSubmit);
        emailInput = (EditText) findViewById(R.id.etEmail);
        mobileInput = (EditText) findViewById(R.id.etMobile);
    }

    @Override
    public void onBackPressed() {
        // super is never called, so back only returns from the contact form to the message panel
        // and does nothing on the message panel itself.
        if (freeTrialLayout.getVisibility() != View.VISIBLE) {
            showContactUs(false);
        }
    }

    /**
     * Success needs REQUEST_STATUS true (false if missing), a non-empty RESPONSE, and JSON with
     * status 200 and error 0. For example, {"status":200,"error":1} shows the original message as
     * a toast. A missing "error" or "status" key makes getInt throw, and the catch block handles
     * it.
     */
    private void handleLogoutResult(Message msg) {

        try {
            Bundle data = msg.getData();
            //retrive data from bundle
            boolean requestStatus = data.getBoolean("REQUEST_STATUS");
            String serviceResponse = data.getString("RESPONSE");
            if (progressDialog != null) {
                progressDialog.dismiss();
            }

            if (requestStatus && !TextUtils.isEmpty(serviceResponse)) {
                JSONObject jsonServiceResponse = new JSONObject(serviceResponse);
                int error = jsonServiceResponse.getInt("error");
                int status = jsonServiceResponse.getInt("status");

                if (status == 200 && error == 0) {
                    String receivedmsg = jsonServiceResponse.getString("message");
                    messageView.setText(receivedmsg);
                    mobileInput.setText("");
                    emailInput.setText("");
                    InputMethodManager imm = (InputMethodManager) FreeTrialExpiredActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
                    // Hides the soft keyboard using the email field's window token before
                    // switching panels.
                    imm.hideSoftInputFromWindow(emailInput.getApplicationWindowToken(), 0);
                    showContactUs(false);
                } else
                    showToast(message);
            } else {
                showToast(getString(R.string.unexpected_error));

            }

        } catch (Exception ex) {
            // Also handles exceptions thrown before the dismissal above, so the non-cancelable
            // dialog can never stay on screen.
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            showToast(getString(R.string.unexpected_error));
            ex.printStackTrace();

        }

    }

    @Override
    protected void onServiceBound(ComponentName name, IBinder service) {
        super.onServiceBound(name, service);
        // The title is set only once the service is bound; it is parsed as HTML so the resource
        // string can contain markup.
        setToolbarSpannedTitle(Html.fromHtml(getString(R.string.title_free_trial_expired)));
    }

    /**
     * Always leaves exactly one of the two panels visible.
     */
    private void showContactUs(boolean show) {

        if (show) {
            freeTrialLayout.setVisibility(View.GONE);
            contactUsLayout.setVisibility(View.VISIBLE);
        } else {
            freeTrialLayout.setVisibility(View.VISIBLE);
            contactUsLayout.setVisibility(View.GONE);
        }
    }
}
