/*
 * Turns request messages from a Messenger client into store operations: sendRequest switches on
 * msg.what and calls one private handler per code, and every answer is a new Message sent to
 * msg.replyTo whose Bundle carries a boolean REQUEST_STATUS. Some handlers answer at once from the
 * package-named SharedPreferences, the AppState singleton or the current checkout held by
 * SDKUtility. Others hand the reply Messenger to a task, loader or RxJava observable that answers
 * later, sometimes more than once. Cart and wishlist actions write ShopDatabaseHelper and AppState
 * together so both hold the same items, and several of them also send analytics events. Cached
 * JSON in preferences and in the database key-value table lets some handlers answer offline or
 * before a refresh finishes, and the class also offers in-place bubble sorts of product lists by
 * discount, price and publish date.
 */
package ecommerce.plobalapps.shopify.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.text.TextUtils;

import com.google.gson.Gson;

import ecommerce.plobalapps.shopify.R;
import ecommerce.plobalapps.shopify.buy3.api.callbacks.ResponseCallback;
import ecommerce.plobalapps.shopify.buy3.api.callbacks.SearchResultCallback;
import ecommerce.plobalapps.shopify.buy3.api.contract.ProductsCallback;
import ecommerce.plobalapps.shopify.buy3.model.Checkout;
import ecommerce.plobalapps.shopify.buy3.model.Checkout.LineItem;
import ecommerce.plobalapps.shopify.buy3.model.Checkout.ShippingRate;
import ecommerce.plobalapps.shopify.buy3.model.Discount;
import ecommerce.plobalapps.shopify.buy3.model.Shop;
import ecommerce.plobalapps.shopify.buy3.products.ProductByHandleLoader;
import ecommerce.plobalapps.shopify.buy3.products.ProductByIdLoader;
import ecommerce.plobalapps.shopify.buy3.products.ProductListLoader;
import ecommerce.plobalapps.shopify.buy3.products.ProductSearchLoader;
import ecommerce.plobalapps.shopify.buy3.products.ProductSearchLoader2;
import ecommerce.plobalapps.shopify.buy3.products.ProductsByIdsLoader;
import ecommerce.plobalapps.shopify.buy3.util.MainThreadHandler;
import ecommerce.plobalapps.shopify.delivery.DeliveryTimeSlots;
import ecommerce.plobalapps.shopify.handlers.AddressTask;
import ecommerce.plobalapps.shopify.handlers.AddressTask2;
import ecommerce.plobalapps.shopify.handlers.CartLoader;
import ecommerce.plobalapps.shopify.handlers.CartValidationTask;
import ecommerce.plobalapps.shopify.handlers.CategoryProductsTask;
import ecommerce.plobalapps.shopify.handlers.CheckoutHandler;
import ecommerce.plobalapps.shopify.handlers.CheckoutSubmitter;
import ecommerce.plobalapps.shopify.handlers.CheckoutTask;
import ecommerce.plobalapps.shopify.handlers.CheckoutTask2;
import ecommerce.plobalapps.shopify.handlers.CollectionHandler;
import ecommerce.plobalapps.shopify.handlers.CountryListTask;
import ecommerce.plobalapps.shopify.handlers.CouponRemoveTask;
import ecommerce.plobalapps.shopify.handlers.CustomerAccountRequest;
import ecommerce.plobalapps.shopify.handlers.CustomerDetailsFetcher;
import ecommerce.plobalapps.shopify.handlers.CustomerLoginHandler;
import ecommerce.plobalapps.shopify.handlers.DiscountApplier;
import ecommerce.plobalapps.shopify.handlers.GiftCardApplier;
import ecommerce.plobalapps.shopify.handlers.GooglePayTask;
import ecommerce.plobalapps.shopify.handlers.LoginHandler;
import ecommerce.plobalapps.shopify.handlers.OrderCaptureRequest;
import ecommerce.plobalapps.shopify.handlers.OrderHistoryHandler;
import ecommerce.plobalapps.shopify.handlers.PasswordResetHandler;
import ecommerce.plobalapps.shopify.handlers.PolicyHandler;
import ecommerce.plobalapps.shopify.handlers.ProductListTask;
import ecommerce.plobalapps.shopify.handlers.ProductSearchHandler;
import ecommerce.plobalapps.shopify.handlers.RegisterHandler;
import ecommerce.plobalapps.shopify.handlers.RemoveGiftCardHandler;
import ecommerce.plobalapps.shopify.handlers.SessionRenewTask;
import ecommerce.plobalapps.shopify.handlers.ShippingChargeHandler;
import ecommerce.plobalapps.shopify.handlers.ShopDataHandler;
import ecommerce.plobalapps.shopify.handlers.WishlistTask;
import ecommerce.plobalapps.shopify.handlers.queries.ShopQuery;
import ecommerce.privaza.shopify.ShopifyAppResourceIds;
import ecommerce.privaza.shopify.ShopifyAppResourceIds.ShopifyStringResourceIds;
import ecommerce.privaza.shopify.cache.ProductParser;
import ecommerce.privaza.shopify.database.ShopDatabaseHelper;
import ecommerce.privaza.shopify.handlers.BannerLoader;
import ecommerce.privaza.shopify.handlers.CustomCollectionRequest;
import ecommerce.privaza.shopify.handlers.LogoutHandler;
import ecommerce.privaza.shopify.handlers.MenuCategoryLoader;
import ecommerce.privaza.shopify.handlers.SessionFetcher;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.Serializable;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import privaza.android.baselib.core.AppFunctions;
import privaza.android.baselib.core.AppGlobals;
import privaza.android.baselib.core.AppState;
import privaza.android.baselib.core.ExceptionReportTask;
import privaza.android.baselib.core.Logger;
import privaza.android.baselib.core.PreferenceHelper;
import privaza.android.baselib.model.AddressModel;
import privaza.android.baselib.model.BannerModel;
import privaza.android.baselib.model.CategoryModel;
import privaza.android.baselib.model.IntegrationsModel;
import privaza.android.baselib.model.LayoutModel;
import privaza.android.baselib.model.OrderDetailsItemModel;
import privaza.android.baselib.model.PaymentOptionsModel;
import privaza.android.baselib.model.ProductModel;
import privaza.android.baselib.model.ShoppingCartItem;
import privaza.android.baselib.model.SortItems;
import privaza.android.baselib.model.Variant;
import privaza.android.baselib.model.WishListItem;
import privaza.android.baselib.model.integrations.CartLocalDeliveryModel;
import privaza.android.baselib.network.NetworkChecker;

/**
 * Keeps only the context and the shared AppState; everything a handler needs arrives in the
 * Message, so one instance can serve any number of requests.
 */
public class RequestHandler implements Config {
    /**
     * Used for resource strings, the package-named preferences file and database helpers, and
     * handed to every task that replies on its own.
     */
    private Context mContext = null;
    /**
     * Process-wide in-memory state from AppState.getInstance; the cart, wishlist, order summary,
     * selected address and pending buy-now item live here and are read by later requests.
     */
    private AppState appDataHandler;
    
    private static final String TAG = RequestHandler.class.getSimpleName();
    
    /**
     * Binds the handler to one Context; AppState is fetched once here and reused by every request.
     */
    public RequestHandler(Context context) {
        super();
        this.mContext = context;
        appDataHandler = AppState.getInstance(mContext);
    }
    
    /**
     * Dispatches one request by msg.what and returns whether the code counts as handled. Codes 18,
     * 20, 22, 28, 29, 31, 32, 36, 39, 40, 43, 44 and 53 return false even when they start work, as
     * does any code with no case; every other listed code returns true. Handlers read msg.replyTo
     * themselves, so the reply Messenger is used inside them, not here.
     */
    public boolean sendRequest(Message msg) {
        // Feature flags come from the private preferences file named after the package; each
        // getBoolean below defaults to true, so a feature stays on unless a false value was
        // stored.
        SharedPreferences prefs = mContext.getSharedPreferences(mContext
                .getPackageName(), Context.MODE_PRIVATE);
        
        // Stays false for codes without a case, so the caller can tell an unknown code from a
        // handled one.
        boolean isPerformed = false;
        switch (msg.what) {
            // Banner request; the handler may answer twice, once under this code and once under
            // code 3.
            case 2: {
                isPerformed = true;
                _handleBannerDataRequest(msg);
                break;
            }
            // Category menu request, answered only when the category feature flag is on.
            case 4:
                Logger.log(TAG, "ALL_CATEGORY_REQUEST");
                // A stored false for tag_is_category hides the category menu for this request.
                boolean isCategoryVisible = prefs.getBoolean(
                        mContext.getString(R.string.tag_is_category), true);
                if (isCategoryVisible) {
                    _handleCategoryResponse(msg);
                } else {
                    // With categories hidden the client still gets an answer under the same code,
                    // carrying only REQUEST_STATUS false.
                    Message dummyMsg = Message.obtain(null, 4);
                    Bundle dummyBundle = new Bundle();
                    dummyBundle.putBoolean("REQUEST_STATUS", false);
                    dummyMsg.setData(dummyBundle);
                    try {
                        // return dummy message
                        msg.replyTo.send(dummyMsg);
                    } catch (RemoteException e) {
                        new ExceptionReportTask(mContext, e, AppGlobals.clientInfo.getApp_id(), "", this.getClass().getSimpleName());
                    }
                }
                isPerformed = true;
                break;

            // Category product page request, paged by a cursor sent in TAG.
            case 5:
                isPerformed = true;
                _handleProductRequest(msg);
                break;

            // Code 3 needs no work here; it is also the code of the second reply the banner
            // handler sends when banners are off.
            case 3:
                isPerformed = true;
                break;

            // Single product detail request, loaded by id or by handle.
            case 6:
                isPerformed = true;
                _handleAllProductRequest(msg);
                break;
            
            // Keyword search request with cursor paging.
            case 7:
                isPerformed = true;
                _handleProductSearchRequest(msg);
                break;

            // Login state, login config or email and password login, chosen by TAG.
            case 8:
                isPerformed = true;
                _handleNativeLoginRequest(msg);
                break;

            // Cart actions chosen by TAG: add, list, update, clear and delete.
            case 9:
                isPerformed = true;
                _handleCartRequest(msg);
                break;

            // Wishlist request, gated by the favourites flag in the same way as categories.
            case 10:
                boolean isWishListVisible = prefs.getBoolean(
                        mContext.getString(R.string.tag_favourites), true);
                if (isWishListVisible) {
                    _handleWishListRequest(msg);
                } else {
                    Message dummyMsg = Message.obtain(null, 10);
                    Bundle dummyBundle = new Bundle();
                    dummyBundle.putBoolean("REQUEST_STATUS", false);
                    dummyMsg.setData(dummyBundle);
                    try {
                        // return dummy message
                        msg.replyTo.send(dummyMsg);
                    } catch (RemoteException e) {
                        new ExceptionReportTask(mContext, e, AppGlobals.clientInfo.getApp_id(), "", this.getClass().getSimpleName()).execute();
                    }
                }
                isPerformed = true;
                break;

            // Info pages, gated by the info flag; whatever the flag, a shop data request follows
            // on the same message.
            case 11:
                boolean isInfoPageVisible = prefs.getBoolean(
                        mContext.getString(R.string.tag_info), true);
                if (isInfoPageVisible) {
                    _handlePagesRequest(msg);
                } else {
                    Message dummyMsg = Message.obtain(null, 11);
                    Bundle dummyBundle = new Bundle();
                    dummyBundle.putBoolean("REQUEST_STATUS", false);
                    dummyMsg.setData(dummyBundle);
                    try {
                        // return dummy message
                        msg.replyTo.send(dummyMsg);
                    } catch (RemoteException e) {
                        new ExceptionReportTask(mContext, e, AppGlobals.clientInfo.getApp_id(), "", this.getClass().getSimpleName()).execute();
                    }
                }
                // The code is rewritten before the shop request, so the shop handler's offline
                // failure goes out under code 9, not 11; the pages reply was already built with
                // its own code.
                msg.what = 9;
                isPerformed = true;
                _handleShopRequest(msg);
                break;
            // Sort options stored in preferences.
            case 12:
                isPerformed = true;
                _handleGetSortingListRequest(msg);
                break;
            // Category products in a chosen sort order.
            case 13:
                isPerformed = true;
                _handleSortedListRequest(msg);
                break;
            // Startup: loads cart and wishlist from the database and shop data from the cached
            // shop response.
            case 14:
                isPerformed = true;
                initLibData(msg);
                break;
            // Account page URL, gated by the my-account flag.
            case 15:
                boolean myAccount = prefs.getBoolean(
                        mContext.getString(R.string.tag_my_account_show), true);
                if (myAccount) {
                    _handleMyAccountsRequest(msg);
                } else {
                    Message dummyMsg = Message.obtain(null, 15);
                    Bundle dummyBundle = new Bundle();
                    dummyBundle.putBoolean("REQUEST_STATUS", false);
                    dummyMsg.setData(dummyBundle);
                    try {
                        // return dummy message
                        msg.replyTo.send(dummyMsg);
                    } catch (RemoteException e) {
                        new ExceptionReportTask(mContext, e, AppGlobals.clientInfo.getApp_id(), "", this.getClass().getSimpleName()).execute();
                    }
                }
                isPerformed = true;
                break;
            // Checkout actions, selected by the ID key rather than TAG.
            case 16:
                isPerformed = true;
                _handleCheckoutRequest(msg);
                break;
            // Track-order page URL.
            case 17:
                isPerformed = true;
                _handleTrackOrderRequest(msg);
                break;
            case 18:
                // check if featured products are visible and collection id has some
                // data in it then proceed else return an empty product list
                boolean featurePriceProductUI = prefs.getBoolean(
                        mContext.getString(R.string.tag_featured_products), true);
                boolean mostSellingProductsShow = prefs.getBoolean(
                        mContext.getString(R.string.tag_all_products), true);
                String featureProductCollectionId = prefs.getString(
                        mContext.getString(R.string.tag_feature_collection_id), "");
                // Example: with the featured flag on but no stored collection id the inner
                // condition is false, so the negation sends the empty page; only flag on together
                // with a non-empty id reaches the loader.
                if (!(featurePriceProductUI && (!TextUtils.isEmpty(featureProductCollectionId)))) {
                    // The synthetic reply reports success with status no_api_call, an empty
                    // product list and products_end true, so the client gets an empty, finished
                    // list instead of a load.
                    Message dummymsg = Message.obtain(null,
                            18);
                    Bundle dummyBundle = new Bundle();
                    dummyBundle.putString(mContext.getString(R.string.status),
                            "no_api_call");
                    dummyBundle.putBoolean("REQUEST_STATUS", true);
                    dummyBundle.putBoolean("products_end", true);
                    dummyBundle.putSerializable(
                            mContext.getString(R.string.product_list),
                            new ArrayList<ProductModel>());
                    dummymsg.setData(dummyBundle);
                    try {
                        msg.replyTo.send(dummymsg);
                    } catch (RemoteException e) {
                        new ExceptionReportTask(mContext, e, AppGlobals.clientInfo.getApp_id(), "", this.getClass().getSimpleName());
                    }
                } else {
                    // The flag is copied into the request bundle because the home-product handler
                    // reads it from the bundle rather than from preferences.
                    Bundle dataBundle = msg.getData();
                    dataBundle.putBoolean(mContext.getString(R.string.tag_featured_products), featurePriceProductUI);
                    msg.setData(dataBundle);
                    _handleHomeProductRequest(msg);
                }
            // isPerformed is never set on this path, so this code returns false whichever branch
            // ran.
            break;
            // Code 19 is always refused: a reply with REQUEST_STATUS false under the same code.
            case 19:
                try {
                    Message dummyMsg = Message.obtain(null, msg.what);
                    Bundle dummyBundle = new Bundle();
                    dummyBundle.putBoolean("REQUEST_STATUS", false);
                    dummyMsg.setData(dummyBundle);
                    msg.replyTo.send(dummyMsg);
                } catch (Exception e) {
                    new ExceptionReportTask(mContext, e, AppGlobals.clientInfo.getApp_id(), "", this.getClass().getSimpleName());
                }
                isPerformed = true;
                break;
            // Registration form or registration submit; returns false.
            case 20:
                _handleNativeRegisterRequest(msg);
                break;
            // Contact details, gated by the contact-us flag.
            case 21:
                boolean isContactUSVisible = prefs.getBoolean(
                        mContext.getString(R.string.tag_showContactUs), true);
                if (isContactUSVisible) {
                    handleContactUsRequest(msg);
                } else {
                    Message dummyMsg = Message.obtain(null, 21);
                    Bundle dummyBundle = new Bundle();
                    dummyBundle.putBoolean("REQUEST_STATUS", false);
                    dummyMsg.setData(dummyBundle);
                    try {
                        // return dummy message
                        msg.replyTo.send(dummyMsg);
                    } catch (RemoteException e) {
                        new ExceptionReportTask(mContext, e, AppGlobals.clientInfo.getApp_id(), "", this.getClass().getSimpleName()).execute();
                    }
                }
                isPerformed = true;
                break;
            // Address list, edits and address config by TAG; returns false.
            case 22:
                _handleAddressRequest(msg);
                break;
            // Customer logout handled by LogoutHandler.
            case 23:
                _handleNativeLogoutRequest(msg);
                isPerformed = true;
                break;
            // Full local reset of a previewed app.
            case 24:
                _handlePreviewLogoutRequest(msg);
                isPerformed = true;
                break;
            // Payment option list or payment config, both read from stored JSON.
            case 26:
                _handlePaymentOperationRequest(msg);
                isPerformed = true;
                break;
            // Cart sub-total and discount computed from AppState's cart.
            case 27:
                handleOrderDetailRequest(msg);
                isPerformed = true;
                break;
            
            // Order-complete screen data; returns false.
            case 28:
                _handlePaymentSuccessRequest(msg);
                break;
            // Featured or all-products label; returns false.
            case 29:
                _handleProductTitleRequest(msg);
                break;
            // Cart or buy-now validation; returns false.
            case 31:
                _handleValidateRequest(msg);
                break;
            // Shipping and more-section flags for checkout; returns false.
            case 32:
                _handleConfigShippingChargeRequest(msg);
                break;
            
            // Screen configuration chosen by TAG.
            case 34:
                _handleConfigRequest(msg);
                isPerformed = true;
                break;
            // Coupon apply or remove.
            case 35:
                handleCouponRequest(msg);
                isPerformed = true;
                break;
            // Code 36 is accepted without work and without a reply, and returns false.
            case 36:
                break;
            // Guest checkout form or guest login.
            case 37:
                isPerformed = true;
                _handleGuestLoginRequest(msg);
                break;
            // Policies, gated by the more-page flag; as with info pages, a shop data request
            // follows with the code rewritten to 9.
            case 38:
                boolean otherV = prefs.getBoolean(
                        mContext.getString(R.string.tag_more), true);
                if (otherV) {
                    _handlePolicyRequest(msg);
                } else {
                    Message dummyMsg = Message.obtain(null, 38);
                    Bundle dummyBundle = new Bundle();
                    dummyBundle.putBoolean("REQUEST_STATUS", false);
                    dummyMsg.setData(dummyBundle);
                    try {
                        // return dummy message
                        msg.replyTo.send(dummyMsg);
                    } catch (RemoteException e) {
                        new ExceptionReportTask(mContext, e, AppGlobals.clientInfo.getApp_id(), "", this.getClass().getSimpleName()).execute();
                    }
                }
                msg.what = 9;
                isPerformed = true;
                _handleShopRequest(msg);
                break;
            // Custom collections page, delegated; returns false.
            case 39:
                _handleCustomCollectionWithCategoryRequest(msg);
                break;
            // Smart collections page, delegated; returns false.
            case 40:
                _handleSmartCollectionWithCategoryRequest(msg);
                break;
            // Customer account settings fetched in the background; the reply uses code 42.
            case 42:
                _handleCustomerAccountRequest(msg);
                isPerformed = true;
                break;
            // Order placement for guest, logged-in or webview checkout; returns false.
            case 43:
                _handlePlaceOrderRequest(msg);
                break;
            // Shipping rate list, selection and related lookups by TAG; returns false.
            case 44:
                _handleShippingChargeRequest(msg);
                break;
            // Gift card apply or remove.
            case 45:
                handleGiftCardRequest(msg);
                isPerformed = true;
                break;
            
            case 46:
                // save card request
                _handleCardDetailsRequest(msg);
                isPerformed = true;
                break;
            // Clears the cart and checkout after an order; the reply uses code 9.
            case 47:
                _handleCompleteCheckoutRequest(msg);
                isPerformed = true;
                break;
            // Order history, delegated.
            case 48:
                _handleMyOrderRequest(msg);
                isPerformed = true;
                break;
            // Customer details, only for a logged-in customer.
            case 49:
                _handleCustomerDetailsRequest(msg);
                isPerformed = true;
                break;
            // Product description text or a description URL.
            case 50:
                _handlePDPDescriptionRequest(msg);
                isPerformed = true;
                break;
            // Country list, which needs network.
            case 51:
                _handleGetCountryList(msg);
                isPerformed = true;
                break;
            // Password reset for the email in the bundle.
            case 52:
                _handleForgetPasswordRequest(msg);
                isPerformed = true;
                break;
            // Session renewal starts, but this code reports false.
            case 53:
                _handleRenewSessionRequest(msg);
                isPerformed = false;
                break;
            case 55:
                // Home layout products for a collection layout; reply code 55.
                _handleCategoryProductRequest(msg);
                isPerformed = true;
                break;
            
            // Home layout products chosen by ids; reply code 55 as well.
            case 56:
                _handleProductIdsRequest(msg);
                isPerformed = true;
                break;
            // Keyword search started from a scanned code; it shares the search handler.
            case 57:
                _handleQRCodeRequest(msg);
                isPerformed = true;
                break;
            // Checkout through the pay task with the request bundle.
            case 58:
                _handleGooglePayRequest(msg);
                isPerformed = true;
                break;
            // Cart integrations; only local delivery slots are handled.
            case 59:
                _handleIntegrationsRequest(msg);
                isPerformed = true;
                break;
            
        }
        return isPerformed;
    }
    /**
     * Fetches delivery time slots when TAG equals the cart string and type equals local_delivery;
     * the IntegrationsModel stored under local_delivery and the whole bundle configure
     * DeliveryTimeSlots. Any other TAG or type gets no reply, and a bundle missing either key
     * throws on equals and ends in the silent outer catch.
     */
    private void _handleIntegrationsRequest(Message msg) {
        try {
            Bundle data = msg.getData();
            // check for local delivery, if yes then fetch delivery slots
            if (data!=null && data.getString("TAG").equals(mContext.getString(R.string.cart)) && data.getString(mContext.getString(R.string.type)).equals("local_delivery")) {
                IntegrationsModel configModel = (IntegrationsModel) data.getSerializable("local_delivery");
                Messenger replyTo = msg.replyTo;
                // The code and reply Messenger are copied into finals because the callbacks run
                // after this method returns and must not depend on the incoming Message.
                final int what = msg.what;
                DeliveryTimeSlots task = new DeliveryTimeSlots(mContext, configModel, data);
                // The fetch is subscribed on the main thread while every callback below runs on an
                // io scheduler thread, from which Messenger.send may be called.
                task
                        .fetchDeliverySlots()
                        .subscribeOn(AndroidSchedulers.mainThread())
                        .observeOn(Schedulers.io())
                        .subscribe(new Observer<Bundle>() {
                            @Override
                            public void onSubscribe(final Disposable d) { }

                            @Override
                            public void onNext(final Bundle bundle) {
                                try{
                                    // Each emitted bundle is forwarded unchanged under the request
                                    // code; its content and status come from DeliveryTimeSlots.
                                    Message dataMsg = Message.obtain(null, what);
                                    dataMsg.setData(bundle);
                                    replyTo.send(dataMsg);
                                }catch (Exception e){

                                }
                            }

                            @Override
                            public void onError(final Throwable e) {
                                try {
                                    Message errorMsg = Message.obtain(null, what);
                                    // On error the original request bundle is sent back with
                                    // REQUEST_STATUS false, so the client receives its own keys
                                    // plus the failure flag.
                                    data.putBoolean("REQUEST_STATUS", false);
                                    errorMsg.setData(data);
                                    replyTo.send(errorMsg);
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                            }

                            @Override
                            public void onComplete() { }
                        });
            }
        } catch (Exception e) {
        }
    }
    
    /**
     * Runs a product search for the keywords string through ProductSearchHandler under this
     * request's code; the else branch replies failure under code 7, the keyword-search code, not
     * this one.
     */
    private void _handleQRCodeRequest(Message msg) {
        try {
            Bundle data = msg.getData();
            if (data != null) {
                String searchString = data.getString(mContext.getString(R.string.keywords));
    
                Messenger replyto = msg.replyTo;
    
                // ProductSearchHandler gets the whole bundle and replies by itself.
                ProductSearchHandler searchTask = new ProductSearchHandler(msg.what, msg.replyTo, mContext, searchString, data);
                searchTask.searchProduct();
            } else {
                try {
                    Message dummymsg = Message.obtain(null,
                            7);
                    Bundle dummyBundle = new Bundle();
                    dummyBundle.putBoolean("REQUEST_STATUS", false);
                    dummymsg.setData(dummyBundle);
                    msg.replyTo.send(dummymsg);
                } catch (Exception e) {
                    new ExceptionReportTask(mContext, e, AppGlobals.clientInfo.getApp_id(), "", this.getClass().getSimpleName()).execute();
                }
            }
        } catch (Exception e) {
        }
    }
    
    /**
     * Loads the products whose ids a home LayoutModel names, caches them as JSON under the layout
     * id in the database key-value table and replies under code 55 with the layout model updated.
     * On error it answers from that cache, so a failed refresh can still show the last stored
     * products.
     */
    private void _handleProductIdsRequest(final Message msg) {
        try {
            final Bundle data = msg.getData();
            if (data != null) {
                final Messenger replyto = msg.replyTo;
                // layout_model must hold a LayoutModel; without it the getId call below throws and
                // the outer catch drops the request without a reply.
                final LayoutModel lModel = (LayoutModel) data.getSerializable("layout_model");
                ProductsByIdsLoader loader = new ProductsByIdsLoader(MainThreadHandler.create(), SDKUtility
                        .graphClient(), mContext, mContext.getString(R.string.source_screen_home));
                // The layout's id string is what ProductsByIdsLoader receives as its id list.
                loader.fetchProductsByIds(lModel.getId(), new ResponseCallback<ArrayList<ProductModel>>() {
                    @Override
                    public void onResponse(ArrayList<ProductModel> productModels) {
                        try {
                            // caching
                            ShopDatabaseHelper dbHelper=new ShopDatabaseHelper(mContext);
                            Gson gson = new Gson();
                            // The cache write comes first, so the error fallback has data even if
                            // building or sending this reply fails.
                            dbHelper.saveKeyValue(lModel.getId(),gson.toJson(productModels));
                            Message dataMsg = Message.obtain(null, 55);
                            lModel.setProductModel(productModels);
                            // The limit is capped by the result size: with limit 10 and 4 products
                            // it becomes 4; an empty or null result sets it to 0.
                            if (productModels == null || (productModels.size() == 0)) {
                                lModel.setLimit(0);
                            } else {
                                // the limit must not exceed the number of products returned
                                int productsSize = productModels.size();
                                if (lModel.getLimit() > productsSize) {
                                    lModel.setLimit(productsSize);
                                }
                            }
                            Bundle mBundle = new Bundle();
                            // The reply carries the updated layout model only, not a separate
                            // product list.
                            mBundle.putSerializable("layout_model", lModel);
                            mBundle.putBoolean(
                                    "REQUEST_STATUS", true);
                            dataMsg.setData(mBundle);
                            replyto.send(dataMsg);
                        } catch (Exception e) {
                            new ExceptionReportTask(mContext, e, AppGlobals.clientInfo.getApp_id(), "", this.getClass().getSimpleName()).execute();
                        }
                    }
    
                    @Override
                    public void onError(Throwable throwable) {
                        try {
                            Message dataMsg = Message.obtain(null, 55);
                            Bundle bundle=new Bundle();
                            ProductParser parser=new ProductParser(mContext);
                            ShopDatabaseHelper dbHelper=new ShopDatabaseHelper(mContext);
                            // The cached JSON for this layout is parsed only when present; an
                            // empty or missing entry answers REQUEST_STATUS false with the layout
                            // model as it arrived.
                            String prods=dbHelper.getKeyValue(lModel.getId());
                            bundle.putSerializable("layout_model",lModel);
                            if(!TextUtils.isEmpty(prods)) {
                                // Cached JSON is parsed with the home source screen, the same one
                                // used when fetching.
                                ArrayList<ProductModel> productModels=parser.parseProductsFromArray(prods,mContext.getString(R.string.source_screen_home));
                                lModel.setProductModel(productModels);
                                // Same cap as the online path: limit 10 with 3 cached products
                                // becomes 3.
                                if (productModels == null) {
                                    lModel.setLimit(0);
                                } else {
                                    // the limit must not exceed the number of cached products
                                    int productsSize = productModels.size();
                                    if (lModel.getLimit() > productsSize) {
                                        lModel.setLimit(productsSize);
                                    }
                                }
                                bundle.putBoolean("REQUEST_STATUS", true);
                            }else {
                                bundle.putBoolean("REQUEST_STATUS", false);
                            }
                            dataMsg.setData(bundle);
                            replyto.send(dataMsg);
                        } catch (Exception e) {
                            new ExceptionReportTask(mContext, e, AppGlobals.clientInfo.getApp_id(), "", this.getClass().getSimpleName()).execute();
                        }
                    }
                });
            }
        } catch (Exception e) {
        }
    }
    
    /**
     * Fetches the first page of a collection for a home collection layout, asking for limit plus 5
     * products, caches them by layout id and replies under code 55. On failure it answers from the
     * cache only when the device is offline; an online failure empties the cache entry and reports
     * failure.
     */
    private void _handleCategoryProductRequest(Message msg) {
        try {
            Bundle data = msg.getData();
            
            if (data != null) {
                final LayoutModel cModel = (LayoutModel) data.getSerializable("layout_model");
                // The layout must carry a CategoryModel with the collection id and sort order; a
                // missing model throws and the outer catch ends the request silently.
                CategoryModel categoryModel = cModel.getCategoryModel();
                String category_id = categoryModel.getCategory_id();
                String sortOrder = categoryModel.getSortOrder();


                data.putString(mContext.getString(R.string.tag_analytics_macro_source_screen), mContext.getString(R.string.source_screen_home));
                
                final Messenger messanger = msg.replyTo;
                ProductListLoader loader = new ProductListLoader(MainThreadHandler.create(), SDKUtility
                        .graphClient(), mContext, mContext.getString(R.string.source_screen_home));
                // Arguments are the collection id, an empty cursor for the first page, the sort
                // order, no tag filter and a page size; with limit 6 the page size is 11.
                loader.loadProductsPage(category_id, "", sortOrder, null, cModel.getLimit() + 5, new ProductsCallback<ArrayList<ProductModel>, String, Boolean>() {
                    @Override
                    public void onResponse(ArrayList<ProductModel> products, String tag, Boolean hasNextPage) {
                        try {
                            // caching
                            ShopDatabaseHelper dbHelper=new ShopDatabaseHelper(mContext);
                            Gson gson = new Gson();
                            // The JSON written under the layout id is what getArrangementList
                            // reads back to fill this layout on the next home build.
                            dbHelper.saveKeyValue(cModel.getId(),gson.toJson(products));
                            
                            Message dataMsg = Message.obtain(null, 55);
                            Bundle bundle = new Bundle();
                            // The layout model is updated in place and sent along with the raw
                            // product list.
                            cModel.setProductModel(products);
                            if (products == null) {
                                cModel.setLimit(0);
                            } else {
                                // the limit must not exceed the number of products returned
                                int productsSize = products.size();
                                if (cModel.getLimit() > productsSize) {
                                    cModel.setLimit(productsSize);
                                }
                            }
                            bundle.putSerializable("layout_model", cModel);
                            bundle.putSerializable(mContext.getResources().getString(R.string.product_list), products);
                            // tag is the loader's own value, passed through unchanged.
                            bundle.putString("TAG", tag);
                            bundle.putBoolean("REQUEST_STATUS", true);
                            dataMsg.setData(bundle);
                            messanger.send(dataMsg);
                        } catch (Exception e2) {
                            e2.printStackTrace();
                        }
                    }
                    
                    @Override
                    public void onError(Throwable error) {
                        try {
                            Message errorMsg = Message.obtain(null, 55);
                            Bundle errorBundle = new Bundle();
                            // Offline errors fall back to the cached products; online errors count
                            // as a real failure.
                            if(!NetworkChecker.getInstance(mContext).isNetworkAvailable()) {
                                ProductParser parser = new ProductParser(mContext);
                                ShopDatabaseHelper dbHelper = new ShopDatabaseHelper(mContext);
                                String prods = dbHelper.getKeyValue(cModel.getId());
                                if (!TextUtils.isEmpty(prods)) {
                                    ArrayList<ProductModel> products = parser.parseProductsFromArray(prods, mContext.getString(R.string.source_screen_home));
                                    cModel.setProductModel(products);
                                    if (products == null) {
                                        cModel.setLimit(0);
                                    } else {
                                        // the limit must not exceed the number of cached products
                                        int productsSize = products.size();
                                        if (cModel.getLimit() > productsSize) {
                                            cModel.setLimit(productsSize);
                                        }
                                    }
                                    // Cached products count as success while offline.
                                    errorBundle.putBoolean("REQUEST_STATUS", true);
                                }else {
                                    errorBundle.putBoolean("REQUEST_STATUS", false);
                                }
                            }else {
                                ShopDatabaseHelper dbHelper = new ShopDatabaseHelper(mContext);
                                // Storing an empty string wipes this layout's cache, so a later
                                // home build or offline fallback finds no products for it.
                                dbHelper.saveKeyValue(cModel.getId(), "");
                                errorBundle.putBoolean("REQUEST_STATUS", false);
                            }
                            // The layout model goes back in every error reply, with products and
                            // limit set when the cache was used.
                            errorBundle.putSerializable("layout_model", cModel);
                            errorMsg.setData(errorBundle);
                            messanger.send(errorMsg);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        } catch (Exception e) {
        }
    }
    
    /**
     * Starts CustomerDetailsFetcher only for a logged-in customer; otherwise answers at once with
     * REQUEST_STATUS false and an empty message string.
     */
    private void _handleCustomerDetailsRequest(Message msg) {
        Bundle data = msg.getData();
        if (data != null) {
            // first check if user has logged in or not?
            boolean isCustomerLoggedIn = Utility.getInstance(mContext).IsUserLoggedIn();
    
            if (isCustomerLoggedIn) {
                // do api call
                CustomerDetailsFetcher task = new CustomerDetailsFetcher(msg.what, msg.replyTo, mContext);
                // The fetcher replies under the request code.
                task.start();
            } else {
                try {
                    Message dummymsg = Message.obtain(null,
                            msg.what);
                    Bundle dummyBundle = new Bundle();
                    dummyBundle.putBoolean("REQUEST_STATUS", false);
                    dummyBundle.putString(mContext.getResources().getString(
                            R.string.message), "");
            
                    dummymsg.setData(dummyBundle);
                    msg.replyTo.send(dummymsg);
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * Replies under code 50 with either the product's own description or, when the stored
     * description config names a non-default view, a store page URL for that product plus the
     * is_desc_url flag.
     */
    private void _handlePDPDescriptionRequest(Message msg) {
        SharedPreferences sp = mContext.getSharedPreferences(mContext.getPackageName(), Context.MODE_PRIVATE);
        // The tag_description preference holds a JSON object; an empty value keeps the plain
        // description path.
        String productDescription = sp.getString(mContext.getString(ShopifyStringResourceIds.tag_description), "");
        try {
            Message message = Message.obtain(null, 50);
            Bundle bundle = new Bundle();
            Bundle requestBundle = msg.getData();
            // The request must carry a ProductModel under product; without it the lookup throws
            // and only the exception report runs, with no reply.
            ProductModel productModel = (ProductModel) requestBundle.getSerializable("product");
            String response = productModel.getDescription();
            bundle.putBoolean("REQUEST_STATUS", true);
            if (!TextUtils.isEmpty(productDescription)) {
                try {
                    Utility utilityObj = Utility.getInstance(mContext);
                    JSONObject jsonObject = new JSONObject(productDescription);
                    // Only a non-empty view other than default switches to URL mode; a missing
                    // view key or the value default keeps the description.
                    if (jsonObject.has("view")) {
                        String view = jsonObject.getString("view");
                        if (!TextUtils.isEmpty(view)) {
                            if (!view.equalsIgnoreCase("default")) {
                                String shop_domain = utilityObj.getShopDomain();
                                response = "https://" + (TextUtils.isEmpty(shop_domain) ? utilityObj.getShop_url() : shop_domain) + "/products/" + productModel.getProductHandle() + "?view=" + view;
                                bundle.putBoolean(mContext.getResources().getString(ShopifyStringResourceIds.is_desc_url), true);
                            }
                        }
                    }
                } catch (JSONException e) {
                    // Malformed config JSON marks the reply as failed but still sends the plain
                    // description.
                    bundle.putBoolean("REQUEST_STATUS", false);
                    e.printStackTrace();
                }
            }
            // bundle_pdp_desc carries either the text or the URL; is_desc_url is set only in URL
            // mode.
            bundle.putString(mContext.getResources().getString(ShopifyStringResourceIds.bundle_pdp_desc), response);
            message.setData(bundle);
            msg.replyTo.send(message);
        } catch (Exception e) {
            new ExceptionReportTask(mContext, e, AppGlobals.clientInfo.getApp_id(), "",
                    getClass().getSimpleName()).execute();
        }


    }

    /**
     * Handler for my order request
     */
    private void _handleMyOrderRequest(Message msg) {
        // OrderHistoryHandler sends its own reply through the reply Messenger with this request's
        // code.
        if (msg.getData() != null) {
            new OrderHistoryHandler(msg.what, msg.replyTo, mContext).start();
        }
    }

    /**
     * handle Checkout request
     */
    private void _handleCardDetailsRequest(Message msg) {
        Bundle bundle = msg.getData();

        // Only the add tag submits the cart through CheckoutSubmitter; any other tag gets no
        // reply. TAG must be present, since nothing here catches the throw a null tag would cause.
        if (bundle != null && bundle.getString("TAG").equalsIgnoreCase(mContext.getString(ShopifyStringResourceIds.add))) {
            CheckoutSubmitter handler = new CheckoutSubmitter(msg.what, msg.replyTo, mContext, bundle);
            handler.submitCart();
        }
    }

    /**
     * Hands the whole request bundle to the pay task, which replies on its own.
     */
    private void _handleGooglePayRequest(Message message) {
        Bundle bundle = message.getData();
        if (bundle != null) {
            GooglePayTask handler = new GooglePayTask(message.what, message.replyTo, mContext, bundle);
            handler.runGooglePayCheckout();
        }
    }

    /**
     * handles the shipping charge request
     */
    private void _handleShippingChargeRequest(Message msg) {

        // Sub-actions are picked by TAG, compared case-insensitively with resource strings: list,
        // set_shipping_charge, cart_order_details, shipping_charge_id and config. An empty or
        // unknown TAG gets no reply.
        try {
            Message message;
            Bundle bundle;
            Bundle requestBundle = msg.getData();
            if (requestBundle != null) {
                String requestTag = requestBundle.getString("TAG");
                if (!TextUtils.isEmpty(requestTag)) {
                    if (requestTag.equalsIgnoreCase(mContext.getString(ShopifyStringResourceIds.list))) {
                        // The current checkout summary from getOderDetailsFromCheckOut goes to
                        // ShippingChargeHandler with the list tag.
                        bundle = getOderDetailsFromCheckOut();
                        ShippingChargeHandler shippingChargesList = new ShippingChargeHandler(msg.what, msg.replyTo, mContext, requestTag, bundle);
                        shippingChargesList.execute();
                    } else if (requestTag.equalsIgnoreCase(mContext.getString(ShopifyStringResourceIds.set_shipping_charge))) {
                        Gson gson = new Gson();
                        // The chosen rate arrives as JSON under the key that equals the tag; Gson
                        // turns it into a ShippingRate before the handler applies it.
                        ShippingRate shippingRate = gson.fromJson(requestBundle.getString(mContext.getString(ShopifyStringResourceIds.set_shipping_charge)), ShippingRate.class);
                        ShippingChargeHandler setShippingCharge = new ShippingChargeHandler(msg.what, msg.replyTo, mContext, requestTag, shippingRate);
                        setShippingCharge.execute();
                    } else if (requestTag.equalsIgnoreCase(mContext.getString(ShopifyStringResourceIds.cart_order_details))) {
                        message = Message.obtain(null, msg.what);
                        bundle = new Bundle();
                        // Answers at once with the checkout summary nested as a bundle under
                        // cart_order_details, rebuilt from the current checkout on every call.
                        Bundle lisitemBundle = getOderDetailsFromCheckOut();
                        bundle.putBoolean("REQUEST_STATUS", true);
                        bundle.putString("TAG", mContext.getString(ShopifyStringResourceIds.cart_order_details));
                        bundle.putBundle(mContext.getString(ShopifyStringResourceIds.cart_order_details), lisitemBundle);
                        message.setData(bundle);
                        msg.replyTo.send(message);
                    } else if (requestTag.equalsIgnoreCase(mContext.getString(ShopifyStringResourceIds.shipping_charge_id))) {

                        message = Message.obtain(null, msg.what);
                        bundle = new Bundle();

                        try {
                            SDKUtility skdUtilityObj = SDKUtility.getInstance(mContext);
                            Checkout chkOut = skdUtilityObj.getCheckoutNew();
                            // Stays -1 when there is no checkout or no shipping line yet;
                            // otherwise the selected line's handle is returned.
                            String shipping_charge_id = "-1";
                            if (chkOut != null && chkOut.shippingLine != null) {
                                shipping_charge_id = chkOut.shippingLine.handle;
                            }
                            bundle.putBoolean("REQUEST_STATUS", true);
                            bundle.putString(mContext.getString(ShopifyStringResourceIds.shipping_charge_id), shipping_charge_id);
                            bundle.putString("TAG", mContext.getString(ShopifyStringResourceIds.shipping_charge_id));
                            message.setData(bundle);
                            msg.replyTo.send(message);
                        } catch (Exception e) {
                            new ExceptionReportTask(mContext, e, AppGlobals.clientInfo.getApp_id(), "",
                                    getClass().getSimpleName()).execute();
                        }

                    } else if (requestTag.equalsIgnoreCase(mContext.getString(ShopifyStringResourceIds.config))) {
                        Message configMessage = Message.obtain(null, msg.what);
                        Bundle configBundle = new Bundle();

                        // Gift card and discount availability come from the cached shop JSON under
                        // SHOP_RESPONSE; with no cached response the reply reports failure.
                        SharedPreferences sp = mContext.getSharedPreferences(mContext.getPackageName(), Context.MODE_PRIVATE);
                        String shopResponse = sp.getString("SHOP_RESPONSE", "");
                        if (!TextUtils.isEmpty(shopResponse)) {
                            try {
                                JSONObject shopJsonObject = new JSONObject(shopResponse);
                                JSONObject rootJsonObj = shopJsonObject.getJSONObject("shop");
                                boolean has_gift_card = false;
                                if (!rootJsonObj.isNull("has_gift_cards")) {
                                    has_gift_card = rootJsonObj.getBoolean("has_gift_cards");
                                    configBundle.putBoolean(mContext.getString(ShopifyStringResourceIds.has_gift_card), has_gift_card);
                                }
                                // A stored discounts preference, when present, wins over the
                                // has_discounts field of the shop JSON; each flag is sent only
                                // when its source exists.
                                if (sp.contains("plobal_has_discounts")) {
                                    boolean has_discounts_graphql = sp.getBoolean("plobal_has_discounts", false);
                                    configBundle.putBoolean(mContext.getString(ShopifyStringResourceIds.has_discount_coupon), has_discounts_graphql);
                                } else if (!rootJsonObj.isNull("has_discounts")) {
                                    boolean has_discount_coupon = false;
                                    has_discount_coupon = rootJsonObj.getBoolean("has_discounts");
                                    configBundle.putBoolean(mContext.getString(ShopifyStringResourceIds.has_discount_coupon), has_discount_coupon);
                                }
                                configBundle.putBoolean("REQUEST_STATUS", true);
                            } catch (Exception e) {
                                new ExceptionReportTask(mContext, e, AppGlobals.clientInfo.getApp_id(), "",
                                        getClass().getSimpleName()).execute();
                            }
                        } else {
                            configBundle.putBoolean("REQUEST_STATUS", false);
                        }
                        // Both outcomes echo the config tag.
                        configBundle.putString("TAG", mContext.getString(ShopifyStringResourceIds.config));
                        configMessage.setData(configBundle);
                        msg.replyTo.send(configMessage);
                    }

                }
            }

        } catch (Exception e) {
            new ExceptionReportTask(mContext, e, AppGlobals.clientInfo.getApp_id(), "",
                    getClass().getSimpleName()).execute();
        }
    }

    /**
     * Answers list or config under the request code. list builds the active payment options from
     * stored JSON and attaches the checkout summary; config reports gift-card and discount
     * availability as the shipping handler does. A missing TAG throws inside the try, which
     * reports it and sends nothing.
     */
    private void _handlePaymentOperationRequest(Message msg) {
        Bundle requestBundle = msg.getData();
        if (requestBundle != null) {
            String requestTag = requestBundle.getString("TAG");
            Message resultMsg;
            Bundle resultBundle;
            resultMsg = Message.obtain(null, msg.what);
            try {
                resultBundle = new Bundle();
                if (requestTag.equalsIgnoreCase(mContext.getString(ShopifyStringResourceIds.list))) {
                    List<PaymentOptionsModel> payment_options = new ArrayList<>();
                    SDKUtility skdUtilityObj = SDKUtility.getInstance(mContext);
                    // Without a current checkout the list reply is an empty bundle with no
                    // REQUEST_STATUS.
                    Checkout chkOut =skdUtilityObj.getCheckoutNew();
                    if (chkOut != null) {
                        SharedPreferences sp = mContext.getSharedPreferences(mContext.getPackageName(), Context.MODE_PRIVATE);
                        String paymentOptions = sp.getString(mContext.getString(ShopifyStringResourceIds.tag_payment_options), "");
                        if (!TextUtils.isEmpty(paymentOptions)) {
                            // Each element needs id, status and Label; a missing one throws and
                            // the whole request is reported without a reply.
                            JSONArray paymentOptionsArray = new JSONArray(paymentOptions);
                            for (int i = 0; i < paymentOptionsArray.length(); i++) {
                                JSONObject itemObj = paymentOptionsArray.getJSONObject(i);
                                String id = itemObj.getString("id");
                                String status = itemObj.getString("status");
                                String androidPayKey = "";
                                if (itemObj.has("android_pay_key")) {
                                    androidPayKey = itemObj.getString("android_pay_key");

                                    // Google Pay options are only offered in the preview app
                                    if (!mContext.getPackageManager().getLaunchIntentForPackage(mContext.getPackageName()).getComponent().getClassName().contains("PreviewMainActivity")) {
                                        continue;
                                    }
                                }
                                // An option is kept only when its status is active and its id is
                                // not the excluded id resource; an inactive option is dropped.
                                if (!id.equalsIgnoreCase(mContext.getString(ShopifyStringResourceIds.apple_pay)) && status.equalsIgnoreCase("active")) {


                                    PaymentOptionsModel paymentOptionsModel = new PaymentOptionsModel();
                                    paymentOptionsModel.setName(itemObj.getString("Label"));
                                    paymentOptionsModel.setId(id);
                                    // The label field carries the android_pay_key value, empty for
                                    // options without one.
                                    paymentOptionsModel.setLabel(androidPayKey);
                                    payment_options.add(paymentOptionsModel);
                                }
                            }
                            // The bundle is replaced by the checkout summary, so the list reply
                            // carries totals, line items and address next to the options.
                            resultBundle = getOderDetailsFromCheckOut();
                            resultBundle.putBoolean("REQUEST_STATUS", true);
                            resultBundle.putString("TAG", mContext.getString(ShopifyStringResourceIds.list));
                            resultBundle.putSerializable(mContext.getString(ShopifyStringResourceIds.list), (Serializable) payment_options);
                        } else {
                            // An empty stored option string answers failure with the list tag.
                            resultBundle.putBoolean("REQUEST_STATUS", false);
                            resultBundle.putString("TAG", mContext.getString(ShopifyStringResourceIds.list));
                        }
                    }
                } else if (requestTag.equalsIgnoreCase(mContext.getString(ShopifyStringResourceIds.config))) {
                    SharedPreferences sp = mContext.getSharedPreferences(mContext.getPackageName(), Context.MODE_PRIVATE);
                    String shopResponse = sp.getString("SHOP_RESPONSE", "");
                    if (!TextUtils.isEmpty(shopResponse)) {
                        try {
                            JSONObject shopJsonObject = new JSONObject(shopResponse);
                            JSONObject rootJsonObj = shopJsonObject.getJSONObject("shop");
                            boolean has_gift_card = false;

                            if (!rootJsonObj.isNull("has_gift_cards")) {
                                has_gift_card = rootJsonObj.getBoolean("has_gift_cards");
                                resultBundle.putBoolean(mContext.getString(ShopifyStringResourceIds.has_gift_card), has_gift_card);
                            }
                            if (sp.contains("plobal_has_discounts")) {
                                boolean has_discounts_graphql = sp.getBoolean("plobal_has_discounts", false);
                                resultBundle.putBoolean(mContext.getString(ShopifyStringResourceIds.has_discount_coupon), has_discounts_graphql);
                            } else if (!rootJsonObj.isNull("has_discounts")) {
                                boolean has_discount_coupon = false;
                                has_discount_coupon = rootJsonObj.getBoolean("has_discounts");
                                resultBundle.putBoolean(mContext.getString(ShopifyStringResourceIds.has_discount_coupon), has_discount_coupon);
                            }
                            resultBundle.putBoolean("REQUEST_STATUS", true);
                        } catch (Exception e) {
                            new ExceptionReportTask(mContext, e, AppGlobals.clientInfo.getApp_id(), "",
                                    getClass().getSimpleName()).execute();
                        }
                    } else {
                        resultBundle.putBoolean("REQUEST_STATUS", false);
                    }
                    resultBundle.putString("TAG", mContext.getString(ShopifyStringResourceIds.config));
                }
                resultMsg.setData(resultBundle);
                msg.replyTo.send(resultMsg);
            } catch (Exception e) {
                new ExceptionReportTask(mContext, e, AppGlobals.clientInfo.getApp_id(), "",
                        getClass().getSimpleName()).execute();
            }
        } else {
            Message responseMsg;
            try {
                responseMsg = Message.obtain(null, msg.what);
                Bundle responseBundle = new Bundle();
                responseBundle.putBoolean("REQUEST_STATUS", false);
                responseMsg.setData(responseBundle);
                msg.replyTo.send(responseMsg);
            } catch (Exception e) {
                new ExceptionReportTask(mContext, e, AppGlobals.clientInfo.getApp_id(), "",
                        getClass().getSimpleName()).execute();
            }
        }

    }


    /**
     * setting all values to the model class from checkout class
     */
    private Bundle getOderDetailsFromCheckOut() {
        // Builds the checkout summary bundle from SDKUtility's current checkout: summary rows,
        // shipping address JSON, line items, total quantity and total price, and stores the rows
        // in AppState. With no checkout the bundle is empty; an exception leaves whatever was
        // added before it.
        Bundle listItemBundle = new Bundle();
        try {
            Discount localDiscount = null;
            SDKUtility skdUtilityObj = SDKUtility.getInstance(mContext);
            Checkout chkOut = skdUtilityObj.getCheckoutNew();
            Gson gson = new Gson();
            if (chkOut != null) {
                // The locally held discount is counted only when it has a code and is marked
                // applied.
                localDiscount = skdUtilityObj.getLocalDiscount();
                ArrayList<OrderDetailsItemModel> orderDetails = new ArrayList<>();
                // The shipping address goes out as Gson JSON under address_model.
                if (chkOut.shippingAddress != null) {
                    String addResponse = gson.toJson(chkOut.shippingAddress);
                    listItemBundle.putString(mContext.getString(ShopifyStringResourceIds.address_model), addResponse);
                }


                if (chkOut.orderTotal != null) {
                    OrderDetailsItemModel orderItemModel = new OrderDetailsItemModel();
                    orderItemModel.setName(mContext.getString(ShopifyStringResourceIds.order_total));
                    // The order total row adds an applied discount back: with order total 90 and
                    // discount amount 10 the row shows 100, and the discount row below subtracts
                    // 10.
                    float total = Float.parseFloat(String.valueOf(chkOut.orderTotal));
                    if (localDiscount != null && !TextUtils.isEmpty(localDiscount.code)
                            && localDiscount.applied) {
                        total += Float.parseFloat(localDiscount.amount);
                    }
                    orderItemModel.setAmount(total);
                    // isAdd true marks an amount added to the total, false one subtracted.
                    orderItemModel.setIsAdd(true);
                    orderDetails.add(orderItemModel);
                }

                if (chkOut.shippingLine != null) {
                    ShippingRate shipRate = chkOut.shippingLine;
                    if (shipRate != null) {
                        float shipAmount = 0;
                        if (shipRate != null) {
                            shipAmount = Float.parseFloat(String.valueOf(shipRate.price));
                        }
                        // A shipping price of 0 still passes this test, so free shipping shows as
                        // a 0 row.
                        if (shipAmount > -1) {
                            OrderDetailsItemModel orderItemModel = new OrderDetailsItemModel();
                            orderItemModel.setId(mContext.getString(ShopifyStringResourceIds.tag_shipping_rate));
                            orderItemModel.setName(mContext.getString(ShopifyStringResourceIds.title_shipping_charge));
                            orderItemModel.setAmount(shipAmount);
                            orderItemModel.setIsAdd(true);
                            orderDetails.add(orderItemModel);
                        }

                    }

                }
                if (chkOut.appliedGiftCards != null) {
                    List<Checkout.CheckoutAttribute> attr = chkOut.appliedGiftCards;
                    if (attr.size() > 0) {
                        for (int i = 0; i < attr.size(); i++) {
                            Checkout.CheckoutAttribute attribute = attr.get(i);
                            if (attribute != null) {
                                String applieddiscount = gson.toJson(attribute);
                                OrderDetailsItemModel orderItemModel = new OrderDetailsItemModel();
                                orderItemModel.setId(mContext.getString(ShopifyStringResourceIds.tag_gift_card));
                                // The gift card row's name holds the whole attribute as JSON, and
                                // its amount is the part of the card used.
                                orderItemModel.setName(applieddiscount);
                                orderItemModel.setIsAdd(false);
                                orderItemModel.setAmount(attribute.amountUsed.floatValue());
                                orderDetails.add(orderItemModel);
                            }
                        }
                    }
                }
                if (localDiscount != null && !TextUtils.isEmpty(localDiscount.code)
                        && localDiscount.applied) {
                    // The discount row likewise carries the serialized discount in its name.
                    String applieddiscount = gson.toJson(localDiscount);
                    OrderDetailsItemModel orderItemModel = new OrderDetailsItemModel();
                    orderItemModel.setId(mContext.getString(ShopifyStringResourceIds.tag_discount_coupon));
                    orderItemModel.setName(applieddiscount);
                    orderItemModel.setIsAdd(false);
                    orderItemModel.setAmount(Float.parseFloat(localDiscount.amount));
                    orderDetails.add(orderItemModel);
                }
                if (chkOut.totalTax != null) {
                    Logger.log(TAG, "Is tax included " + chkOut.taxesIncluded);
                    float taxvalue = Float.parseFloat(String.valueOf(chkOut.totalTax));
                    // Tax gets a row only when it is positive and not already included in prices.
                    if (taxvalue > 0 && !chkOut.taxesIncluded) {
                        OrderDetailsItemModel orderItemModel = new OrderDetailsItemModel();
                        orderItemModel.setName(mContext.getString(ShopifyStringResourceIds.tax_title));
                        orderItemModel.setAmount(Float.parseFloat(String.valueOf(chkOut.totalTax)));
                        orderItemModel.setIsAdd(true);
                        orderDetails.add(orderItemModel);
                    }
                }
                // Saved in AppState so other readers see the latest summary.
                appDataHandler.setOrderDetails(orderDetails);

                listItemBundle.putSerializable(mContext.getString(ShopifyStringResourceIds.cart_order_details), orderDetails);

                if (chkOut.lineItems != null) {

                    List<LineItem> lineItems = chkOut.lineItems;
                    // Line items are passed as the checkout's own list.
                    listItemBundle.putSerializable(mContext.getString(ShopifyStringResourceIds.line_item_model), (Serializable) lineItems);
                    int quantityCount = 0;
                    // Total quantity sums every line: quantities 2 and 3 give 5, sent as a string.
                    for (int count = 0; count < lineItems.size(); count++) {
                        quantityCount = quantityCount + lineItems.get(count).quantity;
                    }
                    listItemBundle.putString(mContext.getString(ShopifyStringResourceIds.total_quantity), String.valueOf(quantityCount));
                }

                if (chkOut.totalPrice != null) {
                    // Total price is passed as a string.
                    listItemBundle.putString(mContext.getString(ShopifyStringResourceIds.total_price), String.valueOf(chkOut.totalPrice));
                }

            }
        } catch (Exception e) {
            new ExceptionReportTask(mContext, e, AppGlobals.clientInfo.getApp_id(), "",
                    getClass().getSimpleName()).execute();
        }
        return listItemBundle;
    }

    /**
     * Fetches customer account settings with CustomerAccountRequest and replies under code 42;
     * work is subscribed on io and results observed on the main thread.
     */
    private void _handleCustomerAccountRequest(Message msg) {
        try {
            Messenger replyTo = msg.replyTo;
            new CustomerAccountRequest(msg.what, replyTo, mContext).fetchCustomerAccount()
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io())
                    .subscribe(new Observer<Bundle>() {
                        @Override
                        public void onSubscribe(Disposable d) {
                        }

                        @Override
                        public void onNext(Bundle bundle) {
                            Message resultMsg;
                            try {
                                resultMsg = Message.obtain(null, 42);
                                // A null reply Messenger skips the success reply instead of
                                // failing.
                                if (replyTo != null) {
                                    resultMsg.setData(bundle);
                                    replyTo.send(resultMsg);
                                }

                            } catch (Exception e) {

                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            Message resultMsg;
                            try {
                                resultMsg = Message.obtain(null, 42);
                                Bundle bundle = new Bundle();
                                // Errors answer with only REQUEST_STATUS false.
                                bundle.putBoolean("REQUEST_STATUS", false);
                                resultMsg.setData(bundle);
                                replyTo.send(resultMsg);
                            } catch (RemoteException e1) {
                                e1.printStackTrace();
                            }

                        }

                        @Override
                        public void onComplete() {

                        }
                    });
        } catch (Exception e) {
            new ExceptionReportTask(mContext, e, AppGlobals.clientInfo.getApp_id(), "",
                    getClass().getSimpleName()).execute();
        }
    }

    /**
     * TAG apply starts GiftCardApplier and remove starts RemoveGiftCardHandler, both with the full
     * bundle; any other tag gets no reply, and a missing tag throws to the caller since nothing
     * catches here.
     */
    private void handleGiftCardRequest(Message msg) {
        Bundle requestBundle = msg.getData();
        if (requestBundle != null) {
            String requestTag = requestBundle.getString("TAG");
            if (requestTag.equalsIgnoreCase(mContext.getString(ShopifyStringResourceIds.tag_apply))) {
                GiftCardApplier giftCardApplier = new GiftCardApplier(msg.what, msg.replyTo, mContext, requestBundle);
                giftCardApplier.applyGiftCard();
            } else if (requestTag.equalsIgnoreCase(mContext.getString(ShopifyStringResourceIds.remove))) {
                RemoveGiftCardHandler removeGiftCardHandler = new RemoveGiftCardHandler(msg.what, msg.replyTo, mContext, requestBundle);
                removeGiftCardHandler.removeGiftCard();
            }
        }

    }

    /**
     * Same shape for coupons: apply goes to DiscountApplier and remove to CouponRemoveTask; other
     * tags get no reply.
     */
    private void handleCouponRequest(Message msg) {
        Bundle requestBundle = msg.getData();
        if (requestBundle != null) {
            String requestTag = requestBundle.getString("TAG");
            if (requestTag.equalsIgnoreCase(mContext.getString(ShopifyStringResourceIds.tag_apply))) {
                DiscountApplier discountApplier = new DiscountApplier(msg.what, msg.replyTo, mContext, requestBundle);
                discountApplier.applyDiscount();
            } else if (requestTag.equalsIgnoreCase(mContext.getString(ShopifyStringResourceIds.remove))) {
                CouponRemoveTask couponRemoveTask = new CouponRemoveTask(msg.what, msg.replyTo, mContext, requestBundle);
                couponRemoveTask.removeCoupon();
            }
        }


    }

    /**
     * TAG init returns the guest form; guest_login without network answers failure with the
     * check_internet message and the tag echoed back.
     */
    private void _handleGuestLoginRequest(Message msg) {
        Bundle requestBundle = msg.getData();
        if (requestBundle != null) {
            String requestTag = requestBundle.getString("TAG");
            if (requestTag.equalsIgnoreCase(mContext.getResources().getString(ShopifyStringResourceIds.init))) {
                _handleInitGuestLoginRequest(msg);
            } else if (requestTag.equalsIgnoreCase(mContext.getResources().getString(ShopifyStringResourceIds.guest_login))) {
                NetworkChecker networkChecker = NetworkChecker.getInstance(mContext);
                if (networkChecker.isNetworkAvailable()) {

                    ArrayList details = (ArrayList) requestBundle.getSerializable(mContext.getResources().getString(ShopifyStringResourceIds.list));

                } else {
                    Message message;
                    try {
                        message = Message.obtain(null, msg.what);
                        Bundle bundle = new Bundle();
                        bundle.putBoolean("REQUEST_STATUS", false);
                        bundle.putString("TAG", requestTag);
                        bundle.putString(mContext.getResources().getString(ShopifyStringResourceIds.message), mContext.getResources().getString(ShopifyStringResourceIds.check_internet));
                        message.setData(bundle);
                        msg.replyTo.send(message);
                    } catch (Exception e) {
                        new ExceptionReportTask(mContext, e, AppGlobals.clientInfo.getApp_id(), "",
                                getClass().getSimpleName()).execute();
                    }
                }
            }
        }
    }

    private void _handleInitGuestLoginRequest(Message msg) {

        Message message;
        try {
            // The code 37 reply carries the guest form definition, a JSON string resource, under
            // the list key.
            message = Message.obtain(null, 37);
            Bundle bundle = new Bundle();
            bundle.putBoolean("REQUEST_STATUS", true);
            bundle.putString("TAG", mContext.getString(ShopifyStringResourceIds.init));
            bundle.putString(mContext.getString(ShopifyStringResourceIds.list), mContext.getString(ShopifyStringResourceIds.guest_login_form_json));
            message.setData(bundle);
            msg.replyTo.send(message);
        } catch (Exception e) {
            new ExceptionReportTask(mContext, e, AppGlobals.clientInfo.getApp_id(), "",
                    getClass().getSimpleName()).execute();
        }

    }

    /**
     * Computes the cart sub-total and discount from the shopping cart and replies with them.
     */
    private void handleOrderDetailRequest(final Message msg) {
        // Sums the cart from AppState into a sub-total row and a discount row and replies under
        // code 27, reusing the request bundle so the caller's keys come back with the list. It is
        // called from the dispatcher and again after cart updates and deletes, which gives those
        // requests a second reply.
        try {
            final Bundle bundle = msg.getData();
            float total = 0, originalTotal = 0, discount = 0;
            OrderDetailsItemModel subTotal, discountOrderDetailModel;
            if (null != bundle) {
                Variant variant;
                // Code 27 is fixed, so a call made while handling a cart message still answers as
                // an order-details reply.
                final Message response = Message.obtain(null, 27);
                String itemTag = bundle.getString("TAG");
                try {
                    ArrayList<ShoppingCartItem> cartItems = appDataHandler.getShoppingCart();
                    ArrayList<OrderDetailsItemModel> orderDetailsItemModelArrayList = new ArrayList<OrderDetailsItemModel>();
                    orderDetailsItemModelArrayList.clear();
                    subTotal = new OrderDetailsItemModel();
                    discountOrderDetailModel = new OrderDetailsItemModel();
                    subTotal.setName(mContext.getString(R.string.sub_total_text));
                    discountOrderDetailModel.setName(mContext.getString(R.string.discount));
                    discountOrderDetailModel.setIsAdd(false);
                    subTotal.setIsAdd(true);

                    if (cartItems != null && cartItems.size() > 0) {
                        Utility utility = Utility.getInstance(mContext);
                        for (int i = 0; i < cartItems.size(); i++) {
                            try {
                                ShoppingCartItem cartItem = cartItems.get(i);
                                variant = cartItem.getProduct().getVariantList().get(cartItem.getVariantIndex());
                                // The price comes from the variant matched by the item's variant
                                // id in the product's variant list.
                                Variant selectedVariant = utility.getVariantByVariantId(cartItem.getVariant_id(), cartItem.getProduct().getVariantList());
                                float variantPrice = selectedVariant.getPrice();
                                total = total + (cartItem.getQuantity() * variantPrice);
                                float variantOriginalPrice = selectedVariant.getOriginal_price();

                                // The original price counts only when positive and above the sale
                                // price; otherwise the sale price is used for both totals.
                                if (variantOriginalPrice > 0 && variantOriginalPrice > variantPrice) {
                                    originalTotal = originalTotal + (cartItem.getQuantity() * variantOriginalPrice);
                                } else {
                                    originalTotal = originalTotal + (cartItem.getQuantity() * variantPrice);
                                }

                            } catch (Exception e) {
                                bundle.putBoolean("REQUEST_STATUS", false);
                                e.printStackTrace();
                                new ExceptionReportTask(mContext, e, AppGlobals.clientInfo.getApp_id(), "", this.getClass().getSimpleName()).execute();

                            }
                        }

                        // Example: 2 items at price 8 with original 10 give total 16 and original
                        // total 20, so the sub-total row shows 20 and the discount row 4; with no
                        // markdowns the discount is 0.
                        discount = originalTotal > total ? originalTotal - total : 0;
                        if (originalTotal > total) {
                            subTotal.setAmount(originalTotal);
                        } else {
                            subTotal.setAmount(total);
                        }
                        discountOrderDetailModel.setAmount(discount);

                        orderDetailsItemModelArrayList.add(subTotal);
                        orderDetailsItemModelArrayList.add(discountOrderDetailModel);

                    } else {
                        // An empty cart still sends both rows with 0 amounts.
                        subTotal.setAmount(0);
                        discountOrderDetailModel.setAmount(0);
                        orderDetailsItemModelArrayList.add(subTotal);
                        orderDetailsItemModelArrayList.add(discountOrderDetailModel);

                    }
                    bundle.putSerializable(mContext.getString(R.string.list), orderDetailsItemModelArrayList);
                    bundle.putString("TAG", mContext.getString(R.string.list));
                    bundle.putBoolean("REQUEST_STATUS", true);
                    response.setData(bundle);
                    msg.replyTo.send(response);
                } catch (Exception e) {
                    new ExceptionReportTask(mContext, e, AppGlobals.clientInfo.getApp_id(), "", this.getClass().getSimpleName()).execute();
                }
            } else {
                try {
                    Message response;
                    response = Message.obtain(null, msg.what);
                    Bundle b = new Bundle();
                    b.putBoolean("REQUEST_STATUS", false);
                    response.setData(b);
                    msg.replyTo.send(response);
                } catch (Exception e) {
                    new ExceptionReportTask(mContext, e, AppGlobals.clientInfo.getApp_id(), "", this.getClass().getSimpleName()).execute();
                }
            }
        } catch (Exception e) {
            new ExceptionReportTask(mContext, e, AppGlobals.clientInfo.getApp_id(), "", this.getClass().getSimpleName()).execute();
        }
    }

    /**
     * Builds contact details from the cached shop JSON: the phone and a multi-line address joined
     * with <br> markers, sent as a JSON string in TAG under the request code. Without a cached
     * shop response it starts a shop data request instead.
     */
    private void handleContactUsRequest(final Message msg) {
        try {
            Context context=mContext;
            SharedPreferences pref = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
            String shopResponse = pref.getString("SHOP_RESPONSE", "");
            if (!TextUtils.isEmpty(shopResponse)) {
                final Message response = Message.obtain(null, msg.what);
                String address = "";
                String phone = "";
                Bundle b = new Bundle();
                try {
                    JSONObject shop = new JSONObject(shopResponse).getJSONObject("shop");
                    if (!shop.isNull("phone")) {
                        phone = shop.getString("phone");
                    }
                    if (!shop.isNull("address1")) {
                        address = shop.getString("address1");
                    }
                    if (!shop.isNull("city")) {
                        // Example: address1 1 Main, city Town, zip 123 and country X give 1
                        // Main<br>Town 123<br>X; the zip follows the city after a space.
                        address = address + "<br>" + shop.getString("city");
                    }
                    if (!shop.isNull("zip")) {
                        address = address + " " + shop.getString("zip");
                    }
                    if (!shop.isNull("province")) {
                        address = address + "<br>" + shop.getString("province");
                    }
                    if (!shop.isNull("country_name")) {
                        address = address + "<br>" + shop.getString("country_name");
                    }
                    // Keys are added only for non-empty values, so the JSON can be an empty
                    // object.
                    JSONObject jsonObject = new JSONObject();
                    if (!TextUtils.isEmpty(address)) {
                        jsonObject.put(mContext.getResources().getString(R.string.contact_address), address);
                    }
                    if (!TextUtils.isEmpty(phone)) {
                        jsonObject.put(mContext.getResources().getString(R.string.contact_number), phone);
                    }
                    // Success is reported once the JSON is built, even if both fields were absent.
                    b.putBoolean("REQUEST_STATUS", true);
                    b.putString("TAG", jsonObject.toString());

                } catch (Exception e) {
                    // A malformed cached shop JSON still answers, with REQUEST_STATUS false.
                    b.putBoolean("REQUEST_STATUS", false);
                    new ExceptionReportTask(mContext, e, AppGlobals.clientInfo.getApp_id(), "", this.getClass().getSimpleName()).execute();

                }
                response.setData(b);
                msg.replyTo.send(response);

            } else {
                // Falls back to a shop fetch with the same message; the reply then comes from
                // ShopDataHandler.
                _handleShopRequest(msg);
            }
        } catch (Exception e) {
            new ExceptionReportTask(mContext, e, AppGlobals.clientInfo.getApp_id(), "", this.getClass().getSimpleName()).execute();
        }
    }

    // Collections Request
    public void _handleCustomCollectionWithCategoryRequest(Message msg) {
        Logger.log(TAG, "CUSTOM_COLLECTION_REQUEST");
        // CustomCollectionRequest replies by itself with the request code.
        new CustomCollectionRequest(msg.what, msg.replyTo, mContext).loadNextPage();
    }

    public void _handleSmartCollectionWithCategoryRequest(Message msg) {
        Logger.log(TAG, "SMART_COLLECTION_REQUEST");
        new CollectionHandler(msg.what, msg.replyTo, mContext).requestPage();
    }
    // Collections Request ENDS

    /**
     * Retrieve shop details from the shop API
     */
    void _handleShopRequest(Message msg) {
        // Online, two things start: a shop query whose result is stored through
        // SDKUtility.setShop, with errors ignored, and ShopDataHandler, which replies to the
        // client. Offline, the client gets a failure under the message's current code.
        if (NetworkChecker.getInstance(mContext).isNetworkAvailable()) {
            try{
                SDKUtility utility = SDKUtility.getInstance(mContext);
                    new ShopQuery(SDKUtility.graphClient())
                            .execute()
                            .toObservable()
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new Observer<Shop>() {
                                @Override
                                public void onSubscribe(Disposable d) {

                                }

                                @Override
                                public void onNext(Shop shop) {
                                    // Only stores the shop in SDKUtility; the client reply comes
                                    // from ShopDataHandler.
                                    utility.setShop(shop);
                                }

                                @Override
                                public void onError(Throwable e) {

                                }

                                @Override
                                public void onComplete() {

                                }
                            });
            }catch (Exception e){

            }
            // ShopDataHandler gets no request code, only the reply Messenger.
            new ShopDataHandler(msg.replyTo, mContext).fetchShopData();
        } else {
            try {
                Message response;
                response = Message.obtain(null, msg.what);
                Bundle b = new Bundle();
                b.putBoolean("REQUEST_STATUS", false);
                response.setData(b);
                msg.replyTo.send(response);
            } catch (Exception e) {
                new ExceptionReportTask(mContext, e, AppGlobals.clientInfo.getApp_id(), "", this.getClass().getSimpleName()).execute();

            }
        }
    }

    /**
     * get policy items list
     */
    private void _handlePolicyRequest(Message msg) {
        // Cached policies JSON under POLICIES_RESPONSE is sent first under code 38, then
        // PolicyHandler refreshes and replies again; with no cache only the refresh runs.
        Context context=mContext;
        SharedPreferences pref = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        String policiesResponse = pref.getString("POLICIES_RESPONSE", "");
        try {
            if (!TextUtils.isEmpty(policiesResponse)) {
                // Parsing checks the cached text is a JSON array; if it is not, the outer catch
                // reports it and no refresh starts.
                final JSONArray policies = new JSONArray(policiesResponse);
                final Message response = Message.obtain(null, 38);
                Bundle b = new Bundle();
                try {
                    // bundle_page_container marks the TAG text as policies, sent as the raw cached
                    // string.
                    b.putString(mContext.getResources().getString(R.string.bundle_page_container), "policies");
                    b.putBoolean("REQUEST_STATUS", true);
                    b.putString("TAG", policiesResponse);
                    response.setData(b);
                    msg.replyTo.send(response);
                    // The refresh starts right after the cached reply, so a second reply can
                    // follow.
                    new PolicyHandler(msg.replyTo, mContext).requestPolicies();


                } catch (Exception e) {
                    b.putBoolean("REQUEST_STATUS", false);
                    new ExceptionReportTask(mContext, e, AppGlobals.clientInfo.getApp_id(), "", this.getClass().getSimpleName()).execute();
                    response.setData(b);
                    msg.replyTo.send(response);
                }
            } else {
                new PolicyHandler(msg.replyTo, mContext).requestPolicies();
            }
        } catch (Exception e) {
            new ExceptionReportTask(mContext, e, AppGlobals.clientInfo.getApp_id(), "", this.getClass().getSimpleName()).execute();
        }
    }

    /**
     * Sends cached pages under code 11 when any exist, a failure when the cached array is empty,
     * then always fetches pages through SessionFetcher and forwards each result under code 11;
     * with a cache the client gets two replies.
     */
    private void _handlePagesRequest(Message msg) {
        Context context=mContext;
        SharedPreferences pref = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        String pageResponse = pref.getString("PAGE_RESPONSE", "");
        try {
            if (!TextUtils.isEmpty(pageResponse)) {
                // Invalid cached JSON throws to the outer catch before the fetch, so nothing is
                // sent.
                final JSONArray pages = new JSONArray(pageResponse);
                final Message response = Message.obtain(null, 11);
                Bundle b = new Bundle();
                // An empty cached array answers failure, but the fetch below still runs.
                if (pages.length() > 0) {
                    try {
                        b.putString(mContext.getResources().getString(R.string.bundle_page_container), "pages");
                        b.putBoolean("REQUEST_STATUS", true);
                        b.putString("TAG", pages.toString());
                        response.setData(b);
                        msg.replyTo.send(response);
                    } catch (Exception e) {
                        b.putBoolean("REQUEST_STATUS", false);
                        new ExceptionReportTask(mContext, e, AppGlobals.clientInfo.getApp_id(), "", this.getClass().getSimpleName()).execute();
                        response.setData(b);
                        msg.replyTo.send(response);
                    }
                } else {
                    b.putBoolean("REQUEST_STATUS", false);
                    response.setData(b);
                    msg.replyTo.send(response);
                }
            }
                // The fetch runs whether or not a cached reply went out.
                final Messenger replyTo = msg.replyTo;
                SessionFetcher sessionFetcher=new SessionFetcher(mContext);
                sessionFetcher.fetchPages().observeOn(AndroidSchedulers.mainThread())
                        .subscribeOn(Schedulers.io())
                        .subscribe(new Observer<Bundle>() {
                            @Override
                            public void onSubscribe(Disposable d) {

                            }

                            @Override
                            public void onNext(Bundle bundle) {
                                try {
                                    // Fetched pages use code 11 whatever the request code was.
                                    Message response = Message.obtain(null, 11);
                                    response.setData(bundle);
                                    replyTo.send(response);
                                } catch (Exception e) {
                                }
                            }

                            @Override
                            public void onError(Throwable e) {
                                try {
                                    final Message response = Message.obtain(null, 11);
                                    Bundle b = new Bundle();
                                    b.putBoolean("REQUEST_STATUS", false);
                                    response.setData(b);
                                    replyTo.send(response);
                                } catch (RemoteException e1) {
                                    e1.printStackTrace();
                                }

                            }

                            @Override
                            public void onComplete() {

                            }
                        });


        } catch (Exception e) {
            new ExceptionReportTask(mContext, e, AppGlobals.clientInfo.getApp_id(), "", this.getClass().getSimpleName()).execute();
        }
    }

    /**
     * Featured Collection Request
     */
    private void _handleHomeProductRequest(final Message msg) {
        // Requests the next page of the featured collection named in preferences, sorted by the
        // stored sort type, through ProductListTask, which replies itself.
        try {
            Bundle _data = msg.getData();
            if (null != _data) {
                boolean showFeaturedProducts = _data.getBoolean(mContext.getString(R.string.tag_featured_products), true);
                Context context=mContext;
                SharedPreferences pref = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
                String collectionId = pref.getString(mContext.getString(R.string.tag_feature_collection_id), "");
                String sortType = pref.getString(mContext.getString(R.string.tag_feature_collection_sort_type), "");
                String lastPage = _data.getString("TAG");
                // TAG holds the last page number: TAG 2 gives page 3, no TAG gives page 1. A
                // non-numeric TAG throws and is only reported.
                int page = (!TextUtils.isEmpty(lastPage)) ? Integer.parseInt(lastPage) : 0;
                page = page + 1;
                String cursor = "";

                // From page 2 on, the cursor is taken from the last product of the previous page
                // sent back under the list key; page 1 uses an empty cursor.
                if (_data.containsKey(mContext.getString(R.string.list)) && page > 1) {
                    ArrayList<ProductModel> lastPageProducts = (ArrayList<ProductModel>) _data.getSerializable(mContext.getString(R.string.list));
                    if (lastPageProducts != null && lastPageProducts.size()>0)
                        cursor = lastPageProducts.get(lastPageProducts.size() - 1).getCursor(); // get the last product cursor to be used in next page request
                }
                // The home source screen is put into the bundle that ProductListTask receives.
                _data.putString(mContext.getString(R.string.tag_analytics_macro_source_screen),
                        mContext.getString(R.string.source_screen_home));

                        // ProductListTask gets the collection id, cursor, page number as a string,
                        // the bundle and the sort type.
                        new ProductListTask(msg.what,
                                msg.replyTo,
                                mContext,
                                collectionId,
                                cursor,
                                String.valueOf(page),
                                _data,
                                sortType
                        ).fetchProducts();
            }
        } catch (Exception e) {
            new ExceptionReportTask(mContext, e, AppGlobals.clientInfo.getApp_id(), "", this.getClass().getSimpleName()).execute();
        }
    }

    /**
     * Always replies that no top banner is available.
     */
    private void _handleCategoryTopBannerRequest(final Message msg) {
        if (null != msg.getData()) {
            try {
                Message resp = Message.obtain(null, msg.what);
                Bundle b = new Bundle();
                b.putBoolean("REQUEST_STATUS", false);
                resp.setData(b);
                msg.replyTo.send(resp);
            } catch (Exception e) {
                new ExceptionReportTask(mContext, e, AppGlobals.clientInfo.getApp_id(), "", this.getClass().getSimpleName()).execute();

            }
        } else {
            try {
                Message resp = Message.obtain(null, msg.what);
                Bundle b = new Bundle();
                b.putBoolean("REQUEST_STATUS", false);
                resp.setData(b);
                msg.replyTo.send(resp);
            } catch (Exception e) {
                new ExceptionReportTask(mContext, e, AppGlobals.clientInfo.getApp_id(), "", this.getClass().getSimpleName()).execute();

            }
        }
    }

    /**
     * Retrieve category products request
     */
    private void _handleProductRequest(final Message msg) {

        // Reads the collection id from ID, the sort field from SORT_ORDER and the paging cursor
        // from TAG, then loads one page and replies under the request code with products_end set
        // when no page follows.
        Bundle data = msg.getData();
        if (null != data) {
            final String categoryID = data.getString("ID");
            final String sortField = data.getString("SORT_ORDER");
            final String cursor = data.getString("TAG");
            final String title = "";
            // The category model may be null; it then sends the request to the tag loader with no
            // tag filter.
            CategoryModel category = (CategoryModel) data.getSerializable(mContext.getString(R.string.categorymodel));

                if (!TextUtils.isEmpty(title)) {
                    data.putString(mContext.getString(R.string.tag_analytics_macro_source_screen),
                            mContext.getString(R.string.source_screen_plp));
                    new CategoryProductsTask(msg.replyTo, mContext, categoryID, cursor, msg.what, category, data).loadProducts();
                } else {
                    data.putString(mContext.getString(R.string.tag_analytics_macro_source_screen),
                            mContext.getString(R.string.source_screen_plp));
                    final Messenger messager = msg.replyTo;
                    final int what = msg.what;
                    // A category with no id but a handle is searched by its handle; every other
                    // request loads by collection id with the category's tag filter.
                    if (category!=null && TextUtils.isEmpty(category.getCategory_id()) && !TextUtils.isEmpty(category.getHandle())) {
                        ProductSearchLoader searchLoader = new ProductSearchLoader(MainThreadHandler.create(), SDKUtility.graphClient(), mContext, mContext.getString(R.string.source_screen_search));
                        searchLoader.searchProducts(category.getHandle(), cursor, new SearchResultCallback<ArrayList<ProductModel>, String, Boolean, String>() {
                            @Override
                            public void onResponse(ArrayList<ProductModel> products, String nextCursor, Boolean hasMore, String searchedTag) {
                                try {
                                    Message resp = Message.obtain(null, what);
                                    Bundle b = new Bundle();
                                    // Out-of-stock display uses the list-page setting.
                                    boolean showOutOfStockProducts = Utility.getInstance(mContext).showOutOfStockProducts(mContext.getString(R.string.show_out_of_stock_products_plp));
                                    // products_end is the inverse of hasMore.
                                    if (!hasMore) {// product list end
                                        b.putBoolean("products_end", true);
                                    } else {
                                        b.putBoolean("products_end", false);
                                    }
                                    b.putSerializable(mContext.getResources().getString(R.string.product_list), products);
                                    b.putString("TAG", nextCursor);
                                    // Search replies also return the searched tag as the title.
                                    b.putString(mContext.getString(R.string.title), searchedTag);
                                    b.putBoolean(mContext.getResources().getString(R.string.json_key_show_out_of_stock_products), showOutOfStockProducts);
                                    b.putBoolean("REQUEST_STATUS", true);
                                    resp.setData(b);
                                    messager.send(resp);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }

                            @Override
                            public void onError(Throwable error) {
                                try {
                                    Message resp = Message.obtain(null, what);
                                    Bundle b = new Bundle();
                                    b.putString(mContext.getString(R.string.message), mContext.getString(R.string.no_prod_for_category));
                                    b.putBoolean("REQUEST_STATUS", false);
                                    resp.setData(b);
                                    messager.send(resp);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });

                    } else {
                        ProductListLoader productListLoader = new ProductListLoader(MainThreadHandler.create(), SDKUtility.graphClient(), mContext, mContext.getString(R.string.source_screen_plp));
                        // A null category passes no tag filter.
                        productListLoader.loadProductsByTags(categoryID,cursor,sortField, category != null ? category.getTagsForCategory() : null, new ProductsCallback<ArrayList<ProductModel>, String, Boolean>() {
                            @Override
                            public void onResponse(ArrayList<ProductModel> products, String nextCursor, Boolean hasMore) {
                                try {
                                    Message resp = Message.obtain(null, what);
                                    Bundle b = new Bundle();
                                    boolean showOutOfStockProducts = Utility.getInstance(mContext).showOutOfStockProducts(mContext.getString(R.string.show_out_of_stock_products_plp));
                                    if (!hasMore) {// product list end
                                        b.putBoolean("products_end", true);
                                    } else {
                                        b.putBoolean("products_end", false);
                                    }
                                    b.putSerializable(mContext.getResources().getString(R.string.product_list), products);
                                    b.putString("TAG", nextCursor);
                                    b.putBoolean(mContext.getResources().getString(R.string.json_key_show_out_of_stock_products), showOutOfStockProducts);
                                    b.putBoolean("REQUEST_STATUS", true);
                                    resp.setData(b);
                                    messager.send(resp);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }

                            @Override
                            public void onError(Throwable error) {
                                try {
                                    Message resp = Message.obtain(null, what);
                                    Bundle b = new Bundle();
                                    // Failures carry the no-products message for the category.
                                    b.putString(mContext.getString(R.string.message), mContext.getString(R.string.no_prod_for_category));
                                    b.putBoolean("REQUEST_STATUS", false);
                                    resp.setData(b);
                                    messager.send(resp);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    }
                }
        } else {
            try {
                Message response;
                response = Message.obtain(null, msg.what);
                Bundle b = new Bundle();
                b.putBoolean("REQUEST_STATUS", false);
                response.setData(b);
                msg.replyTo.send(response);
            } catch (Exception e) {
                new ExceptionReportTask(mContext, e, AppGlobals.clientInfo.getApp_id(), "", this.getClass().getSimpleName()).execute();

            }
        }
    }

    private void _handleMyAccountsRequest(Message msg) {
        try {
            Utility utility = Utility.getInstance(mContext);
            final Message resp = Message.obtain(null, 15);
            Bundle b = new Bundle();
            if (!TextUtils.isEmpty(utility.getShop_url())) {
                b.putBoolean("REQUEST_STATUS", true);
                b.putString("TAG", "https://" + utility.getShop_url() + "/account/");
                Context context=mContext;
                SharedPreferences pref = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
                boolean isAccountShow=pref.getBoolean(mContext.getString(R.string.tag_my_account_show), true);

                String customerAccountSettings=Utility.getInstance(mContext).getCustomerAccountSettings();
                // Customer account settings equal to the disabled string force the flag to false
                // even when the preference is true.
                if (!TextUtils.isEmpty(customerAccountSettings) && customerAccountSettings.equalsIgnoreCase(mContext.getString(R.string.disabled))){
                    isAccountShow=false;
                }

                b.putBoolean(mContext.getString(R.string.tag_my_account_show), isAccountShow);
            } else {
                b.putBoolean("REQUEST_STATUS", false);
            }
            resp.setData(b);
            msg.replyTo.send(resp);
        }catch (Exception e) {
            new ExceptionReportTask(mContext, e, AppGlobals.clientInfo.getApp_id(), "", this.getClass().getSimpleName()).execute();
        }
    }

    /**
     * Wishlist actions by TAG. add toggles the product: when absent it is saved to the database
     * and AppState, when present it is removed from both. list reloads from the database and
     * either delegates to WishlistTask or answers an empty list at once; clear_list empties both
     * stores without a reply.
     */
    private void _handleWishListRequest(Message message) {
        boolean send_remove_from_cart_analytics = true;

        try {
            Bundle bDatar = message.getData();
            if (bDatar != null) {
                String sAction = bDatar.getString("TAG");

                // TAG must be present; a null tag throws into the catch and is only reported.
                if (sAction.equalsIgnoreCase(mContext.getString(R.string.add))) {
                    ProductModel product = (ProductModel) bDatar.getSerializable(mContext.getResources().getString(R.string.wish_list));

                    // findWishListIndex locates the product in AppState's list; that index picks
                    // the branch and is sent back as ID.
                    int position = appDataHandler.findWishListIndex(product);
                    ShopDatabaseHelper dbHelper = new ShopDatabaseHelper(mContext);
                    // -1: the product is not in the wish list yet
                    if (position == -1) {
                        //not available in the list
                        dbHelper.saveWishListItem(product.getProduct_id(), product.getJsonObject());

                        // The new item is marked as available in store.
                        WishListItem item = new WishListItem();
                        item.setProduct(product);
                        item.setIsAvailable_onStore(true);
                        // The database write comes first, then AppState, so both hold the item
                        // before the reply.
                        appDataHandler.addToWishList(item);


                        //CleverTap
                        AppFunctions pFunc = AppFunctions.getInstance(mContext);
                        float price = product.getVariantList().get(0).getPrice();
                        price = price <= 0 ? product.getVariantList().get(0).getOriginal_price() : price;
                        String formatted_price = pFunc.formatPrice("" + price);
                        String data = product.getProduct_id() + "_" + formatted_price + "_1";
                        try {
                            sendCleverTapWishlistAddAnalytics(bDatar, product, product.getVariantList().get(0), mContext.getString(R.string.tag_clever_tap_favourite_added));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }


                    } else {
                        dbHelper.removeWishListItem(product.getProduct_id());
                        appDataHandler.removeFromWishList(position);

                        // Removal analytics are sent unless the request sets
                        // send_remove_from_cart_analytics to false.
                        send_remove_from_cart_analytics = bDatar.containsKey(mContext.getString(R.string.send_remove_from_cart_analytics)) ?
                                bDatar.getBoolean(mContext.getString(R.string.send_remove_from_cart_analytics)) : send_remove_from_cart_analytics;
                        if (send_remove_from_cart_analytics) {

                            sendCleverTapWishlistAddAnalytics(bDatar, product, product.getVariantList().get(0), mContext.getString(R.string.tag_clever_tap_favourite_removed));
                        }
                    }

                    Message msg_reply = Message.obtain(null, 10);
                    Bundle b_data = new Bundle();
                    b_data.putBoolean("REQUEST_STATUS", true);
                    // ID is the index found before the change: -1 after an add, the old index
                    // after a removal.
                    b_data.putInt("ID", position);

                    //return the adatper position information from the request
                    if (bDatar.containsKey("adapter_position")) {
                        // Adapter and product positions are echoed only when the request sent
                        // them.
                        b_data.putInt("adapter_position", bDatar.getInt("adapter_position"));
                    }
                    if (bDatar.containsKey("product_position")) {
                        b_data.putInt("product_position", bDatar.getInt("product_position"));
                    }

                    msg_reply.setData(b_data);
                    message.replyTo.send(msg_reply);
                } else if (sAction.equalsIgnoreCase(mContext.getString(R.string.add_all))) {
                    // add_all is not handled
                } else if (sAction.equalsIgnoreCase(mContext.getString(R.string.clear_list))) {
                    ShopDatabaseHelper dbHelper = new ShopDatabaseHelper(mContext);
                    // Database and AppState are both cleared; no reply is sent.
                    dbHelper.clearWishList();
                    appDataHandler.clearWishList();
                } else if (sAction.equalsIgnoreCase(mContext.getString(R.string.list))) {
                    ShopDatabaseHelper dbHelper = new ShopDatabaseHelper(mContext);
                    // AppState is refreshed from the database before reading, so a list request
                    // reflects stored changes.
                    appDataHandler.setWishList(dbHelper.getWishListItems());
                    ArrayList<WishListItem> refreshedItems = appDataHandler.getWishList();
                    // With saved items WishlistTask fetches and replies; an empty list answers at
                    // once with the out-of-stock display flag.
                    if (refreshedItems.size() > 0) {
                        WishlistTask wisTask = new WishlistTask(message.what, message.replyTo, mContext, refreshedItems);
                        wisTask.fetchWishlist();
                    } else {
                        boolean show_out_of_stock_products = Utility.getInstance(mContext).showOutOfStockProducts(mContext.getString(R.string.show_out_of_stock_products_account));
                        Message msg_reply = Message.obtain(null, 10);
                        Bundle b_data = new Bundle();
                        b_data.putBoolean("REQUEST_STATUS", true);
                        b_data.putBoolean(mContext.getString(R.string.json_key_show_out_of_stock_products), show_out_of_stock_products);
                        msg_reply.setData(b_data);
                        message.replyTo.send(msg_reply);
                    }
                }
            }
        } catch (Exception e) {
            new ExceptionReportTask(mContext, e,AppGlobals.clientInfo.getApp_id(),"",getClass().getSimpleName()).execute();
        }
    }

    /**
     * Sets two client flags, loads wishlist and cart from the database into AppState, primes
     * Utility with the cached shop JSON and replies success under the request code. The database
     * load sits outside the try, so its failure reaches the caller.
     */
    private void initLibData(Message message) {
        AppGlobals.clientInfo.setIs_myaccount_webview(true);
        AppGlobals.clientInfo.setIs_dependant_product_options(true);
        initFromDatabase();
        try {
            SharedPreferences prf = mContext.getSharedPreferences(mContext.getPackageName(), Context.MODE_PRIVATE);
            String response_json = prf.getString("SHOP_RESPONSE", "");
            if (!TextUtils.isEmpty(response_json)) {
                // Shop data init runs only when a shop response was cached earlier.
                Utility.getInstance(mContext).initShopData(response_json);
            }

            Message msg_replay = Message.obtain(null, message.what);
            Bundle b_data = new Bundle();
            b_data.putBoolean("REQUEST_STATUS", true);
            msg_replay.setData(b_data);
            message.replyTo.send(msg_replay);
        } catch (Exception e) {
            new ExceptionReportTask(mContext, e,AppGlobals.clientInfo.getApp_id(),"",getClass().getSimpleName()).execute();
        }
    }

    /**
     * Replaces AppState's wishlist and cart with the database contents.
     */
    private void initFromDatabase() {
        ShopDatabaseHelper dbHelper = new ShopDatabaseHelper(mContext);
        appDataHandler.setWishList(dbHelper.getWishListItems());
        appDataHandler.setShoppingCart(dbHelper.getCartItems());
    }

    /**
     * Only clear_list is handled; it replies under code 9, the cart code.
     */
    private void _handleCompleteCheckoutRequest(Message message) {
        try {
            boolean status = true;
            Bundle bDatar = message.getData();

            if (bDatar != null) {
                String sAction = bDatar.getString("TAG");
                Context ctx = mContext;
                AppFunctions pFunc = AppFunctions.getInstance(ctx);
                if (sAction.equalsIgnoreCase(mContext.getString(R.string.clear_list))) {
                    Bundle bundle = new Bundle();
                    // A missing buy-now flag counts as true, so only the checkout is cleared and
                    // the stored cart is kept.
                    boolean isfromBuyNow = bDatar.containsKey(mContext.getString(R.string.tag_is_from_buy_now)) ?
                            bDatar.getBoolean(mContext.getString(R.string.tag_is_from_buy_now)) : true;

                    ShopDatabaseHelper dbHelper = new ShopDatabaseHelper(mContext);
                    if(!isfromBuyNow) {
                        // For a cart checkout the database cart is cleared first; only when that
                        // succeeds are AppState's cart and the checkout cleared, otherwise the
                        // reply reports failure and both stay.
                        if (dbHelper.clearCart()) {
                            appDataHandler.clearCart();
                            SDKUtility.getInstance(mContext).clearCheckOut();
                        } else {
                            status = false;
                        }
                    }else{
                        SDKUtility.getInstance(mContext).clearCheckOut();
                    }
                    // Code 9 is used whatever the request code was.
                    Message msg_reply = Message.obtain(null, 9);
                    bundle.putBoolean("REQUEST_STATUS", status);
                    msg_reply.setData(bundle);
                    message.replyTo.send(msg_reply);
                }
            }
        } catch (Exception e) {
            new ExceptionReportTask(mContext, e, AppGlobals.clientInfo.getApp_id(),"",getClass().getSimpleName()).execute();
        }
    }

    /**
     * Cart actions by TAG, each replying under code 9. add, update and delete write the database
     * and AppState together; update and delete follow their reply with an order-details reply
     * under code 27.
     */
    private void _handleCartRequest(Message message) {
        try {
            Bundle bDatar = message.getData();
            if (bDatar != null) {
                String sAction = bDatar.getString("TAG");
                Context ctx = mContext;
                AppFunctions pFunc = AppFunctions.getInstance(ctx);
                Utility utility = Utility.getInstance(mContext);


                if (sAction.equalsIgnoreCase(mContext.getString(R.string.add))) {
                    Bundle bundle = new Bundle();
                    // The cart item arrives serialized under the cart_item key.
                    ShoppingCartItem itemToAdd = (ShoppingCartItem) bDatar.getSerializable(mContext.getResources().getString(R.string.cart_item));
                    ShopDatabaseHelper dbHelper = new ShopDatabaseHelper(mContext);
                    // addToCart with quantity 1 returns a result string; the no_quantity string
                    // means nothing was added, every other value counts as success and is echoed
                    // back under the add key.
                    String result = dbHelper.addToCart(itemToAdd, 1);
                    boolean status = false;
                    if (!result.equalsIgnoreCase(mContext.getString(R.string.no_quantity))) {
                        status = true;
                        // The variant is matched by id for the analytics event.
                        Variant item = utility.getVariantByVariantId(itemToAdd.getVariant_id(), itemToAdd.getProduct().getVariantList());
                        float price = item.getPrice();
                        price = price <= 0 ? item.getOriginal_price() : price;
                        String formatted_price = pFunc.formatPrice("" + price);
                        try {
                            sendCleverTapAddToCartAnalytics(bDatar, itemToAdd, item);
                        } catch (Exception e) {
                            new ExceptionReportTask(mContext, e, AppGlobals.clientInfo.getApp_id(),"",getClass().getSimpleName()).execute();
                        }
                        //return the adapter position for updating the products on cart
                        if (bDatar.containsKey("adapter_position")) {
                            bundle.putInt("adapter_position", bDatar.getInt("adapter_position"));
                        }
                        if (bDatar.containsKey("product_position")) {
                            bundle.putInt("product_position", bDatar.getInt("product_position"));
                        }
                        // AppState is updated only after the database accepted the item, and the
                        // item is echoed in the reply.
                        appDataHandler.addToCart(itemToAdd);
                        bundle.putSerializable(mContext.getResources().getString(R.string.cart_item), itemToAdd);
                    }
                    bundle.putString("TAG", mContext.getResources().getString(R.string.add));
                    bundle.putString(mContext.getResources().getString(R.string.add), result);
                    Message msg_reply = Message.obtain(null, 9);
                    bundle.putBoolean("REQUEST_STATUS", status);
                    msg_reply.setData(bundle);
                    message.replyTo.send(msg_reply);
                } else if (sAction.equalsIgnoreCase(mContext.getString(R.string.list))) {
                    ShopDatabaseHelper dbHelper = new ShopDatabaseHelper(mContext);
                    // Reloads the cart from the database so the product ids below come from
                    // storage.
                    appDataHandler.setShoppingCart(dbHelper.getCartItems());


                    ArrayList<ShoppingCartItem> listCartItem = appDataHandler.getShoppingCart();
                    HashSet<String> setCartItem = new HashSet<String>();

                    // A HashSet drops repeated product ids: items of products A, A and B give A
                    // and B, joined with commas in set order, not cart order.
                    for (int i = 0; i < listCartItem.size(); i++) {
                        setCartItem.add(listCartItem.get(i).getProduct().getProduct_id());
                    }

                    String cartProductIds = TextUtils.join(",", setCartItem);
                    // CartLoader fetches those products and replies under the request code.
                    CartLoader task = new CartLoader(message.what, message.replyTo, mContext, cartProductIds);
                    task.loadCart();


                } else if (sAction.equalsIgnoreCase(mContext.getString(R.string.tag_update))) {
                    Bundle bundle = new Bundle();
                    ShoppingCartItem itemToUpdate = (ShoppingCartItem) bDatar.getSerializable(mContext.getResources().getString(R.string.cart_item));
                    ShopDatabaseHelper dbHelper = new ShopDatabaseHelper(mContext);
                    int oldQuantity = itemToUpdate.getQuantity();
                    // The new quantity arrives as an int under ID; the item's own quantity is the
                    // old value.
                    int newQunatity = bDatar.getInt("ID");
                    int quantityDiff = newQunatity - oldQuantity;
                    // updateCartQuantity returns a result string; no_quantity means the change was
                    // refused and AppState is left as it was.
                    String result = dbHelper.updateCartQuantity(itemToUpdate, newQunatity);
                    boolean status = false;
                    if (!result.equalsIgnoreCase(mContext.getString(R.string.no_quantity))) {
                        status = true;
                        // AppState gets the updated item only when the database accepted the
                        // change.
                        appDataHandler.addToCart(itemToUpdate);
                            Variant item = utility.getVariantByVariantId(itemToUpdate.getVariant_id(), itemToUpdate.getProduct().getVariantList());
                            float price = item.getPrice();
                            price = price <= 0 ? item.getOriginal_price() : price;
                            String formatted_price = pFunc.formatPrice("" + price);
                            String data = itemToUpdate.getProduct().getProduct_id()+"_"+ formatted_price  +"_"+quantityDiff;
                            // Analytics compare the old and new quantity to pick increase or
                            // decrease.
                            sendCleverTapEditCartAnalytics(itemToUpdate, oldQuantity, newQunatity);


                        if (bDatar.containsKey("adapter_position")) {
                            bundle.putInt("adapter_position", bDatar.getInt("adapter_position"));
                        }
                        if (bDatar.containsKey("product_position")) {
                            bundle.putInt("product_position", bDatar.getInt("product_position"));
                        }

                    }
                    bundle.putString("TAG", mContext.getString(R.string.tag_update));
                    // The update result string is echoed under the tag_update key.
                    bundle.putString(mContext.getString(R.string.tag_update), result);
                    Message msg_reply = Message.obtain(null, 9);
                    bundle.putBoolean("REQUEST_STATUS", status);
                    msg_reply.setData(bundle);
                    message.replyTo.send(msg_reply);
                    // The same message goes on to the order-details handler, so the client also
                    // receives recalculated totals under code 27.
                    handleOrderDetailRequest(message);
                } else if (sAction.equalsIgnoreCase(mContext.getString(R.string.add_all))) {
                    // add_all is not handled

                } else if (sAction.equalsIgnoreCase(mContext.getString(R.string.clear_list))) {
                    boolean status = true;
                    Bundle bundle = new Bundle();
                    ShopDatabaseHelper dbHelper = new ShopDatabaseHelper(mContext);
                    // Same default as in checkout completion: without the flag this counts as buy
                    // now, the cart is kept and success is replied.
                    boolean isfromBuyNow = (bDatar.containsKey(mContext.getString(R.string.tag_is_from_buy_now)) ?
                            bDatar.getBoolean(mContext.getString(R.string.tag_is_from_buy_now)) : true);
                    if(!isfromBuyNow){
                        if (dbHelper.clearCart()) {
                            appDataHandler.clearCart();
                        } else {
                            status = false;
                        }
                    }
                    Message msg_reply = Message.obtain(null, 9);
                    bundle.putBoolean("REQUEST_STATUS", status);
                    msg_reply.setData(bundle);
                    message.replyTo.send(msg_reply);
                } else if (sAction.equalsIgnoreCase(mContext.getString(R.string.delete))) {
                    Bundle bundle = new Bundle();
                    ShoppingCartItem itemToDelete = (ShoppingCartItem) bDatar.getSerializable(mContext.getResources().getString(R.string.cart_item));
                    ShopDatabaseHelper dbHelper = new ShopDatabaseHelper(mContext);
                    boolean status = false;


                    // findCartIndex searches AppState's list; a miss leaves the database untouched
                    // and replies failure with no ID.
                    int position = appDataHandler.findCartIndex(itemToDelete);
                    // -1: the item is not in the cart
                    if (position != -1) {

                        Variant item = utility.getVariantByVariantId(itemToDelete.getVariant_id(), itemToDelete.getProduct().getVariantList());
                        // The database row is removed by product id plus variant id, and the
                        // AppState entry by its index.
                        dbHelper.removeCartItem(itemToDelete.getProduct().getProduct_id(), itemToDelete.getVariant_id());
                        appDataHandler.removeFromCart(position);

                        status = true;
                        // ID carries the index the item had before removal.
                        bundle.putInt("ID", position);
                        float price = item.getPrice();
                        price = price <= 0 ? item.getOriginal_price() : price;
                        String formatted_price = pFunc.formatPrice("" + price);
                        try {
                            if (bDatar.containsKey("adapter_position")) {
                                bundle.putInt("adapter_position", bDatar.getInt("adapter_position"));
                            }
                            if (bDatar.containsKey("product_position")) {
                                bundle.putInt("product_position", bDatar.getInt("product_position"));
                            }
                            // Analytics run inside the try so a failure there is reported without
                            // blocking the reply.
                            sendCleverTapRemoveCartAnalytics(bDatar, itemToDelete);

                        } catch (Exception e) {
                            new ExceptionReportTask(mContext, e, AppGlobals.clientInfo.getApp_id(),"",getClass().getSimpleName()).execute();
                        }
                    }

                    Message msg_reply = Message.obtain(null, 9);
                    bundle.putString("TAG", mContext.getResources().getString(R.string.delete));
                    bundle.putBoolean("REQUEST_STATUS", status);
                    msg_reply.setData(bundle);
                    message.replyTo.send(msg_reply);
                    handleOrderDetailRequest(message);
                }
            }
        } catch (Exception e) {
            new ExceptionReportTask(mContext, e,AppGlobals.clientInfo.getApp_id(),"",getClass().getSimpleName()).execute();
        }
    }

    /**
     * Checkout actions are selected by the ID key: get_view_type, get_url, call_back, config and
     * tag_admin; each immediate reply uses code 16 and echoes the action in ID. A missing ID
     * throws into the catch and nothing is sent.
     */
    private void _handleCheckoutRequest(Message message) {

        try {
            Context ctx = mContext;
            Message msg_reply = Message.obtain(null, 16);
            Bundle bDatar = message.getData();
            String sAction = bDatar.getString("ID");
            Bundle bData = new Bundle();
            if (sAction.equalsIgnoreCase(mContext.getString(R.string.get_view_type))) {

                SharedPreferences prf = mContext.getSharedPreferences(mContext.getPackageName(), Context.MODE_PRIVATE);
                // The native checkout flag is replaced by the native buy-now flag when the request
                // is a buy now; both default to false.
                boolean nativeCheckoutEnabled = prf.getBoolean(mContext.getString(R.string.tag_isNativeCheckout), false);
                boolean fromBuyNow = bDatar.containsKey(mContext.getString(R.string.tag_is_from_buy_now)) ? bDatar.getBoolean(mContext.getString(R.string.tag_is_from_buy_now)) : false;
                if(fromBuyNow){
                    nativeCheckoutEnabled = prf.getBoolean(mContext.getString(R.string.tag_isNativeBuyNow), false);
                }
                bData.putBoolean(mContext.getString(R.string.get_view_type), nativeCheckoutEnabled);
                if (nativeCheckoutEnabled) {
                    Utility instance = Utility.getInstance(mContext);
                    String customerAccountSettings = Utility.getInstance(ctx).getCustomerAccountSettings();
                    if (!TextUtils.isEmpty(customerAccountSettings)) {
                        // Login state is added only when the account settings are optional or
                        // required; the settings string itself goes back in TAG.
                        if (customerAccountSettings.equalsIgnoreCase(mContext.getString(R.string.optional)) || customerAccountSettings.equalsIgnoreCase(mContext.getString(R.string.required))) {
                            bData.putBoolean(mContext.getString(R.string.is_user_loged_in), instance.IsUserLoggedIn());
                        }
                        bData.putString("TAG", customerAccountSettings);
                    }else{
                        // no cached settings: fetch the customer account settings and reply asynchronously
                        final Messenger replyTo = message.replyTo;
                        // This fetch answers separately under code 42, while the code 16 reply
                        // below still goes out at once without TAG.
                        CustomerAccountRequest request = new CustomerAccountRequest(message.what, replyTo, mContext);
                        request.fetchCustomerAccount().observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).subscribe(new Observer<Bundle>() {
                            @Override
                            public void onSubscribe(Disposable d) {

                            }

                            @Override
                            public void onNext(Bundle s) {
                                try {
                                    Message msg_reply = Message.obtain(null, 42);
                                    if (replyTo != null) {
                                        msg_reply.setData(s);
                                        replyTo.send(msg_reply);
                                    }
                                } catch (Exception e) {
                                    //leave it
                                }
                            }

                            @Override
                            public void onError(Throwable e) {
                                try {
                                    Message msg_reply = Message.obtain(null, 42);
                                    Bundle b_data = new Bundle();
                                    b_data.putBoolean("REQUEST_STATUS", false);
                                    msg_reply.setData(b_data);
                                    replyTo.send(msg_reply);
                                } catch (RemoteException global) {
                                    global.printStackTrace();
                                }
                            }

                            @Override
                            public void onComplete() {

                            }
                        });
                    }
                }

                // get_view_type reports success even while the account settings are still being
                // fetched.
                bData.putBoolean("REQUEST_STATUS", true);
                bData.putString("ID", mContext.getString(R.string.get_view_type));
                msg_reply.setData(bData);
                message.replyTo.send(msg_reply);
            } else if (sAction.equalsIgnoreCase(mContext.getString(R.string.get_url))) {
                boolean fromBuyNow = bDatar.containsKey(mContext.getString(R.string.tag_is_from_buy_now)) ? bDatar.getBoolean(mContext.getString(R.string.tag_is_from_buy_now)) : false;
                // An existing checkout supplies its web URL directly.
                Checkout checkout = SDKUtility.getInstance(ctx).getCheckoutNew();
                if (checkout != null) {
                    //Get the Checkout url here
                    String url = checkout.webUrl;
                    bData.putBoolean("REQUEST_STATUS", true);
                    bData.putString("TAG", url);
                } else {
                    Utility instance = Utility.getInstance(ctx);
                    // With both SDK values configured but no checkout, failure is reported with
                    // TAG false.
                    if (!TextUtils.isEmpty(instance.get_Sdk_api_key()) && !TextUtils.isEmpty(instance.get_Sdk_App_ID())) {
                        bData.putBoolean("REQUEST_STATUS", false);
                        bData.putBoolean("TAG", false);

                    } else {
                        ArrayList<ShoppingCartItem> shoppingCartItems = new ArrayList<>();
                        if(fromBuyNow){
                            // Buy now uses the pending item stored by the validation handler, not
                            // the saved cart.
                            shoppingCartItems.add(appDataHandler.getPendingCartItem());
                        }else {
                            shoppingCartItems = appDataHandler.getShoppingCart();
                        }
                        if (shoppingCartItems != null && shoppingCartItems.size() > 0) {
                            String items = "";
                            // Each line becomes variantId:quantity, comma separated: variants 111
                            // with quantity 2 and 222 with quantity 1 give 111:2,222:1.
                            for (int i = 0; i < shoppingCartItems.size(); i++) {
                                ShoppingCartItem item = shoppingCartItems.get(i);
                                Variant variant = instance.getVariantByVariantId(item.getVariant_id(), item.getProduct().getVariantList());
                                items += (variant.getVariants_Id() + ":" + item.getQuantity());
                                if (i < (shoppingCartItems.size() - 1)) {
                                    items = items + ",";
                                }
                            }

                            String shopUrl = "";

                                shopUrl = "https://"+instance.getShop_url();

                            String checkoutUrl = "";
                            String checkoutUrlFromWebCommerce = ctx.getSharedPreferences(mContext.getPackageName(), Context.MODE_PRIVATE).getString(ctx.getString(R.string.tag_cart_checkout_url), "");

                            // Without a stored checkout path template the URL is the shop URL plus
                            // /cart/ plus the items plus ?browsingOnApp=true.
                            if (TextUtils.isEmpty(checkoutUrlFromWebCommerce)) {
                                checkoutUrl = shopUrl;
                                checkoutUrl = checkoutUrl + "/cart/" + items + "?browsingOnApp=true";
                            } else {
                                // the stored path template takes the cart items in place of {cart_products}
                                checkoutUrl = shopUrl + checkoutUrlFromWebCommerce.replace("{cart_products}", items);
                            }

                            bData.putBoolean("REQUEST_STATUS", true);
                            bData.putString("TAG", checkoutUrl);
                        } else {
                            // An empty cart or missing buy-now item answers failure with TAG
                            // false.
                            bData.putBoolean("REQUEST_STATUS", false);
                            bData.putBoolean("TAG", false);
                        }
                    }
                }
                bData.putString("ID", mContext.getString(R.string.get_url));
                msg_reply.setData(bData);
                message.replyTo.send(msg_reply);
            }  else if (sAction.equalsIgnoreCase(mContext.getString(R.string.call_back))) {
                bData.putBoolean("REQUEST_STATUS", true);
                bData.putString("ID", sAction);
                // call_back answers a one-item list naming the thank_you page.
                ArrayList<String> backPrecedenceOrder = new ArrayList<>();
                backPrecedenceOrder.add("thank_you");
                // The list is stored under the action name itself.
                bData.putSerializable(sAction, backPrecedenceOrder);
                msg_reply.setData(bData);
                message.replyTo.send(msg_reply);
            } else if (sAction.equalsIgnoreCase(mContext.getString(R.string.config))) {
                bData.putBoolean("REQUEST_STATUS", true);
                bData.putString("ID", sAction);
                JSONObject rootJSON = new JSONObject();
                // config answers JSON with checkout_backpress true, stored as a string under the
                // action name.
                rootJSON.put(mContext.getString(R.string.checkout_backpress), true);
                bData.putSerializable(sAction, rootJSON.toString());
                msg_reply.setData(bData);
                message.replyTo.send(msg_reply);
            } else if (sAction.equalsIgnoreCase(mContext.getString(R.string.tag_admin))) {
                // tag_admin hands off to CheckoutHandler with no data; it replies itself.
                CheckoutHandler checkoutTask = new CheckoutHandler(message.what, message.replyTo, ctx, null, false);
                checkoutTask.start();

            } else {
                bData.putBoolean("REQUEST_STATUS", false);
                msg_reply.setData(bData);
                message.replyTo.send(msg_reply);
            }
        } catch (Exception e) {
            new ExceptionReportTask(mContext, e, AppGlobals.clientInfo.getApp_id(),"",getClass().getSimpleName()).execute();
        }
    }

    /**
     * Handles the request for cart validation. A buy-now request validates only the given item,
     * any other request validates the stored shopping cart.
     */
    private void _handleValidateRequest(Message message) {
        try {

            Bundle bundle = message.getData();
            ArrayList<ShoppingCartItem> cartItems;


            // Without TAG, or with a TAG other than buy now, the saved cart from AppState is
            // validated.
            if (bundle.containsKey("TAG")) {

                Utility utility = Utility.getInstance(mContext);

                if (bundle.getString("TAG").equalsIgnoreCase(mContext.getString(ShopifyAppResourceIds.string.tag_buy_now))) {
                    ShoppingCartItem shoppingCartItem = (ShoppingCartItem) bundle.getSerializable(mContext.getString(ShopifyAppResourceIds.string.tag_buy_now_model));
                    // The buy-now item is saved as pending in AppState, where the checkout URL
                    // builder reads it; any other tag clears it.
                    appDataHandler.setPendingCartItem(shoppingCartItem);

                    cartItems = new ArrayList<>();
                    cartItems.add(shoppingCartItem);
                    // Buy-now analytics use the variant matched by the item's variant id.
                    sendCleverTapBuyNowAnalytics(bundle,shoppingCartItem, utility.getVariantByVariantId(shoppingCartItem.getVariant_id(), shoppingCartItem.getProduct().getVariantList()));
                } else {
                    appDataHandler.setPendingCartItem(null);
                    cartItems = appDataHandler.getShoppingCart();
                }
            } else {
                cartItems = appDataHandler.getShoppingCart();
            }

            // CartValidationTask validates the chosen list and replies under the request code.
            CartValidationTask cartValidationTask = new CartValidationTask(message.what, message.replyTo, mContext, cartItems);
            cartValidationTask.validateCart();
        } catch (Exception e) {
            new ExceptionReportTask(mContext, e, AppGlobals.clientInfo.getApp_id(), "", getClass().getSimpleName()).execute();
        }
    }



    /**
     * Handle transaction request for place order
     */
    private void _handlePlaceOrderRequest(Message message) {
        // Three paths by TAG: guest_login submits through CheckoutTask2 with the address from the
        // bundle and its email; login submits with AppState's selected address and the tag as the
        // argument where the guest path passes the email; webview answers success at once when an
        // SDK value is missing, or else runs CheckoutTask. Integrations from the bundle are passed
        // along when present.
        ArrayList integrations = null;
        Bundle bundle = message.getData();
        if (bundle != null) {
            String tag = bundle.getString("TAG");
            // TAG must be present; there is no try here, so a null tag throws to the caller.
            if (tag.equalsIgnoreCase(mContext.getString(ShopifyAppResourceIds.string.guest_login))) {
                if (bundle.containsKey(mContext.getString(ShopifyAppResourceIds.string.address_model))) {
                    if (bundle.containsKey(mContext.getString(ShopifyAppResourceIds.string.integrations))) {
                        integrations = (ArrayList) bundle.getSerializable(mContext.getString(ShopifyAppResourceIds.string.integrations));
                    }
                    AddressModel addressModel = null;
                    addressModel = (AddressModel) bundle.getSerializable(mContext.getResources().getString(ShopifyAppResourceIds.string.address_model));
                    // A guest request without an address model gets no reply.
                    if (addressModel != null) {
                        CheckoutTask2 checkoutTask2 = new CheckoutTask2(message.what, message.replyTo, mContext, addressModel, addressModel.getEmail(), integrations);
                        checkoutTask2.submitCheckout();
                    }
                }


            } else if (tag.equalsIgnoreCase(mContext.getString(ShopifyAppResourceIds.string.login))) {
                if (bundle.containsKey(mContext.getString(ShopifyAppResourceIds.string.integrations))) {
                    integrations = (ArrayList) bundle.getSerializable(mContext.getString(ShopifyAppResourceIds.string.integrations));
                }

                AddressModel addressModel = appDataHandler.getSelectedAddress();

                CheckoutTask2 checkoutTask2 = new CheckoutTask2(message.what, message.replyTo, mContext, addressModel, tag, integrations);
                checkoutTask2.submitCheckout();
            } else if (tag.equalsIgnoreCase(mContext.getString(ShopifyAppResourceIds.string.webview))) {
                Utility utility = Utility.getInstance(mContext);
                String sdkApiKey = utility.get_Sdk_api_key();
                String sdkAppId = utility.get_Sdk_App_ID();
                // Either SDK value missing answers success with nothing else in the bundle.
                if (TextUtils.isEmpty(sdkApiKey) || TextUtils.isEmpty(sdkAppId)) {
                    try {
                        Bundle bundle1 = new Bundle();
                        Message msg = Message.obtain(null, message.what);
                        bundle1.putBoolean("REQUEST_STATUS", true);
                        msg.setData(bundle1);
                        message.replyTo.send(msg);
                    } catch (Exception e) {
                        new ExceptionReportTask(mContext, e, AppGlobals.clientInfo.getApp_id(), "", getClass().getSimpleName()).execute();
                    }
                } else {
                    if (bundle.containsKey(mContext.getString(ShopifyAppResourceIds.string.integrations))) {
                        integrations = (ArrayList) bundle.getSerializable(mContext.getString(ShopifyAppResourceIds.string.integrations));
                    }
                    // CheckoutTask runs the checkout with the integrations and replies itself.
                    CheckoutTask checkoutTask = new CheckoutTask(message.what, message.replyTo, mContext, integrations);
                    checkoutTask.checkout();
                }
            }
        }
    }


    /**
     * Track Order is shown in a webview, so the account URL of the shop is formed
     * and passed back to the main app for loading.
     */
    private void _handleTrackOrderRequest(Message message) {
        try {
            Message msg = Message.obtain(null, 17);
            Bundle bundle = message.getData();
            String id = bundle.getString("ID");
            Bundle bundle1 = new Bundle();
            if (id.equalsIgnoreCase(mContext.getString(ShopifyAppResourceIds.string.get_view_type))) {
                bundle1.putBoolean("REQUEST_STATUS", true);
                bundle1.putString("ID", mContext.getString(ShopifyAppResourceIds.string.get_view_type));
                bundle1.putBoolean("TAG", true);
                String url = Utility.getInstance(mContext).getShop_url();
                StringBuilder stringBuilder = new StringBuilder();
                stringBuilder.append("https://");
                stringBuilder.append(url);
                stringBuilder.append("/account/");
                String urlStr = stringBuilder.toString();
                bundle1.putString(mContext.getString(ShopifyAppResourceIds.string.get_url), urlStr);
            } else {
                bundle1.putBoolean("REQUEST_STATUS", false);
            }
            msg.setData(bundle1);
            message.replyTo.send(msg);
        } catch (Exception e) {
            new ExceptionReportTask(mContext, e, AppGlobals.clientInfo.getApp_id(), "", getClass().getSimpleName()).execute();
        }

    }



    /**
     * Handles request for product detail, loads the product by its id when one is set, else by its handle
     */
    private void _handleAllProductRequest(Message message) {

        // Replies under the request code with the full product and the detail-page out-of-stock
        // display flag.
        Bundle bundle = message.getData();
        ProductModel product;

        if (bundle != null) {
            try {
                // The product arrives under the list key; a missing one throws and is only
                // reported.
                product = (ProductModel) bundle.getSerializable(mContext.getString(ShopifyAppResourceIds.string.list));
                final int what = message.what;
                final Messenger mMessenger = message.replyTo;

                // An empty product id means only the handle is known, so ProductByHandleLoader is
                // used; otherwise the id loader.
                if (TextUtils.isEmpty(product.getProduct_id())) {
                    ProductByHandleLoader loader = new ProductByHandleLoader(MainThreadHandler.create(), SDKUtility.graphClient(), mContext);

                    loader.fetchProduct(product.getProductHandle(), new ResponseCallback<ProductModel>() {

                        @Override
                        public void onResponse(ProductModel productModel) {
                            try {
                                Utility utility = Utility.getInstance(mContext);
                                // Out-of-stock display uses the detail-page setting.
                                boolean showOutOfStockProducts = utility.showOutOfStockProducts(mContext.getString(ShopifyAppResourceIds.string.show_out_of_stock_products_pdp));
                                Message msg = Message.obtain(null, what);
                                Bundle bundle1 = new Bundle();
                                bundle1.putSerializable(mContext.getString(ShopifyAppResourceIds.string.list), productModel);
                                bundle1.putBoolean("REQUEST_STATUS", true);
                                bundle1.putBoolean(mContext.getString(ShopifyAppResourceIds.string.json_key_show_out_of_stock_products), showOutOfStockProducts);
                                msg.setData(bundle1);
                                mMessenger.send(msg);
                            } catch (Exception e) {

                            }
                        }

                        @Override
                        public void onError(Throwable throwable) {
                            try {
                                Message msg = Message.obtain(null, what);
                                Bundle bundle1 = new Bundle();
                                bundle1.putBoolean("REQUEST_STATUS", false);
                                msg.setData(bundle1);
                                mMessenger.send(msg);
                            } catch (Exception e) {
                                new ExceptionReportTask(mContext, e, AppGlobals.clientInfo.getApp_id(), "", getClass().getSimpleName()).execute();
                            }
                        }
                    });

                } else {
                    ProductByIdLoader loader = new ProductByIdLoader(MainThreadHandler.create(), SDKUtility.graphClient(), mContext);
                    loader.fetchProductById(product.getProduct_id(), new ResponseCallback<ProductModel>() {

                        @Override
                        public void onResponse(ProductModel productModel) {
                            try {
                                Utility utility = Utility.getInstance(mContext);
                                boolean showOutOfStockProducts = utility.showOutOfStockProducts(mContext.getString(ShopifyAppResourceIds.string.show_out_of_stock_products_pdp));
                                Message msg = Message.obtain(null, what);
                                Bundle bundle1 = new Bundle();
                                bundle1.putSerializable(mContext.getString(ShopifyAppResourceIds.string.list), productModel);
                                bundle1.putBoolean("REQUEST_STATUS", true);
                                bundle1.putBoolean(mContext.getString(ShopifyAppResourceIds.string.json_key_show_out_of_stock_products), showOutOfStockProducts);
                                msg.setData(bundle1);
                                mMessenger.send(msg);
                            } catch (Exception e) {

                            }
                        }

                        @Override
                        public void onError(Throwable throwable) {
                            try {
                                Message msg = Message.obtain(null, what);
                                Bundle bundle1 = new Bundle();
                                bundle1.putBoolean("REQUEST_STATUS", false);
                                msg.setData(bundle1);
                                mMessenger.send(msg);
                            } catch (Exception e) {
                                new ExceptionReportTask(mContext, e, AppGlobals.clientInfo.getApp_id(), "", getClass().getSimpleName()).execute();
                            }
                        }
                    });
                }
            } catch (Exception e) {
                new ExceptionReportTask(mContext, e, AppGlobals.clientInfo.getApp_id(), "", getClass().getSimpleName()).execute();
            }
        } else {
            try {
                Message msg = Message.obtain(null, message.what);
                Bundle bundle1 = new Bundle();
                bundle1.putBoolean("REQUEST_STATUS", false);
                msg.setData(bundle1);
                message.replyTo.send(msg);
            } catch (Exception e) {
                new ExceptionReportTask(mContext, e, AppGlobals.clientInfo.getApp_id(), "", getClass().getSimpleName()).execute();
            }

        }

    }



    /**
     * Gets the sorting list stored in the shared preferences
     */
    private void _handleGetSortingListRequest(Message message) {
        try {
            // Always reports success under code 12; the list can be empty when no sorting JSON is
            // stored.
            Message msg = Message.obtain(null, 12);
            Bundle bundle1 = new Bundle();
            bundle1.putBoolean("REQUEST_STATUS", true);
            ArrayList<SortItems> sortableProducts = getSortTypes();
            bundle1.putSerializable(mContext.getResources().getString(ShopifyAppResourceIds.string.avail_soting_type_list), sortableProducts);
            msg.setData(bundle1);
            message.replyTo.send(msg);
        } catch (Exception e) {
            new ExceptionReportTask(mContext, e, AppGlobals.clientInfo.getApp_id(), "", getClass().getSimpleName()).execute();
        }

    }

    /**
     * Parses the sorting preference, a JSON array of objects with id, name and optional sort_type,
     * into SortItems in array order. Example: an object with id 1 and name Newest gives one item
     * with no sort_by. A malformed element stops parsing but keeps the items already added.
     */
    private ArrayList<SortItems> getSortTypes() {
        ArrayList<SortItems> sortItemsArrayList = new ArrayList<SortItems>();
        SharedPreferences preferences = mContext.getSharedPreferences(mContext.getPackageName(), Context.MODE_PRIVATE);
        String sort = preferences.getString("sorting", "");
        if (!TextUtils.isEmpty(sort)) {
            try {
                JSONArray jsonArray = new JSONArray(sort);
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    SortItems sortItem = new SortItems();
                    String id = jsonObject.getString("id");
                    String name = jsonObject.getString("name");
                    if (jsonObject.has("sort_type")) {
                        String sort_type = jsonObject.getString("sort_type");
                        sortItem.setSort_by(sort_type);
                    }
                    sortItem.setId(id);
                    sortItem.setName(name);
                    sortItemsArrayList.add(sortItem);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return sortItemsArrayList;
    }


    /**
     * Loads the products of a category in the requested sort order and sends them back.
     */
    private void _handleSortedListRequest(Message mMessege) {
        // Loads the first page of a collection in the requested order with the category's tag
        // filter and replies under code 13. categorymodel is needed; without it the tag lookup
        // throws into the catch and nothing is sent.
        try {
            Bundle bundle = mMessege.getData();
            final String collectionId = bundle.getString("CATEGORY_ID");

            final String SortOrder = bundle.getString("SORT_ORDER");
            CategoryModel categoryModel = null;
            if (bundle.containsKey(mContext.getString(ShopifyAppResourceIds.string.categorymodel))) {
                categoryModel = (CategoryModel) bundle.getSerializable(mContext.getString(ShopifyAppResourceIds.string.categorymodel));
            }
            final Messenger mMessenger = mMessege.replyTo;

            MainThreadHandler threadHandler = MainThreadHandler.create();
            ProductListLoader loader = new ProductListLoader(threadHandler, SDKUtility.graphClient(), mContext, mContext.getString(ShopifyAppResourceIds.string.source_screen_plp));
            ArrayList<String> filter = categoryModel.getTagsForCategory();
            loader.loadProductsByTags(collectionId, "", SortOrder, filter, new ProductsCallback<ArrayList<ProductModel>, String, Boolean>() {

                @Override
                public void onResponse(ArrayList<ProductModel> productModels, String nextPageCursor, Boolean isLoadMore) {
                    try {
                        Message msg = Message.obtain(null, 13);
                        Bundle bundle = new Bundle();
                        // products_end is true when the loader reports no further page.
                        if (!isLoadMore) {
                            bundle.putBoolean("products_end", true);
                        } else {
                            bundle.putBoolean("products_end", false);
                        }
                        bundle.putSerializable(mContext.getResources().getString(ShopifyAppResourceIds.string.product_list), productModels);
                        // The next cursor goes back in TAG for the following page.
                        bundle.putString("TAG", nextPageCursor);
                        bundle.putBoolean("REQUEST_STATUS", true);
                        msg.setData(bundle);
                        mMessenger.send(msg);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onError(Throwable throwable) {
                    try {
                        Message msg = Message.obtain(null, 13);
                        Bundle bundle = new Bundle();
                        bundle.putBoolean("REQUEST_STATUS", false);
                        msg.setData(bundle);
                        mMessenger.send(msg);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            });
        } catch (Exception e) {
            new ExceptionReportTask(mContext, e, AppGlobals.clientInfo.getApp_id(), "", getClass().getSimpleName()).execute();
        }

    }


    /**
     * Starts the order capture request.
     */

    private void _handleTransactionRequest(Message message) {

        OrderCaptureRequest orderCaptureRequest = new OrderCaptureRequest(message.replyTo, mContext);
        orderCaptureRequest.requestOrderCapture();
    }





    /**
     * Handle all product search request, creates a bundle and sends back to Main app.
     */
    private void _handleProductSearchRequest(Message mMessege) {

        // Searches by the keywords string with the cursor in TAG and replies under code 7, echoing
        // the keyword in both success and error replies.
        Bundle bundle = mMessege.getData();
        if (bundle != null) {
            final String keyword = bundle.getString(mContext.getString(ShopifyAppResourceIds.string.keywords));
            final String cursor = bundle.getString("TAG");
            bundle.putString(mContext.getString(ShopifyAppResourceIds.string.tag_analytics_macro_source_screen), mContext.getString(ShopifyAppResourceIds.string.source_screen_search));
            final Messenger mMessenger = mMessege.replyTo;
            MainThreadHandler threadHandler = MainThreadHandler.create();
            ProductSearchLoader2 loader = new ProductSearchLoader2(threadHandler, SDKUtility.graphClient(), mContext, mContext.getString(ShopifyAppResourceIds.string.source_screen_search));
            loader.loadProductsSearch(keyword, cursor, new ProductsCallback<ArrayList<ProductModel>, String, Boolean>() {

                @Override
                public void onResponse(ArrayList<ProductModel> productModels, String nextPageCursor, Boolean hasnextPage) {
                    try {
                        Message msg = Message.obtain(null, 7);
                        Bundle bundle = new Bundle();
                        bundle.putString(mContext.getString(ShopifyAppResourceIds.string.keywords), keyword);
                        if (!hasnextPage) {
                            bundle.putBoolean("products_end", true);
                        } else {
                            bundle.putBoolean("products_end", false);
                        }
                        Utility utility = Utility.getInstance(mContext);
                        // Out-of-stock display uses the search setting.
                        boolean showOutOfStockProducts = utility.showOutOfStockProducts(mContext.getString(ShopifyAppResourceIds.string.show_out_of_stock_products_search));
                        bundle.putBoolean(mContext.getString(ShopifyAppResourceIds.string.json_key_show_out_of_stock_products), showOutOfStockProducts);
                        bundle.putSerializable(mContext.getResources().getString(ShopifyAppResourceIds.string.product_list), productModels);
                        bundle.putString("TAG", nextPageCursor);
                        bundle.putBoolean("REQUEST_STATUS", true);
                        msg.setData(bundle);
                        mMessenger.send(msg);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onError(Throwable throwable) {
                    try {
                        Message msg = Message.obtain(null, 7);
                        Bundle bundle = new Bundle();
                        bundle.putString(mContext.getString(ShopifyAppResourceIds.string.keywords), keyword);
                        // Errors carry status no_api_call and the keyword.
                        bundle.putString(mContext.getString(ShopifyAppResourceIds.string.status), "no_api_call");
                        bundle.putBoolean("REQUEST_STATUS", false);
                        msg.setData(bundle);
                        mMessenger.send(msg);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }


       else{
            try {
                Message msg = Message.obtain(null, 7);
                Bundle bundle1 = new Bundle();

                bundle1.putBoolean("REQUEST_STATUS", false);

                msg.setData(bundle1);

                mMessege.replyTo.send(msg);
            } catch (Exception e) {
                new ExceptionReportTask(mContext, e, AppGlobals.clientInfo.getApp_id(), "", getClass().getSimpleName()).execute();
            }
        }


    }



    /**
     * Handles native login requests.
     * Reports whether the customer is logged in, sends the login configuration,
     * or logs in with the given email and password.
     */
    private void _handleNativeLoginRequest(Message message) {
        // TAG is_user_loged_in answers code 8 with the login state and any account settings; TAG
        // config answers the login button flag, guest login true and the share message; no TAG
        // means an email and password login, which needs network.
        try {
            Bundle bundle = message.getData();
            if (bundle != null) {
                if (bundle.containsKey("TAG")) {
                    String tag = bundle.getString("TAG");
                    if (tag.equalsIgnoreCase(mContext.getResources().getString(ShopifyAppResourceIds.string.is_user_loged_in))) {

                        Utility utility = Utility.getInstance(mContext);
                        Bundle bundle1 = new Bundle();

                        String customer_account_settings = Utility.getInstance(mContext).getCustomerAccountSettings();

                        if(!TextUtils.isEmpty(customer_account_settings)) {
                            bundle1.putString(mContext.getString(ShopifyAppResourceIds.string.customer_account), customer_account_settings);
                        }

                        //Creating message and sending back to Main App.
                        Message msg = Message.obtain(null, 8);
                        bundle1.putString("TAG", mContext.getResources().getString(ShopifyAppResourceIds.string.is_user_loged_in));
                        bundle1.putBoolean("REQUEST_STATUS", true);
                        // The login state comes from Utility.IsUserLoggedIn.
                        bundle1.putBoolean(mContext.getString(ShopifyAppResourceIds.string.is_user_loged_in), utility.IsUserLoggedIn());
                        msg.setData(bundle1);
                        message.replyTo.send(msg);
                    } else if (tag.equalsIgnoreCase(mContext.getResources().getString(ShopifyAppResourceIds.string.config))) {
                        try {
                            // The share message is the app_share_message1 format string filled
                            // with the client app name.
                            String share_message = String.format(mContext.getString(ShopifyAppResourceIds.string.app_share_message1), AppGlobals.clientInfo.getName());
                            Message msg = Message.obtain(null, message.what);
                            Bundle bundle1 = new Bundle();
                            bundle1.putBoolean("REQUEST_STATUS", true);
                            bundle1.putString("TAG", mContext.getString(ShopifyAppResourceIds.string.config));
                            JSONObject configObj = new JSONObject();
                            SharedPreferences preferences = mContext.getSharedPreferences(mContext.getPackageName(), Context.MODE_PRIVATE);

                            boolean isNativeLogin = preferences.getBoolean(mContext.getString(ShopifyAppResourceIds.string.tag_isNativeLogin), false);

                            boolean isLoginBtnReq = false;
                            String customer_account_settings;

                            // The login button is shown only when native login is on and the
                            // account settings are stored and not disabled; native login on with
                            // settings optional gives true, empty settings give false.
                            if (isNativeLogin && !TextUtils.isEmpty(customer_account_settings = Utility.getInstance(mContext).getCustomerAccountSettings())) {
                                if (!customer_account_settings.equalsIgnoreCase(mContext.getString(ShopifyAppResourceIds.string.disabled))) {
                                    isLoginBtnReq = true;
                                } else {
                                    isLoginBtnReq = false;
                                }
                            }


                            configObj.put(mContext.getString(ShopifyAppResourceIds.string.is_login_btn_req), isLoginBtnReq);
                            // Guest login is always offered.
                            configObj.put(mContext.getString(ShopifyAppResourceIds.string.guest_login), true);
                            configObj.put(mContext.getString(ShopifyAppResourceIds.string.share_app), share_message);
                            bundle1.putString(mContext.getString(ShopifyAppResourceIds.string.config), configObj.toString());
                            msg.setData(bundle1);
                            message.replyTo.send(msg);
                        } catch (Exception e) {
                            new ExceptionReportTask(mContext, e, AppGlobals.clientInfo.getApp_id(), "", getClass().getSimpleName()).execute();
                        }
                    }
                } else {
                    NetworkChecker networkChecker = NetworkChecker.getInstance(mContext);
                    if (networkChecker.isNetworkAvailable()) {
                        String email = bundle.getString(mContext.getResources().getString(ShopifyAppResourceIds.string.email));
                        String password = bundle.getString(mContext.getResources().getString(ShopifyAppResourceIds.string.password));
                        // LoginHandler logs in and replies under the request code.
                        LoginHandler loginHandler = new LoginHandler(message.what, message.replyTo, mContext, email, password);
                        loginHandler.login();
                    } else {
                        // Offline login answers failure with the check_internet message.
                        Message msg = Message.obtain(null, message.what);
                        Bundle bundle1 = new Bundle();
                        bundle1.putBoolean("REQUEST_STATUS", false);
                        bundle1.putString(mContext.getResources().getString(ShopifyAppResourceIds.string.message), mContext.getResources().getString(ShopifyAppResourceIds.string.check_internet));
                        msg.setData(bundle1);
                        message.replyTo.send(msg);
                    }
                }
            }
        } catch (Exception e) {
            new ExceptionReportTask(mContext, e, AppGlobals.clientInfo.getApp_id(), "", getClass().getSimpleName()).execute();
        }

    }





    /**
     * Logs out of a previewed app by clearing the app state, the local database and the preferences.
     */
    private void _handlePreviewLogoutRequest(Message message) {
        try {
            // Clears AppState, the database wishlist, cart and key-value cache, then both the
            // package preferences and the caching preferences, and replies under code 24. The
            // reply carries REQUEST_STATUS false even when everything was cleared.
            Bundle bundle = message.getData();
            boolean isFromPreviewMain = bundle.getBoolean("isFromPreviewMain", false);
            Message msg = Message.obtain(null, 24);
            Bundle bundle1 = new Bundle();
            bundle1.putBoolean("REQUEST_STATUS", false);
            // AppState is reset, its banner, wishlist and cart lists emptied and its change flag
            // cleared.
            appDataHandler.resetState();
            appDataHandler.clearSliderBanners();
            appDataHandler.clearTopBanners();
            appDataHandler.clearWishList();
            appDataHandler.clearCart();
            appDataHandler.setHasChanges(false);

            ShopDatabaseHelper helper = new ShopDatabaseHelper(mContext);
            helper.clearWishList();
            // The key-value cache goes too, so no cached layout products survive.
            helper.clearCart();
            helper.clearKeyValues();
            SharedPreferences preferences = mContext.getSharedPreferences(mContext.getPackageName(), Context.MODE_PRIVATE);
            SharedPreferences.Editor prefEditor = preferences.edit();
            // commit writes synchronously, so the preferences are empty before the reply is sent.
            prefEditor.clear();
            prefEditor.commit();

            // caching is the second preferences file, the one that holds the cached home
            // arrangement.
            preferences = mContext.getSharedPreferences("caching", Context.MODE_PRIVATE);
            prefEditor = preferences.edit();
            prefEditor.clear();
            prefEditor.commit();

            msg.setData(bundle1);
            message.replyTo.send(msg);
        } catch (Exception e) {
            new ExceptionReportTask(mContext, e, AppGlobals.clientInfo.getApp_id(), "", getClass().getSimpleName()).execute();
        }
    }

  private void _handleNativeLogoutRequest(Message msg) {
    try {
      Bundle data = msg.getData();
      String strSourceScreen = "";
      // The source screen defaults to empty when the request does not name one; LogoutHandler does
      // the rest and replies itself.
      if (data != null && data.containsKey(mContext.getString(ShopifyAppResourceIds.ShopifyStringResourceIds.tag_analytics_macro_source_screen)))
        strSourceScreen = data.getString(mContext.getString(ShopifyAppResourceIds.ShopifyStringResourceIds.tag_analytics_macro_source_screen), "");

      LogoutHandler logoutHandler = new LogoutHandler(msg.what, msg.replyTo, mContext, strSourceScreen);
      logoutHandler.execute();

    } catch (Exception e) {

      new ExceptionReportTask(mContext, e, AppGlobals.clientInfo.getApp_id(), "", getClass().getSimpleName()).execute(new String[0]);

    }
  }

  /**
   * TAG init returns the registration form; TAG register sends the form fields to RegisterHandler
   * when online, else answers failure with the check_internet message. Any other tag gets no
   * reply, and a null tag throws to the caller.
   */
  private void _handleNativeRegisterRequest(Message msg) {
    Bundle data = msg.getData();
    if (data != null) {
      String tag = data.getString("TAG");
      if (tag.equalsIgnoreCase(mContext.getResources().getString(ShopifyAppResourceIds.ShopifyStringResourceIds.init))) {
        _handleInitRegisterFormRequest(msg);
      } else if (tag.equalsIgnoreCase(mContext.getResources().getString(ShopifyAppResourceIds.ShopifyStringResourceIds.register))) {
        if (NetworkChecker.getInstance(mContext).isNetworkAvailable()) {
          // Form fields arrive as a list under the list key.
          ArrayList formFields = (ArrayList) data.getSerializable(mContext.getResources()
              .getString(ShopifyAppResourceIds.ShopifyStringResourceIds.list));
          RegisterHandler registerHandler = new RegisterHandler(msg.what, msg.replyTo, mContext, formFields);
          registerHandler.register();
        } else {
          // No connection: answer the request with a failure message
          try {
            Message responseMessage = Message.obtain(null, msg.what);
            Bundle bundle = new Bundle();
            bundle.putBoolean("REQUEST_STATUS", false);
            bundle.putString("TAG", tag);
            bundle.putString(mContext.getResources().getString(ShopifyAppResourceIds.ShopifyStringResourceIds.message),
                mContext.getResources().getString(ShopifyAppResourceIds.ShopifyStringResourceIds.check_internet));
            responseMessage.setData(bundle);
            msg.replyTo.send(responseMessage);
          } catch (Exception e) {
            new ExceptionReportTask(mContext, e, AppGlobals.clientInfo.getApp_id(), "", getClass().getSimpleName()).execute(new String[0]);
          }
        }
      }
    }
  }

  private void _handleInitRegisterFormRequest(Message msg) {
    try {
      // The code 20 reply carries the registration form JSON string resource under the list key.
      Message responseMessage = Message.obtain(null, 20);
      Bundle bundle = new Bundle();
      bundle.putBoolean("REQUEST_STATUS", true);
      bundle.putString("TAG", mContext.getString(
          ShopifyAppResourceIds.ShopifyStringResourceIds.init));
      bundle.putString(mContext.getString(ShopifyAppResourceIds.ShopifyStringResourceIds.list),
          mContext.getString(ShopifyAppResourceIds.ShopifyStringResourceIds.register_form_json));
      responseMessage.setData(bundle);
      msg.replyTo.send(responseMessage);
    } catch (Exception e) {

      new ExceptionReportTask(mContext, e, AppGlobals.clientInfo.getApp_id(), "", getClass().getSimpleName()).execute(new String[0]);

    }
  }

  /**
   * Always answers failure under the request code.
   */
  private void _handleCustomCollectionRequest(Message msg) {
    try {
      Message responseMessage = Message.obtain(null, msg.what);
      Bundle bundle = new Bundle();
      bundle.putBoolean("REQUEST_STATUS", false);
      responseMessage.setData(bundle);
      msg.replyTo.send(responseMessage);
    } catch (Exception e) {
      new ExceptionReportTask(mContext, e, "shopify", "", getClass().getSimpleName());
    }
  }

  /**
   * When both home promo and banner images are off, sends two failure replies, one under the
   * request code and one under code 3, sharing one bundle; otherwise BannerLoader dispatches the
   * banners itself.
   */
  private void _handleBannerDataRequest(Message msg) {

    SharedPreferences sharedPreferences = mContext.getSharedPreferences(mContext.getPackageName(), Context.MODE_PRIVATE);
    boolean showPromoHomeImages = sharedPreferences.getBoolean(mContext.getString(ShopifyAppResourceIds.ShopifyStringResourceIds.tag_show_promo_images_on_home), true);
    boolean showBannerHomeImages = sharedPreferences.getBoolean(mContext.getString(ShopifyAppResourceIds.ShopifyStringResourceIds.tag_show_banner_images_on_home), true);
    if (!showPromoHomeImages && !showBannerHomeImages) {
      Bundle bundle = new Bundle();
      bundle.putBoolean("REQUEST_STATUS",false);
      // SHOW is false in both replies.
      bundle.putBoolean("SHOW",false);
      Message responseMessage = Message.obtain(null, msg.what);
      responseMessage.setData(bundle);
      Message mToSend = Message.obtain(null,3);
      mToSend.setData(bundle);
      try {
        msg.replyTo.send(responseMessage);
        msg.replyTo.send(mToSend);
      } catch (RemoteException e) {
        new ExceptionReportTask(mContext, e, AppGlobals.clientInfo.getApp_id(), "", getClass().getSimpleName()).execute(new String[0]);
      }
    } else {
      BannerLoader bannerLoader = new BannerLoader(msg.what, msg.replyTo, mContext);
      bannerLoader.dispatchBanners();
    }
  }

  private void _handleCartOutOfStockRequest(Message msg) {
    try {
      Bundle bundle = msg.getData();
      bundle.getStringArrayList(mContext.getString(
          ShopifyAppResourceIds.ShopifyStringResourceIds.list));
    } catch (Exception e) {
      new ExceptionReportTask(mContext, e, AppGlobals.clientInfo.getApp_id(), "", getClass().getSimpleName()).execute(new String[0]);
    }

  }

  /**
   * Loads menu categories with MenuCategoryLoader and forwards each result under the request code;
   * on error it marks the category request done, empties AppState's menu categories and clears the
   * busy flag before replying failure.
   */
  private void _handleCategoryResponse(Message msg) {
    final int requestId = msg.what;
    final Messenger replyTo = msg.replyTo;

    final MenuCategoryLoader menuCategoryLoader = new MenuCategoryLoader(mContext);
    // Loader work is subscribed on io and results observed on the main thread.
    menuCategoryLoader.fetchCategories()
        .observeOn(AndroidSchedulers.mainThread())
        .subscribeOn(Schedulers.io())
        .subscribe(new Observer<Bundle>() {
          @Override
          public void onSubscribe(Disposable d) {

          }

          @Override
          public void onNext(Bundle bundle) {
            try {
              Message responseMessgage = Message.obtain(null, requestId);
              responseMessgage.setData(bundle);
              replyTo.send(responseMessgage);
            } catch (Exception e) {
            }
          }

          @Override
          public void onError(Throwable e) {
            AppState.categoryRequestDone = true;
            // Menu categories are emptied so no partial list remains.
            AppState.getMenuCategories().clear();

            appDataHandler.setBusy(false);
            try {
              Message responseMessgage = Message.obtain(null, requestId);
              Bundle bundle = new Bundle();
              bundle.putBoolean("REQUEST_STATUS", false);
              responseMessgage.setData(bundle);
              replyTo.send(responseMessgage);

            } catch (Exception e1) {
              e1.printStackTrace();
            }
          }

          @Override
          public void onComplete() {

          }
        });
  }

  /**
   * Answers per-screen configuration under the request code, picked by TAG: cart order details,
   * product, home tab, more page, cart, detail-page analytics and search. The category tag gets no
   * reply, and neither does a tag with no branch.
   */
  private void _handleConfigRequest(Message msg) {
    try {
      Bundle data = msg.getData();
      if (data != null && data.containsKey("TAG")) {
        String tag = data.getString("TAG");

        if (tag.equals(mContext.getResources().getString(ShopifyAppResourceIds.ShopifyStringResourceIds.cart_order_details))) {
          Message pMessageMoreResponse = Message.obtain(null, msg.what);
          Bundle moreConfigurationBundle = new Bundle();
          moreConfigurationBundle.putString("TAG", mContext.getString(ShopifyAppResourceIds.ShopifyStringResourceIds.config));
          moreConfigurationBundle.putBoolean("REQUEST_STATUS", true);
          // Cart order details and filter are both turned off for this screen.
          moreConfigurationBundle.putBoolean(mContext.getResources().getString(ShopifyAppResourceIds.ShopifyStringResourceIds.cart_order_details), false);
          moreConfigurationBundle.putBoolean(mContext.getResources().getString(ShopifyAppResourceIds.ShopifyStringResourceIds.filter), false);
          pMessageMoreResponse.setData(moreConfigurationBundle);
          msg.replyTo.send(pMessageMoreResponse);
        }
        if (tag.equals(mContext.getResources().getString(ShopifyAppResourceIds.ShopifyStringResourceIds.product))) {
          Message pMessageMoreResponse = Message.obtain(null, msg.what);
          Bundle moreConfigurationBundle = new Bundle();
          moreConfigurationBundle.putString("TAG", mContext.getString(ShopifyAppResourceIds.ShopifyStringResourceIds.config));
          moreConfigurationBundle.putBoolean("REQUEST_STATUS", true);
          moreConfigurationBundle.putBoolean(mContext.getResources().getString(ShopifyAppResourceIds.ShopifyStringResourceIds.filter), false);
          pMessageMoreResponse.setData(moreConfigurationBundle);
          msg.replyTo.send(pMessageMoreResponse);
        } else if (tag.equals(mContext.getResources().getString(ShopifyAppResourceIds.ShopifyStringResourceIds.home_tab))) {

          Message pMessageMoreResponse = Message.obtain(null, msg.what);
          Bundle moreConfigurationBundle = new Bundle();
          boolean isArrangementChanged = false;
          // Home layouts are built only when send_list is true; otherwise the reply carries just
          // TAG and success.
          if (data.getBoolean("send_list")) {
            // The home feature is looked up by a fixed feature id in the app JSON; when it is
            // absent the layout keys are left out too.
            JSONObject jsonObjectHome = AppFunctions.getInstance(mContext).getFeatureById("24");
            if (jsonObjectHome != null) {
              PreferenceHelper preferenceHelper = PreferenceHelper.getInstance(mContext);
              String layoutid = !jsonObjectHome.isNull("layout_id") ? jsonObjectHome.getString("layout_id") : "";
              // Layout id 33 clears the cached banner responses and home product list and sets the
              // first-launch marker; any other layout clears the cached arrangement instead.
              if (layoutid.equalsIgnoreCase("33")) {
                preferenceHelper.putString(mContext.getPackageName(), mContext.getString(ShopifyAppResourceIds.ShopifyStringResourceIds.custom_banner_response), "");
                preferenceHelper.putString(mContext.getPackageName(), mContext.getString(ShopifyAppResourceIds.ShopifyStringResourceIds.smart_banner_response), "");
                preferenceHelper.putString(mContext.getPackageName(), mContext.getString(ShopifyAppResourceIds.ShopifyStringResourceIds.home_product_cached_list_json), "");
                preferenceHelper.putString(mContext.getPackageName(), "is_first_launch", "is_first_launch");
                preferenceHelper.putBoolean(mContext.getPackageName(), mContext.getString(ShopifyAppResourceIds.ShopifyStringResourceIds.home_product_cached_list_is_featured), false);
              } else preferenceHelper.putString("caching", "home_arrangement", "");

              JSONObject elements_json;
              JSONObject configuration;
              JSONArray arrangements = new JSONArray();
              // Example: for a layout other than 33 this read returns the empty string just
              // written, so the fresh list is sent and isArrangementChanged stays false.
              String cached_arrangement_list = preferenceHelper.getString("caching", "home_arrangement", "");


              try {
                elements_json = jsonObjectHome.getJSONObject("elements_json");
                configuration = elements_json.getJSONObject("configuration");
                // The arrangement lives at elements_json.configuration.arrangement; if any level
                // is missing the empty array stays.
                arrangements = configuration.getJSONArray("arrangement");


              } catch (Exception ex) {


              }

              String currentArrangementList = arrangements.toString();
              // A change counts only when a cached list exists and its JSON text differs from the
              // current one.
              isArrangementChanged = !TextUtils.isEmpty(cached_arrangement_list) && !cached_arrangement_list.equals(currentArrangementList);

              // The current arrangement is always parsed, even when the cached one is what gets
              // sent under list.
              ArrayList<LayoutModel> layoutModels = getArrangementList(arrangements);


              ArrayList<LayoutModel> cachedLayoutModels;
              // Example: cached [A] and current [A,B] send the layouts of [A] under list, those of
              // [A,B] under new_list and is_new_updates_available true; with no cache the current
              // layouts go under list.
              if (TextUtils.isEmpty(cached_arrangement_list)) {
                cachedLayoutModels = null;
                moreConfigurationBundle.putSerializable(mContext.getString(ShopifyAppResourceIds.ShopifyStringResourceIds.list), layoutModels);
              } else {
                // Cached layouts are rebuilt from the cached JSON, pulling products from the
                // database again.
                cachedLayoutModels = getArrangementList(new JSONArray(cached_arrangement_list));
                moreConfigurationBundle.putSerializable(mContext.getString(ShopifyAppResourceIds.ShopifyStringResourceIds.list), cachedLayoutModels);
                if (isArrangementChanged) moreConfigurationBundle.putSerializable("new_list", layoutModels);
              }
              moreConfigurationBundle.putBoolean("is_new_updates_available", isArrangementChanged);


              // The cache is overwritten with a non-empty current arrangement; an empty current
              // one clears the cache only when it differed from a cached one.
              if (arrangements.length() > 0) {
                preferenceHelper.putString("caching", "home_arrangement", currentArrangementList);
              } else if (isArrangementChanged) {
                //no arrangement given in new app json
                //clear preference
                preferenceHelper.putString("caching", "home_arrangement", "");
              }

            }

          }

          moreConfigurationBundle.putString("TAG", mContext.getString(ShopifyAppResourceIds.ShopifyStringResourceIds.config));
          moreConfigurationBundle.putBoolean("REQUEST_STATUS", true);
          pMessageMoreResponse.setData(moreConfigurationBundle);
          msg.replyTo.send(pMessageMoreResponse);
        } else if (tag.equals(mContext.getResources().getString(ShopifyAppResourceIds.ShopifyStringResourceIds.more_page))) {

          Message pMessageMoreResponse = Message.obtain(null, msg.what);
          Bundle moreConfigurationBundle = new Bundle();
          moreConfigurationBundle.putString("TAG", mContext.getString(ShopifyAppResourceIds.ShopifyStringResourceIds.config));
          SharedPreferences sharedPreferences = mContext.getSharedPreferences(mContext.getPackageName(), Context.MODE_PRIVATE);
          boolean showContactUs = sharedPreferences.getBoolean(mContext.getString(ShopifyAppResourceIds.ShopifyStringResourceIds.tag_showContactUs), true);
          boolean showYourLove = sharedPreferences.getBoolean(mContext.getString(ShopifyAppResourceIds.ShopifyStringResourceIds.tag_show_love), true);

          moreConfigurationBundle.putBoolean(mContext.getString(ShopifyAppResourceIds.ShopifyStringResourceIds.is_show_your_love), showYourLove);

          // Titles stored as the literal text null are left out of the reply.
          String mTitle = sharedPreferences.getString(mContext.getString(ShopifyAppResourceIds.ShopifyStringResourceIds.tag_more_title), "");
          String infoTitle = sharedPreferences.getString(mContext.getString(ShopifyAppResourceIds.ShopifyStringResourceIds.tag_info_title), "");
          String loveTitle = sharedPreferences.getString(mContext.getString(ShopifyAppResourceIds.ShopifyStringResourceIds.tag_show_love_title), "");
          String contactustitle = sharedPreferences.getString(mContext.getString(ShopifyAppResourceIds.ShopifyStringResourceIds.tag_showContactUs_title), "");
          if (mTitle != null && !mTitle.equalsIgnoreCase("null"))
            moreConfigurationBundle.putString(mContext.getString(ShopifyAppResourceIds.ShopifyStringResourceIds.tag_more_title), mTitle);
          if (infoTitle != null && !infoTitle.equalsIgnoreCase("null"))
            moreConfigurationBundle.putString(mContext.getString(ShopifyAppResourceIds.ShopifyStringResourceIds.tag_info_title), infoTitle);
          if (loveTitle != null && !loveTitle.equalsIgnoreCase("null"))
            moreConfigurationBundle.putString(mContext.getString(ShopifyAppResourceIds.ShopifyStringResourceIds.tag_show_love_title), loveTitle);
          if (contactustitle != null && !contactustitle.equalsIgnoreCase("null"))
            moreConfigurationBundle.putString(mContext.getString(ShopifyAppResourceIds.ShopifyStringResourceIds.tag_showContactUs_title), contactustitle);

          moreConfigurationBundle.putBoolean(mContext.getString(ShopifyAppResourceIds.ShopifyStringResourceIds.is_contact_us), showContactUs);

          moreConfigurationBundle.putBoolean("REQUEST_STATUS", true);
          pMessageMoreResponse.setData(moreConfigurationBundle);
          msg.replyTo.send(pMessageMoreResponse);
        } else if (tag.equals(mContext.getResources().getString(ShopifyAppResourceIds.ShopifyStringResourceIds.cart))) {
          Message cartConfigResponse = Message.obtain(null, msg.what);
          Bundle cartConfigBundle = new Bundle();
          cartConfigBundle.putString("TAG", mContext.getString(ShopifyAppResourceIds.ShopifyStringResourceIds.config));

          // Cart integrations are read from the cart feature's elements_json.integrations: its
          // name becomes the title and each arrangement entry becomes one or more
          // IntegrationsModels.
          JSONObject cartFeatureJSONObject = AppFunctions.getInstance(mContext).getFeatureById(mContext.getString(ShopifyAppResourceIds.ShopifyStringResourceIds.config_shop_cart));
          if (cartFeatureJSONObject != null) {

            try {

              JSONObject elements_json = cartFeatureJSONObject.getJSONObject("elements_json");
              JSONObject integrationsJsonObject = elements_json.getJSONObject("integrations");

              if (integrationsJsonObject.has("name"))
                cartConfigBundle.putString(mContext.getResources().getString(ShopifyAppResourceIds.ShopifyStringResourceIds.title), integrationsJsonObject.getString("name"));

              JSONArray arrangement = integrationsJsonObject.getJSONArray("arrangement");
              ArrayList<IntegrationsModel> ls = new ArrayList<>();

              for (int x = 0; x < arrangement.length(); x++) {
                JSONObject jo = arrangement.getJSONObject(x);
                String type = jo.getString("type");
                // A note_attributes entry expands into one model per nested integration;
                // local_delivery ones take their id from name and, when time_slot_api has a url, a
                // CartLocalDeliveryModel holding that url as details.
                if (type.equals("note_attributes")) {
                  JSONArray integsArray = jo.getJSONArray("integrations");
                  for (int i = 0; i < integsArray.length(); i++) {
                    IntegrationsModel model = new IntegrationsModel();
                    jo = integsArray.getJSONObject(i);

                    if (jo.has("required"))
                      model.setRequired(jo.getBoolean("required"));

                    String typeLocalDelivey = jo.getString("type");
                    model.setType(typeLocalDelivey);
                    if (typeLocalDelivey.equals("local_delivery")) {
                      if (jo.has("time_slot_api")) {
                        JSONObject timeSlot = jo.getJSONObject("time_slot_api");
                        if (timeSlot.has("url")) {
                          CartLocalDeliveryModel cartmodel = new CartLocalDeliveryModel();
                          cartmodel.setUrl(timeSlot.getString("url"));
                          model.setDetailsObject(cartmodel);
                        }
                      }
                      model.setId(jo.getString("name"));
                    }
                    ls.add(model);
                  }

                } else {
                  // Other entry types are added only when show is true; text entries carry their
                  // line count as details, 3 when no_of_lines is absent.
                  if (jo.getBoolean("show")) {
                    IntegrationsModel model = new IntegrationsModel();
                    if (jo.has("required"))
                      model.setRequired(jo.getBoolean("required"));

                    model.setType(type);
                    if (type.equals("text")) {
                      int noOfLines = 3;
                      if (jo.has("no_of_lines"))
                        noOfLines = jo.getInt("no_of_lines");

                      model.setDetailsObject(noOfLines);
                    }
                    // Non-note entries take their label from label, which must exist.
                    model.setLabel(jo.getString("label"));
                    ls.add(model);
                  }
                }
              }
              // The list is attached only if parsing finished with at least one model; a parse
              // error drops it while the reply still reports success.
              if (ls.size() > 0) {
                cartConfigBundle.putSerializable(mContext.getResources().getString(ShopifyAppResourceIds.ShopifyStringResourceIds.integrations), ls);
              }

            } catch (Exception e) {
              e.getMessage();
            }


          }
          cartConfigBundle.putBoolean("REQUEST_STATUS", true);
          // Coupon is reported off for the cart.
          cartConfigBundle.putBoolean(mContext.getResources().getString(ShopifyAppResourceIds.ShopifyStringResourceIds.coupon), false);
          cartConfigResponse.setData(cartConfigBundle);
          msg.replyTo.send(cartConfigResponse);
        } else if (tag.equals(mContext.getResources().getString(ShopifyAppResourceIds.ShopifyStringResourceIds.tag_analytics_pdp))) {
          Message moreConfigurationResponse = Message.obtain(null, msg.what);
          Bundle moreConfigurationBundle = new Bundle();
          JSONObject configJson = new JSONObject();
          moreConfigurationBundle.putBoolean("REQUEST_STATUS", true);
          SharedPreferences sharedPreferences = mContext.getSharedPreferences(mContext.getPackageName(), Context.MODE_PRIVATE);
          // Shipping-charge, more-section and buy-now flags, each defaulting to true, go out as a
          // JSON string; this reply has no TAG.
          boolean showSC = sharedPreferences.getBoolean(mContext.getString(ShopifyAppResourceIds.ShopifyStringResourceIds.tag_displayShppingCharges), true);
          boolean showMoreSection = sharedPreferences.getBoolean(mContext.getString(ShopifyAppResourceIds.ShopifyStringResourceIds.tag_moreInfoFromPDP), true);
          boolean show_buy_now = sharedPreferences.getBoolean(mContext.getString(ShopifyAppResourceIds.ShopifyStringResourceIds.show_buy_now), true);
          configJson.put(mContext.getString(ShopifyAppResourceIds.ShopifyStringResourceIds.shipping_charge), showSC);
          configJson.put(mContext.getString(ShopifyAppResourceIds.ShopifyStringResourceIds.is_more_section), showMoreSection);
          configJson.put(mContext.getString(ShopifyAppResourceIds.ShopifyStringResourceIds.show_buy_now), show_buy_now);
          moreConfigurationBundle.putString(mContext.getString(ShopifyAppResourceIds.ShopifyStringResourceIds.config), configJson.toString());
          moreConfigurationResponse.setData(moreConfigurationBundle);
          msg.replyTo.send(moreConfigurationResponse);
        } else if (tag.equals(mContext.getResources().getString(ShopifyAppResourceIds.ShopifyStringResourceIds.category))) {

        } else if (tag.equals(mContext.getResources().getString(ShopifyAppResourceIds.ShopifyStringResourceIds.search))) {
          /*update config request for pagination*/
          Message searchConfigResponse = Message.obtain(null, msg.what);
          Bundle searchConfigBundle = new Bundle();
          searchConfigBundle.putString("TAG", mContext.getString(ShopifyAppResourceIds.ShopifyStringResourceIds.config));
          SharedPreferences sharedPreferences = mContext.getSharedPreferences(mContext.getPackageName(), Context.MODE_PRIVATE);
          // The pagination flag defaults to true.
          boolean is_Pagionation = sharedPreferences.getBoolean(mContext.getString(ShopifyAppResourceIds.ShopifyStringResourceIds.tag_pagination), true);
          searchConfigBundle.putBoolean(mContext.getString(ShopifyAppResourceIds.ShopifyStringResourceIds.is_pagination), is_Pagionation);
          searchConfigBundle.putBoolean("REQUEST_STATUS", true);
          searchConfigResponse.setData(searchConfigBundle);
          msg.replyTo.send(searchConfigResponse);
        }

      }

    } catch (Exception e) {
      new ExceptionReportTask(mContext, e, AppGlobals.clientInfo.getApp_id(), "", getClass().getSimpleName()).execute(new String[0]);
    }
  }

    /**
     * Builds the arrangement list from a JSON array of layout entries.
     *
     * @param jsonArray
     * @return ArrayList(LayoutModel)
     */
    private ArrayList<LayoutModel> getArrangementList(JSONArray jsonArray) {
        // Each array entry becomes a LayoutModel whose position is its index and whose limit,
        // type, id, layout_id and name default to 0 or empty when null. Banner-like types get a
        // banner list with the limit capped to its size, staggered gets nested layout models, and
        // productcollection and products get products from the database cache keyed by id. An
        // exception stops the loop and returns the layouts built so far.
        ArrayList<LayoutModel> arrayList = new ArrayList<>();
        try {
            ShopDatabaseHelper dbHandler = new ShopDatabaseHelper(mContext);
            Utility utility = Utility.getInstance(mContext);
            ProductParser productParser = new ProductParser(mContext);
            int arrayListLength = jsonArray.length();
            for (int i = 0; i < arrayListLength; i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                LayoutModel model = new LayoutModel();
                model.setPosition(i);
                int limit = 0;
                if (!jsonObject.isNull("limit")) {
                    limit = jsonObject.getInt("limit");
                }
                model.setLimit(limit);
                String type = "";
                if (!jsonObject.isNull("type")) {
                    type = jsonObject.getString("type");
                }
                model.setType(type);
                String id = "";
                if (!jsonObject.isNull("id")) {
                    id = jsonObject.getString("id");
                }
                model.setId(id);
                String layout_id = "";
                if (!jsonObject.isNull("layout_id")) {
                    layout_id = jsonObject.getString("layout_id");
                }
                model.setLayout_id(layout_id);
                String name = "";
                if (!jsonObject.isNull("name")) {
                    name = jsonObject.getString("name");
                }
                model.setName(name);
                // banner, promo, animated_promo and announcement_promo all fill the list the same
                // way; only banner also keeps a slide time.
                if (type.equalsIgnoreCase("banner")) {
                    ArrayList<BannerModel> list = getBannerList(utility, productParser, jsonObject);
                    model.setList(list);
                    if (model.getList() == null) {
                        model.setLimit(0);
                    } else {
                        int bannerModelArrayListSize = model.getList().size();
                        if (model.getLimit() > bannerModelArrayListSize) {
                            model.setLimit(bannerModelArrayListSize);
                        }
                    }
                    // Banner layouts keep their slide time as a string.
                    if(!jsonObject.isNull("slide_time")){
                        String timer=jsonObject.getString("slide_time");
                        model.setTimer(timer);
                    }
                } else if (type.equalsIgnoreCase("promo") || type.equalsIgnoreCase("animated_promo")) {
                    ArrayList<BannerModel> list = getBannerList(utility, productParser, jsonObject);
                    model.setList(list);
                    if (model.getList() == null) {
                        model.setLimit(0);
                    } else {
                        int bannerModelArrayListSize = model.getList().size();
                        if (model.getLimit() > bannerModelArrayListSize) {
                            model.setLimit(bannerModelArrayListSize);
                        }
                    }
                } else if (type.equalsIgnoreCase("announcement_promo")) {
                    ArrayList<BannerModel> list = getBannerList(utility, productParser, jsonObject);
                    model.setList(list);
                    if (model.getList() == null) {
                        model.setLimit(0);
                    } else {
                        int bannerModelArrayListSize = model.getList().size();
                        if (model.getLimit() > bannerModelArrayListSize) {
                            model.setLimit(bannerModelArrayListSize);
                        }
                    }
                } else if (type.equalsIgnoreCase("staggered")) {
                    ArrayList<LayoutModel> list = new ArrayList<>();
                    JSONArray jsonArray1 = jsonObject.getJSONArray("data");
                    int jsonArray1Len = jsonArray1.length();
                    // Each staggered cell gets its own banner list and capped limit; a cell
                    // without limit reuses the last limit read, the parent's or the previous
                    // cell's.
                    for (int j = 0; j < jsonArray1Len; j++) {
                        JSONObject jsonObject1 = jsonArray1.getJSONObject(j);
                        LayoutModel layoutModel = new LayoutModel();
                        if (!jsonObject1.isNull("limit")) {
                            limit = jsonObject1.getInt("limit");
                        }
                        layoutModel.setLimit(limit);
                        ArrayList<BannerModel> list1 = getBannerList(utility, productParser, jsonObject1);
                        layoutModel.setList(list1);
                        if (layoutModel.getList() == null) {
                            layoutModel.setLimit(0);
                        } else {
                            int bannerModelArrayListSize = layoutModel.getList().size();
                            if (layoutModel.getLimit() > bannerModelArrayListSize) {
                                layoutModel.setLimit(bannerModelArrayListSize);
                            }
                        }
                        list.add(layoutModel);
                    }
                    // Staggered cells go into generic_object, not the banner list.
                    model.setGeneric_object(list);
                } else if (type.equalsIgnoreCase("productcollection")) {
                    // Collection layouts get a CategoryModel with the layout id as collection id,
                    // empty tags and the optional sort type, which the category-product handler
                    // reads when refreshing.
                    CategoryModel categoryModel = new CategoryModel();
                    categoryModel.setCategory_id(id);
                    categoryModel.setTags("");
                    if(!jsonObject.isNull("sort_type")){
                        String sort_type=jsonObject.getString("sort_type");
                        categoryModel.setSortOrder(sort_type);
                    }
                    model.setCategoryModel(categoryModel);
                    // Products come from the JSON cached under the layout id by the layout product
                    // handlers.
                    ArrayList<ProductModel> productArray = productParser.parseProductsFromArray(dbHandler.getKeyValue(id), mContext.getString(ShopifyAppResourceIds.ShopifyStringResourceIds.source_screen_home));
                    model.setProductModel(productArray);
                    if (productArray != null) {
                        int productArraySize = productArray.size();
                        // The limit is capped only when the cache has products: limit 8 with 5
                        // cached products gives 5, while with none cached it stays 8.
                        if (model.getLimit() > productArraySize && productArraySize > 0) {
                            model.setLimit(productArraySize);
                        }
                    }
                } else if (type.equalsIgnoreCase("products")) {
                    ArrayList<ProductModel> productArray = productParser.parseProductsFromArray(dbHandler.getKeyValue(id), mContext.getString(ShopifyAppResourceIds.ShopifyStringResourceIds.source_screen_home));
                    if (productArray != null) {
                        // For products layouts the cached list is reordered by
                        // Utility.sortProductsByIds using the id string.
                        productArray = Utility.sortProductsByIds(id,productArray);
                        model.setProductModel(productArray);
                        int productArraySize = productArray.size();
                        if (model.getLimit() > productArraySize && productArraySize > 0) {
                            model.setLimit(productArraySize);
                        }
                    }
                }
                arrayList.add(model);
            }

        } catch (Exception e) {

        }
        return arrayList;
    }

    /**
     * Turns the data array of a layout entry into banners. An entry needs a non-empty image_url
     * and show true, and entries whose end_time lies in the past are skipped. Shown banners get
     * positions 0, 1, 2 in order, skipping hidden ones.
     */
    private ArrayList<BannerModel> getBannerList(Utility utility, ProductParser productParser, JSONObject jsonObject) {
        ArrayList<BannerModel> list = new ArrayList<>();
        try {
            JSONArray jsonArray1 = jsonObject.getJSONArray("data");
            int j2 = 0;
            int jsonArray1Len = jsonArray1.length();
            for (int j = 0; j < jsonArray1Len; j++) {
                JSONObject jsonObject1 = jsonArray1.getJSONObject(j);
                BannerModel mapModel = new BannerModel();
                String title = "";
                if (!jsonObject1.isNull("title")) {
                    title = jsonObject1.getString("title");
                }
                mapModel.setBanner_name(title);
                String banner_id = "";
                if (!jsonObject1.isNull("banner_id")) {
                    banner_id = jsonObject1.getString("banner_id");
                }
                mapModel.setBanner_id(banner_id);
                String image_url = "";
                if (!jsonObject1.isNull("image_url")) {
                    image_url = jsonObject1.getString("image_url");
                }
                // Entries without an image are skipped entirely.
                if (!TextUtils.isEmpty(image_url)) {
                    mapModel.setBanner_url(image_url);
                    String url = "";
                    if (jsonObject1.isNull("url") == false) {
                        url = jsonObject1.getString("url");
                    }
                    String web_url = "";
                    if (!jsonObject1.isNull("web_url")) {
                        web_url = jsonObject1.getString("web_url");
                    }
                    mapModel.setWeb_url(web_url);
                    String sort_order = "";
                    if (jsonObject1.isNull("sort_order") == false) {
                        sort_order = jsonObject1.getString("sort_order");
                    }
                    String type_of_banner = "";
                    if (!jsonObject1.isNull("link_type")) {
                        type_of_banner = jsonObject1.getString("link_type");
                    }
                    mapModel.setType_of_banner(type_of_banner);
                    String view_type = "";
                    if (!jsonObject1.isNull("view_type")) {
                        view_type = jsonObject1.getString("view_type");
                    }
                    mapModel.setView_type(view_type);
                    if (!jsonObject1.isNull("image_type")) {
                        String image_type = jsonObject1.getString("image_type");
                        mapModel.setImage_type(image_type);
                    }
                    if (!jsonObject1.isNull("handle")) {
                        String handle = jsonObject1.getString("handle");
                    }
                    if (!jsonObject1.isNull("tags")) {
                        String tags = jsonObject1.getString("tags");
                    }
                    if (!jsonObject1.isNull("start_time")) {
                        String start_time = jsonObject1.getString("start_time");
                        mapModel.setStart_time(start_time);
                    }
                    if (!jsonObject1.isNull("end_time")) {
                        String end_time = jsonObject1.getString("end_time");
                        mapModel.setEnd_time(end_time);
                        if (!TextUtils.isEmpty(end_time)) {
                            try {
                                // end_time is epoch milliseconds; formatting in GMT and parsing
                                // back truncates it to whole seconds before comparing with now. A
                                // non-numeric value throws, is ignored, and the banner stays.
                                DateFormat formatter = new SimpleDateFormat(
                                        "MM/dd/yyyy HH:mm:ss");
                                TimeZone tz = TimeZone.getTimeZone("GMT");
                                formatter.setTimeZone(tz);
                                String backToString = formatter.format(Long
                                        .parseLong(end_time));
                                Date toDate = formatter.parse(backToString);
                                Calendar cal = Calendar.getInstance(tz);
                                Date currentDate = cal.getTime();
                                // Expired banners are skipped
                                if (currentDate.after(toDate)) {
                                    continue;
                                }

                            } catch (Exception e) {
                            }
                        }
                    }
                    boolean show = false;
                    if (jsonObject1.isNull("show") == false) {
                        show = jsonObject1.getBoolean("show");
                    }
                    if (show) {
                        // j2 counts only shown banners: data items hidden, shown, shown get
                        // positions 0 and 1, while the category position below uses the raw index,
                        // 1 and 2.
                        mapModel.setPosition(j2);
                        j2++;
                        // Category and sub-category links get a CategoryModel whose id is
                        // banner_id and whose name is the title.
                        if (type_of_banner.equalsIgnoreCase(mContext.getString(ShopifyAppResourceIds.ShopifyStringResourceIds.category)) || type_of_banner.equalsIgnoreCase(mContext.getString(ShopifyAppResourceIds.ShopifyStringResourceIds.sub_categories))) {
                            CategoryModel categoryModel = new CategoryModel();
                            categoryModel.setCategory_id(banner_id);
                            categoryModel.setCategory_name(title);
                            categoryModel.setIsAvailable(true);
                            categoryModel.setPosition(j);
                            categoryModel.setSortOrder(sort_order);
                            // Absolute http or https URLs are kept as given.
                            if (image_url.startsWith("http://") || image_url.startsWith("https://")) {
                                mapModel.setBanner_url(image_url);

                            } else {
                                // Relative image paths are prefixed with the shop URL as stored,
                                // with no scheme added.
                                String full_url = utility.getShop_url() + image_url;
                                mapModel.setBanner_url(full_url);
                            }

                            // Tags for the category come from the entry's url value through
                            // ProductParser.
                            productParser.applyCategoryTags(categoryModel, url);
                            mapModel.setCategoryModel(categoryModel);
                        }
                        mapModel.setIsAvailable(show);
                        list.add(mapModel);
                    }
                }
            }
        } catch (Exception e) {

        }
        return list;
    }

    /**
     * TAG picks list, add, update, delete, config, countries, states or cities, and a guest_email
     * picks the guest path. An unknown tag gets no reply, and a null tag throws to the caller
     * since only the branches have try blocks.
     */
    private void _handleAddressRequest(Message msg) {
        Message reply = null;
        Bundle bundle = null;
        bundle = msg.getData();
        if (bundle != null) {
            String TAG = bundle.getString("TAG");
            String guest_email = "";
            if (bundle.containsKey(mContext.getString(ShopifyAppResourceIds.ShopifyStringResourceIds.guest_email))) {
                guest_email = bundle.getString(mContext.getString(ShopifyAppResourceIds.ShopifyStringResourceIds.guest_email));
            }
            if (TAG.equalsIgnoreCase(mContext.getResources().getString(ShopifyAppResourceIds.ShopifyStringResourceIds.list))) {
                try {
                    // Logged-in lists go through CustomerLoginHandler; a guest gets AddressTask
                    // with a model holding only the email.
                    if (TextUtils.isEmpty(guest_email)) {
                        CustomerLoginHandler customerLoginHandler = new CustomerLoginHandler(msg.what, msg.replyTo, mContext, TAG);
                        customerLoginHandler.login();
                    } else {
                        AddressModel addressModel = new AddressModel();
                        addressModel.setEmail(guest_email);
                        AddressTask addressTask = new AddressTask(msg.what, msg.replyTo, mContext, addressModel, TAG);
                        addressTask.dispatch();
                    }
                } catch (Exception e) {
                    ExceptionReportTask exceptionReportTask = new ExceptionReportTask(mContext, e, AppGlobals.clientInfo.getApp_id(), "", this.getClass().getSimpleName());
                    exceptionReportTask.execute();
                }
            } else if (TAG.equalsIgnoreCase(mContext.getResources().getString(ShopifyAppResourceIds.ShopifyStringResourceIds.add))
                    || TAG.equalsIgnoreCase(mContext.getResources().getString(ShopifyAppResourceIds.ShopifyStringResourceIds.tag_update))
                    || TAG.equalsIgnoreCase(mContext.getResources().getString(ShopifyAppResourceIds.ShopifyStringResourceIds.delete))) {
                try {
                    if (TextUtils.isEmpty(guest_email)) {
                        // Logged-in edits use AppState's selected address with AddressTask2; guest
                        // edits use the address_model from the bundle.
                        AddressModel addressModel = appDataHandler.getSelectedAddress();
                        AddressTask2 addressTask = new AddressTask2(msg.what, msg.replyTo, mContext, addressModel, TAG);
                        addressTask.performAction();
                    } else {
                        AddressModel addressModel = (AddressModel) bundle.getSerializable(mContext.getResources().getString(ShopifyAppResourceIds.ShopifyStringResourceIds.address_model));
                        AddressTask addressTask = new AddressTask(msg.what, msg.replyTo, mContext, addressModel, TAG);
                        addressTask.dispatch();
                    }
                } catch (Exception e) {
                    ExceptionReportTask exceptionReportTask = new ExceptionReportTask(mContext, e, AppGlobals.clientInfo.getApp_id(), "", this.getClass().getSimpleName());
                    exceptionReportTask.execute();
                }
            } else if (TAG.equalsIgnoreCase(mContext.getResources().getString(ShopifyAppResourceIds.ShopifyStringResourceIds.config))) {
                try {
                    reply = Message.obtain(null, msg.what);
                    bundle = new Bundle();
                    bundle.putBoolean("REQUEST_STATUS", true);
                    bundle.putString("TAG", mContext.getString(ShopifyAppResourceIds.ShopifyStringResourceIds.config));
                    JSONObject jsonObject = new JSONObject();
                    // Edit and remove are always allowed.
                    jsonObject.put(mContext.getString(ShopifyAppResourceIds.ShopifyStringResourceIds.my_address_edit_avail), true);
                    jsonObject.put(mContext.getString(ShopifyAppResourceIds.ShopifyStringResourceIds.my_address_remove_avail), true);
                    bundle.putString(mContext.getString(ShopifyAppResourceIds.ShopifyStringResourceIds.config), jsonObject.toString());
                    reply.setData(bundle);
                    msg.replyTo.send(reply);
                } catch (Exception e) {
                    ExceptionReportTask exceptionReportTask = new ExceptionReportTask(mContext, e, AppGlobals.clientInfo.getApp_id(), "", this.getClass().getSimpleName());
                    exceptionReportTask.execute();
                }
            } else if (TAG.equalsIgnoreCase(mContext.getResources().getString(ShopifyAppResourceIds.ShopifyStringResourceIds.countries))) {
                try {
                    reply = Message.obtain(null, msg.what);
                    bundle = new Bundle();
                    bundle.putBoolean("REQUEST_STATUS", true);
                    bundle.putString("TAG", TAG);
                    // Countries, states and cities answer success with empty lists.
                    ArrayList<String> countries = new ArrayList<>();
                    bundle.putSerializable(mContext.getString(ShopifyAppResourceIds.ShopifyStringResourceIds.countries), countries);
                    reply.setData(bundle);
                    msg.replyTo.send(reply);
                } catch (Exception e) {
                    ExceptionReportTask exceptionReportTask = new ExceptionReportTask(mContext, e, AppGlobals.clientInfo.getApp_id(), "", this.getClass().getSimpleName());
                    exceptionReportTask.execute();
                }
            } else if (TAG.equalsIgnoreCase(mContext.getResources().getString(ShopifyAppResourceIds.ShopifyStringResourceIds.states))) {
                try {
                    reply = Message.obtain(null, msg.what);
                    bundle = new Bundle();
                    bundle.putBoolean("REQUEST_STATUS", true);
                    bundle.putString("TAG", TAG);
                    ArrayList<String> states = new ArrayList<>();
                    bundle.putSerializable(mContext.getString(ShopifyAppResourceIds.ShopifyStringResourceIds.states), states);
                    reply.setData(bundle);
                    msg.replyTo.send(reply);
                } catch (Exception e) {
                    ExceptionReportTask exceptionReportTask = new ExceptionReportTask(mContext, e, AppGlobals.clientInfo.getApp_id(), "", this.getClass().getSimpleName());
                    exceptionReportTask.execute();
                }
            } else if (TAG.equalsIgnoreCase(mContext.getResources().getString(ShopifyAppResourceIds.ShopifyStringResourceIds.cities))) {
                try {
                    reply = Message.obtain(null, msg.what);
                    bundle = new Bundle();
                    bundle.putBoolean("REQUEST_STATUS", true);
                    bundle.putString("TAG", TAG);
                    ArrayList<String> cities = new ArrayList<>();
                    bundle.putSerializable(mContext.getString(ShopifyAppResourceIds.ShopifyStringResourceIds.cities), cities);
                    reply.setData(bundle);
                    msg.replyTo.send(reply);
                } catch (Exception e) {
                    ExceptionReportTask exceptionReportTask = new ExceptionReportTask(mContext, e, AppGlobals.clientInfo.getApp_id(), "", this.getClass().getSimpleName());
                    exceptionReportTask.execute();
                }
            }
        } else {
            try {
                reply = Message.obtain(null, msg.what);
                bundle = new Bundle();
                bundle.putBoolean("REQUEST_STATUS", false);
                reply.setData(bundle);
                msg.replyTo.send(reply);
            } catch (Exception e) {
                ExceptionReportTask exceptionReportTask = new ExceptionReportTask(mContext, e, AppGlobals.clientInfo.getApp_id(), "", this.getClass().getSimpleName());
                exceptionReportTask.execute();
            }
        }
    }


    /**
     * Answers shipping-charge and more-section flags, both defaulting to true, as a JSON string
     * with success and no TAG.
     */
    private void _handleConfigShippingChargeRequest(Message msg) {
        Message reply = null;
        Bundle bundle = null;
        try {
            reply = Message.obtain(null, msg.what);
            bundle = new Bundle();
            JSONObject jsonObject = new JSONObject();
            bundle.putBoolean("REQUEST_STATUS", true);
            SharedPreferences mSharedPreferences = mContext.getSharedPreferences(mContext.getPackageName(), Context.MODE_PRIVATE);
            boolean showShippingCharges = mSharedPreferences.getBoolean(mContext.getString(ShopifyAppResourceIds.ShopifyStringResourceIds.tag_displayShppingCharges), true);
            boolean moreInfoFromPdp = mSharedPreferences.getBoolean(mContext.getString(ShopifyAppResourceIds.ShopifyStringResourceIds.tag_moreInfoFromPDP), true);
            jsonObject.put(mContext.getString(ShopifyAppResourceIds.ShopifyStringResourceIds.shipping_charge), showShippingCharges);
            jsonObject.put(mContext.getString(ShopifyAppResourceIds.ShopifyStringResourceIds.is_more_section), moreInfoFromPdp);
            bundle.putString(mContext.getString(ShopifyAppResourceIds.ShopifyStringResourceIds.config), jsonObject.toString());
            reply.setData(bundle);
            msg.replyTo.send(reply);
        } catch (Exception e) {
            ExceptionReportTask exceptionReportTask = new ExceptionReportTask(mContext, e, AppGlobals.clientInfo.getApp_id(), "", this.getClass().getSimpleName());
            exceptionReportTask.execute();
        }
    }

    /**
     * Builds the order-complete data: payment due when SDK settings exist, the track-order flag,
     * then either a failure title and message, a CheckoutHandler that completes and replies when
     * SDK settings exist, or a fixed thank-you title and message.
     */
    private void _handlePaymentSuccessRequest(Message msg) {
        Bundle extras = msg.getData();
        try {
            Message reply = Message.obtain(null, msg.what);
            Bundle bundle = new Bundle();
            JSONObject data = new JSONObject();
            bundle.putBoolean("REQUEST_STATUS", true);
            bundle.putString("TAG", mContext.getString(ShopifyAppResourceIds.ShopifyStringResourceIds.config));
            Utility utility = Utility.getInstance(mContext);
            // Payment due is read only when both SDK values are set.
            if (!TextUtils.isEmpty(utility.get_Sdk_api_key()) && !TextUtils.isEmpty(utility.get_Sdk_App_ID())) {
                SDKUtility sdkUtility = SDKUtility.getInstance(mContext);
                // A current checkout is needed here; without one this throws and only the
                // exception report runs.
                String payment_due = sdkUtility.getCheckoutNew().paymentDue;
                data.put(mContext.getString(ShopifyAppResourceIds.ShopifyStringResourceIds.payment_due), payment_due);
            }
            boolean showTrackOrder = false;
            SharedPreferences mSharedPreferences = mContext.getSharedPreferences(mContext.getPackageName(), Context.MODE_PRIVATE);
            boolean isUserAlreadyLoggedIn = utility.IsUserLoggedIn();
            boolean isGuest = false;
            // Guests always get track order false; logged-in customers get the stored flag,
            // default false.
            if (isUserAlreadyLoggedIn == true) {
                showTrackOrder = mSharedPreferences.getBoolean(mContext.getString(ShopifyAppResourceIds.ShopifyStringResourceIds.tag_showTrackOrder), false);
                data.put(mContext.getString(ShopifyAppResourceIds.ShopifyStringResourceIds.track_order_status), showTrackOrder);
            } else {
                data.put(mContext.getString(ShopifyAppResourceIds.ShopifyStringResourceIds.track_order_status), isGuest);
            }
            // A payment failure text in the request ends here with the fail title and that text.
            if (extras.containsKey(mContext.getString(ShopifyAppResourceIds.ShopifyStringResourceIds.tag_payment_failure))) {
                data.put(mContext.getString(ShopifyAppResourceIds.ShopifyStringResourceIds.message), extras.getString(mContext.getString(ShopifyAppResourceIds.ShopifyStringResourceIds.tag_payment_failure)));
                data.put(mContext.getString(ShopifyAppResourceIds.ShopifyStringResourceIds.title), mContext.getString(ShopifyAppResourceIds.ShopifyStringResourceIds.title_payment_fail));
                bundle.putString(mContext.getString(ShopifyAppResourceIds.ShopifyStringResourceIds.config), data.toString());
                reply.setData(bundle);
                msg.replyTo.send(reply);
            } else {
                if (!TextUtils.isEmpty(utility.get_Sdk_api_key()) && !TextUtils.isEmpty(utility.get_Sdk_App_ID())) {
                    // CheckoutHandler receives the prepared JSON and true, and sends the reply
                    // itself.
                    CheckoutHandler checkoutHandler = new CheckoutHandler(msg.what, msg.replyTo, mContext, data, true);
                    checkoutHandler.start();
                } else {
                    // Without SDK settings the reply is a fixed payment success message with the
                    // thank-you title.
                    data.put(mContext.getString(ShopifyAppResourceIds.ShopifyStringResourceIds.message), mContext.getString(ShopifyAppResourceIds.ShopifyStringResourceIds.payment_success));
                    data.put(mContext.getString(ShopifyAppResourceIds.ShopifyStringResourceIds.title), mContext.getString(ShopifyAppResourceIds.ShopifyStringResourceIds.title_thank_you));
                    bundle.putString(mContext.getString(ShopifyAppResourceIds.ShopifyStringResourceIds.config), data.toString());
                    reply.setData(bundle);
                    msg.replyTo.send(reply);
                }
            }
        } catch (Exception e) {
            ExceptionReportTask exceptionReportTask = new ExceptionReportTask(mContext, e, AppGlobals.clientInfo.getApp_id(), "", this.getClass().getSimpleName());
            exceptionReportTask.execute();
        }
    }

    private void _handleProductTitleRequest(Message msg) {
        Message reply = null;
        Bundle bundle = null;
        try {
            bundle = msg.getData();
            // get_featured_title picks the featured label, otherwise the all-products label;
            // either defaults to empty.
            boolean getFeaturedTitle = bundle.getBoolean(mContext.getString(ShopifyAppResourceIds.ShopifyStringResourceIds.get_featured_title), false);
            reply = Message.obtain(null, msg.what);
            bundle = new Bundle();
            bundle.putBoolean("REQUEST_STATUS", true);
            bundle.putString("TAG", mContext.getString(ShopifyAppResourceIds.ShopifyStringResourceIds.config));
            JSONObject jsonObject = new JSONObject();
            SharedPreferences mSharedPreferences = mContext.getSharedPreferences(mContext.getPackageName(), Context.MODE_PRIVATE);
            boolean isFeatureProductEnabled = mSharedPreferences.getBoolean(mContext.getString(ShopifyAppResourceIds.ShopifyStringResourceIds.tag_featured_products), true);
            if (getFeaturedTitle) {
                String labelFeaturedTag = mSharedPreferences.getString(mContext.getString(ShopifyAppResourceIds.ShopifyStringResourceIds.tag_feature_product_label), "");
                jsonObject.put(mContext.getString(ShopifyAppResourceIds.ShopifyStringResourceIds.message), labelFeaturedTag);
            } else {
                String labelAllProducts = mSharedPreferences.getString(mContext.getString(ShopifyAppResourceIds.ShopifyStringResourceIds.tag_all_product_label), "");
                jsonObject.put(mContext.getString(ShopifyAppResourceIds.ShopifyStringResourceIds.message), labelAllProducts);
            }
            bundle.putString(mContext.getString(ShopifyAppResourceIds.ShopifyStringResourceIds.config), jsonObject.toString());
            reply.setData(bundle);
            msg.replyTo.send(reply);
        } catch (Exception e) {
            ExceptionReportTask exceptionReportTask = new ExceptionReportTask(mContext, e, AppGlobals.clientInfo.getApp_id(), "", this.getClass().getSimpleName());
            exceptionReportTask.execute();
        }
    }

    /**
     * sort ArrayList on Discount
     */
    public ArrayList<ProductModel> sortOnDiscount(ArrayList<ProductModel> products) {

        // Puts discounted products first, ordered by percent discount of the first variant from
        // high to low, then all others in their original order. Every product needs at least one
        // variant, or the partition throws. Example: original 100 with price 80 is 20 percent;
        // original 0 counts as 0 and goes to the second group.
        ArrayList<ProductModel> sortedOnDiscount = new ArrayList<ProductModel>();   //array containing discounted products
        ArrayList<ProductModel> notDiscountedProduct = new ArrayList<ProductModel>(); //array containing products which are not discounted

        //seperate the discounted items and others
        for (int i = 0; i < products.size(); i++) {
            ArrayList<Variant> vl = products.get(i).getVariantList();
            float original_price = vl.get(0).getOriginal_price();  //0 is the index of default variant
            float price = vl.get(0).getPrice();

            float percentDiscount = 0;

            // A zero original price leaves the discount at 0 instead of dividing by zero.
            if (original_price != 0) {

                percentDiscount = ((original_price - price) * 100) / original_price; //formula to calculate discount

            }

            // Only a positive percentage counts as discounted, so a price at or above the original
            // stays in the second group.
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
                // Pairs where either product lacks variants stay in place.
                if (v1 != null && v1.size() > 0 && v2 != null && v2.size() > 0) {
                    try {
                        float originalPrice1 = v1.get(0).getOriginal_price();
                        float price1 = v1.get(0).getPrice();

                        float firstPrecentDiscount = 0;

                        if (originalPrice1 != 0) {
                            firstPrecentDiscount = ((originalPrice1 - price1) * 100) / originalPrice1;
                        }


                        float originalPrice2 = v2.get(0).getOriginal_price();
                        float price2 = v2.get(0).getPrice();

                        float secondPrecentDiscount = 0;

                        if (originalPrice2 != 0) {

                            secondPrecentDiscount = ((originalPrice2 - price2) * 100) / originalPrice2;
                        }


                        // Only a strictly smaller discount swaps, so equal discounts keep their
                        // order.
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

        // Sorts the list in place by first-variant price with a bubble sort, low to high or high
        // to low, and returns the same list; prices 5, 2, 9 ascending become 2, 5, 9. Pairs where
        // either product has no variants are left as they are.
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
                                if (firstPrice > secondPrice) {
                                    ProductModel temp = products.get(j);
                                    products.set(j, products.get(j + 1));
                                    products.set(j + 1, temp);
                                }
                            } else {
                                if (firstPrice < secondPrice) {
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


    /**
     * Sorts in place newest first by published_at, parsed as yyyy-MM-dd'T'HH:mm:ssZZ in UTC; a
     * pair with a missing date is not swapped, and a date that fails to parse is reported and the
     * pair skipped.
     */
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
                        // compareTo below 0 means the first item is older, so it swaps with the
                        // newer one after it.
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

    /**
     * Sends a buy-now event: product id, title, variant price, variant id and name and the
     * platform values as macros, with the detail-page feature name and the buy-now action.
     */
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

            if(com.facebook.FacebookSdk.isInitialized()){
            }
        }catch (Exception e){
            new ExceptionReportTask(mContext, e, AppGlobals.clientInfo.getApp_id(), "", this.getClass().getSimpleName()).execute();
        }
    }

    /**
     * Add-to-cart event with the same macros; the feature name defaults to the detail page, but a
     * tag_analytics_feature_name value in the request overrides it.
     */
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

            if(com.facebook.FacebookSdk.isInitialized()){
            }
        }catch (Exception e){
            new ExceptionReportTask(mContext, e, AppGlobals.clientInfo.getApp_id(), "", this.getClass().getSimpleName()).execute();
        }
    }

    /**
     * Edit-cart event with the previous and new quantity; the action macro is decrease when the
     * new quantity is lower and increase otherwise, so an unchanged quantity reports increase.
     */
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

    /**
     * Remove-from-cart event with the removed quantity; when the request bundle has an outOfStock
     * key, whatever its value, the out-of-stock removal action is used.
     */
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

    /**
     * Wishlist event: the passed action goes into the macros and send_ga is true only for the
     * added action, while the event action is add_to_favorite for both add and remove. The feature
     * name defaults to the detail page unless the request names one.
     */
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
            if(com.facebook.FacebookSdk.isInitialized()) {
            }
        }
        catch (Exception e){
            new ExceptionReportTask(mContext, e, AppGlobals.clientInfo.getApp_id(), "", this.getClass().getSimpleName()).execute();
        }

    }

    /**
     * Online, CountryListTask fetches and replies; offline, failure with the no-internet tag and
     * message; the else branch sends a bare failure.
     */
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
    /**
     * The email under the email key goes to PasswordResetHandler, which replies; any exception
     * here is only reported.
     */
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

    /**
     * SessionRenewTask replies by itself; the request bundle is only checked, not passed on.
     */
    private void _handleRenewSessionRequest(Message msg) {
        Bundle bundle = msg.getData();
        if(bundle!=null){
            SessionRenewTask task = new SessionRenewTask(msg.what,msg.replyTo,mContext);
            task.renewSession();
        }


    }
}
