/*
 * Collects an e-mail address, checks it is present and well formed, and then sends message 52,
 * carrying the address and a tag, through the base activity's service messaging. The reply reaches
 * ResetHandler through messenger. It closes the progress dialog, clears the field on success and
 * shows the message that came back. The keyboard's Done action and the reset button both run the
 * same validation and request.
 */
package elvidor.android.app.activities;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.support.design.widget.TextInputLayout;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import elvidor.android.app.R;
import elvidor.android.app.view.ErrorSpan;

import privaza.android.baselib.core.AppGlobals;
import privaza.android.baselib.core.ExceptionReportTask;
import privaza.android.baselib.network.NetworkChecker;

public class ForgotPasswordActivity extends ShopBaseActivity {

    private EditText emailInput;
    private TextInputLayout inputLayout;
    private TextView resetButton;
    private NetworkChecker networkChecker;
    /**
     * Created once in onCreate and not cancelable, so it blocks the screen until
     * handleResetResponse cancels it.
     */
    private ProgressDialog progressDialog = null;
    private Messenger messenger;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_forgot_password);
        networkChecker = NetworkChecker.getInstance(getApplicationContext());
        // Replies to the request sent in requestPasswordReset arrive on this messenger's handler.
        messenger = new Messenger(new ResetHandler());

        progressDialog = new ProgressDialog(this);
        progressDialog.setCancelable(false);

        emailInput = (EditText)findViewById(R.id.editTxt_userinput);
        emailInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                //checks if action completed by user is - done
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    //getting handle of input method manager
                    InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    //hiding keyboard when user clicks done button
                    inputManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    requestPasswordReset();
                    // Returning true consumes the Done action; other editor actions fall through
                    // to default handling.
                    handled = true;
                }
                return handled;
            }
        });
        inputLayout = (TextInputLayout)findViewById(R.id.userinput_TextInputLayout);
        resetButton = (TextView)findViewById(R.id.btn_reset);
        resetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestPasswordReset();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    // Validates the entered e-mail and sends the password reset request.
    private void requestPasswordReset(){
        // Trimmed, so input of only spaces counts as empty and surrounding spaces can't fail the
        // pattern check.
        String email = emailInput.getText().toString().trim();
        if (TextUtils.isEmpty(email)) {
            SpannableString emailError = new SpannableString(getString(R.string.please_enter_email));
            // Each error text is wrapped in an ErrorSpan built with the app typeface, spanning its
            // whole length, before the input layout shows it.
            emailError.setSpan(new ErrorSpan(AppGlobals.appTypeface), 0, emailError.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            inputLayout.setError(emailError);
        } else if (!android.util.Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            SpannableString emailError = new SpannableString(getString(R.string.please_enter_valid_email));
            emailError.setSpan(new ErrorSpan(AppGlobals.appTypeface), 0, emailError.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            inputLayout.setError(emailError);
        } else {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
            // Clears any error left from an earlier failed attempt.
            inputLayout.setError("");
            if (networkChecker.isNetworkAvailable()) {
                progressDialog.setTitle(getResources().getString(R.string.loading));
                progressDialog.setMessage(getResources().getString(R.string.please_wait));
                // The dialog goes up before sending and stays until the reply handler cancels it;
                // without a network nothing is sent and no dialog appears.
                progressDialog.show();
                Bundle bundle = new Bundle();
                bundle.putString(getString(R.string.email), email);
                bundle.putString("TAG",getResources().getString(R.string.forgot_password));
                // ResetHandler routes only id 52 to handleResetResponse, so both places must use
                // the same id.
                sendMessage(52, bundle);
            } else {
                showToast(getResources().getString(R.string.check_internet));
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.shopify_left_in, R.anim.shopify_right_out);
    }

    // Handles the password reset reply.
    private void handleResetResponse(Message msg){
        try {
            // The dialog is cancelled first, so it closes even if reading the reply bundle then
            // throws.
            progressDialog.cancel();
            Bundle bundle = msg.getData();
            // The field is cleared only when REQUEST_STATUS is true; the returned message is shown
            // either way.
            if (bundle.getBoolean("REQUEST_STATUS")) {
                emailInput.setText("");
            }
            showToast(bundle.getString(getString(R.string.message)));
        }catch (Exception e){
            new ExceptionReportTask(this, e, getResources().getString(R.string.app_id),getResources().getString(R.string.api_key), this.getClass().getSimpleName()).execute();

        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            // Only request code 1 with an OTP extra of 10 closes this screen; a missing extra
            // reads as 0 and keeps it open.
            if (requestCode == 1) {
                if(data!=null){
                    int retValue=data.getIntExtra("OTP",0);
                    if(retValue==10){
                        finish();
                    }
                }
            }
        }catch (Exception e){
            new ExceptionReportTask(this, e, getResources().getString(R.string.app_id),getResources().getString(R.string.api_key), this.getClass().getSimpleName()).execute();

        }
    }

    @Override
    public void sendMessage(int msgId, Bundle bundle) {
        sendMessageWithReply(msgId, bundle, messenger);
    }

    @Override
    protected void onServiceBound(ComponentName name, IBinder service) {
        // The toolbar title is set once the service is bound.
        setToolbarSpannedTitle(Html.fromHtml(getString(R.string.forgot_password)));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @SuppressLint("HandlerLeak")
    private class ResetHandler extends Handler {
        @Override
        public void handleMessage(final Message msg) {
            switch (msg.what) {
                case 52:
                    handleResetResponse(msg);
                default:
                    break;
            }
        }
    }
}
