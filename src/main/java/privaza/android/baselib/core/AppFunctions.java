/*
 * Central singleton helper for the app shell: it turns JSON cached in SharedPreferences into
 * global client settings, theme and menu colors, feature lookups, formatted prices and analytics
 * hits. loadAppConfig parses the cached client details into AppGlobals.clientInfo, and most color,
 * currency and analytics methods later read those values. The analytics methods take a
 * per-feature, per-action JSON template from the cached analytics response and replace macro
 * placeholders by plain text substitution on its serialized form. They then parse it again and
 * pass its parts to sendClevertapEvent, sendGaEvent or sendGaHit. All instance methods read the
 * static context, so getInstance must first be called with a usable Context. Most failures are
 * caught and handed to ExceptionReportTask instead of being thrown.
 */
package privaza.android.baselib.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.telephony.PhoneNumberUtils;
import android.text.Html;
import android.text.TextUtils;
import android.util.Patterns;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import privaza.android.baselib.model.ImageConfigModel;
import privaza.android.baselib.model.ProductModel;
import privaza.android.baselib.model.ShoppingCartItem;
import privaza.android.baselib.model.ThemeModel;
import privaza.android.baselib.model.TrackerModel;
import privaza.android.baselib.model.UserBasicInfo;
import privaza.android.baselib.model.Variant;

import static elvidor.android.app.R.color.tab_unselection_color;
import static privaza.android.resource.AppResources.StringRes.*;

/**
 * Apart from lastValue, the class keeps all of its state in static fields, so the single object
 * returned by getInstance is only a handle onto that shared state.
 */
public class AppFunctions {

    /**
     * Created on the first getInstance call and never replaced afterwards.
     */
    private static AppFunctions instance;
    /**
     * Captured once, from the first getInstance caller, and used by every method that touches
     * resources, preferences or analytics.
     */
    private static Context context;
    /**
     * Lazily built by getGaTracker and reused by sendScreen and sendEventWithValue, so its
     * tracking id is fixed at first use.
     */
    private static Tracker trackerDefault = null;
    /**
     * Lazily built by getUaTracker. sendScreen sends every screen view to it alongside
     * trackerDefault.
     */
    private static Tracker trackerUa = null;

    private AppFunctions() {
    }

    /**
     * Only the first call stores ctx. Later calls return the same instance and ignore their
     * argument, even if it is a different Context.
     */
    public static AppFunctions getInstance(Context ctx) {
        if (instance == null) {
            context = ctx;
            instance = new AppFunctions();
        }
        return instance;
    }

    String lastValue = "";

    /**
     * Processes every entry of the cached analytics array. For each entry it stores event-service
     * credentials, finds the template at data[feature][action] using the feature and action names
     * in json, and substitutes the macros. It then sends the clevertap part and, when allowed, the
     * Google Analytics part. For example, a macro whose key text is K and whose value is Shoes
     * replaces every K inside the serialized template before the template is parsed again.
     */
    public void sendAnalytics(HashMap<String, Object> macros, JSONObject json) {
        try {
            // Changes the caller's map in place: the quantity macros get a ".0" suffix and the app
            // name is added. If the same map is passed again, a second suffix is appended.
            addMacroDefaults(macros);
            String response = instance.getGoogleAnalyticsResponse();
            if (!TextUtils.isEmpty(response)) {
                JSONObject responseJson = new JSONObject(response);
                // The response is expected to hold an "analytics" array. Each entry may carry
                // account credentials, a GA tracking id and a "data" tree of templates.
                if (!responseJson.isNull("analytics")) {
                    JSONArray analytics = responseJson.getJSONArray("analytics");
                    for (int i = 0; i < analytics.length(); i++) {
                        JSONObject analyticsJson = analytics.getJSONObject(i);
                        String accountId = null, accessToken = null, trackingId = null;
                        if (!analyticsJson.isNull("clevertap_account_id")) accountId = analyticsJson.getString("clevertap_account_id");
                        if (!analyticsJson.isNull("clevertap_token")) accessToken = analyticsJson.getString("clevertap_token");
                        if (!analyticsJson.isNull("ga_tracking_id")) trackingId = analyticsJson.getString("ga_tracking_id");
                        // saveCleverTapCredentials writes only when both values are non-empty, so
                        // an entry without credentials leaves the stored ones untouched.
                        saveCleverTapCredentials(accountId, accessToken);
                        // Null when the entry has no data, or when the feature or action is
                        // missing; in the second case the error has already been reported.
                        JSONObject actionData = getAnalyticsActionData(analyticsJson, json);
                        if (actionData != null) {
                            String jsonString = null;
                            // Without macros the template is used as stored, placeholders
                            // included.
                            if (macros != null && macros.size() > 0) {
                                jsonString = actionData.toString();
                                jsonString = jsonString.replace(context.getString(tag_analytics_macro_currency), AppGlobals.clientInfo.getCurrency());
                                for (Map.Entry<String, Object> entry : macros.entrySet()) {
                                    // The product-list macro is skipped here because its value is
                                    // not a String. Every other non-null value is cast to String,
                                    // and a value of another type throws and ends the whole call
                                    // through the outer catch.
                                    if (!entry.getKey().equalsIgnoreCase(context.getString(tag_clever_tap_products_list)) && entry.getValue() != null) {
                                        // Values land inside JSON string literals, so quotes and
                                        // backslashes are escaped first. For example, He said "hi"
                                        // becomes He said \"hi\", which keeps the text parseable
                                        // when it is read again below.
                                        String value = escapeJson((String) entry.getValue());
                                        jsonString = jsonString.replace(entry.getKey(), value);
                                    }
                                }
                            }
                            // Parsing the substituted text again gives a JSONObject whose
                            // clevertap and GA parts hold the final values.
                            JSONObject resultJson = jsonString == null ? actionData : new JSONObject(jsonString);
                            // Presence is tested on the raw template, but the payload sent is
                            // taken from the substituted copy.
                            if (!actionData.isNull("clevertap")) {
                                Object o = resultJson.get("clevertap");
                                if (o instanceof JSONObject) {
                                    sendClevertapEvent((JSONObject) o);
                                }
                            }
                            if (!actionData.isNull(context.getString(tag_google_analytics))) {
                                // GA sending defaults to on. Boolean.valueOf turns any value other
                                // than a case-insensitive "true" into false, and the macro value
                                // must be a String.
                                Boolean sendGaTracking = true;
                                if (macros != null) {
                                    if (macros.containsKey(context.getString(tag_analytics_send_ga))) {
                                        sendGaTracking = Boolean.valueOf((String) macros.get(context.getString(tag_analytics_send_ga)));
                                    }
                                    if (sendGaTracking) {
                                        // Uses the tracking id of the current analytics entry,
                                        // which is null when the entry has none.
                                        sendGaEvent(resultJson.getJSONObject(context.getString(tag_google_analytics)), trackingId);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        } catch (Exception exception) {
            // Any exception ends the loop, so analytics entries after the failing one are not
            // processed in this call.
            new ExceptionReportTask(context, exception, "App Functions", AppGlobals.clientInfo.getApp_id(), "").execute();
        }
    }

    /**
     * Backslashes are doubled first so that the backslashes added before quotes are not doubled
     * again. For example, a"b\c becomes a\"b\\c.
     */
    private String escapeJson(String value) {
        return value.replace("\\", "\\\\").replace("\"", "\\\"");
    }

    /**
     * Undoes escapeJson in reverse order of its steps. For example, a\"b\\c turns back into a"b\c.
     */
    private String unescapeJson(String value) {
        return value.replace("\\\\", "\\").replace("\\\"", "\"");
    }

    /**
     * Quantity values get a ".0" suffix, for example "3" becomes "3.0". Later the property typing
     * sees a dot in a numeric string and sends the value as a Float. Because of string
     * concatenation, a null value becomes "null.0".
     */
    private void addMacroDefaults(HashMap<String, Object> macros) {
        if (macros != null && macros.size() > 0) {
            if (macros.containsKey(context.getString(tag_analytics_macro_quantity))) {
                macros.put(context.getString(tag_analytics_macro_quantity), macros.get(context.getString(tag_analytics_macro_quantity)) + ".0");
            }
            if (macros.containsKey(context.getString(tag_analytics_macro_previous_quantity))) {
                macros.put(context.getString(tag_analytics_macro_previous_quantity), macros.get(context.getString(tag_analytics_macro_previous_quantity)) + ".0");
            }
            if (macros.containsKey(context.getString(tag_analytics_macro_new_quantity))) {
                macros.put(context.getString(tag_analytics_macro_new_quantity), macros.get(context.getString(tag_analytics_macro_new_quantity)) + ".0");
            }
            // Added only when the map is non-null and non-empty, which is the same condition
            // sendAnalytics uses before it substitutes anything.
            macros.put(context.getString(tag_analytics_macro_app_name), AppGlobals.clientInfo.getName());
        }
    }

    /**
     * Reads events.action, category, label and value from the GA part. Missing fields become empty
     * strings or 0, and nothing is sent when there is no events object. A new tracker is created
     * for gaTrackingId on every call rather than reusing the cached trackers.
     */
    private void sendGaEvent(JSONObject trackingValues, String gaTrackingId) {
        Logger.log("Test", "" + trackingValues.toString());
        String action = "", category = "", label = "";
        long value = 0;
        try {
            if (!trackingValues.isNull("events")) {
                JSONObject eventsJson = trackingValues.getJSONObject("events");
                if (!eventsJson.isNull("action"))
                    action = eventsJson.getString("action");
                if (!eventsJson.isNull("category"))
                    category = eventsJson.getString("category");
                if (!eventsJson.isNull("label"))
                    label = eventsJson.getString("label");
                if (!eventsJson.isNull("value"))
                    value = Math.round(Float.parseFloat(eventsJson.getString("value")));

                GoogleAnalytics mGa = GoogleAnalytics.getInstance(context);
                Tracker mTracker = mGa.newTracker(gaTrackingId);
                mTracker.send(new HitBuilders.EventBuilder().setCategory(category).setAction(action).setLabel(label)
                        .setValue(Math.round(value)).build());
            }
        } catch (Exception e) {
            new ExceptionReportTask(context, e, "App Functions", AppGlobals.clientInfo.getApp_id(), "").execute();
            e.printStackTrace();
        }
    }

    /**
     * Needs event_name; if it is missing the exception is reported and nothing is pushed. Each
     * property is read as a string, HTML-decoded and stripped of newlines. Placeholder-bearing
     * values are dropped, and the rest are typed as Float, Boolean or String. A "Charged" event is
     * sent as a charged event with one property map per cart item.
     */
    private void sendClevertapEvent(JSONObject clevertapJson) {
        try {
            Logger.log("Analytics", "Analytics : Clevertap");
            String eventName = clevertapJson.getString("event_name");
            Logger.log("Analytics", "Event Name : " + eventName);
            LinkedHashMap<String, Object> properties = null;
            if (!clevertapJson.isNull("properties") && clevertapJson.get("properties") instanceof JSONObject) {
                Logger.log("Analytics", "Properties :");
                properties = new LinkedHashMap<>();
                JsonParser parser = new JsonParser();
                JsonObject jsonProperties = parser.parse(clevertapJson.getJSONObject("properties").toString()).getAsJsonObject();
                Set<Map.Entry<String, JsonElement>> set = jsonProperties.entrySet();
                Iterator<Map.Entry<String, JsonElement>> i = set.iterator();

                while (i.hasNext()) {
                    Map.Entry<String, JsonElement> e = i.next();
                    String key = e.getKey();
                    // Each property must be a JSON primitive. A nested object, array or null makes
                    // this cast throw, and the whole event is dropped through the catch.
                    JsonPrimitive primitive = jsonProperties.getAsJsonPrimitive(key);
                    String value = primitive.getAsString().trim();
                    // Html.fromHtml decodes entities such as &amp; to &. Any newlines in its
                    // output are removed just below.
                    value = Html.fromHtml(primitive.getAsString().trim()).toString();
                    if (value.contains("\n")) {
                        value = value.replace("\n", "");
                    }

                    // A value that still contains one of these placeholders had no macro supplied,
                    // so the property is omitted instead of sending the placeholder text.
                    boolean isAccept = true;
                    if (value.contains(context.getString(tag_analytics_macro_gift_card_price)))
                        isAccept = false;
                    if (value.contains(context.getString(tag_analytics_macro_coupon_code_price)))
                        isAccept = false;
                    if (value.contains(context.getString(tag_analytics_macro_coupon_discount_price)))
                        isAccept = false;
                    if (value.contains(context.getString(tag_analytics_macro_variant_name)))
                        isAccept = false;
                    if (isAccept) {
                        // Only numeric strings containing a dot become Float. "12.50" becomes 12.5
                        // and "3.0" from addMacroDefaults becomes 3.0, while "12" stays the String
                        // "12".
                        if (value.contains(".") && isNumeric(value)) {
                            properties.put(key, Float.parseFloat(value));
                            Logger.log("Analytics", key + " : " + properties.get(key) + " : Float");
                        } else if (value.trim().equalsIgnoreCase("true") || value.trim().equalsIgnoreCase("false")) {
                            properties.put(key, Boolean.parseBoolean(value));
                            Logger.log("Analytics", key + " : " + properties.get(key) + " : Boolean");
                        } else {
                            // The key has not been put yet, so removing it simply leaves empty
                            // values out of the map.
                            if (TextUtils.isEmpty(value))
                                properties.remove(key);
                            else {
                                // Reverses the escaping applied by escapeJson during macro
                                // substitution before the value is sent as a String.
                                value = unescapeJson(value);
                                properties.put(key, value);
                                Logger.log("Analytics", key + " : " + properties.get(key) + " : String");
                            }
                        }
                    }
                }
            }
            // Compared without regard to case. Every other name is pushed as a plain event, with
            // properties when a properties object existed.
            if (!eventName.equalsIgnoreCase("Charged")) {
                if (properties == null)
                    AppState.getCleverTapInstance(context).pushEvent(eventName);
                else AppState.getCleverTapInstance(context).pushEvent(eventName, properties);
            } else {
                ArrayList<HashMap<String, Object>> products = new ArrayList<>();
                AppState appState = AppState.getInstance(context);
                // A pending cart item takes precedence. When one exists, only that item is
                // reported; otherwise every item in the shopping cart is.
                ShoppingCartItem cartItem = appState.getPendingCartItem();
                ArrayList<ShoppingCartItem> carts = null;
                if (cartItem == null)
                    carts = appState.getShoppingCart();
                else {
                    carts = new ArrayList<ShoppingCartItem>();
                    carts.add(cartItem);
                }
                for (int i = 0; i < carts.size(); i++)
                    products.add(buildProductProperties(carts.get(i), clevertapJson));
                // properties is null here when the template had no properties object.
                AppState.getCleverTapInstance(context).pushChargedEvent(properties, products);
            }
        } catch (Exception e) {
            new ExceptionReportTask(context, e, "App Functions", AppGlobals.clientInfo.getApp_id(), "").execute();
        }
    }

    /**
     * Case-insensitive linear search on feature_id. It returns null when nothing matches, when no
     * features are cached (the null array throws and is caught), or when an entry before the match
     * lacks feature_id.
     */
    public JSONObject getFeatureById(String featureId) {
        JSONObject featureJson = null;
        try {
            JSONArray features = getFeaturesArray();
            for (int i = 0; i < features.length(); i++) {
                featureJson = features.getJSONObject(i);
                if (featureJson.getString("feature_id").equalsIgnoreCase(featureId)) {
                    return featureJson;
                }
            }
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * Matches on feature_id like getFeatureById, but returns "" instead of null and reports
     * errors. getMenuItemJson matches on app_feature_id instead.
     */
    public String getFeatureName(String featureId) {
        try {
            JSONArray features = getFeaturesArray();
            for (int i = 0; i < features.length(); i++) {
                JSONObject featureJson = features.getJSONObject(i);
                if (featureId.equalsIgnoreCase(featureJson.getString("feature_id"))) {
                    return featureJson.getString("feature_name");
                }
            }
        } catch (Exception exception) {
            new ExceptionReportTask(context, exception, "App Functions", AppGlobals.clientInfo.getApp_id(), "").execute();
        }
        return "";
    }

    /**
     * Anything Double.parseDouble accepts counts as numeric, including " 7 ", "1e3", "NaN" and
     * "Infinity". A null argument throws inside the try and yields false.
     */
    public static boolean isNumeric(String str) {
        boolean isNumric = false;
        try {
            Double.parseDouble(str);
            isNumric = true;
        } catch (Exception exception) {
        }
        return isNumric;
    }

    /**
     * Builds one product map for a charged event by filling the product_details template with the
     * item's values. The map is empty when the template has no product_details or when an error
     * occurs before the loop. An error inside the loop leaves a partially filled map.
     */
    private LinkedHashMap<String, Object> buildProductProperties(ShoppingCartItem cartItem, JSONObject clevertapJson) {
        ProductModel product = cartItem.getProduct();
        LinkedHashMap<String, Object> properties = new LinkedHashMap<>();
        try {
            if (!clevertapJson.isNull("product_details")) {
                // Starts from the variant at the stored index. The loop below overrides it with
                // the variant whose id matches getVariant_id, ignoring case, and the last match
                // wins.
                Variant selectedVariant = cartItem.getProduct().getVariantList().get(cartItem.getVariantIndex());

                for (int i = 0; i < cartItem.getProduct().getVariantList().size(); i++) {
                    String variantId = cartItem.getProduct().getVariantList().get(i).getVariants_Id();
                    if (cartItem.getVariant_id().equalsIgnoreCase(variantId))
                        selectedVariant = cartItem.getProduct().getVariantList().get(i);
                }

                String productDetailsStr = clevertapJson.getJSONObject("product_details").toString();

                String title = Html.fromHtml(product.getTitle()).toString();
                if (title.contains("\n")) {
                    title = title.replace("\n", "");
                }

                // Always two decimals, for example "19.9" becomes "19.90". String.format uses the
                // default locale for the decimal mark.
                String price = Html.fromHtml(String.format("%.2f", Float.valueOf(selectedVariant.getPrice()))).toString();
                if (price.contains("\n")) {
                    price = price.replace("\n", "");
                }

                String variantTitle = Html.fromHtml(selectedVariant.getTitle()).toString();
                if (variantTitle.contains("\n")) {
                    variantTitle = variantTitle.replace("\n", "");
                }

                // Title and variant name are escaped because they sit inside JSON strings. Ids,
                // price and quantity are inserted as they are.
                productDetailsStr = productDetailsStr.replace(context.getString(tag_analytics_macro_product_id), product.getProduct_id());
                title = escapeJson(title);
                productDetailsStr = productDetailsStr.replace(context.getString(tag_analytics_macro_product_title), title);
                productDetailsStr = productDetailsStr.replace(context.getString(tag_analytics_macro_product_price), price);
                productDetailsStr = productDetailsStr.replace(context.getString(tag_analytics_macro_variant_id), selectedVariant.getVariants_Id());
                productDetailsStr = productDetailsStr.replace(context.getString(tag_analytics_macro_variant_name), escapeJson(variantTitle));
                // The ".0" suffix makes the quantity parse as a Float below. For example, quantity
                // 2 becomes 2.0.
                productDetailsStr = productDetailsStr.replace(context.getString(tag_analytics_macro_quantity), cartItem.getQuantity() + ".0");
                // The shipping placeholder becomes one of two resource strings, depending on
                // whether the chosen variant needs shipping.
                if (selectedVariant.isShippingRequires()) {
                    productDetailsStr = productDetailsStr.replace(context.getString(tag_analytics_macro_shipping), context.getString(tag_analytics_macro_require_shipping));
                } else {
                    productDetailsStr = productDetailsStr.replace(context.getString(tag_analytics_macro_shipping), context.getString(tag_analytics_macro_no_require_shipping));
                }

                JsonParser parser = new JsonParser();
                JsonObject jsonProperties = parser.parse(productDetailsStr).getAsJsonObject();
                Set<Map.Entry<String, JsonElement>> set = jsonProperties.entrySet();
                Iterator<Map.Entry<String, JsonElement>> i = set.iterator();
                while (i.hasNext()) {
                    Map.Entry<String, JsonElement> e = i.next();
                    String key = e.getKey();
                    // Uses the same typing rules as sendClevertapEvent, except that empty strings
                    // are kept and no placeholder values are filtered out.
                    String value = jsonProperties.get(key).getAsString();
                    if (value.contains(".") && isNumeric(value)) {
                        properties.put(key, Float.parseFloat(value));
                        Logger.log("Analytics", key + " : " + properties.get(key) + " : Float");
                    } else if (value.trim().equalsIgnoreCase("true") || value.trim().equalsIgnoreCase("false")) {
                        properties.put(key, Boolean.parseBoolean(value));
                        Logger.log("Analytics", key + " : " + properties.get(key) + " : Boolean");
                    } else {
                        value = unescapeJson(value);
                        properties.put(key, value);
                        Logger.log("Analytics", key + " : " + properties.get(key) + " : String");
                    }
                }
            }
        } catch (Exception e) {
            new ExceptionReportTask(context, e, "App Functions", AppGlobals.clientInfo.getApp_id(), "").execute();
        }
        return properties;
    }

    /**
     * Follows data, then the value of json's feature-name key, then the value of json's action
     * key. Returns null without a report when data is absent. A missing json key or template node
     * throws and is reported, and null is returned.
     */
    private JSONObject getAnalyticsActionData(JSONObject analyticsJson, JSONObject json) {
        JSONObject actionJson = null;
        try {
            if (!analyticsJson.isNull("data")) {
                JSONObject featureJson = analyticsJson.getJSONObject("data").getJSONObject(json.getString(context.getString(tag_analytics_feature_name)));
                Logger.log("Analytics", "Feature Name : " + json.getString(context.getString(tag_analytics_feature_name)));
                Logger.log("Analytics", "Action       : " + json.getString(context.getString(tag_analytics_action)));
                actionJson = featureJson.getJSONObject(json.getString(context.getString(tag_analytics_action)));
                return actionJson;
            }
        } catch (Exception e) {
            new ExceptionReportTask(context, e, "App Functions", AppGlobals.clientInfo.getApp_id(), "").execute();
        }
        return null;
    }

    /**
     * Reads a different layout of the cached response: a "data" array whose entries have
     * ga_tracking_id and an events map of name to boolean. Each entry whose flag for value is true
     * gets its own hit. The category is prefixed with the platform, for example "android" and
     * "Cart" give "android_Cart". All errors are swallowed.
     */
    public void sendTrackedEvent(String category, String value, String label, long eventValue, String shortForm) {
        String gaResponse = getGoogleAnalyticsResponse(), gaTrackingId = "";

        if (!TextUtils.isEmpty(AppGlobals.clientInfo.getPlatform())) {
            category = AppGlobals.clientInfo.getPlatform() + "_" + category;
        }

        if (!TextUtils.isEmpty(gaResponse)) {
            JSONObject jsonObject;
            JSONArray jsonArray;
            try {
                jsonObject = new JSONObject(gaResponse);
                if (jsonObject.has("data")) {
                    jsonArray = jsonObject.getJSONArray("data");
                    if (jsonArray != null) {
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject object = (JSONObject) jsonArray.get(i);
                            // Each entry must have ga_tracking_id. If one lacks it, the exception
                            // is swallowed and the remaining entries are skipped.
                            gaTrackingId = object.getString("ga_tracking_id");
                            if (object.has("events")) {
                                JSONObject objEvents = object.getJSONObject("events");
                                boolean isValueTrue = false;
                                if (objEvents.has(value)) {
                                    isValueTrue = objEvents.getBoolean(value);
                                }
                                if (isValueTrue) {
                                    GoogleAnalytics mGa = GoogleAnalytics.getInstance(context);
                                    // "AppViewed-S" is sent as the action unchanged, while every
                                    // other short form is sent with an "a_" prefix.
                                    if (shortForm.equalsIgnoreCase("AppViewed-S")) {
                                        mGa.newTracker(gaTrackingId).send(new HitBuilders.EventBuilder().setCategory(category).setAction(shortForm).setLabel(label).setValue(eventValue).build());
                                    } else {
                                        mGa.newTracker(gaTrackingId).send(new HitBuilders.EventBuilder().setCategory(category).setAction("a_" + shortForm).setLabel(label).setValue(eventValue).build());
                                    }
                                }
                            }
                        }
                    }
                }
            } catch (JSONException e) {
            } catch (Exception e) {
            }
        }
    }

    /**
     * Creates the tracker once from the client's GA id. The session timeout is given in seconds,
     * so it is 300 seconds. A later change to the client id is not picked up.
     */
    private Tracker getGaTracker() {
        if (trackerDefault == null) {
            GoogleAnalytics mGa = GoogleAnalytics.getInstance(context);
            mGa.setDryRun(false);
            trackerDefault = mGa.newTracker(AppGlobals.clientInfo.getGa_trackingId());
            trackerDefault.setSessionTimeout(300L);
            trackerDefault.enableExceptionReporting(true);
        }
        return trackerDefault;
    }

    /**
     * Same setup as getGaTracker, but for a fixed tracking id.
     */
    private Tracker getUaTracker() {
        if (trackerUa == null) {
            GoogleAnalytics mGa = GoogleAnalytics.getInstance(context);
            mGa.setDryRun(false);
            trackerUa = mGa.newTracker("UA-00000000-0");
            trackerUa.setSessionTimeout(300L);
            trackerUa.enableExceptionReporting(true);
        }
        return trackerUa;
    }

    /**
     * Both trackers get the same screen name, which stays set on each tracker for its later hits,
     * and then each sends one screen view.
     */
    public void sendScreen(String screenName) {
        if (trackerDefault == null)
            trackerDefault = getGaTracker();
        if (trackerUa == null)
            trackerUa = getUaTracker();
        trackerDefault.setScreenName(screenName);
        trackerUa.setScreenName(screenName);
        trackerDefault.send(new HitBuilders.ScreenViewBuilder().build());
        trackerUa.send(new HitBuilders.ScreenViewBuilder().build());
        GoogleAnalytics.getInstance(context).setDryRun(false);
    }

    public int getScreenWidth() {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * Uses the header theme's bg_color when it is non-empty. A missing theme model or an
     * unparseable color is reported and falls back to the fixed default.
     */
    public int getHeaderBgColor() {
        int bgColor = Color.parseColor("#ff911a");
        try {
            if (!TextUtils.isEmpty(AppGlobals.clientInfo.getHeaderThemeModel().getBg_color())) {
                bgColor = Color.parseColor(AppGlobals.clientInfo.getHeaderThemeModel().getBg_color());
            }
        } catch (Exception exception) {
            new ExceptionReportTask(context, exception, "App Functions", AppGlobals.clientInfo.getApp_id(), "").execute();
        }
        return bgColor;
    }

    /**
     * Alias of getHeaderBgColor, as is getThemeColor below.
     */
    public int getPrimaryColor() {
        return getHeaderBgColor();
    }

    public int getThemeColor() {
        return getHeaderBgColor();
    }

    /**
     * Reads the secondary color, which loadAppConfig fills from the header's status_bar_color, and
     * falls back to #ffffff.
     */
    public int getHeaderSecondaryColor() {
        int bgColor = Color.parseColor("#ffffff");
        try {
            if (!TextUtils.isEmpty(AppGlobals.clientInfo.getHeaderThemeModel().getSecondary_bg_color())) {
                bgColor = Color.parseColor(AppGlobals.clientInfo.getHeaderThemeModel().getSecondary_bg_color());
            }
        } catch (Exception exception) {
            new ExceptionReportTask(context, exception, AppGlobals.clientInfo.getApp_id(), "App Functions", "").execute();
        }
        return bgColor;
    }

    /**
     * Header text color from the theme, with a white fallback when it is empty or invalid.
     */
    public int getHeaderTextColor() {
        int textColor = Color.parseColor("#ffffff");
        try {
            if (!TextUtils.isEmpty(AppGlobals.clientInfo.getHeaderThemeModel().getText_color())) {
                textColor = Color.parseColor(AppGlobals.clientInfo.getHeaderThemeModel().getText_color());
            }
        } catch (Exception exception) {
            new ExceptionReportTask(context, exception, AppGlobals.clientInfo.getApp_id(), "App Functions", "").execute();
        }
        return textColor;
    }

    /**
     * Header icon color from the theme, with the same white fallback.
     */
    public int getHeaderIconColor() {
        int iconColor = Color.parseColor("#ffffff");
        try {
            if (!TextUtils.isEmpty(AppGlobals.clientInfo.getHeaderThemeModel().getIcon_color())) {
                iconColor = Color.parseColor(AppGlobals.clientInfo.getHeaderThemeModel().getIcon_color());
            }
        } catch (Exception exception) {
            new ExceptionReportTask(context, exception, AppGlobals.clientInfo.getApp_id(), "App Functions", "").execute();
        }
        return iconColor;
    }

    /**
     * Menu type 3 gives white and menu type 9 gives the header background. Any other or empty type
     * keeps the white default. getMenuAltBgColor swaps these two cases.
     */
    public int getMenuBgColor() {
        int menuColor = Color.parseColor("#ffffff");
        try {
            if (!TextUtils.isEmpty(AppGlobals.clientInfo.getMenu_type())) {
                if (context.getResources().getString(menu_type_3).equals(AppGlobals.clientInfo.getMenu_type())) {
                    menuColor = Color.parseColor("#ffffff");
                } else if (context.getResources().getString(menu_type_9).equals(AppGlobals.clientInfo.getMenu_type())) {
                    menuColor = Color.parseColor(AppGlobals.clientInfo.getHeaderThemeModel().getBg_color());
                }
            }
        } catch (Exception exception) {
            new ExceptionReportTask(context, exception, "App Functions", AppGlobals.clientInfo.getApp_id(), "").execute();
        }
        return menuColor;
    }

    /**
     * For menu type 3 the alternate color is the header background, and for type 9 it is white.
     */
    public int getMenuAltBgColor() {
        int menuColor = Color.parseColor("#ffffff");
        try {
            if (!TextUtils.isEmpty(AppGlobals.clientInfo.getMenu_type())) {
                if (context.getResources().getString(menu_type_3).equals(AppGlobals.clientInfo.getMenu_type())) {
                    menuColor = Color.parseColor(AppGlobals.clientInfo.getHeaderThemeModel().getBg_color());
                } else if (context.getResources().getString(menu_type_9).equals(AppGlobals.clientInfo.getMenu_type())) {
                    menuColor = Color.parseColor("#ffffff");
                }
            }
        } catch (Exception exception) {
            new ExceptionReportTask(context, exception, "App Functions", AppGlobals.clientInfo.getApp_id(), "").execute();
        }
        return menuColor;
    }

    /**
     * Returns the active color of the first menu whose feature id matches, ignoring case. No
     * match, an empty list or a parse error (which is reported) falls back to getMenuAltBgColor.
     */
    public int getActiveColor2(String featureId) {
        try {
            if (AppGlobals.menus.size() > 0) {
                for (int i = 0; i < AppGlobals.menus.size(); i++) {
                    if (AppGlobals.menus.get(i).getFeatureId().equalsIgnoreCase(featureId))
                        return Color.parseColor(AppGlobals.menus.get(i).getActiveColor());
                }
            }
        } catch (Exception e) {
            new ExceptionReportTask(context, e, "App Functions", AppGlobals.clientInfo.getApp_id(), "").execute();
        }
        return getMenuAltBgColor();
    }

    /**
     * Same lookup for the inactive color. Errors are silent, and the fallback is
     * getTabUnselectedColor.
     */
    public int getInactiveColor2(String featureId) {
        try {
            if (AppGlobals.menus.size() > 0) {
                for (int i = 0; i < AppGlobals.menus.size(); i++) {
                    if (AppGlobals.menus.get(i).getFeatureId().equalsIgnoreCase(featureId))
                        return Color.parseColor(AppGlobals.menus.get(i).getInactiveColor());
                }
            }
        } catch (Exception e) {
        }
        return getTabUnselectedColor();
    }

    /**
     * Same lookup for the badge background. Errors are silent, and the fallback is
     * getTabSelectedColor.
     */
    public int getBadgeBgColor2(String featureId) {
        try {
            if (AppGlobals.menus.size() > 0) {
                for (int i = 0; i < AppGlobals.menus.size(); i++) {
                    if (AppGlobals.menus.get(i).getFeatureId().equalsIgnoreCase(featureId))
                        return Color.parseColor(AppGlobals.menus.get(i).getBadgeBgColor());
                }
            }
        } catch (Exception e) {
        }
        return getTabSelectedColor();
    }

    /**
     * Same lookup for the badge text color, with a white fallback.
     */
    public int getBadgeTextColor(String featureId) {
        int badgeColor = Color.parseColor("#ffffff");
        try {
            if (AppGlobals.menus.size() > 0) {
                for (int i = 0; i < AppGlobals.menus.size(); i++) {
                    if (AppGlobals.menus.get(i).getFeatureId().equalsIgnoreCase(featureId))
                        return Color.parseColor(AppGlobals.menus.get(i).getBadgeText());
                }
            }
        } catch (Exception e) {
        }
        return badgeColor;
    }

    /**
     * Menu type 3 uses the resource color tab_unselection_color and type 9 a fixed color. Other
     * types keep white.
     */
    public int getTabUnselectedColor() {
        int unselectedColor = Color.parseColor("#ffffff");
        try {
            if (!TextUtils.isEmpty(AppGlobals.clientInfo.getMenu_type())) {
                if (context.getResources().getString(menu_type_3).equals(AppGlobals.clientInfo.getMenu_type())) {
                    unselectedColor = context.getResources().getColor(tab_unselection_color);
                } else if (context.getResources().getString(menu_type_9).equals(AppGlobals.clientInfo.getMenu_type())) {
                    unselectedColor = Color.parseColor("#CC000000");
                }
            }
        } catch (Exception e) {
        }
        return unselectedColor;
    }

    /**
     * Menu type 3 follows the header background and type 9 the same fixed color that
     * getTabUnselectedColor uses.
     */
    public int getTabSelectedColor() {
        int activeColorTab = Color.parseColor("#ffffff");
        try {
            if (!TextUtils.isEmpty(AppGlobals.clientInfo.getMenu_type())) {
                if (context.getResources().getString(menu_type_3).equals(AppGlobals.clientInfo.getMenu_type())) {
                    activeColorTab = getHeaderBgColor();
                } else if (context.getResources().getString(menu_type_9).equals(AppGlobals.clientInfo.getMenu_type())) {
                    activeColorTab = Color.parseColor("#CC000000");
                }
            }
        } catch (Exception e) {
        }
        return activeColorTab;
    }

    /**
     * The label argument becomes the GA action and shortForm becomes the GA label. All failures
     * are ignored.
     */
    public void sendEventWithValue(String category, String label, String shortForm, int value) {
        try {
            if (trackerDefault == null) {
                trackerDefault = getGaTracker();
            }
            trackerDefault.send(new HitBuilders.EventBuilder().setCategory(category).setAction(label).setLabel(shortForm).setValue(value).build());
        } catch (Exception e) {

        }
    }

    /**
     * A stored id counts only if it was saved under the current version code. An empty id or a
     * version change returns "", which reads the same as no registration.
     */
    public String getRegistrationId() {
        final SharedPreferences prefs = context.getSharedPreferences("GCM", Context.MODE_PRIVATE);
        String registrationId = prefs.getString("regId", "");
        if (registrationId.isEmpty()) {
            Logger.log("", "Registration not found.");
            return "";
        }
        // Integer.MIN_VALUE as the default means an id saved without a version is treated as
        // outdated.
        int registeredVersion = prefs.getInt("appVersion", Integer.MIN_VALUE);
        int currentVersion = getAppVersionCode();

        if (registeredVersion != currentVersion) {
            Logger.log("", "App version changed.");
            return "";
        }
        Logger.log("", "registrationId=" + registrationId);
        return registrationId;
    }

    /**
     * Throws a RuntimeException if the app's own package cannot be found. getVersionCodeSafe
     * returns 0 instead.
     */
    public int getAppVersionCode() {
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            Logger.log("RegisterActivity", "I never expected this! Going down, going down!" + e);
            throw new RuntimeException(e);
        }
    }

    /**
     * Saves the id together with the current version code so that getRegistrationId can detect
     * later app updates. commit writes synchronously.
     */
    public void saveRegistrationId(String registrationId) {
        final SharedPreferences prefs = context.getSharedPreferences("GCM", Context.MODE_PRIVATE);
        int appVersion = getAppVersionCode();
        Logger.log("", "Saving regId on app version " + appVersion);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("regId", registrationId);
        editor.putInt("appVersion", appVersion);
        editor.commit();
    }

    /**
     * Writes only when both values are non-empty. apply saves asynchronously.
     */
    public void saveCleverTapCredentials(String cleverTapId, String cleverTapToken) {
        if (!TextUtils.isEmpty(cleverTapId) && !TextUtils.isEmpty(cleverTapToken)) {
            SharedPreferences sharedPreferences = context.getSharedPreferences("clever_tap", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putString("clever_tap_account_id", cleverTapId);
            editor.putString("clever_tap_access_token", cleverTapToken);
            editor.apply();
        }
    }

    /**
     * Unlike saveCleverTapCredentials, this writes without checking, and putting a null string
     * removes that key.
     */
    public void saveIntercomCredentials(String intercomId, String intercomToken) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("intercom", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("intercom_app_id", intercomId);
        editor.putString("intercom_api_key", intercomToken);
        editor.apply();
    }

    /**
     * Returns 0 when the package info cannot be read.
     */
    public int getVersionCodeSafe() {
        int version = 0;
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            version = packageInfo.versionCode;
        } catch (Exception e) {
            version = 0;
        }
        return version;
    }

    /**
     * Returns "" when nothing has been saved under SP_MAC_ID in the "GCM" preferences.
     */
    public String getMacId() {
        final SharedPreferences prefs = context.getSharedPreferences("GCM", Context.MODE_PRIVATE);
        String macId = prefs.getString("SP_MAC_ID", "");
        Logger.log(AppFunctions.class.getSimpleName(), "MAC_ID=" + macId);
        return macId;
    }

    public void saveMacId(String macId) {
        final SharedPreferences prefs = context.getSharedPreferences("GCM", Context.MODE_PRIVATE);
        Logger.log(AppFunctions.class.getSimpleName(), "Saving mac address in shared pref = " + macId);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("SP_MAC_ID", macId);
        editor.commit();
    }

    /**
     * Upper-cases only the first character, so "hello world" becomes "Hello world". An empty
     * string throws StringIndexOutOfBoundsException.
     */
    public String capitalize(String source) {
        StringBuilder str = new StringBuilder(source);
        str.setCharAt(0, Character.toUpperCase(str.charAt(0)));
        return str.toString();
    }

    /**
     * The whole string must match the platform e-mail pattern, not just a part of it.
     */
    public boolean isValidEmail(String target) {
        return Patterns.EMAIL_ADDRESS.matcher(target).matches();
    }

    /**
     * The number must pass the platform's global-number check and be 10 to 13 characters long,
     * counting every character including a leading plus sign. "12345" fails the length rule.
     */
    public boolean isValidPhone(String phone) {
        if (PhoneNumberUtils.isGlobalPhoneNumber(phone) && phone.length() <= 13 && phone.length() >= 10)
            return true;
        return false;
    }

    /**
     * Fills AppGlobals.clientInfo from the cached client details, but only when their "error"
     * field is 0. The required app fields are all read before the first clientInfo write, so if
     * one is missing nothing changes. A failure in the later client or dependency sections leaves
     * the earlier writes in place.
     */
    public void loadAppConfig() {
        try {
            SharedPreferences prefs = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
            String reviewedData = prefs.getString(context.getResources().getString(review_client_details), "");
            if (!TextUtils.isEmpty(reviewedData)) {
                JSONObject responseData = new JSONObject(reviewedData);
                if (responseData.getInt("error") == 0) {
                    JSONObject obj = responseData.getJSONObject("app");
                    String menuType = obj.getString("menu_type");
                    ThemeModel themeModel = new ThemeModel();

                    String appName = obj.getString("name");
                    String appId = obj.getString("app_id");

                    JSONObject themeJson = obj.getJSONObject("theme_json");
                    String bgColor = "";
                    // The top-level header_color is used first and is overridden by
                    // header.bg_color when that exists.
                    if (themeJson.has("header_color"))
                        bgColor = themeJson.getString("header_color");

                    if (themeJson.has("header")) {
                        // The header is read as a string and parsed again, which works whether it
                        // is stored as JSON text or as a nested object.
                        JSONObject jsonObject = new JSONObject(themeJson.getString("header"));
                        if (jsonObject.has("bg_color"))
                            bgColor = jsonObject.getString("bg_color");
                        if (jsonObject.has("status_bar_color"))
                            themeModel.setSecondary_bg_color(jsonObject.getString("status_bar_color"));
                        if (jsonObject.has("text_color"))
                            themeModel.setText_color(jsonObject.getString("text_color"));
                        if (jsonObject.has("icon_color"))
                            themeModel.setIcon_color(jsonObject.getString("icon_color"));

                        if (jsonObject.has("title_config")) {
                            JSONObject titleConfig = jsonObject.getJSONObject("title_config");
                            ThemeModel.AppLogoModel appLogoModel = new ThemeModel.AppLogoModel();
                            // show_logo is required once title_config exists. logo_type is
                            // required only when the logo is shown, and the position defaults to
                            // "left".
                            boolean showLogo = titleConfig.getBoolean("show_logo");
                            if (showLogo) {
                                appLogoModel.setLogo_path(titleConfig.isNull("logo_path") ? "" : titleConfig.getString("logo_path"));
                                appLogoModel.setType(titleConfig.getString("logo_type"));
                            }
                            appLogoModel.setPosition(titleConfig.has("position") ? titleConfig.getString("position") : "left");
                            appLogoModel.setShow(showLogo);

                            themeModel.setAppLogoModel(appLogoModel);
                        }

                    }
                    themeModel.setBg_color(bgColor);

                    String logoUrl = obj.getString("logo_path");
                    // The result is discarded. The call only makes a missing features_json abort
                    // the load before any clientInfo write.
                    obj.getString("features_json");
                    String splashLogo = obj.getString("splash_path");
                    String startFeature = "";
                    if (!obj.isNull("start_feature")) {
                        startFeature = obj.getString("start_feature");
                    }
                    AppGlobals.clientInfo.setStart_feature(startFeature);
                    AppGlobals.clientInfo.setMenu_type(menuType);
                    AppGlobals.clientInfo.setMenu_name("Testing");

                    if (obj.has("client_id")) {
                        String clientId = obj.getString("client_id");
                        AppGlobals.clientInfo.setClient_id(clientId);
                    }

                    if (responseData.has("client")) {
                        JSONObject client = responseData.getJSONObject("client");
                        if (client.has("intercom_user_id")) {
                            String userId = client.getString("intercom_user_id");
                            AppGlobals.clientInfo.setIntercom_user_id(userId);
                        }
                        if (client.has("email")) {
                            String intercomEmail = client.getString("email");
                            AppGlobals.clientInfo.setEmail(intercomEmail);
                        }
                    }
                    AppGlobals.clientInfo.setName(appName);
                    AppGlobals.clientInfo.setLogo_path(logoUrl);
                    AppGlobals.clientInfo.setSplash_path(splashLogo);
                    AppGlobals.clientInfo.setApp_id(appId);
                    AppGlobals.clientInfo.setHeaderThemeModel(themeModel);

                    // The download link and text are always reset to empty here.
                    AppGlobals.clientInfo.setApp_download_link("");
                    AppGlobals.clientInfo.setApp_download_text("");

                    // When deep_link is absent or null, the earlier flag in clientInfo is kept.
                    if (obj.has("deep_link") && !obj.isNull("deep_link")) {
                        AppGlobals.clientInfo.setIs_deep_linking_enable(obj.getBoolean("deep_link"));
                    }

                    if (!obj.isNull("dependency_json")) {
                        JSONObject dependancy_json = obj.getJSONObject("dependency_json");
                        if (!dependancy_json.isNull("ecomm")) {
                            JSONObject ecomm = dependancy_json.getJSONObject("ecomm");
                            if (!ecomm.isNull("settings")) {
                                JSONObject setting = ecomm.getJSONObject("settings");
                                if (!setting.isNull("image_config")) {
                                    JSONObject image_config = setting.getJSONObject("image_config");
                                    if (!image_config.isNull("product")) {
                                        JSONObject product = image_config.getJSONObject("product");
                                        ImageConfigModel imageConfigModel = new ImageConfigModel();
                                        imageConfigModel.setImage_alignment_type(product.isNull("image_alignment_type") ? "" : product.getString("image_alignment_type"));
                                        imageConfigModel.setImage_view_type(product.isNull("image_view_type") ? "" : product.getString("image_view_type"));
                                        // Integer half of the screen width in pixels, for example
                                        // 1080 gives 540 and 1081 also gives 540.
                                        imageConfigModel.setHalf_width_px(getScreenWidth() / 2);
                                        AppGlobals.clientInfo.setImageConfigModel(imageConfigModel);
                                    }
                                }
                                if (!setting.isNull("currency")) {
                                    JSONObject currencyJson = setting.getJSONObject("currency");
                                    if (!currencyJson.isNull("separator_format")) {
                                        // formatNumber reads this value; "regional" switches it to
                                        // locale-aware formatting.
                                        AppGlobals.clientInfo.setCurrency_separator_format(currencyJson.getString("separator_format"));
                                    }
                                }
                            }
                        }
                    }
                }
            }
        } catch (Exception exception) {
            new ExceptionReportTask(context, exception, "App Functions", AppGlobals.clientInfo.getApp_id(), "").execute();
        }
    }

    /**
     * Copies four strings from the "UserDetails" preferences into the static fields of
     * UserBasicInfo, using "" for any that are missing.
     */
    public void loadUserDetails() {
        SharedPreferences prefs = context.getSharedPreferences("UserDetails", Context.MODE_PRIVATE);
        String fbUserEmail = prefs.getString("email", "");
        String fbUserName = prefs.getString("name", "");
        String userId = prefs.getString("user_id", "");
        String accessToken = prefs.getString("access_token", "");

        UserBasicInfo.setFbUserEmail(fbUserEmail);
        UserBasicInfo.setFbUserName(fbUserName);
        UserBasicInfo.setPlobalUserId(userId);
        UserBasicInfo.setPlobalAccessToken(accessToken);
    }

    /**
     * Adds the flag only if it is not already present. "page" becomes "page?browsingOnApp=true",
     * "page?" becomes "page?browsingOnApp=true", and "page?q=1" becomes
     * "page?q=1&browsingOnApp=true".
     */
    public String appendBrowsingFlag(String url) {
        if (!url.contains("browsingOnApp=true")) {
            if (url.endsWith("?"))
                url += "browsingOnApp=true";
            else if (url.contains("?"))
                url += "&browsingOnApp=true";
            else url += "?browsingOnApp=true";
        }
        return url;
    }

    public String prepareUrl(String url) {
        return appendBrowsingFlag(url);
    }

    /**
     * Matches on app_feature_id, ignoring case, and adds the entry's array index as menu_position.
     * The array is parsed again from preferences on each call, so this change is not stored.
     * Returns "" when nothing matches.
     */
    public String getMenuItemJson(String featureId) {
        try {
            JSONArray features = getFeaturesArray();
            for (int i = 0; i < features.length(); i++) {
                JSONObject obj = features.getJSONObject(i);
                if (featureId.equalsIgnoreCase(obj.getString("app_feature_id"))) {
                    obj.put("menu_position", i);
                    return obj.toString();
                }
            }
        } catch (Exception exception) {
            new ExceptionReportTask(context, exception, "App Functions", AppGlobals.clientInfo.getApp_id(), "").execute();
        }
        return "";
    }

    /**
     * Parses the cached client details again on every call. Returns null when nothing is cached or
     * when parsing fails, and parse failures are reported.
     */
    public JSONArray getFeaturesArray() {
        JSONArray features = null;
        JSONObject obj = null;
        String reviewedData = "";
        try {
            SharedPreferences prefs = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
            reviewedData = prefs.getString(context.getResources().getString(review_client_details), "");

            if (!TextUtils.isEmpty(reviewedData)) {
                obj = parseAppJson(reviewedData);
                features = obj.getJSONArray("features_json");
            }
        } catch (Exception exception) {
            new ExceptionReportTask(context, exception, "App Functions", AppGlobals.clientInfo.getApp_id(), "").execute();
        }
        return features;
    }

    /**
     * Returns the "app" object, or null after reporting when the text is not valid JSON or has no
     * app object.
     */
    private JSONObject parseAppJson(String reviewedData) {
        JSONObject appJson = null;
        try {
            JSONObject obj = new JSONObject(reviewedData);
            appJson = obj.getJSONObject("app");
        } catch (Exception exception) {
            new ExceptionReportTask(context, exception, "App Functions", AppGlobals.clientInfo.getApp_id(), "").execute();
        }
        return appJson;
    }

    /**
     * Returns the stored counter and saves counter + 1, so the first call returns 0 and the next
     * returns 1. At Integer.MAX_VALUE the stored value wraps around to Integer.MIN_VALUE.
     */
    public int nextNoteId() {
        final SharedPreferences prefs = context.getSharedPreferences("GCM", Context.MODE_PRIVATE);
        int noteid = prefs.getInt("noteId", 0);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("noteId", noteid + 1);
        editor.commit();
        return noteid;
    }

    /**
     * False until setTokenSent(true) has been stored.
     */
    public boolean isTokenSent() {
        final SharedPreferences prefs = context.getSharedPreferences("GCM", Context.MODE_PRIVATE);
        boolean isTokenSent = prefs.getBoolean("SP_DEVICE_TOKEN_SENT", false);
        Logger.log(AppFunctions.class.getSimpleName(), "isTokenSent=" + isTokenSent);
        return isTokenSent;
    }

    public void setTokenSent(boolean isTokenSent) {
        final SharedPreferences prefs = context.getSharedPreferences("GCM", Context.MODE_PRIVATE);
        Logger.log(AppFunctions.class.getSimpleName(), "Saving isTokenSent in shared pref = " + isTokenSent);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("SP_DEVICE_TOKEN_SENT", isTokenSent);
        editor.commit();
    }

    /**
     * The raw analytics configuration, or "" when none is cached. sendAnalytics, sendTrackedEvent
     * and sendGaTrackingEvents each read a different layout of it.
     */
    public String getGoogleAnalyticsResponse() {
        SharedPreferences prefs = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        return prefs.getString("GOOGLE_ANALYTICS_RESPONSE", "");
    }

    /**
     * If the client format contains the integer placeholder, returns the rounded amount with no
     * unit. If it contains the decimal placeholder, returns two decimals with no unit. Otherwise
     * it prepends the client format, or the default unit when there is none, to a two-decimal
     * amount. A non-numeric amount is reported inside the try and then throws from the last line.
     */
    public String formatCurrency(String amount) {
        String currencyUnit = context.getString(my_currency_unit);
        if (!TextUtils.isEmpty(AppGlobals.clientInfo.getCurrency_format())) {
            try {
                currencyUnit = AppGlobals.clientInfo.getCurrency_format();
                if (currencyUnit.contains(context.getString(plobal_currency_format_integer))) {
                    // Rounded before formatting, for example "12.6" becomes 13, so formatNumber
                    // receives a whole number.
                    return formatNumber("", 0, null, Math.round(Double.valueOf(Double.parseDouble(amount))));
                } else if (currencyUnit.contains(context.getString(plobal_currency_format))) {
                    return formatNumber("", 2, null, Double.valueOf(Double.parseDouble(amount)));
                }
            } catch (Exception exception) {
                new ExceptionReportTask(context, exception, "App Functions", AppGlobals.clientInfo.getApp_id(), "").execute();
            }
        }
        return currencyUnit + formatNumber("", 2, null, Double.valueOf(Double.parseDouble(amount)));
    }

    /**
     * Places the formatted number inside the client format by replacing the placeholder, for
     * example a format "X P" whose placeholder is P gives "X 3.00" for amount "3". replaceAll
     * treats the placeholder as a regular expression. The fallback is the same as in
     * formatCurrency.
     */
    public String formatCurrencyWithFormat(String amount) {
        String currencyUnit = context.getString(my_currency_unit);
        if (!TextUtils.isEmpty(AppGlobals.clientInfo.getCurrency_format())) {
            try {
                currencyUnit = AppGlobals.clientInfo.getCurrency_format();
                String formatedCurrency = "";
                if (currencyUnit.contains(context.getString(plobal_currency_format_integer))) {
                    formatedCurrency = formatNumber("", 0, null, Math.round(Double.valueOf(Double.parseDouble(amount))));
                    return currencyUnit.replaceAll(context.getString(plobal_currency_format_integer), formatedCurrency);
                } else if (currencyUnit.contains(context.getString(plobal_currency_format))) {
                    formatedCurrency = formatNumber("", 2, null, Double.valueOf(Double.parseDouble(amount)));
                    return currencyUnit.replaceAll(context.getString(plobal_currency_format), formatedCurrency);
                }
            } catch (Exception exception) {
                new ExceptionReportTask(context, exception, "App Functions", AppGlobals.clientInfo.getApp_id(), "").execute();
            }
        }
        return currencyUnit + formatNumber("", 2, null, Double.valueOf(Double.parseDouble(amount)));
    }

    public String formatPrice(String amount) {
        return formatCurrencyWithFormat(amount);
    }

    /**
     * Rounds half up toward positive infinity, so "12.5" gives "13" and "-2.5" gives "-2".
     */
    public String formatDiscount(String discount) {
        return String.valueOf(Math.round(Float.parseFloat(discount)));
    }

    public String formatPercent(String percent) {
        return formatDiscount(percent);
    }

    /**
     * With "regional", it uses the default-locale currency format with an empty symbol, which adds
     * grouping, for example 1234.5 in a US locale gives "1,234.50". Otherwise String.format gives
     * "1234.50" without grouping. A null roundingMode keeps the formatter's default mode.
     */
    private String formatNumber(String currencySymbol, int fractionDigits, RoundingMode roundingMode, double amount) {
        String result = "";
        if (AppGlobals.clientInfo.getCurrency_separator_format().equals("regional")) {
            NumberFormat nf = NumberFormat.getCurrencyInstance();
            final DecimalFormat df = (DecimalFormat) nf;
            DecimalFormatSymbols symbols = df.getDecimalFormatSymbols();
            symbols.setCurrencySymbol(currencySymbol);
            df.setDecimalFormatSymbols(symbols);
            nf.setMaximumFractionDigits(fractionDigits);
            if (roundingMode != null)
                nf.setRoundingMode(roundingMode);
            result = nf.format(amount);
        } else {
            result = String.format("%." + fractionDigits + "f", amount);
        }
        return result;
    }

    /**
     * Reads the flag when set is false and returns true if nothing is stored yet. Writes check
     * when set is true and then returns false, whatever value was written.
     */
    public boolean notificationEnabled(boolean set, boolean check) {
        boolean notification = true;
        final SharedPreferences prefs = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        if (!set) {
            if (prefs.contains(context.getString(notification_check))) {
                notification = prefs.getBoolean(context.getString(notification_check), true);
                return notification;
            } else return true;
        } else {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean(context.getString(notification_check), check);
            editor.commit();
        }
        return false;
    }

    /**
     * Screen-view variant of sendAnalytics. It does not escape values, replace the currency
     * placeholder or add default macros. Each analytics entry must have ga_tracking_id, otherwise
     * the loop stops. Macro values must be Strings.
     */
    public void sendGaTrackingEvents(HashMap<String, Object> macros, JSONObject json) {
        String response = getGoogleAnalyticsResponse();
        if (!TextUtils.isEmpty(response)) {
            try {
                JSONObject responseJson = new JSONObject(response);
                if (responseJson.has("analytics")) {
                    JSONArray analytics = responseJson.getJSONArray("analytics");
                    if (analytics != null) {
                        for (int i = 0; i < analytics.length(); i++) {
                            JSONObject analyticsJson = (JSONObject) analytics.get(i);
                            String trackingId = analyticsJson.getString("ga_tracking_id");
                            JSONObject actionData = getAnalyticsActionData(analyticsJson, json);
                            if (actionData != null) {
                                String jsonString = null;
                                if (macros != null && macros.size() > 0) {
                                    jsonString = actionData.toString();
                                    for (Map.Entry<String, Object> entry : macros.entrySet()) {
                                        jsonString = entry.getValue() == null ? jsonString : jsonString.replace(entry.getKey(), (String) entry.getValue());
                                    }
                                }
                                JSONObject resultJson = jsonString == null ? actionData : new JSONObject(jsonString);
                                if (!actionData.isNull("google_analytics")) {
                                    sendGaHit(resultJson, trackingId);
                                }
                            }
                        }
                    }
                }
            } catch (JSONException e) {
                new ExceptionReportTask(context, e, "App Functions", AppGlobals.clientInfo.getApp_id(), "").execute();
                e.printStackTrace();
            } catch (Exception e) {
                new ExceptionReportTask(context, e, "App Functions", AppGlobals.clientInfo.getApp_id(), "").execute();
                e.printStackTrace();
            }
        }
    }

    /**
     * Screen events go through sendGaTrackingEvents, while logEvent and trackEvent below both go
     * through sendAnalytics.
     */
    public void logScreenEvent(HashMap<String, Object> macros, JSONObject json) {
        sendGaTrackingEvents(macros, json);
    }

    public void logEvent(HashMap<String, Object> macros, JSONObject json) {
        sendAnalytics(macros, json);
    }

    public void trackEvent(HashMap<String, Object> macros, JSONObject json) {
        sendAnalytics(macros, json);
    }

    /**
     * Uses the text under the GA key as the screen name and sends one screen view on a tracker
     * newly created for trackingId. Nothing is sent when that text is empty.
     */
    private void sendGaHit(JSONObject data, String trackingId) {
        try {
            if (data.has(context.getString(tag_google_analytics))) {
                String hitString = data.getString(context.getString(tag_google_analytics));
                if (!TextUtils.isEmpty(hitString)) {
                    GoogleAnalytics mGa = GoogleAnalytics.getInstance(context);
                    TrackerModel trackerModel = new TrackerModel();
                    trackerModel.setTracking_id(trackingId);
                    trackerModel.setTracker(mGa.newTracker(trackingId));
                    Tracker tracker = trackerModel.getTracker();
                    tracker.setScreenName(hitString);
                    tracker.send(new HitBuilders.ScreenViewBuilder().build());
                    mGa.setDryRun(false);
                }
            }
        } catch (Exception e) {
            new ExceptionReportTask(context, e, "App Functions", AppGlobals.clientInfo.getApp_id(), "").execute();
            e.printStackTrace();
        }
    }

    public String getUrlPathSegment(String urlString, String pathKey) {
        String path = "";
        if ((urlString == null) || urlString.length() == 0) {
            return null;
        }

        if (!urlString.contains("://")) {
            return null;
        }

        int length = urlString.length();
        int endIndex = length;
        if (urlString.contains("?")) {
            endIndex = urlString.indexOf("?");
        }
        path = urlString.substring(urlString.indexOf("://") + 3, endIndex);
        String hierarchicalParts[] = path.split("/");
        int partIndex = 0;
        for (; partIndex < hierarchicalParts.length; partIndex++) {
            if (hierarchicalParts[partIndex].equals(pathKey)) {
                partIndex++;
                break;
            }
        }
        // No segment follows the key (or the key is absent)
        if (partIndex >= hierarchicalParts.length) {
            return null;
        }
        return hierarchicalParts[partIndex];
    }

    public String getUrlQueryParam(String urlString, String param) {
        if ((urlString == null) || urlString.length() == 0)
            return "";
        if (!urlString.contains("://"))
            return "";
        if (!urlString.contains("?"))
            return "";
        String queryString = urlString.substring(urlString.indexOf("?") + 1, urlString.length());
        String queryToken[] = queryString.split("&");
        int index = 0;
        for (; index < queryToken.length; index++) {
            String pairToken[] = queryToken[index].split("=");
            if (pairToken[0].equals(param)) {
                return pairToken.length > 1 ? pairToken[1] : "";
            }
        }
        return "";
    }
}
