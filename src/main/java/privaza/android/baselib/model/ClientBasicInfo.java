/*
 * Plain mutable holder for one app client's settings: identity strings, splash and logo paths plus
 * a decoded logo Bitmap, menu and download texts, currency formatting, feature flags, a header
 * ThemeModel and an ImageConfigModel. No setter validates or converts anything, and each getter
 * hands back exactly what was last stored, by reference for the object fields. HttpRequestHelper
 * reads getCode_version for its Code-Version header and getApp_id when it reports a failure, both
 * through AppGlobals.clientInfo.
 */
package privaza.android.baselib.model;

import android.graphics.Bitmap;

public class ClientBasicInfo {
    /**
     * Held by reference, so changes made to the returned ThemeModel are seen by every holder of
     * this object.
     */
    private ThemeModel headerThemeModel;
    private String name;
    private String app_id;
    private String client_id;
    private String ga_trackingId;
    private String splash_path;
    private String logo_path;
    /**
     * Kept separately from logo_path; setting one never updates the other, so a caller that
     * changes the path must also replace the Bitmap.
     */
    private Bitmap logoBitmap ;
    private String menu_type;
    private String powered_by_text;
    private String menu_name;
    private String app_download_link;
    private String app_download_text;
    private String currency_format;
    /**
     * Boolean flags stay false until their setter runs, since nothing here sets them.
     */
    private boolean is_free_trial_expired;
    private boolean is_preview_app;
    private String email;
    private String intercom_user_id;
    /**
     * HttpRequestHelper sends this as the Code-Version header on both executeGet and executePost,
     * so it must be set before those requests are made.
     */
    private String code_version;
    private String android_pay_key;


    /**
     * The only field given an initial value, so its getter returns the empty string rather than
     * null before any set.
     */
    private String currency_separator_format ="";


    private String start_feature;
    private String platform;

    /**
     * Like the other flags, false until set; the getter keeps the field name as its method name,
     * while the setter adds a setIs_ prefix.
     */
    private boolean is_myaccount_webview;
    private boolean is_dependant_product_options;

    private boolean is_deep_linking_enable;

    public String getClient_id() {
        return client_id;
    }

    public void setClient_id(String client_id) {
        this.client_id = client_id;
    }

    public String getIntercom_user_id() {
        return intercom_user_id;
    }

    public void setIntercom_user_id(String intercom_user_id) {
        this.intercom_user_id = intercom_user_id;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    /**
     * Boolean getters are named exactly like their fields, not getX or isX, so callers and any
     * reflection-based binding must use these exact names.
     */
    public boolean is_free_trial_expired() {
        return is_free_trial_expired;
    }

    public void setIs_free_trial_expired(boolean is_free_trial_expired) {
        this.is_free_trial_expired = is_free_trial_expired;
    }

    public boolean is_preview_app() {
        return is_preview_app;
    }

    public void setIs_preview_app(boolean is_preview_app) {
        this.is_preview_app = is_preview_app;
    }



    public String getCurrency_separator_format() {
        return currency_separator_format;
    }

    public void setCurrency_separator_format(String currency_separator_format) {
        this.currency_separator_format = currency_separator_format;
    }

    public String getCurrency_format() {
        return currency_format;
    }

    public void setCurrency_format(String currency_format) {
        this.currency_format = currency_format;
    }

    public String getMenu_type() {
        return menu_type;
    }

    public void setMenu_type(String menu_type) {
        this.menu_type = menu_type;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Also read by HttpRequestHelper.sendRequest as the app id passed to ExceptionReportTask when
     * a request fails.
     */
    public String getApp_id() {
        return app_id;
    }

    public void setApp_id(String app_id) {
        this.app_id = app_id;
    }

    public String getPowered_by_text() {
        return powered_by_text;
    }

    public void setPowered_by_text(String powered_by_text) {
        this.powered_by_text = powered_by_text;
    }

    public String getApp_download_link() {
        return app_download_link;
    }

    public void setApp_download_link(String app_download_link) {
        this.app_download_link = app_download_link;
    }

    public String getApp_download_text() {
        return app_download_text;
    }

    public void setApp_download_text(String app_download_text) {
        this.app_download_text = app_download_text;
    }

    public String getSplash_path() {
        return splash_path;
    }

    public void setSplash_path(String splash_path) {
        this.splash_path = splash_path;
    }

    public String getLogo_path() {
        return logo_path;
    }

    public void setLogo_path(String logo_path) {
        this.logo_path = logo_path;
    }

    public String getGa_trackingId() {
        return ga_trackingId;
    }

    public void setGa_trackingId(String ga_trackingId) {
        this.ga_trackingId = ga_trackingId;
    }

    public String getMenu_name() {
        return menu_name;
    }

    public void setMenu_name(String menu_name) {
        this.menu_name = menu_name;
    }

    /**
     * Returns the stored Bitmap itself; callers share it with this object.
     */
    public Bitmap getLogoBitmap() {
        return logoBitmap;
    }

    public void setLogoBitmap(Bitmap logoBitmap) {
        this.logoBitmap = logoBitmap;
    }

    public String getStart_feature() {
        return start_feature;
    }

    public void setStart_feature(String start_feature) {
        this.start_feature = start_feature;
    }

    public String getPlatform() {
        return platform;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public boolean is_myaccount_webview() {
        return is_myaccount_webview;
    }

    public void setIs_myaccount_webview(boolean is_myaccount_webview) {
        this.is_myaccount_webview = is_myaccount_webview;
    }

    public boolean is_dependant_product_options() {
        return is_dependant_product_options;
    }

    public void setIs_dependant_product_options(boolean is_dependant_product_options) {
        this.is_dependant_product_options = is_dependant_product_options;
    }

    public ThemeModel getHeaderThemeModel() {
        return headerThemeModel;
    }

    public void setHeaderThemeModel(ThemeModel headerThemeModel) {
        this.headerThemeModel = headerThemeModel;
    }

    public String getCode_version() {
        return code_version;
    }

    public void setCode_version(String code_version) {
        this.code_version = code_version;
    }

    public boolean is_deep_linking_enable() {
        return is_deep_linking_enable;
    }

    public void setIs_deep_linking_enable(boolean is_deep_linking_enable) {
        this.is_deep_linking_enable = is_deep_linking_enable;
    }


    public String getAndroid_pay_key() {
        return android_pay_key;
    }

    public void setAndroid_pay_key(String android_pay_key) {
        this.android_pay_key = android_pay_key;
    }

    /**
     * Stored independently of currency_format and currency_separator_format; each of the three has
     * to be set on its own.
     */
    private String currency;

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    /**
     * Image layout settings, held by reference like headerThemeModel.
     */
    private ImageConfigModel imageConfigModel;

    public ImageConfigModel getImageConfigModel() {
        return imageConfigModel;
    }

    public void setImageConfigModel(ImageConfigModel imageConfigModel) {
        this.imageConfigModel = imageConfigModel;
    }



}
