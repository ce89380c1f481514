/*
 * Central point between the app's screens and its network handlers. handleMessage sends the init,
 * analytics and free-trial codes to their own handler objects. Each gets the message's replyTo so
 * the answer goes straight back to the sender, and every other code goes to one shared
 * RequestHandler. The other methods read identity from string resources and preferences, restore
 * the e-commerce config saved by an earlier init reply, turn a menu feature's JSON into its tab
 * fragment and wrap banners and categories as ProductModel links.
 */
package elvidor.android.app.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import org.json.JSONObject;

import ecommerce.plobalapps.shopify.common.RequestHandler;
import ecommerce.plobalapps.shopify.common.Utility;
import elvidor.android.app.R;
import elvidor.android.app.home.CategoryFragment;
import elvidor.android.app.home.HomeFragment;
import elvidor.android.app.home.HomeFragment2;
import elvidor.android.app.home.MorePageFragment;
import elvidor.android.app.home.MyProfileFragment;
import elvidor.android.app.home.ShoppingCartFragment;
import elvidor.android.app.home.WishListFragment;
import elvidor.android.app.services.AnalyticsHandler;
import elvidor.android.app.services.AppInitHandler;
import elvidor.android.app.services.FreeTrialRequestHandler;
import privaza.android.baselib.core.AppGlobals;
import privaza.android.baselib.core.ExceptionReportTask;
import privaza.android.baselib.core.Logger;
import privaza.android.baselib.model.BannerModel;
import privaza.android.baselib.model.CategoryModel;
import privaza.android.baselib.model.ProductModel;

/**
 * App-wide dispatcher: routes the service's messages to their handlers, holds the app's identity
 * (app id, api key, base url), stores the e-commerce config and builds the tab fragments.
 */
public class AppDispatcher {

    private static final String TAG = AppDispatcher.class.getSimpleName();

    /**
     * One instance per process, created on the first getInstance call and kept from then on.
     */
    private static AppDispatcher instance;
    /**
     * Always the application context, so the singleton does not keep an activity alive.
     */
    private Context context;
    /**
     * Shared by all shop requests and created once with the dispatcher.
     */
    private RequestHandler requestHandler;

    private AppDispatcher(Context context) {
        this.context = context;
        requestHandler = new RequestHandler(context);
    }

    public static AppDispatcher getInstance(Context context) {
        if (instance == null) {
            // Later calls ignore their context argument and return this first instance.
            instance = new AppDispatcher(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * 1 = app init, 41 = analytics config, 54 = free-trial request; every other code is a shop request.
     */
    public boolean handleMessage(Message msg) {
        try {
            switch (msg.what) {
                case 1:
                    new AppInitHandler(msg.replyTo, context, new JSONObject(msg.getData().getString("app_details")),
                            msg.getData().getString("ID")).sendInitRequest();
                    return true;
                case 41:
                    new AnalyticsHandler(msg.replyTo, context, new JSONObject(msg.getData().getString("app_details"))).sendAnalytics();
                    return true;
                case 54:
                    new FreeTrialRequestHandler(msg.what, msg.replyTo, context, msg.getData()).sendFreeTrialRequest();
                    return true;
                default:
                    // RequestHandler's boolean is passed back unchanged.
                    return requestHandler.sendRequest(msg);
            }
        } catch (Exception e) {
            // Covers bad or missing app_details JSON as well as handler failures; the method then
            // returns false, as for an unhandled code.
            new ExceptionReportTask(context, e, getAppId(), getApiKey(), TAG).execute();
        }
        return false;
    }

    public String getAppId() {
        return context.getString(R.string.app_id);
    }

    public String getApiKey() {
        return context.getString(R.string.api_key);
    }

    public String getBaseUrl() {
        // Returns an empty string until a base url has been saved in that preference file.
        return context.getSharedPreferences("BaseUrlPreference", Context.MODE_PRIVATE).getString("base_url", "");
    }

    /**
     * The "app_details" JSON the backend handlers read their headers from.
     */
    public JSONObject buildAppInfo() {
        JSONObject appInfo = new JSONObject();
        try {
            appInfo.put("app_id", getAppId());
            appInfo.put("api_key", getApiKey());
        } catch (Exception e) {
            // A failed put is only logged, so the returned object may lack a key.
            Logger.log(TAG, e.getMessage());
        }
        return appInfo;
    }

    public JSONObject getAppDetails() {
        return buildAppInfo();
    }

    public boolean hasEcomData() {
        return Utility.getInstance(context).isEcomDataAvial();
    }

    public void storeEcomConfig(JSONObject ecomm) {
        Utility.getInstance(context).storeEcomm(ecomm);
    }

    /**
     * Restores the client config saved by the last init reply (when the app starts from a notification).
     */
    public void loadClientConfig() {
        try {
            // The code version is set even when nothing was saved.
            AppGlobals.clientInfo.setCode_version(context.getString(R.string.code_version));
            SharedPreferences prefs = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
            String saved = prefs.getString(context.getString(R.string.review_client_details), "");
            if (!TextUtils.isEmpty(saved)) {
                // A saved reply without an app object throws here and is reported; one without
                // dependency_json is skipped quietly.
                JSONObject app = new JSONObject(saved).getJSONObject("app");
                if (app.has("dependency_json")) {
                    JSONObject ecomm = app.getJSONObject("dependency_json").getJSONObject("ecomm");
                    // The platform is set before the config is stored; a missing platform or ecomm
                    // key throws and stores nothing.
                    AppGlobals.clientInfo.setPlatform(ecomm.getString("platform"));
                    storeEcomConfig(ecomm);
                }
            }
        } catch (Exception e) {
            new ExceptionReportTask(context, e, getAppId(), getApiKey(), TAG).execute();
        }
    }

    /**
     * The fragment of a menu feature, picked by its feature id; null for a feature this app has no screen for.
     */
    public Fragment createFragment(JSONObject featureJson) {
        String featureId = featureJson.optString("feature_id");
        // Ids are compared, ignoring case, against string resources in this order, and the first
        // match wins.
        if (featureId.equalsIgnoreCase(context.getString(R.string.config_shop_home))) {
            // Example: a home feature with layout_id "33" gets HomeFragment2, while a missing
            // layout_id reads as "" and gets HomeFragment.
            if ("33".equals(featureJson.optString("layout_id"))) {
                return new HomeFragment2();
            }
            return new HomeFragment();
        } else if (featureId.equalsIgnoreCase(context.getString(R.string.config_shop_categories))) {
            return new CategoryFragment();
        } else if (featureId.equalsIgnoreCase(context.getString(R.string.config_shop_profile))) {
            SharedPreferences prefs = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
            String accountSetting = Utility.getInstance(context).getCustomerAccountSettings();
            // The native profile needs all three: the native flag saved as true, a non-empty
            // account setting, and a setting other than the disabled value. Otherwise the profile
            // tab shows the wish list.
            if (prefs.getBoolean(context.getString(R.string.tag_isNativeMyProfile), false) && !TextUtils.isEmpty(accountSetting)
                    && !accountSetting.equalsIgnoreCase(context.getString(R.string.disabled))) {
                return new MyProfileFragment();
            }
            return new WishListFragment();
        } else if (featureId.equalsIgnoreCase(context.getString(R.string.config_shop_cart))) {
            return new ShoppingCartFragment();
        } else if (featureId.equalsIgnoreCase(context.getString(R.string.config_shop_more))) {
            return new MorePageFragment();
        }
        return null;
    }

    /**
     * Only the banner's id and name are copied; the handle and the other product fields keep their
     * defaults.
     */
    public ProductModel toProductModel(BannerModel banner) {
        ProductModel product = new ProductModel();
        product.setProduct_id(banner.getBanner_id());
        product.setTitle(banner.getBanner_name());
        return product;
    }

    /**
     * Copies the id, handle and name, so a category link carries the handle that a banner link
     * lacks.
     */
    public ProductModel toProductModel(CategoryModel category) {
        ProductModel product = new ProductModel();
        product.setProduct_id(category.getCategory_id());
        product.setProductHandle(category.getHandle());
        product.setTitle(category.getCategory_name());
        return product;
    }

    /**
     * Gives the same result as toProductModel for a banner.
     */
    public ProductModel getBannerLink(BannerModel banner) {
        return toProductModel(banner);
    }

    public ProductModel getProductLink(CategoryModel category) {
        return toProductModel(category);
    }
}
