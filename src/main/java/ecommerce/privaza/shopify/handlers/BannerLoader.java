/*
 * Fetches the home-page banner JSON over HTTP, stores the slider and promo banner lists in
 * AppState, and reports each section to a Messenger as message 2 (slider banners) or 3 (promo
 * banners). dispatchBanners subscribes to fetchBannerData on an io thread. The HTTP call runs
 * there, then handleResponse calls storeBanners, which calls parseBannerList and sets the hasNo
 * flags, and then emits 2, 3 or -1 per section. Emitted codes reach sendStatus on the main thread,
 * while -1 means the section was already handled inline by a fallback request or a direct "not
 * shown" message. A failed request goes to handleFailure, which runs each section's fallback.
 */
package ecommerce.privaza.shopify.handlers;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.os.StrictMode;
import android.text.TextUtils;

import ecommerce.privaza.shopify.R;
import ecommerce.privaza.shopify.cache.ProductParser;
import ecommerce.plobalapps.shopify.common.LibConstants;
import ecommerce.plobalapps.shopify.common.Utility;
import ecommerce.plobalapps.shopify.handlers.CollectionListTask;
import ecommerce.plobalapps.shopify.handlers.SmartCollectionsRequest;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import privaza.android.baselib.core.AppGlobals;
import privaza.android.baselib.core.AppState;
import privaza.android.baselib.core.ExceptionReportTask;
import privaza.android.baselib.core.Logger;
import privaza.android.baselib.model.BannerModel;
import privaza.android.baselib.model.CategoryModel;
import privaza.android.baselib.model.ImageInfo;

public class BannerLoader {

    private Messenger messenger = null;
    private Context context = null;
    private int what;
    private Utility utility;
    /**
     * Set to true when the slider section is enabled but yields no usable banner. It is only ever
     * set and never cleared, so it carries over if the same instance dispatches again.
     */
    private boolean hasNoBanners = false;
    /**
     * Same rule as hasNoBanners, for the promo (top) banner section.
     */
    private boolean hasNoPromoBanners = false;
    private ProductParser productParser;
    /**
     * Read once in the constructor and never changed afterwards; these gate both the parsing and
     * the reporting of each section.
     */
    boolean showPromoImages = false;
    boolean showBannerImages = false;

    public BannerLoader(int what, Messenger messenger, Context context) {
        this.what = what;
        this.messenger = messenger;
        this.context = context;
        utility = Utility.getInstance(context);
        productParser = new ProductParser(context);
        // Both switches come from the package-named preference file, and a missing key counts as
        // enabled.
        SharedPreferences sharedPreferences = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);

        showPromoImages = sharedPreferences.getBoolean(context.getString(R.string.tag_show_promo_images_on_home), true);
        showBannerImages = sharedPreferences.getBoolean(context.getString(R.string.tag_show_banner_images_on_home), true);
    }

    public void dispatchBanners() {

        // subscribeOn moves the subscribe body onto an io thread, and with it the blocking HTTP
        // call, the parsing and any fallback requests; observeOn delivers onNext and onError on
        // the main thread.
        fetchBannerData()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Observer<Integer>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(Integer status) {
                        sendStatus(status);

                    }

                    // Turns an emitted code into a Message whose what is that code (2 or 3), with
                    // REQUEST_STATUS true. It skips -1 because handleResponse has already reported
                    // that section, and it ignores any exception from the send.
                    public void sendStatus(final Integer toSend) {
                        try {
                            if (toSend != -1) {
                                Message msg = Message.obtain(null, toSend);
                                Bundle bundle = new Bundle();
                                // setData keeps the same Bundle object, so the flag added after it
                                // is still carried by the message.
                                msg.setData(bundle);
                                bundle.putBoolean("REQUEST_STATUS", true);
                                messenger.send(msg);
                            }
                        } catch (Exception e) {

                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Reached for a non-2xx reply, an exception from the call or the body
                        // read, or an exception caught inside handleResponse.
                        handleFailure();
                    }

                    @Override
                    public void onComplete() {

                    }
                });

    }

    public Observable<Integer> fetchBannerData() {

        // This relaxes StrictMode on the thread that calls this method, which is the caller's
        // thread; the io thread where subscribe later runs is not affected.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);
        String url = utility.getURL(LibConstants.REQUEST_TYPE.HOME_PAGE_BANNERS_REQUEST);
        // Both variants append with "&", so the base banners URL must already carry a query
        // string; preview builds also add app=preview.
        if (AppGlobals.clientInfo.is_preview_app()) {
            url += "&app=preview&" + context.getString(R.string.version_liquid);
        } else {
            url += "&" + context.getString(R.string.version_liquid);
        }
        Logger.log("Customer URL", url);
        OkHttpClient client = new OkHttpClient();
        final Request request = new Request.Builder()
                .url(url)
                .get()
                .build();

        return Observable.create(new ObservableOnSubscribe<Integer>() {
            @Override
            public void subscribe(ObservableEmitter<Integer> e) throws Exception {
                try {
                    Response response = client.newCall(request).execute();
                    boolean isSuccessful = response.isSuccessful();
                    if (isSuccessful) {
                        String responseStr = response.body().string();
                        handleResponse(responseStr, e);
                    }
                    if (!isSuccessful) {
                        e.onError(new Throwable(""));
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                    e.onError(ex);
                }
            }
        });

    }

    /**
     * Handles each section on its own. If the section is enabled, it falls back to
     * SmartCollectionsRequest for code 2 or CollectionListTask for code 3. If it is disabled, the
     * receiver gets a direct message with REQUEST_STATUS and SHOW both false.
     */
    public void handleFailure() {

        Logger.log("shopify", "Failed to get promo image");
        if (showBannerImages) {
            SmartCollectionsRequest smartCollectionsRequest = new SmartCollectionsRequest(2, messenger, context);
            smartCollectionsRequest.requestCollections();
        } else {
            Bundle bundle1 = new Bundle();
            bundle1.putBoolean("REQUEST_STATUS", false);
            bundle1.putBoolean("SHOW", false);
            Message msg1 = Message.obtain(null, 2);
            msg1.setData(bundle1);
            try {
                messenger.send(msg1);
            } catch (RemoteException e1) {
                new ExceptionReportTask(context, e1, AppGlobals.clientInfo.getApp_id(), "", getClass().getSimpleName()).execute();
            }
        }

        if (showPromoImages) {
            CollectionListTask task = new CollectionListTask(3, messenger, context);
            task.fetchCollections();
        } else {
            Bundle bundle1 = new Bundle();
            bundle1.putBoolean("REQUEST_STATUS", false);
            bundle1.putBoolean("SHOW", false);
            Message msg1 = Message.obtain(null, 3);
            msg1.setData(bundle1);
            try {
                messenger.send(msg1);
            } catch (RemoteException e1) {
                new ExceptionReportTask(context, e1, AppGlobals.clientInfo.getApp_id(), "", getClass().getSimpleName()).execute();
            }
        }
    }

    /**
     * storeBanners must run first, since the hasNo flags it sets decide between emitting the
     * section code and starting a fallback. For example, slider enabled with 3 usable entries and
     * promo enabled with none emits 2, then -1 while CollectionListTask(3) starts. The direct
     * sends here run on the io thread, unlike sendStatus.
     */
    public void handleResponse(String response, ObservableEmitter<Integer> e) {
        try {
            storeBanners(response);
            if (showBannerImages) {
                if (!hasNoBanners) {
                    e.onNext(2);
                } else {
                    e.onNext(-1);
                    SmartCollectionsRequest smartCollectionsRequest = new SmartCollectionsRequest(2, messenger, context);
                    smartCollectionsRequest.requestCollections();
                }
            } else {
                e.onNext(-1);
                Message msg = Message.obtain(null, 2);
                Bundle bundle = new Bundle();
                bundle.putBoolean("REQUEST_STATUS", false);
                bundle.putBoolean("SHOW", false);
                msg.setData(bundle);
                messenger.send(msg);
            }

            if (showPromoImages) {
                if (!hasNoPromoBanners) {
                    e.onNext(3);
                } else {
                    e.onNext(-1);
                    CollectionListTask task = new CollectionListTask(3, messenger, context);
                    task.fetchCollections();
                }
            } else {
                e.onNext(-1);
                Message msg = Message.obtain(null, 3);
                Bundle bundle = new Bundle();
                bundle.putBoolean("REQUEST_STATUS", false);
                bundle.putBoolean("SHOW", false);
                msg.setData(bundle);
                messenger.send(msg);
            }

        } catch (final Exception ex) {
            ex.printStackTrace();
            // onError then leads to handleFailure, which handles both sections again whatever was
            // emitted before the exception.
            e.onError(new Throwable(""));

            new ExceptionReportTask(context, ex, AppGlobals.clientInfo.getApp_id(), "", getClass().getSimpleName()).execute();
        }
    }

    private void storeBanners(String str) {
        AppState.getInstance(context);
        try {

            ArrayList<BannerModel> bannerModelList = null;
            JSONObject jsonObj = new JSONObject(str);
            // Both keys must be present as arrays even when a section is disabled. Otherwise
            // getJSONArray throws, and the catch marks every enabled section as empty.
            JSONArray bannersArray = jsonObj.getJSONArray("banners");
            JSONArray promoArray = jsonObj.getJSONArray("promo_banners");
            if (showBannerImages) {


                bannerModelList = parseBannerList(bannersArray);

                if (bannerModelList.size() > 0) {

                    SharedPreferences sharedPreferences = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
                    // -1, which is also the default when the key is unset, means no limit.
                    // Otherwise only the first bannerLimit parsed entries are kept; for example, 7
                    // parsed banners with limit 5 stores entries 0 to 4.
                    int bannerLimit = sharedPreferences.getInt(context.getString(R.string.tag_banner_limit), -1);
                    int actualSize = bannerModelList.size();
                    if (bannerLimit == -1) {
                        AppState.setSliderBanners(bannerModelList);
                    } else {
                        if (actualSize > bannerLimit) {
                            ArrayList<BannerModel> newBannerLimit = new ArrayList<BannerModel>();
                            for (int i = 0; i < bannerLimit; i++) {
                                newBannerLimit.add(i, bannerModelList.get(i));
                            }
                            AppState.setSliderBanners(newBannerLimit);
                        } else {
                            AppState.setSliderBanners(bannerModelList);
                        }
                    }

                } else {
                    // An enabled section with no usable entries leaves its AppState list unset
                    // here and is reported as empty by handleResponse.
                    hasNoBanners = true;
                }
            }

            if (showPromoImages) {
                bannerModelList = parseBannerList(promoArray);

                if (bannerModelList.size() > 0) {

                    SharedPreferences sharedPreferences = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
                    // Same limit rule as the slider list, applied to the top (promo) list through
                    // tag_promo_limit.
                    int promoLimit = sharedPreferences.getInt(context.getString(R.string.tag_promo_limit), -1);
                    int actualSize = bannerModelList.size();
                    if (promoLimit == -1) {
                        AppState.setTopBanners(bannerModelList);
                    } else {
                        if (actualSize > promoLimit) {
                            ArrayList<BannerModel> newBannerLimit = new ArrayList<BannerModel>();
                            for (int i = 0; i < promoLimit; i++) {
                                newBannerLimit.add(i, bannerModelList.get(i));
                            }
                            AppState.setTopBanners(newBannerLimit);
                        } else {
                            AppState.setTopBanners(bannerModelList);
                        }
                    }

                } else {
                    hasNoPromoBanners = true;
                }
            }
        } catch (Exception e) {
            // Any failure while reading the JSON marks each enabled section as empty, so
            // handleResponse starts that section's fallback.
            e.printStackTrace();
            if (showPromoImages) {
                hasNoPromoBanners = true;
            }
            if (showBannerImages) {
                hasNoBanners = true;
            }
        }
    }

    /**
     * Builds BannerModel entries in JSON array order. A JSONException stops the loop, is reported,
     * and whatever was added so far is still returned.
     */
    private ArrayList<BannerModel> parseBannerList(JSONArray tempArr) {
        ArrayList<BannerModel> bannerModelList = new ArrayList<BannerModel>();
        JSONObject tempObj = null;

        try {
            for (int i = 0; i < tempArr.length(); i++) {

                CategoryModel categoryModel = new CategoryModel();

                tempObj = tempArr.getJSONObject(i);
                // An absent or null field defaults to an empty string.
                String banner_id = "";
                String published_at = "";
                String banner_name = "";
                String url = "";
                String type = "";
                String src = "";
                String sortOrder = "";
                if (!tempObj.isNull("id")) {
                    banner_id = tempObj.getString("id");
                }
                if (!tempObj.isNull("published_at")) {
                    published_at = tempObj.getString("published_at");
                }
                if (!tempObj.isNull("title")) {
                    banner_name = tempObj.getString("title");
                }
                if (!tempObj.isNull("url")) {
                    url = tempObj.getString("url");
                }
                if (!tempObj.isNull("type")) {
                    type = tempObj.getString("type");
                }
                if (!tempObj.isNull("image")) {
                    src = tempObj.getString("image");
                }
                if (!tempObj.isNull("sort_order")) {
                    sortOrder = tempObj.getString("sort_order");
                }
                // Entries without an image are skipped entirely.
                if (!TextUtils.isEmpty(src)) {
                    BannerModel bannerModel = new BannerModel();
                    // Maps the server link type to a banner type string. Any other type leaves the
                    // banner type null, and the null check below then drops the entry.
                    if (type.equalsIgnoreCase("collection_link")) {
                        bannerModel.setType_of_banner(context.getString(R.string.category));
                    } else if (type.equalsIgnoreCase("product_link")) {
                        bannerModel.setType_of_banner(context.getString(R.string.product));
                    } else if (type.equalsIgnoreCase("page_link")) {
                        bannerModel.setType_of_banner(context.getString(R.string.webview));
                    } else if (type.equalsIgnoreCase("http_link")) {
                        bannerModel.setType_of_banner(context.getString(R.string.webview));
                    } else if (type.equalsIgnoreCase("blog_link")) {
                        bannerModel.setType_of_banner(context.getString(R.string.webview));
                    } else if (type.equalsIgnoreCase(context.getString(R.string.all_products))) {
                        bannerModel.setType_of_banner(context.getString(R.string.all_products));
                    } else if (type.equalsIgnoreCase(context.getString(R.string.no_link))) {
                        bannerModel.setType_of_banner(context.getString(R.string.no_link));
                    }

                    // An entry needs a non-empty published_at, except http_link, blog_link and
                    // all_products entries, which are kept without one. For example, a page_link
                    // with no published_at is dropped, while an http_link with none is kept.
                    boolean add = false;
                    if (!TextUtils.isEmpty(published_at)) {
                        add = true;
                    } else if (type.equalsIgnoreCase("http_link") || type.equalsIgnoreCase("blog_link") || type.equalsIgnoreCase(context.getString(R.string.all_products))) {
                        add = true;
                    }
                    if (bannerModel.getType_of_banner() != null && add) {
                        ImageInfo imageInfo = new ImageInfo();
                        imageInfo.setSrc(src);
                        categoryModel.setImageInfo(imageInfo);

                        // The banner and its category model share the same ImageInfo object.
                        bannerModel.setImageInfo(imageInfo);
                        bannerModel.setBanner_id(banner_id);
                        bannerModel.setParent_id(banner_id);
                        bannerModel.setBanner_name(banner_name);
                        bannerModel.setIsAvailable(true);
                        // Position is the index in the JSON array, so skipped entries leave gaps
                        // in the positions.
                        bannerModel.setPosition(i);
                        bannerModel.setPublished_at(published_at);
                        // Absolute http or https links are kept as they are. Anything else is
                        // prefixed with the shop URL; for example, /collections/sale becomes the
                        // shop URL followed by /collections/sale.
                        if (url.startsWith("http://") || url.startsWith("https://")) {
                            bannerModel.setBanner_url(url);
                        } else {
                            bannerModel.setBanner_url(utility.getShop_url() + url);
                        }

                        categoryModel.setCategory_id(banner_id);
                        categoryModel.setCategory_name(banner_name);
                        categoryModel.setIsAvailable(true);
                        categoryModel.setPosition(i);
                        categoryModel.setPublished_at(published_at);
                        categoryModel.setSortOrder(sortOrder);

                        // Category tags are derived from the raw link, not from the shop-prefixed
                        // banner URL.
                        productParser.applyCategoryTags(categoryModel, url);
                        bannerModel.setCategoryModel(categoryModel);

                        bannerModelList.add(bannerModel);
                    }

                }
            }
        } catch (JSONException e1) {
            e1.printStackTrace();
            new ExceptionReportTask(context, e1, AppGlobals.clientInfo.getApp_id(), "", getClass().getSimpleName()).execute();
        }
        return bannerModelList;
    }
}
