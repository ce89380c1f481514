/*
 * Looks up the discount applied to the stored checkout through the store's admin checkout REST
 * endpoint and passes the result to a ResponseCallback. The checkout's global id is reduced to the
 * plain token the REST URL needs. The JSON reply becomes a Discount, a null response when there is
 * no usable discount, or an error.
 */
package ecommerce.plobalapps.shopify.handlers;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;

import ecommerce.plobalapps.shopify.buy3.api.callbacks.ResponseCallback;
import ecommerce.plobalapps.shopify.buy3.model.Discount;
import ecommerce.plobalapps.shopify.common.LibConstants;
import ecommerce.plobalapps.shopify.common.SDKUtility;
import ecommerce.plobalapps.shopify.common.Utility;

import java.nio.charset.StandardCharsets;

import cz.msebera.android.httpclient.Header;
import org.json.JSONObject;

import privaza.android.baselib.core.AppGlobals;
import privaza.android.baselib.core.ExceptionReportTask;
import privaza.android.baselib.network.BaseResponseHandler;
import privaza.android.baselib.network.NetworkRequestSender;

public class DiscountHandler extends BaseResponseHandler {

    private Context context = null;
    private Utility utility;
    private SDKUtility sdkUtility;
    private ResponseCallback<Discount> callback;

    public DiscountHandler(Context mContext, ResponseCallback<Discount> callback) {
        this.context = mContext;
        utility = Utility.getInstance(context);
        sdkUtility = SDKUtility.getInstance(context);
        this.callback = callback;
    }

    public void requestDiscount() {
        NetworkRequestSender requestSender = new NetworkRequestSender(this);
        requestSender.setBasicAuth(utility.getApp_api_key(), utility.getApp_token());
        String url = utility.getURL(LibConstants.REQUEST_TYPE.CHECKOUT_ADMIN_REQUEST);
        // Without a stored checkout, or when the decoded id lacks the gid prefix, the bare
        // endpoint URL is requested unchanged.
        if (sdkUtility.getCheckoutNew()!=null) {
            // the checkout id is a base64 encoded global id; the REST endpoint needs the plain token
            byte[] decodedBytes = Base64.decode(sdkUtility.getCheckoutNew().id.getBytes(), Base64.DEFAULT);
            String decodedString = new String(decodedBytes, StandardCharsets.UTF_8);
            if (decodedString.contains("gid://shopify/Checkout/")) {
                String checkoutId = decodedString.replace("gid://shopify/Checkout/", "").split("\\?")[0];
                url = url + checkoutId + ".json";
            }
        }

        requestSender.get(url);
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
        // Network failures pass the throwable straight to the callback.
        callback.onError(error);
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
        try {
            String responseString = new String(responseBody);
            if (!TextUtils.isEmpty(responseString)) {
                JSONObject jsonResponse = new JSONObject(responseString);
                // A reply with no checkout object, like an empty body, is an error with a null
                // cause. A checkout with no applied discount, or one marked not applicable, is a
                // normal null response.
                if (!jsonResponse.isNull("checkout")) {
                    JSONObject checkout = jsonResponse.getJSONObject("checkout");
                    if (checkout.isNull("applied_discount")) {
                        callback.onResponse(null);
                    } else {
                        JSONObject discountJson = checkout.getJSONObject("applied_discount");
                        boolean isAvailable = discountJson.getBoolean("applicable");
                        if (isAvailable) {
                            // Amount and title are kept as the strings from the JSON.
                            Discount appliedDiscount = new Discount(discountJson.getString("amount"), isAvailable, discountJson.getString("title"));
                            callback.onResponse(appliedDiscount);
                        } else {
                            callback.onResponse(null);
                        }
                    }
                } else {
                    callback.onError(null);
                }
            } else {
                callback.onError(null);
            }
        } catch (Exception e) {
            e.printStackTrace();
            new ExceptionReportTask(context, e, AppGlobals.clientInfo.getApp_id(), "", getClass().getSimpleName()).execute();
        }
    }
}
