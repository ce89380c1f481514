/*
 * Creates a customer account from form fields and then signs the new customer in. Results go to a
 * Messenger with the constructor's what and TAG set to the register string. register extracts
 * first name, last name, email and password from the FormModel list, and registerCustomer calls
 * CustomerRegistrar with a db built from them. A non-null cf result leads to loginAfterRegister,
 * which calls createAccessToken and combines the cg and cf into a Customer through ModelMapper.
 * That customer is stored, the success reply sent and the CleverTap profile updated, in that
 * order, while a failure at any step goes through sendRegisterFailure.
 */
package ecommerce.plobalapps.shopify.handlers;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.text.TextUtils;

import com.clevertap.android.sdk.CleverTapAPI;
import com.e.a.ah.cf;
import com.e.a.ah.cg;
import com.e.a.ah.ch;
import com.e.a.ah.db;

import ecommerce.privaza.shopify.ShopifyAppResourceIds.ShopifyStringResourceIds;
import ecommerce.plobalapps.shopify.buy3.api.callbacks.ResponseCallback;
import ecommerce.plobalapps.shopify.buy3.model.Customer;
import ecommerce.plobalapps.shopify.buy3.products.CustomerRegistrar;
import ecommerce.plobalapps.shopify.buy3.products.ProductFetcher;
import ecommerce.plobalapps.shopify.buy3.util.MainThreadHandler;
import ecommerce.plobalapps.shopify.buy3.util.ModelMapper;
import ecommerce.plobalapps.shopify.common.SDKUtility;
import ecommerce.plobalapps.shopify.common.Utility;

import privaza.android.baselib.core.AppGlobals;
import privaza.android.baselib.core.AppState;
import privaza.android.baselib.core.ExceptionReportTask;
import privaza.android.baselib.core.Logger;
import privaza.android.baselib.model.FormModel;
import privaza.android.baselib.network.NetworkChecker;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class RegisterHandler {
    /**
     * Input supplied by the caller; only entries with the ids name, lastName, email and password
     * are read.
     */
    ArrayList<FormModel> formFields;
    private int what;
    private Messenger messenger = null;
    private Context context = null;
    private SDKUtility sdkUtility;

    public RegisterHandler(int what, Messenger messenger, Context context, ArrayList<FormModel> formModels) {
        this.what = what;
        this.messenger = messenger;
        this.context = context;
        this.formFields = formModels;
        sdkUtility = SDKUtility.getInstance(context);
    }

    public void register() {

        String firstName = "";
        String lastName = "";
        String email = "";
        String password = "";
        // Ids match ignoring case, so a field that is absent stays an empty string. When an id
        // repeats, the last value wins; for example, fields EMAIL and then email both fill email,
        // and the second value is kept.
        for (int j = 0; j < formFields.size(); j++) {
            String field_id = (formFields.get(j).getId());
            if (field_id.equalsIgnoreCase("name")) {
                firstName = formFields.get(j).getValue();
            } else if (field_id.equalsIgnoreCase("lastName")) {
                lastName = formFields.get(j).getValue();
            } else if (field_id.equalsIgnoreCase("email")) {
                email = formFields.get(j).getValue();
            } else if (field_id.equalsIgnoreCase("password")) {
                password = formFields.get(j).getValue();
            }
        }
        registerCustomer(firstName, lastName, email, password);
    }

    private void registerCustomer(String firstName, String lastName, String email, String password) {
        // Email and password go to the db constructor, and the first and last name go through a
        // and b.
        db payload = new db(email, password);
        payload.a(firstName);
        payload.b(lastName);
        CustomerRegistrar customerRegistrar = new CustomerRegistrar(MainThreadHandler.create(), SDKUtility.graphClient());
        customerRegistrar.registerCustomer(payload, new ResponseCallback() {
            @Override
            public void onResponse(Object result) {
                handleRegistration((cf) result);
            }

            public void handleRegistration(cf customerData) {
                if (customerData != null) {
                    // The email and password captured from registerCustomer's parameters are
                    // reused to sign in at once, so the new account needs no second prompt.
                    loginAfterRegister(email, password, customerData);
                } else {
                    sendRegisterFailure("");
                }
            }

            @Override
            public void onError(Throwable throwable) {
                String errorMessage = throwable.getMessage();
                sendRegisterFailure(errorMessage);
            }
        });
    }

    private void loginAfterRegister(String email, String password, cf customerData) {
        ch payload = new ch(email, password);
        ProductFetcher tokenCreator = new ProductFetcher(MainThreadHandler.create(), SDKUtility.graphClient());
        tokenCreator.createAccessToken(payload, new ResponseCallback() {
            @Override
            public void onResponse(Object result) {
                handleAccessToken((cg) result);
            }

            public void handleAccessToken(cg accessToken) {
                if (accessToken != null) {
                    Customer customer = ModelMapper.toCustomerInfo(context, accessToken, customerData);
                    if(customer != null) {
                        storeCustomer(customer);
                    }else{
                        // Registration has already succeeded at this point. This literal text
                        // neither matches graph_ql_http_fail nor is empty, so sendRegisterFailure
                        // shows it unchanged.
                        sendRegisterFailure("Registered Successfully. Login Again");
                    }
                }else{
                    sendRegisterFailure("Registered Successfully. Login Again");
                }
            }

            @Override
            public void onError(Throwable throwable) {
                String errorMessage = throwable.getMessage();
                sendRegisterFailure(errorMessage);
            }
        });
    }

    /**
     * The customer and token are saved before the reply so the receiver can read them; analytics
     * run only after the reply has been sent.
     */
    private void storeCustomer(Customer customer) {
        sdkUtility.setCustomer(customer);
        sdkUtility.setCustomerAccessToken(customer.accessToken);
        sendRegisterSuccess(customer);
        trackAnalytics(customer);
    }

    /**
     * With an email, user details and renew days are stored and the reply has REQUEST_STATUS true
     * with register_success. Without one, the reply has REQUEST_STATUS false and no message text,
     * only TAG.
     */
    public void sendRegisterSuccess(Customer customer) {
        try {
            Message message = Message.obtain(null, what);
            Bundle bundle = new Bundle();
            bundle.putString("TAG", context.getString(ShopifyStringResourceIds.register));
            if(!TextUtils.isEmpty(customer.email)) {
                Utility utility = Utility.getInstance(context);
                utility.storeUserDetails(customer.id, null, customer.email, customer.firstName, customer.lastName, customer);
                utility.storeRenewDays(customer.accessToken);
                bundle.putBoolean("REQUEST_STATUS", true);
                bundle.putString(context.getResources().getString(ShopifyStringResourceIds.message), context.getResources().getString(ShopifyStringResourceIds.register_success));
            } else {
                bundle.putBoolean("REQUEST_STATUS", false);
            }
            message.setData(bundle);
            messenger.send(message);

        } catch (Exception exception) {
            ExceptionReportTask exceptionReportTask = new ExceptionReportTask(context, exception, AppGlobals.clientInfo.getApp_id(), "", this.getClass().getSimpleName());
        }
    }

    /**
     * Same CleverTap update as at login: onUserLogin with name, email, id and opt-ins for email,
     * push and SMS, then each entry is logged. Exceptions are caught and reported.
     */
    private void trackAnalytics(Customer customer) {
        try {
            CleverTapAPI cleverTap = AppState.getCleverTapInstance(context);
            HashMap<String, Object> profileUpdate = new HashMap<String, Object>();
            profileUpdate.put("Name", customer.firstName + " " + customer.lastName);    // String
            profileUpdate.put("Email", customer.email); // Email address of the user
            profileUpdate.put("Identity", customer.id);
            profileUpdate.put("MSG-email", true);
            profileUpdate.put("MSG-push", true);                 // Enable push notifications
            profileUpdate.put("MSG-sms", true);
            cleverTap.onUserLogin(profileUpdate);
            Logger.log("Analytics","Analytics : Clevertap");
            for (Map.Entry<String, Object> entry : profileUpdate.entrySet()) {
                Logger.log("Analytics",entry.getKey().toString() + " : " + entry.getValue().toString());
            }
        } catch (Exception exception) {
            ExceptionReportTask exceptionReportTask = new ExceptionReportTask(context, exception, AppGlobals.clientInfo.getApp_id(), "", this.getClass().getSimpleName());
        }
    }

    /**
     * @param status_message Error message of the failed request.
     *                       Sends a failed registration result to the messenger.
     */
    public void sendRegisterFailure(String status_message) {
        // Status false and TAG go into the bundle before the try. The send is inside the try,
        // though, so if resolving the text throws, no reply is sent.
        Logger.log("shopify", "Failed to register");
        Message message = Message.obtain(null, what);
        Bundle bundle = new Bundle();
        bundle.putBoolean("REQUEST_STATUS", false);
        bundle.putString("TAG", context.getString(ShopifyStringResourceIds.register));
        try {
            String message_str = "";
            // graph_ql_http_fail becomes check_internet offline or unexpected_error online, other
            // text passes through, and an empty or null result becomes unexpected_error.
            if (context.getString(ShopifyStringResourceIds.graph_ql_http_fail).equalsIgnoreCase(status_message)) {
                if (!NetworkChecker.getInstance(context).isNetworkAvailable()) {
                    message_str = context.getString(ShopifyStringResourceIds.check_internet);
                }else{
                    message_str = context.getResources().getString(ShopifyStringResourceIds.unexpected_error);
                }
            } else {
                message_str = status_message;
            }
            if (TextUtils.isEmpty(message_str)) {
                message_str = context.getResources().getString(ShopifyStringResourceIds.unexpected_error);
            }
            bundle.putString(context.getString(ShopifyStringResourceIds.message), message_str);
            message.setData(bundle);
            messenger.send(message);
        } catch (Exception exception) {
            ExceptionReportTask exceptionReportTask = new ExceptionReportTask(context, exception, AppGlobals.clientInfo.getApp_id(), "", this.getClass().getSimpleName());
        }
    }
}
