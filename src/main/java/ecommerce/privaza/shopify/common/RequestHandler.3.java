package ecommerce.privaza.shopify.common;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;

import ecommerce.privaza.shopify.ShopifyAppResourceIds;
import ecommerce.privaza.shopify.handlers.SessionRenewTask;
import ecommerce.privaza.shopify.handlers.CountryListTask;
import ecommerce.privaza.shopify.handlers.PasswordResetHandler;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.TimeZone;
import org.json.JSONObject;

import privaza.android.baselib.core.ExceptionReportTask;
import privaza.android.baselib.core.AppGlobals;
import privaza.android.baselib.core.AppFunctions;
import privaza.android.baselib.network.NetworkChecker;
import privaza.android.baselib.model.ProductModel;
import privaza.android.baselib.model.ShoppingCartItem;
import privaza.android.baselib.model.Variant;

/**
 * All the request handling and responding are done here
 */
public class RequestHandler implements Config {


    private Context mContext = null;


    /**
     * sort ArrayList on Discount
     */
    public ArrayList<ProductModel> sortOnDiscount(ArrayList<ProductModel> products) {

        ArrayList<ProductModel> sortedOnDiscount = new ArrayList<ProductModel>();   //array containing discounted products
        ArrayList<ProductModel> notDiscountedProduct = new ArrayList<ProductModel>(); //array containing products which are not discounted

        //seperate the discounted items and others
        for (int i = 0; i < products.size(); i++) {
            ArrayList<Variant> vl = products.get(i).getVariantList();
            float original_price = vl.get(0).getOriginal_price();  //0 is the index of default variant
            float price = vl.get(0).getPrice();

            float percentDiscount = 0;

            if (original_price != 0) {

                percentDiscount = ((original_price - price) * 100) / original_price; //formula to calculate discount

            }

            if (percentDiscount > 0f) {
                sortedOnDiscount.add(products.get(i));
            } else {
                notDiscountedProduct.add(products.get(i));
            }
        }
         //sort sortedOnDiscount arraylist
        for (int i = 1; i < sortedOnDiscount.size(); i++) {

            for (int j = 0; j < sortedOnDiscount.size() - 1; j++) {
                ArrayList<Variant> v1 = sortedOnDiscount.get(j).getVariantList();
                ArrayList<Variant> v2 = sortedOnDiscount.get(j + 1).getVariantList();
                if (v1 != null && v1.size() > 0 && v2 != null && v2.size() > 0) {
                    try {
                        float importance1 = v1.get(0).getOriginal_price();
                        float price1 = v1.get(0).getPrice();

                        float firstPrecentDiscount = 0;

                        if (importance1 != 0) {
                            firstPrecentDiscount = ((importance1 - price1) * 100) / importance1;
                        }


                        float importance2 = v2.get(0).getOriginal_price();
                        float price2 = v2.get(0).getPrice();

                        float secondPrecentDiscount = 0;

                        if (importance2 != 0) {

                            secondPrecentDiscount = ((importance2 - price2) * 100) / importance2;
                        }


                        if (firstPrecentDiscount < secondPrecentDiscount) {
                            ProductModel temp = sortedOnDiscount.get(j);
                            sortedOnDiscount.set(j, sortedOnDiscount.get(j + 1));
                            sortedOnDiscount.set(j + 1, temp);
                        }

                    } catch (Exception e) {
                        new ExceptionReportTask(mContext, e, AppGlobals.clientInfo.getApp_id(), "", this.getClass().getSimpleName()).execute();
                    }
                }
            }

        }
        //combine both the array
        sortedOnDiscount.addAll(notDiscountedProduct);
        return sortedOnDiscount;

    }


    /**
     * sort ArrayList on price
     */
    public ArrayList<ProductModel> sortOnPrice(ArrayList<ProductModel> products, boolean isLowToHigh) {

        try {
            int n = products.size();
            for (int i = 1; i < n; i++) {

                for (int j = 0; j < n - 1; j++) {
                    ArrayList<Variant> v1 = products.get(j).getVariantList();
                    ArrayList<Variant> v2 = products.get(j + 1).getVariantList();
                    if (v1 != null && v1.size() > 0 && v2 != null && v2.size() > 0) {
                        try {


                            float firstPrice = v1.get(0).getPrice();    //for first element price

                            float secondPrice = v2.get(0).getPrice(); //price of  second element


                            if (isLowToHigh) {
                                if (firstPrice < secondPrice) {
                                    ProductModel temp = products.get(j);
                                    products.set(j, products.get(j + 1));
                                    products.set(j + 1, temp);
                                }
                            } else {
                                if (firstPrice > secondPrice) {
                                    ProductModel temp = products.get(j);
                                    products.set(j, products.get(j + 1));
                                    products.set(j + 1, temp);
                                }

                            }


                        } catch (Exception e) {
                            new ExceptionReportTask(mContext, e, AppGlobals.clientInfo.getApp_id(), "", this.getClass().getSimpleName()).execute();
                        }
                    }
                }

            }
        } catch (Exception e) {
            new ExceptionReportTask(mContext, e, AppGlobals.clientInfo.getApp_id(), "", this.getClass().getSimpleName()).execute();
        }

        return products;
    }


    public ArrayList<ProductModel> sortOnCreatedDate(ArrayList<ProductModel> products) {

        int n = products.size();
        for (int i = 1; i < n; i++) {

            for (int j = 0; j < n - 1; j++) {
                final TimeZone utc = TimeZone.getTimeZone("UTC");
                String myDate = "yyyy-MM-dd'T'HH:mm:ssZZ";
                final SimpleDateFormat sdf = new SimpleDateFormat(myDate);
                sdf.setTimeZone(utc);
                try {


                    if (!TextUtils.isEmpty(products.get(j).getPublished_at()) && !TextUtils.isEmpty(products.get(j + 1).getPublished_at())) {
                        Date firstDate = sdf.parse(products.get(j).getPublished_at());    //publish date of first element
                        Date secondDate = sdf.parse(products.get(j + 1).getPublished_at()); //publish date of second element
                        if (firstDate.compareTo(secondDate) < 0) {
                            ProductModel temp = products.get(j);
                            products.set(j, products.get(j + 1));
                            products.set(j + 1, temp);
                        }


                    }

                } catch (Exception e) {
                    new ExceptionReportTask(mContext, e, AppGlobals.clientInfo.getApp_id(), "", this.getClass().getSimpleName()).execute();
                }
            }

        }
        return products;
    }

    private void sendCleverTapBuyNowAnalytics(Bundle data, ShoppingCartItem shoppingCartItem, Variant selectedVariant) {
        try{

            AppFunctions plobalFunctions = AppFunctions.getInstance(mContext);
            ProductModel productModel = shoppingCartItem.getProduct();

            HashMap<String, Object> macroValueMap = new HashMap<>();

            macroValueMap.put(mContext.getString(ShopifyAppResourceIds.ShopifyStringResourceIds.tag_analytics_macro_product_id), productModel.getProduct_id());
            macroValueMap.put(mContext.getString(ShopifyAppResourceIds.ShopifyStringResourceIds.tag_analytics_macro_product_title), productModel.getTitle());
            macroValueMap.put(mContext.getString(ShopifyAppResourceIds.ShopifyStringResourceIds.tag_analytics_macro_product_price), String.valueOf(selectedVariant.getPrice()));
            macroValueMap.put(mContext.getString(ShopifyAppResourceIds.ShopifyStringResourceIds.tag_analytics_macro_variant_id), selectedVariant.getVariants_Id());
            macroValueMap.put(mContext.getString(ShopifyAppResourceIds.ShopifyStringResourceIds.tag_analytics_macro_variant_name), selectedVariant.getTitle());
            macroValueMap.put(mContext.getString(ShopifyAppResourceIds.ShopifyStringResourceIds.tag_analytics_macro_platform), mContext.getString(ShopifyAppResourceIds.ShopifyStringResourceIds.tag_analytics_macro_value_platform));
            macroValueMap.put(mContext.getString(ShopifyAppResourceIds.ShopifyStringResourceIds.tag_analytics_macro_ecom_platform), mContext.getString(ShopifyAppResourceIds.ShopifyStringResourceIds.tag_analytics_macro_value_ecom_platform));


            JSONObject eventObject = new JSONObject();

            String featureName = mContext.getString(ShopifyAppResourceIds.ShopifyStringResourceIds.tag_analytics_pdp);

            eventObject.put(mContext.getString(ShopifyAppResourceIds.ShopifyStringResourceIds.tag_analytics_feature_name), featureName);
            eventObject.put(mContext.getString(ShopifyAppResourceIds.ShopifyStringResourceIds.tag_analytics_action), mContext.getString(ShopifyAppResourceIds.ShopifyStringResourceIds.action_buy_now));

            plobalFunctions.sendAnalytics(macroValueMap, eventObject);

            if(com.facebook.j.a()){
            }
        }catch (Exception e){
            new ExceptionReportTask(mContext, e, AppGlobals.clientInfo.getApp_id(), "", this.getClass().getSimpleName()).execute();
        }
    }

    private void sendCleverTapAddToCartAnalytics(Bundle data, ShoppingCartItem shoppingCartItem, Variant selectedVariant) {
        try{
            AppFunctions plobalFunctions = AppFunctions.getInstance(mContext);
            ProductModel productModel = shoppingCartItem.getProduct();

            HashMap<String, Object> macroValueMap = new HashMap<>();

            macroValueMap.put(mContext.getString(ShopifyAppResourceIds.ShopifyStringResourceIds.tag_analytics_macro_product_id), productModel.getProduct_id());
            macroValueMap.put(mContext.getString(ShopifyAppResourceIds.ShopifyStringResourceIds.tag_analytics_macro_product_title), productModel.getTitle());
            macroValueMap.put(mContext.getString(ShopifyAppResourceIds.ShopifyStringResourceIds.tag_analytics_macro_product_price), String.valueOf(selectedVariant.getPrice()));
            macroValueMap.put(mContext.getString(ShopifyAppResourceIds.ShopifyStringResourceIds.tag_analytics_macro_variant_id), selectedVariant.getVariants_Id());
            macroValueMap.put(mContext.getString(ShopifyAppResourceIds.ShopifyStringResourceIds.tag_analytics_macro_variant_name), selectedVariant.getTitle());
            macroValueMap.put(mContext.getString(ShopifyAppResourceIds.ShopifyStringResourceIds.tag_analytics_macro_platform), mContext.getString(ShopifyAppResourceIds.ShopifyStringResourceIds.tag_analytics_macro_value_platform));
            macroValueMap.put(mContext.getString(ShopifyAppResourceIds.ShopifyStringResourceIds.tag_analytics_macro_ecom_platform), mContext.getString(ShopifyAppResourceIds.ShopifyStringResourceIds.tag_analytics_macro_value_ecom_platform));


            JSONObject eventObject = new JSONObject();

            String featureName = mContext.getString(ShopifyAppResourceIds.ShopifyStringResourceIds.tag_analytics_pdp);

            if(data.containsKey(mContext.getString(ShopifyAppResourceIds.ShopifyStringResourceIds.tag_analytics_feature_name))){
                featureName = data.getString(mContext.getString(ShopifyAppResourceIds.ShopifyStringResourceIds.tag_analytics_feature_name));
            }

            eventObject.put(mContext.getString(ShopifyAppResourceIds.ShopifyStringResourceIds.tag_analytics_feature_name), featureName);
            eventObject.put(mContext.getString(ShopifyAppResourceIds.ShopifyStringResourceIds.tag_analytics_action), mContext.getString(ShopifyAppResourceIds.ShopifyStringResourceIds.action_add_to_cart));

            plobalFunctions.sendAnalytics(macroValueMap, eventObject);

            if(com.facebook.j.a()){
            }
        }catch (Exception e){
            new ExceptionReportTask(mContext, e, AppGlobals.clientInfo.getApp_id(), "", this.getClass().getSimpleName()).execute();
        }
    }

    private void sendCleverTapEditCartAnalytics(ShoppingCartItem shoppingCartItem, int prevQuantity, int quantity) {
        try{
            AppFunctions plobalFunctions = AppFunctions.getInstance(mContext);
            ProductModel productModel = shoppingCartItem.getProduct();
            Variant variant = Utility.getInstance(mContext).getVariantByVariantId(shoppingCartItem.getVariant_id(),productModel.getVariantList());

            HashMap<String, Object> macroValueMap = new HashMap<String, Object>();

            macroValueMap.put(mContext.getString(ShopifyAppResourceIds.ShopifyStringResourceIds.tag_analytics_macro_product_id), productModel.getProduct_id());
            macroValueMap.put(mContext.getString(ShopifyAppResourceIds.ShopifyStringResourceIds.tag_analytics_macro_product_title), productModel.getTitle());
            macroValueMap.put(mContext.getString(ShopifyAppResourceIds.ShopifyStringResourceIds.tag_analytics_macro_product_price), String.valueOf(variant.getPrice()));
            macroValueMap.put(mContext.getString(ShopifyAppResourceIds.ShopifyStringResourceIds.tag_analytics_macro_variant_id), variant.getVariants_Id());
            macroValueMap.put(mContext.getString(ShopifyAppResourceIds.ShopifyStringResourceIds.tag_analytics_macro_variant_name), variant.getTitle());
            macroValueMap.put(mContext.getString(ShopifyAppResourceIds.ShopifyStringResourceIds.tag_analytics_macro_previous_quantity), String.valueOf(prevQuantity));
            macroValueMap.put(mContext.getString(ShopifyAppResourceIds.ShopifyStringResourceIds.tag_analytics_macro_new_quantity), "" + String.valueOf(quantity));

            if (quantity < prevQuantity) {
                macroValueMap.put(mContext.getString(ShopifyAppResourceIds.ShopifyStringResourceIds.tag_analytics_macro_action), mContext.getString(ShopifyAppResourceIds.ShopifyStringResourceIds.tag_clever_tap_quantity_decrease));
            } else {
                macroValueMap.put(mContext.getString(ShopifyAppResourceIds.ShopifyStringResourceIds.tag_analytics_macro_action), mContext.getString(ShopifyAppResourceIds.ShopifyStringResourceIds.tag_clever_tap_quantity_increase));
            }

            macroValueMap.put(mContext.getString(ShopifyAppResourceIds.ShopifyStringResourceIds.tag_analytics_macro_platform), mContext.getString(ShopifyAppResourceIds.ShopifyStringResourceIds.tag_analytics_macro_value_platform));
            macroValueMap.put(mContext.getString(ShopifyAppResourceIds.ShopifyStringResourceIds.tag_analytics_macro_ecom_platform), mContext.getString(ShopifyAppResourceIds.ShopifyStringResourceIds.tag_analytics_macro_value_ecom_platform));

            JSONObject eventObject = new JSONObject();

            String featureName = mContext.getString(ShopifyAppResourceIds.ShopifyStringResourceIds.tag_analytics_cart);

            eventObject.put(mContext.getString(ShopifyAppResourceIds.ShopifyStringResourceIds.tag_analytics_feature_name), featureName);
            eventObject.put(mContext.getString(ShopifyAppResourceIds.ShopifyStringResourceIds.tag_analytics_action), mContext.getString(ShopifyAppResourceIds.ShopifyStringResourceIds.action_edit_from_cart));

            plobalFunctions.sendAnalytics(macroValueMap, eventObject);
        }catch (Exception e){
            new ExceptionReportTask(mContext, e, AppGlobals.clientInfo.getApp_id(), "", this.getClass().getSimpleName()).execute();
        }
    }

    private void sendCleverTapRemoveCartAnalytics(Bundle data, ShoppingCartItem shoppingCartItem) {
        try{
            AppFunctions plobalFunctions = AppFunctions.getInstance(mContext);
            ProductModel productModel = shoppingCartItem.getProduct();
            Variant variant = Utility.getInstance(mContext).getVariantByVariantId(shoppingCartItem.getVariant_id(),productModel.getVariantList());

            HashMap<String, Object> macroValueMap = new HashMap<String, Object>();
            macroValueMap.put(mContext.getString(ShopifyAppResourceIds.ShopifyStringResourceIds.tag_analytics_macro_product_id), productModel.getProduct_id());
            macroValueMap.put(mContext.getString(ShopifyAppResourceIds.ShopifyStringResourceIds.tag_analytics_macro_product_title), productModel.getTitle());
            macroValueMap.put(mContext.getString(ShopifyAppResourceIds.ShopifyStringResourceIds.tag_analytics_macro_product_price), String.valueOf(variant.getPrice()));
            macroValueMap.put(mContext.getString(ShopifyAppResourceIds.ShopifyStringResourceIds.tag_analytics_macro_variant_id), variant.getVariants_Id());
            macroValueMap.put(mContext.getString(ShopifyAppResourceIds.ShopifyStringResourceIds.tag_analytics_macro_variant_name), variant.getTitle());
            macroValueMap.put(mContext.getString(ShopifyAppResourceIds.ShopifyStringResourceIds.tag_analytics_macro_quantity), shoppingCartItem.getQuantity() + "");
            macroValueMap.put(mContext.getString(ShopifyAppResourceIds.ShopifyStringResourceIds.tag_analytics_macro_platform), mContext.getString(ShopifyAppResourceIds.ShopifyStringResourceIds.tag_analytics_macro_value_platform));
            macroValueMap.put(mContext.getString(ShopifyAppResourceIds.ShopifyStringResourceIds.tag_analytics_macro_ecom_platform), mContext.getString(ShopifyAppResourceIds.ShopifyStringResourceIds.tag_analytics_macro_value_ecom_platform));


            JSONObject eventObject = new JSONObject();

            String featureName = mContext.getString(ShopifyAppResourceIds.ShopifyStringResourceIds.tag_analytics_cart);

            eventObject.put(mContext.getString(ShopifyAppResourceIds.ShopifyStringResourceIds.tag_analytics_feature_name), featureName);
            String action = mContext.getString(ShopifyAppResourceIds.ShopifyStringResourceIds.action_remove_from_cart);


            if(data.containsKey(mContext.getString(ShopifyAppResourceIds.ShopifyStringResourceIds.outOfStock))){
                action = mContext.getString(ShopifyAppResourceIds.ShopifyStringResourceIds.action_remove_from_cart_out_of_stock);
            }

            eventObject.put(mContext.getString(ShopifyAppResourceIds.ShopifyStringResourceIds.tag_analytics_action), action);

            plobalFunctions.sendAnalytics(macroValueMap, eventObject);
        }catch (Exception e){
            new ExceptionReportTask(mContext, e, AppGlobals.clientInfo.getApp_id(), "", this.getClass().getSimpleName()).execute();
        }
    }

    private void sendCleverTapWishlistAddAnalytics(Bundle data, ProductModel productModel, Variant variant, String action) {

        try{
            AppFunctions plobalFunctions = AppFunctions.getInstance(mContext);
            HashMap<String, Object> macroValueMap = new HashMap<>();

            macroValueMap.put(mContext.getString(ShopifyAppResourceIds.ShopifyStringResourceIds.tag_analytics_macro_action), action);
            macroValueMap.put(mContext.getString(ShopifyAppResourceIds.ShopifyStringResourceIds.tag_analytics_macro_product_id), productModel.getProduct_id());
            macroValueMap.put(mContext.getString(ShopifyAppResourceIds.ShopifyStringResourceIds.tag_analytics_macro_product_title), productModel.getTitle());
            macroValueMap.put(mContext.getString(ShopifyAppResourceIds.ShopifyStringResourceIds.tag_analytics_macro_product_price), String.valueOf(variant.getPrice()));
            macroValueMap.put(mContext.getString(ShopifyAppResourceIds.ShopifyStringResourceIds.tag_analytics_macro_platform), mContext.getString(ShopifyAppResourceIds.ShopifyStringResourceIds.tag_analytics_macro_value_platform));
            macroValueMap.put(mContext.getString(ShopifyAppResourceIds.ShopifyStringResourceIds.tag_analytics_macro_ecom_platform), mContext.getString(ShopifyAppResourceIds.ShopifyStringResourceIds.tag_analytics_macro_value_ecom_platform));

            if(!TextUtils.isEmpty(action) && action.equalsIgnoreCase(mContext.getString(ShopifyAppResourceIds.ShopifyStringResourceIds.tag_clever_tap_favourite_added))){
                macroValueMap.put(mContext.getString(ShopifyAppResourceIds.ShopifyStringResourceIds.tag_analytics_send_ga), "true");
            }else {
                macroValueMap.put(mContext.getString(ShopifyAppResourceIds.ShopifyStringResourceIds.tag_analytics_send_ga), "false");
            }


            JSONObject eventObject = new JSONObject();

            String featureName = mContext.getString(ShopifyAppResourceIds.ShopifyStringResourceIds.tag_analytics_pdp);

            if(data.containsKey(mContext.getString(ShopifyAppResourceIds.ShopifyStringResourceIds.tag_analytics_feature_name))){
                featureName = data.getString(mContext.getString(ShopifyAppResourceIds.ShopifyStringResourceIds.tag_analytics_feature_name));
            }

            eventObject.put(mContext.getString(ShopifyAppResourceIds.ShopifyStringResourceIds.tag_analytics_feature_name), featureName);
            eventObject.put(mContext.getString(ShopifyAppResourceIds.ShopifyStringResourceIds.tag_analytics_action), mContext.getString(ShopifyAppResourceIds.ShopifyStringResourceIds.action_add_to_favorite));

            plobalFunctions.sendAnalytics(macroValueMap, eventObject);
            if(com.facebook.j.a()) {
            }
        }
        catch (Exception e){
            new ExceptionReportTask(mContext, e, AppGlobals.clientInfo.getApp_id(), "", this.getClass().getSimpleName()).execute();
        }

    }

    private void _handleGetCountryList(Message msg) {
        try{
            Bundle bundle = msg.getData();
            if(bundle != null){
                if(NetworkChecker.getInstance(mContext).isNetworkAvailable()){
                    new CountryListTask(msg.what,msg.replyTo,mContext,bundle).fetchCountries();
                }else{
                    //no network: reply with a failure
                    try{
                     String tag =mContext.getResources().getString(ShopifyAppResourceIds.ShopifyStringResourceIds.tag_no_internet);
                        //replying to the requesting activity
                        Message countryResponse = Message.obtain(null,msg.what);
                        Bundle dataBundle = new Bundle();
                        dataBundle.putBoolean("REQUEST_STATUS", false);
                        dataBundle.putString("TAG", tag);
                        dataBundle.putString(mContext.getResources().getString(ShopifyAppResourceIds.ShopifyStringResourceIds.message), mContext.getResources().getString(ShopifyAppResourceIds.ShopifyStringResourceIds.internet_unavailble));
                        countryResponse.setData(dataBundle);
                        msg.replyTo.send(countryResponse);
                    }
                    catch (Exception e){
                        new ExceptionReportTask(mContext, e, AppGlobals.clientInfo.getApp_id(), "", this.getClass().getSimpleName()).execute();
                    }
                }
            }else{
                try{
                    //replying to the requesting activity
                    Message countryResponse = Message.obtain(null,msg.what);
                    Bundle dataBundle = new Bundle();
                    dataBundle.putBoolean("REQUEST_STATUS", false);
                    countryResponse.setData(dataBundle);
                    msg.replyTo.send(countryResponse);
                } catch (Exception e){
                    new ExceptionReportTask(mContext, e, AppGlobals.clientInfo.getApp_id(), "", this.getClass().getSimpleName()).execute();
                }
            }
        } catch (Exception e) {
            new ExceptionReportTask(mContext, e, AppGlobals.clientInfo.getApp_id(), "", this.getClass().getSimpleName()).execute();
        }
    }
    private void _handleForgetPasswordRequest(Message msg) {
        try{
            //get email id from bundle
            Bundle bundle = msg.getData();
            String emailId = bundle.getString(mContext.getString(ShopifyAppResourceIds.ShopifyStringResourceIds.email));
            PasswordResetHandler mHandler = new PasswordResetHandler(msg.what,msg.replyTo,mContext,emailId);
            mHandler.requestPasswordReset();
        }catch (Exception e){
            new ExceptionReportTask(mContext, e, AppGlobals.clientInfo.getApp_id(), "", this.getClass().getSimpleName()).execute();
        }
    }

    private void _handleRenewSessionRequest(Message msg) {
        Bundle bundle = msg.getData();
        if(bundle!=null){
            SessionRenewTask task = new SessionRenewTask(msg.what,msg.replyTo,mContext);
            task.renewSession();
        }


    }
}
