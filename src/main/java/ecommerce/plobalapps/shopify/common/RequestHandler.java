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
import ecommerce.plobalapps.shopify.buy3.callback.Callbacks.ProductsCallback;
import ecommerce.plobalapps.shopify.buy3.callback.Callbacks.ResponseCallback;
import ecommerce.plobalapps.shopify.buy3.products.ProductListLoader;
import ecommerce.plobalapps.shopify.buy3.products.ProductsByIdsLoader;
import ecommerce.plobalapps.shopify.buy3.util.MainThreadHandler;
import ecommerce.plobalapps.shopify.cache.ProductParser;
import ecommerce.plobalapps.shopify.database.ShopDatabaseHelper;
import ecommerce.plobalapps.shopify.delivery.DeliveryTimeSlots;
import ecommerce.plobalapps.shopify.handlers.CustomerDetailsFetcher;
import ecommerce.plobalapps.shopify.handlers.ProductSearchHandler;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;
import java.util.ArrayList;

import privaza.android.baselib.core.AppGlobals;
import privaza.android.baselib.core.AppState;
import privaza.android.baselib.core.ExceptionReportTask;
import privaza.android.baselib.core.Logger;
import privaza.android.baselib.model.CategoryModel;
import privaza.android.baselib.model.IntegrationsModel;
import privaza.android.baselib.model.LayoutModel;
import privaza.android.baselib.model.ProductModel;
import privaza.android.baselib.network.NetworkChecker;

public class RequestHandler implements Config {
    private Context mContext = null;
    private AppState appDataHandler;
    
    private static final String TAG = RequestHandler.class.getSimpleName();
    
    public RequestHandler(Context context) {
        super();
        this.mContext = context;
        appDataHandler = AppState.getInstance(mContext);
    }
    
    public boolean sendRequest(Message msg) {
        SharedPreferences prefs = mContext.getSharedPreferences(mContext
                .getPackageName(), Context.MODE_PRIVATE);
        
        boolean isPerformed = false;
        switch (msg.what) {
            case 2: {
                isPerformed = true;
                _handleBannerDataRequest(msg);
                break;
            }
            case 4:
                Logger.log(TAG, "ALL_CATEGORY_REQUEST");
                boolean isCategoryVisible = prefs.getBoolean(
                        mContext.getString(R.string.tag_is_category), true);
                if (isCategoryVisible) {
                    _handleCategoryResponse(msg);
                } else {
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

            case 5:
                isPerformed = true;
                _handleProductRequest(msg);
                break;

            case 3:
                isPerformed = true;
                break;

            case 6:
                isPerformed = true;
                _handleAllProductRequest(msg);
                break;
            
            case 7:
                isPerformed = true;
                _handleProductSearchRequest(msg);
                break;

            case 8:
                isPerformed = true;
                _handleNativeLoginRequest(msg);
                break;

            case 9:
                isPerformed = true;
                _handleCartRequest(msg);
                break;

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
                msg.what = 9;
                isPerformed = true;
                _handleShopRequest(msg);
                break;
            case 12:
                isPerformed = true;
                _handleGetSortingListRequest(msg);
                break;
            case 13:
                isPerformed = true;
                _handleSortedListRequest(msg);
                break;
            case 14:
                isPerformed = true;
                initLibData(msg);
                break;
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
            case 16:
                isPerformed = true;
                _handleCheckoutRequest(msg);
                break;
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
                if (!(featurePriceProductUI && (!TextUtils.isEmpty(featureProductCollectionId)))) {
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
                    Bundle dataBundle = msg.getData();
                    dataBundle.putBoolean(mContext.getString(R.string.tag_featured_products), featurePriceProductUI);
                    msg.setData(dataBundle);
                    _handleHomeProductRequest(msg);
                }
            break;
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
            case 20:
                _handleNativeRegisterRequest(msg);
                break;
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
            case 22:
                _handleAddressRequest(msg);
                break;
            case 23:
                _handleNativeLogoutRequest(msg);
                isPerformed = true;
                break;
            case 24:
                _handlePreviewLogoutRequest(msg);
                isPerformed = true;
                break;
            case 26:
                _handlePaymentOperationRequest(msg);
                isPerformed = true;
                break;
            case 27:
                handleOrderDetailRequest(msg);
                isPerformed = true;
                break;
            
            case 28:
                _handlePaymentSuccessRequest(msg);
                break;
            case 29:
                _handleProductTitleRequest(msg);
                break;
            case 31:
                _handleValidateRequest(msg);
                break;
            case 32:
                _handleConfigShippingChargeRequest(msg);
                break;
            
            case 34:
                _handleConfigRequest(msg);
                isPerformed = true;
                break;
            case 35:
                handleCouponRequest(msg);
                isPerformed = true;
                break;
            case 36:
                break;
            case 37:
                isPerformed = true;
                _handleGuestLoginRequest(msg);
                break;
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
            case 39:
                _handleCustomCollectionWithCategoryRequest(msg);
                break;
            case 40:
                _handleSmartCollectionWithCategoryRequest(msg);
                break;
            case 42:
                _handleCustomerAccountRequest(msg);
                isPerformed = true;
                break;
            case 43:
                _handlePlaceOrderRequest(msg);
                break;
            case 44:
                _handleShippingChargeRequest(msg);
                break;
            case 45:
                handleGiftCardRequest(msg);
                isPerformed = true;
                break;
            
            case 46:
                // save card request
                _handleCardDetailsRequest(msg);
                isPerformed = true;
                break;
            case 47:
                _handleCompleteCheckoutRequest(msg);
                isPerformed = true;
                break;
            case 48:
                _handleMyOrderRequest(msg);
                isPerformed = true;
                break;
            case 49:
                _handleCustomerDetailsRequest(msg);
                isPerformed = true;
                break;
            case 50:
                _handlePDPDescriptionRequest(msg);
                isPerformed = true;
                break;
            case 51:
                _handleGetCountryList(msg);
                isPerformed = true;
                break;
            case 52:
                _handleForgetPasswordRequest(msg);
                isPerformed = true;
                break;
            case 53:
                _handleRenewSessionRequest(msg);
                isPerformed = false;
                break;
            case 55:
                _handleCategoryProductRequest(msg);
                isPerformed = true;
                break;
            
            case 56:
                _handleProductIdsRequest(msg);
                isPerformed = true;
                break;
            case 57:
                _handleQRCodeRequest(msg);
                isPerformed = true;
                break;
            case 58:
                _handleGooglePayRequest(msg);
                isPerformed = true;
                break;
            case 59:
                _handleIntegrationsRequest(msg);
                isPerformed = true;
                break;
            
        }
        return isPerformed;
    }
    private void _handleIntegrationsRequest(Message msg) {
        try {
            Bundle data = msg.getData();
            // check for local delivery, if yes then fetch delivery slots
            if (data!=null && data.getString("TAG").equals(mContext.getString(R.string.cart)) && data.getString(mContext.getString(R.string.type)).equals("local_delivery")) {
                IntegrationsModel configModel = (IntegrationsModel) data.getSerializable("local_delivery");
                Messenger replyTo = msg.replyTo;
                final int what = msg.what;
                DeliveryTimeSlots task = new DeliveryTimeSlots(mContext, configModel, data);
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
    
    private void _handleQRCodeRequest(Message msg) {
        try {
            Bundle data = msg.getData();
            if (data != null) {
                String searchString = data.getString(mContext.getString(R.string.keywords));
    
                Messenger replyto = msg.replyTo;
    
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
    
    private void _handleProductIdsRequest(final Message msg) {
        try {
            final Bundle data = msg.getData();
            if (data != null) {
                final Messenger replyto = msg.replyTo;
                final LayoutModel lModel = (LayoutModel) data.getSerializable("layout_model");
                ProductsByIdsLoader loader = new ProductsByIdsLoader(MainThreadHandler.create(), SDKUtility
                        .graphClient(), mContext, mContext.getString(R.string.source_screen_home));
                loader.fetchProductsByIds(lModel.getId(), new ResponseCallback<ArrayList<ProductModel>>() {
                    @Override
                    public void onResponse(ArrayList<ProductModel> productModels) {
                        try {
                            // caching
                            ShopDatabaseHelper dbHelper=new ShopDatabaseHelper(mContext);
                            Gson gson = new Gson();
                            dbHelper.saveKeyValue(lModel.getId(),gson.toJson(productModels));
                            Message dataMsg = Message.obtain(null, 55);
                            lModel.setProductModel(productModels);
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
                            String prods=dbHelper.getKeyValue(lModel.getId());
                            bundle.putSerializable("layout_model",lModel);
                            if(!TextUtils.isEmpty(prods)) {
                                ArrayList<ProductModel> productModels=parser.parseProductsFromArray(prods,mContext.getString(R.string.source_screen_home));
                                lModel.setProductModel(productModels);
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
    
    private void _handleCategoryProductRequest(Message msg) {
        try {
            Bundle data = msg.getData();
            
            if (data != null) {
                final LayoutModel cModel = (LayoutModel) data.getSerializable("layout_model");
                CategoryModel categoryModel = cModel.getCategoryModel();
                String category_id = categoryModel.getCategory_id();
                String sortOrder = categoryModel.getSortOrder();


                data.putString(mContext.getString(R.string.tag_analytics_macro_source_screen), mContext.getString(R.string.source_screen_home));
                
                final Messenger messanger = msg.replyTo;
                ProductListLoader loader = new ProductListLoader(MainThreadHandler.create(), SDKUtility
                        .graphClient(), mContext, mContext.getString(R.string.source_screen_home));
                loader.loadProductsPage(category_id, "", sortOrder, null, cModel.getLimit() + 5, new ProductsCallback<ArrayList<ProductModel>, String, Boolean>() {
                    @Override
                    public void onResponse(ArrayList<ProductModel> products, String tag, Boolean hasNextPage) {
                        try {
                            // caching
                            ShopDatabaseHelper dbHelper=new ShopDatabaseHelper(mContext);
                            Gson gson = new Gson();
                            dbHelper.saveKeyValue(cModel.getId(),gson.toJson(products));
                            
                            Message dataMsg = Message.obtain(null, 55);
                            Bundle bundle = new Bundle();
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
                                    errorBundle.putBoolean("REQUEST_STATUS", true);
                                }else {
                                    errorBundle.putBoolean("REQUEST_STATUS", false);
                                }
                            }else {
                                ShopDatabaseHelper dbHelper = new ShopDatabaseHelper(mContext);
                                dbHelper.saveKeyValue(cModel.getId(), "");
                                errorBundle.putBoolean("REQUEST_STATUS", false);
                            }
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
    
    private void _handleCustomerDetailsRequest(Message msg) {
        Bundle data = msg.getData();
        if (data != null) {
            // first check if user has logged in or not?
            boolean isCustomerLoggedIn = Utility.getInstance(mContext).IsUserLoggedIn();
    
            if (isCustomerLoggedIn) {
                // do api call
                CustomerDetailsFetcher task = new CustomerDetailsFetcher(msg.what, msg.replyTo, mContext);
                task.start();
            } else {
                try {
                    Message dummymsg = Message.obtain(null,
                            50);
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
}
