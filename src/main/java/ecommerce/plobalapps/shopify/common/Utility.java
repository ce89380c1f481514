/*
 * Keeps a storefront app's configuration and signed-in customer data in Android SharedPreferences
 * behind a lazily created singleton. Three preference files are involved: one named after the
 * package for store credentials, feature flags, shop domain and a countries cache;
 * USER_BASIC_DETAILS for the customer's identity, free key-value pairs and the token renewal
 * interval; and CLIENT_BASIC_DETAILS for customer account settings. storeEcomm turns the store's
 * init JSON into stored flags and then starts the buy client, getURL builds request URLs from the
 * stored shop_url and proxy_url, and initShopData pushes the shop's currency data into AppGlobals.
 * getInstance must be called before any instance method, because each one reads the static context
 * and preference fields that only getInstance sets.
 */
package ecommerce.plobalapps.shopify.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.Html;
import android.text.TextUtils;

import com.google.gson.Gson;

import ecommerce.privaza.shopify.ShopifyAppResourceIds.ShopifyStringResourceIds;
import ecommerce.plobalapps.shopify.buy3.model.Customer;
import ecommerce.privaza.shopify.cache.ProductParser;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;

import privaza.android.baselib.core.AppGlobals;
import privaza.android.baselib.core.AppState;
import privaza.android.baselib.core.ExceptionReportTask;
import privaza.android.baselib.core.Logger;
import privaza.android.baselib.model.BannerModel;
import privaza.android.baselib.model.ProductModel;
import privaza.android.baselib.model.Variant;

public class Utility {

    /**
     * Log tag used by storeRenewDays.
     */
    private static final String TAG = Utility.class.getSimpleName();

    /**
     * Single shared instance, created on the first getInstance call and never replaced.
     */
    private static Utility utility;
    /**
     * sharedPreferences is the package-named file that all the store getters read;
     * client_sharedPreferences is the CLIENT_BASIC_DETAILS file. Both are opened once in
     * getInstance.
     */
    private static SharedPreferences sharedPreferences, client_sharedPreferences;
    /**
     * Context captured on the first getInstance call; later calls keep this one and ignore the
     * Context they pass.
     */
    private static Context myContext;
    /**
     * USER_BASIC_DETAILS and CLIENT_BASIC_DETAILS are preference file names; the rest are keys
     * inside the user file.
     */
    public static final String USER_BASIC_DETAILS = "user_new_basic_details", ID = "ID", EMAIL = "EMAIL", FIRSTNAME = "FIRSTNAME", LASTNAME = "LASTNAME",
            CUSTOMEROBJECT = "CUSTOMERNEWOBJECT", CUSTOMERTOKEN = "CUSTOMERNEWTOKEN",
            CLIENT_BASIC_DETAILS = "client_basic_details",
            RENEW_DAYS = "renew_days";

    /**
     * Private so instances can only come from getInstance.
     */
    private Utility() {

    }

    /**
     * Lazily builds the singleton and opens both preference files on the first call; every later
     * call returns the same object whatever Context it passes.
     */
    public static Utility getInstance(Context con) {
        if (utility == null) {
            myContext = con;
            utility = new Utility();
            sharedPreferences = myContext.getSharedPreferences(myContext.getPackageName(), Context.MODE_PRIVATE);
            client_sharedPreferences = myContext.getSharedPreferences(CLIENT_BASIC_DETAILS, Context.MODE_PRIVATE);
        }
        return utility;
    }

    /**
     * True only when the API key, token and shop URL are all stored and non-empty, which
     * storeEcomm writes from the init payload.
     */
    public boolean isEcomDataAvial() {
        return !android.text.TextUtils.isEmpty(getApp_api_key()) && !android.text.TextUtils.isEmpty(getApp_token())
                && !android.text.TextUtils.isEmpty(getShop_url());
    }

    /**
     * Reads banner lists held statically by AppState after calling AppState.getInstance with the
     * stored context; true when either the top or the slider list has at least one entry.
     */
    public boolean isBannerPresent() {
        AppState.getInstance(myContext);
        ArrayList<BannerModel> topList = new ArrayList<>();
        ArrayList<BannerModel> bottomList = new ArrayList<>();
        topList = AppState.getTopBanners();
        bottomList = AppState.getSliderBanners();
        if (topList.size() > 0 || bottomList.size() > 0)
            return true;
        return false;
    }

    /**
     * Overwrites the customer's identity in USER_BASIC_DETAILS; customer must be non-null, because
     * its accessToken is read with no check and no catch.
     */
    public void storeUserDetails(String uid, Date expiresAt, String emailStr, String firstNameStr, String lastNameStr, Customer customer) {
        SharedPreferences userPreferences = myContext.getSharedPreferences(USER_BASIC_DETAILS, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = userPreferences.edit();
        // String.valueOf turns a null uid into the text "null", which IsUserLoggedIn then counts
        // as a stored id.
        editor.putString(ID, String.valueOf(uid));
        editor.putString(EMAIL, emailStr);
        editor.putString(FIRSTNAME, firstNameStr);
        editor.putString(LASTNAME, lastNameStr);

        Gson gson = new Gson();
        // The whole customer and its access token are serialized with Gson separately, so the
        // token can be read back without parsing the full customer.
        String customerString = gson.toJson(customer);
        String tokenString = gson.toJson(customer.accessToken);
        editor.putString(CUSTOMEROBJECT, customerString);
        editor.putString(CUSTOMERTOKEN, tokenString);

        // commit writes synchronously, so the values are on disk before this method returns.
        editor.commit();
    }

    /**
     * Clears every key in USER_BASIC_DETAILS, including entries written by storeKeyValuePair,
     * storeUserDetailsByKeyValuePair and storeRenewDays, so IsUserLoggedIn turns false afterwards.
     */
    public void logoutLocally() {
        SharedPreferences userPreferences = myContext.getSharedPreferences(USER_BASIC_DETAILS, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = userPreferences.edit();
        editor.clear();
        editor.commit();
    }

    /**
     * Saves the raw account settings string in CLIENT_BASIC_DETAILS under a key taken from a
     * string resource; getCustomerAccountSettings reads it back with the same key.
     */
    public void storeCustomerAccountSettings(String settings) {
        SharedPreferences sharedPreferences = myContext.getSharedPreferences(CLIENT_BASIC_DETAILS, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(myContext.getString(ShopifyStringResourceIds.customer_account), settings);
        editor.commit();
    }

    /**
     * Returns "" when nothing has been stored under the customer_account resource key.
     */
    public String getCustomerAccountSettings() {
        SharedPreferences customerSettings = myContext.getSharedPreferences(CLIENT_BASIC_DETAILS, Context.MODE_PRIVATE);
        if (customerSettings.contains(myContext.getString(ShopifyStringResourceIds.customer_account))) {
            return customerSettings.getString(myContext.getString(ShopifyStringResourceIds.customer_account), "");
        } else {
            return "";
        }
    }


    /**
     * Writes any string under any key in USER_BASIC_DETAILS; a failure is not thrown but reported
     * through ExceptionReportTask.
     */
    public void storeKeyValuePair(String key, String value) {
        try {
            SharedPreferences userPreferences = myContext.getSharedPreferences(USER_BASIC_DETAILS, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = userPreferences.edit();
            editor.putString(key, value);
            editor.commit();
        } catch (Exception e) {
            ExceptionReportTask exceptionReportTask = new ExceptionReportTask(myContext, e, AppGlobals.clientInfo.getApp_id(), "", getClass().getSimpleName());
            exceptionReportTask.execute();
        }
    }


    /**
     * Same file as storeKeyValuePair; a missing key yields "".
     */
    public String getKeyValuePair(String key) {
        SharedPreferences userDetails = myContext.getSharedPreferences(USER_BASIC_DETAILS, Context.MODE_PRIVATE);
        if (userDetails.contains(key)) {
            return userDetails.getString(key, "");
        } else {
            return "";
        }

    }

    /**
     * Parses the store init payload into the package-named preferences and then initializes the
     * buy client. app_api_key, app_token, shop_name and shop_url are required: getString throws on
     * any absent one, the outer catch reports it, and the rest of the method, including the buy
     * client setup, is skipped.
     */
    public void storeEcomm(JSONObject object) {
        try {
            // Both default to "" so that a payload without SDK credentials leaves them empty,
            // which later forces every is_native flag to false.
            String sdkAppId = "", sdkApiKey = "";
            SharedPreferences.Editor e = sharedPreferences.edit();
            e.putString("app_api_key", object.getString("app_api_key"));
            e.putString("app_token", object.getString("app_token"));

            if (object.has("sdk_app_id")) {
                sdkAppId = object.getString("sdk_app_id");
            }
            if (object.has("sdk_api_key")) {
                sdkApiKey = object.getString("sdk_api_key");
            }

            e.putString("sdk_app_id", sdkAppId);
            e.putString("sdk_api_key", sdkApiKey);



            e.putString("shop_name", object.getString("shop_name"));
            e.putString("shop_url", object.getString("shop_url"));

            if (object.has("proxy_url")) {
                e.putString("proxy_url", object.getString("proxy_url"));
            }

            // Both limits are staged as -1 first and replaced only when the payload's banner or
            // promo block carries a limit.
            e.putInt(myContext.getString(ShopifyStringResourceIds.tag_banner_limit), -1);
            e.putInt(myContext.getString(ShopifyStringResourceIds.tag_promo_limit), -1);

            if (object.has("settings")) {
                JSONObject settings = object.getJSONObject("settings");
                // Inner try: if any section throws, for example a banner block with no "show", the
                // error is reported, the remaining sections are skipped, and the commit below
                // still writes what was staged before the failure.
                try {

                    if (settings.has("home")) {
                        JSONObject home = settings.getJSONObject("home");

                        if (home.has("banner")) {
                            JSONObject banner = home.getJSONObject("banner");
                            // getBoolean("show") is required whenever a banner block exists; a
                            // missing one throws into the inner catch.
                            e.putBoolean(myContext.getString(ShopifyStringResourceIds.tag_show_banner_images_on_home), banner.getBoolean("show"));
                            if(banner.has("limit")){
                                e.putInt(myContext.getString(ShopifyStringResourceIds.tag_banner_limit), banner.getInt("limit"));
                            }
                        }

                        if (home.has("promo")){
                            JSONObject promo = home.getJSONObject("promo");
                            e.putBoolean(myContext.getString(ShopifyStringResourceIds.tag_show_promo_images_on_home), promo.getBoolean("show"));
                            if (promo.has("limit")){
                                e.putInt(myContext.getString(ShopifyStringResourceIds.tag_promo_limit), promo.getInt("limit"));
                            }
                        }

                        if (home.has("featured_products")){
                            JSONObject featuredProducts = home.getJSONObject("featured_products");
                            e.putBoolean(myContext.getString(ShopifyStringResourceIds.tag_featured_products), featuredProducts.getBoolean("show"));
                            // "show" and "label" are both required in this block.
                            e.putString(myContext.getString(ShopifyStringResourceIds.tag_feature_product_label), featuredProducts.getString("label"));

                            // An absent collection_id or sort_type removes the stored value, so an
                            // older one does not carry over.
                            if (featuredProducts.has("collection_id")) {
                                e.putString(myContext.getString(ShopifyStringResourceIds.tag_feature_collection_id), featuredProducts.getString("collection_id"));
                            }else {
                                e.remove(myContext.getString(ShopifyStringResourceIds.tag_feature_collection_id));
                            }

                            if (featuredProducts.has("sort_type")) {
                                e.putString(myContext.getString(ShopifyStringResourceIds.tag_feature_collection_sort_type), featuredProducts.getString("sort_type"));
                            }else {
                                e.remove(myContext.getString(ShopifyStringResourceIds.tag_feature_collection_sort_type));
                            }

                        }

                        if (home.has("all_products")){
                            JSONObject allProducts = home.getJSONObject("all_products");
                            e.putBoolean(myContext.getString(ShopifyStringResourceIds.tag_all_products), allProducts.getBoolean("show"));
                            e.putString(myContext.getString(ShopifyStringResourceIds.tag_all_product_label), allProducts.getString("label"));
                        }

                        // The JSON key and the stored key both come from string resources; the
                        // stored key is per screen (home here; account, pdp, plp and search
                        // below), and showOutOfStockProducts reads these entries.
                        if (home.has(myContext.getString(ShopifyStringResourceIds.json_key_show_out_of_stock_products))) {
                            e.putBoolean(myContext.getString(ShopifyStringResourceIds.show_out_of_stock_products_home), home.getBoolean(myContext.getString(ShopifyStringResourceIds.json_key_show_out_of_stock_products)));
                        }

                        if (home.has(myContext.getString(ShopifyStringResourceIds.product_actions))) {
                            e.putString(myContext.getString(ShopifyStringResourceIds.product_actions_home), home.getString(myContext.getString(ShopifyStringResourceIds.product_actions)));
                        }
                    }

                    if (settings.has("category")){

                        JSONObject category = settings.getJSONObject("category");
                        
                        if (category.has("banner")) {
                            JSONObject banner = category.getJSONObject("banner");
                            e.putBoolean(myContext.getString(ShopifyStringResourceIds.tag_is_category_banner), banner.getBoolean("show"));
                        }

                        if (category.has("collections")) {
                            JSONObject collections = category.getJSONObject("collections");
                            e.putBoolean(myContext.getString(ShopifyStringResourceIds.tag_is_category), collections.getBoolean("show"));
                        }
                    }

                    if (settings.has("account")) {

                        JSONObject account = settings.getJSONObject("account");

                        if (account.has("my_account")) {
                            JSONObject my_account = account.getJSONObject("my_account");
                            e.putBoolean(myContext.getString(ShopifyStringResourceIds.tag_my_account_show), my_account.getBoolean("show"));
                        }

                        if (account.has("favourites")) {
                            JSONObject favourites = account.getJSONObject("favourites");
                            // Stores true whenever a favourites block is present, whatever its
                            // contents.
                            e.putBoolean(myContext.getString(ShopifyStringResourceIds.tag_favourites), true);
                        }

                        // The native-profile flag follows the payload only when both SDK
                        // credentials are non-empty; otherwise it is forced to false. For example
                        // sdk_app_id "" with is_native_my_profile true still stores false.
                        if (account.has("is_native_my_profile") && !android.text.TextUtils.isEmpty(sdkApiKey) && !android.text.TextUtils.isEmpty(sdkAppId)) {
                            e.putBoolean(myContext.getString(ShopifyStringResourceIds.tag_isNativeMyProfile), account.getBoolean("is_native_my_profile"));
                        } else{
                            e.putBoolean(myContext.getString(ShopifyStringResourceIds.tag_isNativeMyProfile), false);
                        }

                        if (account.has(myContext.getString(ShopifyStringResourceIds.json_key_show_out_of_stock_products))) {
                            e.putBoolean(myContext.getString(ShopifyStringResourceIds.show_out_of_stock_products_account), account.getBoolean(myContext.getString(ShopifyStringResourceIds.json_key_show_out_of_stock_products)));
                        }
                    }

                    if (settings.has("cart")) {
                        JSONObject cart = settings.getJSONObject("cart");
                    }

                    if (settings.has("overflow")) {
                        JSONObject overflow = settings.getJSONObject("overflow");

                        if (overflow.has("contact_us")) {
                            JSONObject contact_us = overflow.getJSONObject("contact_us");
                            e.putString(myContext.getString(ShopifyStringResourceIds.tag_showContactUs_title), contact_us.getString("label"));
                            e.putBoolean(myContext.getString(ShopifyStringResourceIds.tag_showContactUs), contact_us.getBoolean("show"));
                        }

                        if (overflow.has("show_love")) {
                            JSONObject showLove = overflow.getJSONObject("show_love");
                            e.putString(myContext.getString(ShopifyStringResourceIds.tag_show_love_title), showLove.getString("label"));
                            e.putBoolean(myContext.getString(ShopifyStringResourceIds.tag_show_love), showLove.getBoolean("show"));
                        }

                        if (overflow.has("info")) {
                            JSONObject info = overflow.getJSONObject("info");
                            e.putString(myContext.getString(ShopifyStringResourceIds.tag_info_title), info.getString("label"));
                            e.putBoolean(myContext.getString(ShopifyStringResourceIds.tag_info), info.getBoolean("show"));
                        }

                        if (overflow.has("more")) {
                            JSONObject more = overflow.getJSONObject("more");
                            e.putString(myContext.getString(ShopifyStringResourceIds.tag_more_title), more.getString("label"));

                            e.putBoolean(myContext.getString(ShopifyStringResourceIds.tag_more), more.getBoolean("show"));
                        }

                        // Same rule as the native profile flag: the payload value is used only
                        // with both SDK credentials present.
                        if (overflow.has("is_native_login") && !android.text.TextUtils.isEmpty(sdkApiKey) && !android.text.TextUtils.isEmpty(sdkAppId)) {
                            e.putBoolean(myContext.getString(ShopifyStringResourceIds.tag_isNativeLogin), overflow.getBoolean("is_native_login"));
                        } else {
                            e.putBoolean(myContext.getString(ShopifyStringResourceIds.tag_isNativeLogin), false);
                        }
                    }

                    if (settings.has("pdp")) {
                        JSONObject pdp = settings.getJSONObject("pdp");

                        if (pdp.has("more_info")) {
                            JSONObject moreInFo = pdp.getJSONObject("more_info");
                            e.putBoolean(myContext.getString(ShopifyStringResourceIds.tag_moreInfoFromPDP), moreInFo.getBoolean("show"));
                        }

                        if (pdp.has("shipping_charges")) {
                            JSONObject shipping_charges = pdp.getJSONObject("shipping_charges");
                            e.putBoolean(myContext.getString(ShopifyStringResourceIds.tag_displayShppingCharges), shipping_charges.getBoolean("show"));
                        }

                        // Native buy-now follows the same SDK-credential rule as the other native
                        // flags.
                        if (pdp.has("is_native_buy_now") && !android.text.TextUtils.isEmpty(sdkApiKey) && !android.text.TextUtils.isEmpty(sdkAppId)) {
                            e.putBoolean(myContext.getString(ShopifyStringResourceIds.tag_isNativeBuyNow), pdp.getBoolean("is_native_buy_now"));
                        } else {
                            e.putBoolean(myContext.getString(ShopifyStringResourceIds.tag_isNativeBuyNow), false);
                        }

                        if(pdp.has("description")){
                            JSONObject desc = pdp.getJSONObject("description");
                            // The whole description block is kept as JSON text for later parsing.
                            e.putString(myContext.getString(ShopifyStringResourceIds.tag_description),desc.toString());
                        }

                        if(pdp.has("buy_now")){
                            JSONObject buy_now = pdp.getJSONObject("buy_now");
                            // A buy_now block without "show" removes the stored flag, so the
                            // reader's default applies.
                            if(buy_now.has("show")){
                                e.putBoolean(myContext.getString(ShopifyStringResourceIds.show_buy_now), buy_now.getBoolean("show"));
                            }else{
                                e.remove(myContext.getString(ShopifyStringResourceIds.show_buy_now));
                            }
                        }


                        if (pdp.has(myContext.getString(ShopifyStringResourceIds.json_key_show_out_of_stock_products))) {
                            e.putBoolean(myContext.getString(ShopifyStringResourceIds.show_out_of_stock_products_pdp), pdp.getBoolean(myContext.getString(ShopifyStringResourceIds.json_key_show_out_of_stock_products)));
                        }
                    }

                    if (settings.has("plp")) {
                        JSONObject plp = settings.getJSONObject("plp");

                        if (plp.has("sorting")) {
                            JSONArray array = plp.getJSONArray("sorting");
                            // The sorting options are kept as JSON array text; an absent array
                            // stores "".
                            e.putString("sorting", array.toString()).commit();
                        }else{
                            e.putString("sorting", "").commit();
                        }

                        if (plp.has(myContext.getString(ShopifyStringResourceIds.json_key_show_out_of_stock_products))) {
                            e.putBoolean(myContext.getString(ShopifyStringResourceIds.show_out_of_stock_products_plp), plp.getBoolean(myContext.getString(ShopifyStringResourceIds.json_key_show_out_of_stock_products)));
                        }

                        if (plp.has(myContext.getString(ShopifyStringResourceIds.product_actions))) {
                            e.putString(myContext.getString(ShopifyStringResourceIds.product_actions_plp), plp.getString(myContext.getString(ShopifyStringResourceIds.product_actions)));
                        }
                    }

                    // isNull is true both when the key is absent and when it holds JSON null, so
                    // either case skips this block; a non-object value throws into the inner
                    // catch.
                    if (!settings.isNull("user_addresses")) {
                        JSONObject user_addresses = settings.getJSONObject("user_addresses");
                        e.putString(myContext.getString(ShopifyStringResourceIds.tag_user_addresses), user_addresses.toString());
                    }

                    if (!settings.isNull("search")) {
                        JSONObject search = settings.getJSONObject("search");

                        if (search.has(myContext.getString(ShopifyStringResourceIds.json_key_show_out_of_stock_products))) {
                            e.putBoolean(myContext.getString(ShopifyStringResourceIds.show_out_of_stock_products_search), search.getBoolean(myContext.getString(ShopifyStringResourceIds.json_key_show_out_of_stock_products)));
                        }
                        if (search.has(myContext.getString(ShopifyStringResourceIds.product_actions))) {
                            e.putString(myContext.getString(ShopifyStringResourceIds.product_actions_search), search.getString(myContext.getString(ShopifyStringResourceIds.product_actions)));
                        }
                        if (search.has(myContext.getString(ShopifyStringResourceIds.barcode_scanner))) {
                            e.putBoolean(myContext.getString(ShopifyStringResourceIds.barcode_scanner), search.getBoolean(myContext.getString(ShopifyStringResourceIds.barcode_scanner)));
                        }
                    }

                    if (settings.has("login_register")) {
                        JSONObject login_register = settings.getJSONObject("login_register");
                        // Missing URLs remove the stored ones, so links from an earlier payload do
                        // not linger.
                        if (login_register.has("tos_url")) {
                            e.putString(myContext.getString(ShopifyStringResourceIds.tag_tos_url), login_register.getString("tos_url"));
                        }else {
                            e.remove(myContext.getString(ShopifyStringResourceIds.tag_tos_url));
                        }
                        if (login_register.has("privacy_url")) {
                            e.putString(myContext.getString(ShopifyStringResourceIds.tag_privacy_url), login_register.getString("privacy_url"));
                        } else {
                            e.remove(myContext.getString(ShopifyStringResourceIds.tag_privacy_url));
                        }
                    }

                    if (settings.has("checkout")) {
                        JSONObject checkout = settings.getJSONObject("checkout");

                        if (checkout.has("payment_options")) {
                            JSONArray array = checkout.getJSONArray("payment_options");
                            // Payment options are kept as JSON array text.
                            e.putString(myContext.getString(ShopifyStringResourceIds.tag_payment_options), array.toString());
                        }

                        // Absent or JSON null has_discounts removes the flag instead of storing
                        // false.
                        if(!checkout.isNull("has_discounts")){
                            e.putBoolean("plobal_has_discounts", checkout.getBoolean("has_discounts"));
                        } else {
                            e.remove("plobal_has_discounts");
                        }

                        // Native checkout and track-order flags both need the payload key and both
                        // SDK credentials; otherwise they are stored as false.
                        if (checkout.has("is_native_checkout") && !android.text.TextUtils.isEmpty(sdkApiKey) && !android.text.TextUtils.isEmpty(sdkAppId)) {
                            e.putBoolean(myContext.getString(ShopifyStringResourceIds.tag_isNativeCheckout), checkout.getBoolean("is_native_checkout"));
                        } else {
                            e.putBoolean(myContext.getString(ShopifyStringResourceIds.tag_isNativeCheckout), false);
                        }

                        if (checkout.has("show_track_order")&& !android.text.TextUtils.isEmpty(sdkApiKey) && !android.text.TextUtils.isEmpty(sdkAppId)) {
                            e.putBoolean(myContext.getString(ShopifyStringResourceIds.tag_showTrackOrder), checkout.getBoolean("show_track_order"));
                        } else {
                            e.putBoolean(myContext.getString(ShopifyStringResourceIds.tag_showTrackOrder), false);
                        }

                        // The cart checkout URL is stored only when present and non-null;
                        // otherwise any previous value is kept.
                        if (!checkout.isNull(myContext.getString(ShopifyStringResourceIds.tag_cart_checkout_url))) {
                            e.putString(myContext.getString(ShopifyStringResourceIds.tag_cart_checkout_url), checkout.getString(myContext.getString(ShopifyStringResourceIds.tag_cart_checkout_url)));
                        }
                        if(checkout.has(myContext.getString(ShopifyStringResourceIds.tag_mobile_discount))){
                            e.putString(myContext.getString(ShopifyStringResourceIds.tag_mobile_discount), checkout.getString(myContext.getString(ShopifyStringResourceIds.tag_mobile_discount)));
                        }

                    }
                }catch (Exception ex){
                    ExceptionReportTask task = new ExceptionReportTask(myContext, ex, AppGlobals.clientInfo.getApp_id(), "", getClass().getSimpleName());
                    task.execute();
                }
                // Commits every edit staged in this method, including the required store keys
                // written above.
                e.commit();
            }

            // Runs only after every required read above has succeeded, since any earlier exception
            // jumps straight to the outer catch.
            SDKUtility sdkUtility = SDKUtility.getInstance(myContext);
            sdkUtility.initializeBuyClient();

        } catch (Exception e) {
            ExceptionReportTask exceptionReportTask = new ExceptionReportTask(myContext,e,AppGlobals.clientInfo.getApp_id(),"",getClass().getSimpleName());
            exceptionReportTask.execute();
        }
    }

    /**
     * Logged in means an ID entry exists in USER_BASIC_DETAILS and is non-empty; logoutLocally
     * clears it.
     */
    public boolean IsUserLoggedIn() {
        SharedPreferences userDetails = myContext.getSharedPreferences(USER_BASIC_DETAILS, Context.MODE_PRIVATE);
        if (userDetails.contains(ID)&&!TextUtils.isEmpty(userDetails.getString(ID, "")))
            return true;
        return false;
    }

    /**
     * Each store getter returns "" when its key has never been written.
     */
    public String getApp_api_key() {
        return sharedPreferences.getString("app_api_key", "");
    }
    public String get_Sdk_api_key() {
        return sharedPreferences.getString("sdk_api_key", "");
    }
    public String get_Sdk_App_ID() {
        return sharedPreferences.getString("sdk_app_id", "");
    }

    public String getApp_token() {
        return sharedPreferences.getString("app_token", "");
    }

    public String getMobile_api_key() {
        return sharedPreferences.getString("mobile_api_key", "");
    }

    public String getMobile_channel_id() {
        return sharedPreferences.getString("mobile_channel_id", "");
    }

    public String getShop_name() {
        return sharedPreferences.getString("shop_name", "");
    }

    public String getShop_url() {
        return sharedPreferences.getString("shop_url", "");
    }

    public String getShopDomain() {
        return sharedPreferences.getString("shop_domain", "");
    }

    public String getProxy_url(){
        return sharedPreferences.getString("proxy_url", "");
    }
    /**
     * Builds a request URL from a type code; LibConstants constants and plain numbers share one
     * switch, so no constant may equal a literal label, since Java rejects duplicate case labels.
     */
    public String getURL(int urlType) {
        String url = null;
        switch (urlType) {
            case LibConstants.REQUEST_TYPE.SMART_COLLECTION_REQUEST:
                url = "/admin/smart_collections.json";
                break;

            // Paths ending in "=" or "/" are returned as is, ready for a value to be appended.
            case 3:
                url = "/admin/products.json?collection_id=";
                break;

            case 4:
                url = "/admin/orders.json";
                break;

            case LibConstants.REQUEST_TYPE.TRANSACTION_REQUEST:
                // The path carries the literal @order_id marker unchanged.
                url = "/admin/orders/@order_id/transactions.json";
                break;

            case LibConstants.REQUEST_TYPE.CUSTOM_COLLECTION_REQUEST:
                url = "/admin/custom_collections.json";
                break;

            case 7:
                url = "/admin/products.json?title=";
                break;

            case 8:
                url = "/account/";
                break;

            case LibConstants.REQUEST_TYPE.SHOP_JSON_REQUEST:
                url = "/admin/shop.json";
                break;

            case 10:
                url = "/admin/pages.json";
                break;

            case 11:
                url = "/admin/products.json";
                break;

            case LibConstants.REQUEST_TYPE.POLICIES_REQUEST:
                url = "/admin/policies.json";
                break;

            // The only case that returns an absolute address directly, without the shop URL
            // prefix.
            case 13:
                return "https://init.example/app3/api/shopify/init";

            case LibConstants.REQUEST_TYPE.ALL_CATEGORY_REQUEST:
                url = getProxy_url() + "?func=getNavigationLinks";
                break;

            case 16:
                url = getProxy_url() + "?func=getProductsListing&categories_url=";
                break;

            case 17:
                url = "/admin/products.json?ids=";
                break;

            case 18:
                url = "/admin/products.json";
                break;

            case LibConstants.REQUEST_TYPE.HOME_PAGE_BANNERS_REQUEST:
                url = getProxy_url() + "?func=getHomePageResources";
                break;

            case LibConstants.REQUEST_TYPE.PAGES_REQUEST:
                url = getProxy_url() + "?func=getPages&auth=";
                break;

            case 21:
                url = getProxy_url() + "?func=getPaginatedProductsByCollection&collection=featured_mobile_products";
                break;

            case LibConstants.REQUEST_TYPE.CUSTOMER_ACCOUNT_SETTINGS:
                url = getProxy_url() + "?func=getCustomerAccountSetting";
                break;

            case 23:
                url = getProxy_url() + "?func=getNavigationLinks&app=preview";
                break;

            case LibConstants.REQUEST_TYPE.GET_COUNTRY_LIST_REQUEST:
                url = "/admin/countries.json";
                break;

            case LibConstants.REQUEST_TYPE.CHECKOUT_ADMIN_REQUEST:
                url = "/admin/checkouts/";
                break;

        }

        return "https://" + getShop_url() + url;
    }

    /**
     * Caches the raw countries response in the package-named file under a resource-named key;
     * getAllCountriesResponse returns it, or "" if none is stored.
     */
    public void setAllCountriesResponse(String response){
        SharedPreferences.Editor e = sharedPreferences.edit();
        e.putString(myContext.getResources().getString(ShopifyStringResourceIds.tag_all_countries_response), response);
        e.commit();
    }

    public String getAllCountriesResponse(){
        return sharedPreferences.getString(myContext.getResources().getString(ShopifyStringResourceIds.tag_all_countries_response), "");
    }

    /**
     * Defaults to true both when the key is absent and when reading it throws, for example when
     * the key holds a non-boolean value.
     */
    public boolean showOutOfStockProducts(String key) {
        boolean result = true;
        try {
            result = sharedPreferences.getBoolean(key, true);
        } catch (Exception e) {

        }
        return result;
    }

    /**
     * Reads the same USER_BASIC_DETAILS file as getKeyValuePair, with the same "" default.
     */
    public String getUserDetailsByKey(String key) {
        SharedPreferences userDetails = myContext.getSharedPreferences(USER_BASIC_DETAILS, Context.MODE_PRIVATE);
        if (userDetails.contains(key)) {
            return userDetails.getString(key, "");
        } else {
            return "";
        }
    }
    /**
     * Writes into the same file as storeKeyValuePair; failures are reported, not thrown.
     */
    public void storeUserDetailsByKeyValuePair(String key, String value) {
        try {
            SharedPreferences userPreferences = myContext.getSharedPreferences(USER_BASIC_DETAILS, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = userPreferences.edit();
            editor.putString(key, value);
            editor.commit();
        } catch (Exception e) {
            ExceptionReportTask exceptionReportTask = new ExceptionReportTask(myContext, e, AppGlobals.clientInfo.getApp_id(), "", getClass().getSimpleName());
            exceptionReportTask.execute();
        }
    }

    // Stores half of the remaining token lifetime (in days) as the renewal interval.
    public void storeRenewDays(Customer.CustomerAccessToken accessToken){
        try {
            // The day count comes from ProductParser.elapsedTime between now and the token's
            // expiry, cast to int; integer division then halves it, so 29 days stores "14" and 1
            // day stores "0". A null token throws into the catch and nothing is stored.
            Date currentDate = Calendar.getInstance().getTime();
            Date expiresAt = accessToken.expiresAt;
            int renewalDays = (int) ProductParser.elapsedTime(currentDate, expiresAt, TimeUnit.DAYS);
            String renewalHalfDays = String.valueOf(renewalDays / 2);
            Logger.log(TAG, "Token renewal days : " + renewalDays);
            Logger.log(TAG, "Token renewal half days : " + renewalHalfDays);
            storeUserDetailsByKeyValuePair(RENEW_DAYS,renewalHalfDays);
        } catch (Exception e) {
            ExceptionReportTask exceptionReportTask = new ExceptionReportTask(myContext, e, AppGlobals.clientInfo.getApp_id(), "", getClass().getSimpleName());
            exceptionReportTask.execute();
        }
    }

    /**
     * Reads shop.money_format, shop.domain and shop.currency from a shop JSON response; an empty
     * or null string does nothing, and a missing "shop" object or a parse error lands in the
     * catch.
     */
    public void initShopData(String json){
        if(!TextUtils.isEmpty(json)){
            try {
                JSONObject object = new JSONObject(json);
                JSONObject shop = object.getJSONObject("shop");
                if(shop.has("money_format")) {
                    // Html.fromHtml decodes HTML entities in the format before it is trimmed and
                    // its placeholder is replaced.
                    String money_format = Html.fromHtml(shop.getString("money_format")).toString();
                    money_format = money_format.trim();
                    // checkMoneyFormat returns null when the format has no "{{", and that result
                    // is passed to setCurrency_format unchanged.
                    money_format = checkMoneyFormat(money_format);
                    AppGlobals.clientInfo.setCurrency_format(money_format);
                }
                if(shop.has("domain")){
                    String domain = shop.getString("domain");
                    if(!android.text.TextUtils.isEmpty(domain)){
                        // Writes the same package-named file the static sharedPreferences field
                        // reads, so getShopDomain sees the value; an empty domain keeps the
                        // previous one.
                        SharedPreferences sharedPreferences= myContext.getSharedPreferences(myContext.getPackageName(),Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor =  sharedPreferences.edit();
                        editor.putString("shop_domain",domain);
                        editor.commit();
                    }
                }

                if(shop.has("currency")){
                    String currency = shop.getString("currency");
                    if(!android.text.TextUtils.isEmpty(currency)){
                        // An empty currency leaves AppGlobals' currency as it was.
                        AppGlobals.clientInfo.setCurrency(currency);
                    }
                }
            } catch (Exception e) {
                ExceptionReportTask exceptionReportTask = new ExceptionReportTask(myContext, e, AppGlobals.clientInfo.getApp_id(), "", getClass().getSimpleName());
            }
        }
    }

    /**
     * Swaps the first {{...}} placeholder for one of two currency format string resources. For
     * "${{amount}}", startIndex is 1 and endIndex is 9 + 2 = 11, so the placeholder is
     * "{{amount}}". If it contains the amount_no_decimals resource text, the integer format is
     * used; otherwise the general format is used. replace swaps every occurrence of that
     * placeholder. If there is no "}}", endIndex is 1 and substring throws for any start after 1,
     * which initShopData's catch absorbs.
     */
    private String checkMoneyFormat(String money_format){
        String money;
        if(money_format.contains("{{")){
            int startIndex = money_format.indexOf("{{");
            int endIndex = money_format.indexOf("}}") + 2;

            String currencySymbol = money_format.substring(startIndex,endIndex);
            if(currencySymbol.contains(myContext.getString(ShopifyStringResourceIds.amount_no_decimals))){
                money = money_format.replace(currencySymbol,myContext.getString(ShopifyStringResourceIds.plobal_currency_format_integer));
            }else {
                money = money_format.replace(currencySymbol,myContext.getString(ShopifyStringResourceIds.plobal_currency_format));
            }
            return money;
        }else {
            return null;
        }
    }

    /**
     * Reorders products to follow a comma-separated id list by linear search. Ids match exactly,
     * with no trimming, so " 3" does not match "3". Ids with no product are dropped, and a
     * repeated id repeats the product. For example "3,1,9" over products 1, 2 and 3 gives [3, 1].
     */
    public static ArrayList<ProductModel> sortProductsByIds(String productIds, ArrayList<ProductModel> result) {
        String ids[] = productIds.split(",");
        ArrayList<ProductModel> sortedProducts = new ArrayList<>();
        for (int i = 0; i < ids.length; i++) {
            for (int j = 0; j < result.size(); j++) {
                ProductModel prod = result.get(j);
                if (prod.getProduct_id().equals(ids[i])) {
                    sortedProducts.add(prod);
                    // Stops at the first match, so duplicate products in result add only once per
                    // id.
                    break;
                }
            }
        }
        return sortedProducts;
    }

    /**
     * Case-insensitive linear search for a variant id; returns null for a null list or no match.
     * variantId must be non-null whenever the list is non-empty.
     */
    public Variant getVariantByVariantId(String variantId, ArrayList<Variant> variants) {
        if(variants != null){
            for(int i = 0; i <variants.size(); i++){
                if(variantId.equalsIgnoreCase(variants.get(i).getVariants_Id())){
                    return variants.get(i);
                }
            }
        }
        return null;
    }
}
