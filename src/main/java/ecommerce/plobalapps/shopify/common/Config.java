/*
 * Holds compile-time feature switches for the shop app, each a boolean constant that other code
 * can branch on.
 */
package ecommerce.plobalapps.shopify.common;

public interface Config {

    public final boolean is_pagination = true;

    /**
     * Interface fields are implicitly static and final, so this flag cannot be reassigned at
     * runtime even without the final keyword.
     */
    public static boolean is_discount_coupon_available = false;
    boolean is_login_btn_req = true;
    boolean is_checkout_webview = false;

    boolean productlist_title = true;
    boolean is_more_section = true;


    boolean is_myaccount_avail = true;
    boolean is_myaccount_webview = true;
    boolean is_track_order_webview = true;

    boolean my_address_edit_avail = true;
    boolean my_address_remove_avail = true;
    boolean shipping_charge = true;
    boolean is_filter_available = false;

    boolean track_order = true;
    boolean is_contact_us = true;
    boolean checkout_backpress = true;

    boolean is_dependant_product_options = true;
}
