/*
 * Asks the store to send a password-reset email to a given address and reports the outcome to the
 * caller through a Messenger. requestPasswordReset() hands the email to PasswordResetRequest. Its
 * callback builds one Message with the constructor's what code, a REQUEST_STATUS flag and a
 * user-facing text stored under the message string resource key. Error texts from the request are
 * mapped to local string resources before sending, and any failure while building or sending the
 * reply goes to ExceptionReportTask.
 */
package ecommerce.plobalapps.shopify.handlers;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.text.TextUtils;

import ecommerce.plobalapps.shopify.R;
import ecommerce.plobalapps.shopify.buy3.api.callbacks.ResponseCallback;
import ecommerce.plobalapps.shopify.buy3.products.PasswordResetRequest;
import ecommerce.plobalapps.shopify.buy3.util.MainThreadHandler;
import ecommerce.plobalapps.shopify.common.SDKUtility;
import ecommerce.plobalapps.shopify.common.Utility;
import privaza.android.baselib.core.AppGlobals;
import privaza.android.baselib.core.ExceptionReportTask;
import privaza.android.baselib.network.NetworkChecker;

public class PasswordResetHandler {

    private Messenger replyMessenger = null;
    private Context context = null;
    private Utility utility;
    /**
     * This what code is the only thing that tells the receiver which request a reply belongs to,
     * because no TAG extra is added.
     */
    private int messageWhat;
    private String email;

    /**
     * This class will handle the password reset request
     * @param messageWhat : Message what which we want you to response
     * @param replyMessenger : Messenger object
     * @param context : context of calling class
     * @param email:Customer email id
     */
    public PasswordResetHandler(int messageWhat, Messenger replyMessenger, Context context, String email) {
        this.messageWhat = messageWhat;
        this.replyMessenger = replyMessenger;
        this.context = context;
        this.email = email;
        utility = Utility.getInstance(this.context);
    }

    /**
     * This method will call the password reset api from shopify
     */
    public void requestPasswordReset() {
        PasswordResetRequest resetRequest = new PasswordResetRequest(MainThreadHandler.create(),SDKUtility.graphClient());
        // The email is passed on exactly as given; no format check happens here.
        resetRequest.sendResetEmail(email, new ResponseCallback() {
            @Override
            public void onResponse(Object response) {
                String result=(String)response;
                handleSuccess(result);
            }

            // The response string is not read: any response counts as success and gets the fixed
            // msg_forgot_pass_api_success text.
            public void handleSuccess(String result){
                try
                {
                    Message m = Message.obtain(null, messageWhat);
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("REQUEST_STATUS", true);
                    bundle.putString(context.getString(R.string.message), context.getString(R.string.msg_forgot_pass_api_success));
                    m.setData(bundle);
                    replyMessenger.send(m);
                }
                catch (Exception e)
                {
                    new ExceptionReportTask(context, e, AppGlobals.clientInfo.getApp_id(), "", getClass().getSimpleName());
                }
            }

            @Override
            public void onError(Throwable e1) {
                try
                {
                    Message m = Message.obtain(null, messageWhat);
                    Bundle bundle = new Bundle();
                    String errorMessage;
                    bundle.putBoolean("REQUEST_STATUS", false);
                    // A null or empty error message skips all matching and yields
                    // unexpected_error.
                    if (!TextUtils.isEmpty(e1.getMessage())) {
                        errorMessage = e1.getMessage();
                        // An exact, case-sensitive match on the server text for an unknown email
                        // maps to the invalid-account message.
                        if (errorMessage.equals("Could not find customer")) {
                            String msg = context.getString(R.string.msg_reset_password_invalid_account);
                            bundle.putString(context.getString(R.string.message), msg);
                        } else {
                            // graph_ql_http_fail maps to check_internet when offline and to
                            // unexpected_error otherwise. Every other non-empty text, whatever it
                            // says, is reported as max_request_limit_exceeded.
                            if (errorMessage.equalsIgnoreCase(context.getString(R.string.graph_ql_http_fail))) {
                                if (!NetworkChecker.getInstance(context).isNetworkAvailable()) {
                                    errorMessage = context.getString(R.string.check_internet);
                                } else {
                                    errorMessage = context.getResources().getString(R.string.unexpected_error);
                                }
                            } else {
                                errorMessage = context.getString(R.string.max_request_limit_exceeded);
                            }
                            bundle.putString(context.getString(R.string.message), errorMessage);
                        }

                    } else {
                        String msg = context.getString(R.string.unexpected_error);
                        bundle.putString(context.getString(R.string.message), msg);
                    }

                    m.setData(bundle);
                    // Each callback sends exactly one reply; if the send fails, the error is only
                    // handed to ExceptionReportTask.
                    replyMessenger.send(m);
                }
                catch (Exception e)
                {
                    new ExceptionReportTask(context, e, AppGlobals.clientInfo.getApp_id(), "", getClass().getSimpleName());
                }
            }
        });

    }
}
