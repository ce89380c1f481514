/*
 * Keeps one shared holder for the storefront session: the graph client, the signed-in customer and
 * token, and the current shop, discount and checkout. Call getInstance first so the context is
 * stored. initializeBuyClient then restores any saved customer session from shared preferences and
 * builds the client that graphClient() returns. Customer and token are static fields, so they can
 * be read without an instance.
 */
package ecommerce.plobalapps.shopify.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.e.a.g;
import com.google.android.gms.wallet.MaskedWallet;
import com.google.gson.Gson;

import ecommerce.plobalapps.shopify.buy3.model.Checkout;
import ecommerce.plobalapps.shopify.buy3.model.Customer;
import ecommerce.plobalapps.shopify.buy3.model.Discount;
import ecommerce.plobalapps.shopify.buy3.model.Shop;

import java.util.List;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;


public class SDKUtility {

    private static SDKUtility instance;
    private static g graphClient;
    private static Context myContext;
    public static List<Checkout.LineItem> CartLineItemList;
    private static Customer.CustomerAccessToken customerAccessToken;
    private static Customer customer;
    public static final int ERROR_TYPE_DEFAULT = -4000;
    private MaskedWallet maskedWallet;
    private Shop shop;
    private Discount localDiscount;
    private Checkout checkoutNew;


    private SDKUtility() {
    }

    /**
     * The instance is created lazily, and only the context from the first call is kept; contexts
     * passed on later calls are ignored.
     */
    public static SDKUtility getInstance(Context context) {
        if (instance == null) {
            instance = new SDKUtility();
            myContext = context;
        }
        return instance;
    }

    /**
     * Must run after getInstance because it reads myContext. Until it runs, graphClient() returns
     * null.
     */
    public void initializeBuyClient() {

        Utility utility = Utility.getInstance(myContext);
        String shop_domain = utility.getShop_url();
        String app_key = utility.getApp_api_key();
        String app_id = myContext.getPackageName();

        final HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
        logging.setLevel(HttpLoggingInterceptor.Level.BODY);

        SharedPreferences sharedPreferences = myContext.getSharedPreferences("user_new_basic_details", myContext.MODE_PRIVATE);
        Gson gson = new Gson();
        String tokeJson = sharedPreferences.getString("CUSTOMERNEWTOKEN", "");
        // The customer object is restored only when a saved token exists. Each field is filled
        // only if it is still null, so this method never overwrites a session already held in
        // memory.
        if (!TextUtils.isEmpty(tokeJson)) {
            if (getCustomerAccessToken() == null) {
                Customer.CustomerAccessToken token = gson.fromJson(tokeJson, Customer.CustomerAccessToken.class);
                SDKUtility.setCustomerAccessToken(token);
            }
            if (getCustomer() == null) {
                String customer_json = sharedPreferences.getString("CUSTOMERNEWOBJECT", "");
                if (!TextUtils.isEmpty(customer_json))
                    SDKUtility.setCustomer(gson.fromJson(customer_json, Customer.class));
            }
        }

        // Headers and bodies carry access tokens and customer credentials, so only request and response lines are logged
        OkHttpClient.Builder httpClient = new OkHttpClient.Builder();
        httpClient.addNetworkInterceptor(new HttpLoggingInterceptor()
                .setLevel(HttpLoggingInterceptor.Level.BASIC));

        OkHttpClient client = httpClient.build();

        // 10l * 1024 * 1024 is 10,485,760, evaluated as a long because of the l suffix. The shop
        // domain and SDK key from Utility go into the same builder chain.
        graphClient = g.a(myContext)
                .a(shop_domain)
                .b(utility.get_Sdk_api_key())
                .a(client)
             .a(myContext.getCacheDir(), 10l * 1024 * 1024)
                .a();
    }



    /**
     * Clears only the in-memory session; the token and customer JSON stay in shared preferences,
     * so a later initializeBuyClient restores them.
     */
    public void clearCustomer() {
        customer = null;
        customerAccessToken = null;
    }

    public static Customer.CustomerAccessToken getCustomerAccessToken() {
        return customerAccessToken;
    }

    public static void setCustomerAccessToken(Customer.CustomerAccessToken customerAccessToken) {
        SDKUtility.customerAccessToken = customerAccessToken;
    }

    public Checkout getCheckoutNew() {
        return checkoutNew;
    }

    public void setCheckoutNew(Checkout checkoutNew) {
        this.checkoutNew = checkoutNew;
    }

    public Discount getLocalDiscount() {
        return localDiscount;
    }

    public void setLocalDiscount(Discount localDiscount) {
        this.localDiscount = localDiscount;
    }

    public static Customer getCustomer() {
        return customer;
    }

    public static void setCustomer(Customer customer) {
        SDKUtility.customer = customer;
    }

    public static g graphClient() {
        return graphClient;
    }

    /**
     * Drops only the checkout; the shop and local discount are kept.
     */
    public void clearCheckOut() {
        checkoutNew = null;
    }

    public Shop getShop() {
        return shop;
    }

    public void setShop(Shop shop) {
        this.shop = shop;
    }

}
