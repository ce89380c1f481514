/*
 * Fetches the delivery time slots for a selected date from the address in the cart local-delivery
 * model and turns the JSON reply into a Bundle. fetchDeliverySlots builds the GET request and
 * returns an Observable that performs it on subscribe. parseSlots converts the reply, saves the
 * slot list back into the model and writes the result into the Bundle passed to the constructor,
 * which is the same object emitted to subscribers.
 */
package ecommerce.plobalapps.shopify.delivery;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import ecommerce.privaza.shopify.ShopifyAppResourceIds;
import ecommerce.plobalapps.shopify.common.Utility;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import java.util.ArrayList;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;

import privaza.android.baselib.core.ExceptionReportTask;
import privaza.android.baselib.core.AppGlobals;
import privaza.android.baselib.core.Logger;
import privaza.android.baselib.model.IntegrationsModel;
import privaza.android.baselib.model.integrations.CartLocalDeliveryModel;


public class DeliveryTimeSlots {

    private static final String TAG = DeliveryTimeSlots.class.getSimpleName();
    private Context context = null;
    private Utility utility;
    private Bundle bundle;

    public DeliveryTimeSlots(Context context, IntegrationsModel integrationsModel, Bundle bundle) {

        this.context = context;
        this.integrationsModel = integrationsModel;
        this.bundle = bundle;
        utility = Utility.getInstance(context);
    }

    /**
     * The details object must be a CartLocalDeliveryModel; both methods cast it and throw
     * ClassCastException otherwise.
     */
    private IntegrationsModel integrationsModel;


    public Observable<Bundle> fetchDeliverySlots() {

        // The cast, the URL and the selected date are read when this method is called, not on
        // subscribe, so an Observable already built will not see a date changed later.
        CartLocalDeliveryModel cartLocalDeliveryModel = (CartLocalDeliveryModel) integrationsModel.getDetailsObject();

        String Url = cartLocalDeliveryModel.getUrl() + "?url=" + utility.getShopDomain() + "&date=" + cartLocalDeliveryModel.getSelected_date();
        Logger.log("Customer URL", Url);

        final OkHttpClient client = new OkHttpClient();
        final Request request = new Request.Builder()
                .url(Url)
                .get()
                .build();
        return Observable.create(new ObservableOnSubscribe<Bundle>() {
            @Override
            public void subscribe(ObservableEmitter<Bundle> e) throws Exception {
                try {
                    // execute() blocks, so the request runs on whatever thread subscribes.
                    Response response = client.newCall(request).execute();
                    boolean isSuccess = response.isSuccessful();

                    if (isSuccess) {
                        String res = response.body().string();

                        // An empty array still returns a Bundle with REQUEST_STATUS false, which
                        // is emitted through onNext. Only a null parse result, an unsuccessful
                        // response or an exception reach onError.
                        Bundle parsedData = parseSlots(res);
                        if (parsedData != null)
                            e.onNext(parsedData);
                        else
                            isSuccess = false;
                    }
                    if (!isSuccess)
                        e.onError(new Throwable(""));

                } catch (Exception ex) {
                    ex.printStackTrace();
                    e.onError(ex);
                }

            }
        });

    }

    public Bundle parseSlots(String rawdata) {
        try {

            // Returns null for a null or empty body and, after reporting the exception, for any
            // parse error.
            if (!TextUtils.isEmpty(rawdata)) {

                JSONArray jsonArrayData = new JSONArray(rawdata);

                if (jsonArrayData != null && jsonArrayData.length() > 0) {
                    ArrayList<String> arrayList = new ArrayList<>();

                    // Each element is read with getString, so a reply of ["a","b"] yields a
                    // two-item list with REQUEST_STATUS true.
                    for (int i = 0; i < jsonArrayData.length(); i++) {
                        arrayList.add(jsonArrayData.getString(i));
                    }

                    CartLocalDeliveryModel cartLocalDeliveryModel = (CartLocalDeliveryModel) integrationsModel.getDetailsObject();
                    cartLocalDeliveryModel.setTimeListArrayList(arrayList);

                    bundle.putBoolean("REQUEST_STATUS", true);
                    bundle.putStringArrayList(context.getString(ShopifyAppResourceIds.ShopifyStringResourceIds.list), arrayList);

                } else {

                    bundle.putBoolean("REQUEST_STATUS", false);
                    bundle.putString(context.getString(ShopifyAppResourceIds.ShopifyStringResourceIds.message), context.getString(ShopifyAppResourceIds.ShopifyStringResourceIds.delivery_time_slots));

                }

                return bundle;

            }
        } catch (Exception e) {
            e.printStackTrace();
            new ExceptionReportTask(context, e, AppGlobals.clientInfo.getApp_id(), "", this.getClass().getSimpleName()).execute();
        }
        return null;
    }


}
