/*
 * Fetches the store's custom collections over HTTP with basic auth and stores the published ones
 * that have images as top banners in `AppState`. `fetchCollections` sends the GET with this object
 * as the response handler. `onSuccess` runs the inner `CollectionParser` and then replies
 * REQUEST_STATUS true, while `onFailure` replies false. The parsed banners reach callers only
 * through `AppState`, never through the message.
 */
package ecommerce.plobalapps.shopify.handlers;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.text.TextUtils;

import ecommerce.privaza.shopify.ShopifyAppResourceIds;
import ecommerce.plobalapps.shopify.common.LibConstants;
import ecommerce.plobalapps.shopify.common.Utility;

import java.util.ArrayList;

import cz.msebera.android.httpclient.Header;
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
import privaza.android.baselib.network.BaseResponseHandler;
import privaza.android.baselib.network.NetworkRequestSender;

public class CollectionListTask extends BaseResponseHandler {

    private Messenger replyTo = null;
    private Context context = null;
    /**
     * Supplies the API key, token and request URL for the collection call.
     */
    private Utility utility;
    private int what;
    private boolean finished = false;

    public CollectionListTask(int what, Messenger replyTo, Context context) {
        this.what = what;
        this.replyTo = replyTo;
        this.context = context;
        utility = Utility.getInstance(this.context);
    }


    /**
     * Basic auth is set on the sender before `get`, so the credentials go out with this request.
     */
    public void fetchCollections() {
        NetworkRequestSender sender = new NetworkRequestSender(this);
        sender.setBasicAuth(utility.getApp_api_key(), utility.getApp_token());
        sender.get(utility.getURL(LibConstants.REQUEST_TYPE.CUSTOM_COLLECTION_REQUEST));
    }

    @Override
    public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
        // The status code, headers, body and throwable are all ignored; the reply carries only
        // REQUEST_STATUS false.
        Logger.log("shopify", "Failed to get the custom collection");
        Message msg = Message.obtain(null, what);
        Bundle data = new Bundle();
        data.putBoolean("REQUEST_STATUS", false);
        msg.setData(data);
        try {
            replyTo.send(msg);
        } catch (RemoteException e) {
            e.printStackTrace();
            new ExceptionReportTask(context, e, AppGlobals.clientInfo.getApp_id(), "",
                    getClass().getSimpleName()).execute();
        }
    }

    @Override
    public void onSuccess(int i, Header[] headers, byte[] bytes) {
        try {
            String json_str = new String(bytes);
            CollectionParser collectionParser = new CollectionParser(json_str);
            collectionParser.parseCollections();
            Message msg = Message.obtain(null, what);
            Bundle data = new Bundle();
            data.putBoolean("REQUEST_STATUS", true);
            msg.setData(data);
            replyTo.send(msg);
        } catch (Exception e) {
            e.printStackTrace();
            new ExceptionReportTask(context, e, AppGlobals.clientInfo.getApp_id(), "",
                    getClass().getSimpleName()).execute();
        }
    }

    class CollectionParser extends CheckoutIdHolder {
        String json = null;

        CollectionParser(String json) {
            super(json);
            this.json = json;
        }

        /**
         * Expects a top-level object holding a "custom_collections" array. Each string field falls
         * back to "" when its key is absent or JSON null, because `isNull` is true in both cases.
         * The field variables live outside the loop and are overwritten for every item.
         */
        public void parseCollections() {
            ArrayList<CategoryModel> categoryModels = new ArrayList<CategoryModel>();
            ArrayList<BannerModel> homeViewModels_catg = new ArrayList<BannerModel>();
            AppState appState = AppState.getInstance(context);
            String description = "", handle = "", id = "", published_at = "",
                    published_scope = "", sort_order = "", template_suffix = "", title = "",
                    updated_at = "";
            try {
                JSONObject jsonObject = new JSONObject(json);
                JSONArray custom_collections_array = jsonObject.getJSONArray("custom_collections");
                CategoryModel categoryModel = null;
                BannerModel bannerModel_catg = null;
                for (int iterator = 0; iterator < custom_collections_array.length(); iterator++) {
                    categoryModel = new CategoryModel();
                    bannerModel_catg = new BannerModel();
                    JSONObject custom_collections_object = custom_collections_array.getJSONObject(iterator);
                    description = (!custom_collections_object.isNull("body_html") ? custom_collections_object
                            .getString("body_html") : "");

                    handle = (!custom_collections_object.isNull("handle") ? custom_collections_object
                            .getString("handle") : "");


                    id = (!custom_collections_object.isNull("id") ? custom_collections_object
                            .getString("id") : "");

                    published_at = (!custom_collections_object.isNull("published_at") ?
                            custom_collections_object.getString("published_at") : "");

                    published_scope = (!custom_collections_object.isNull("published_scope") ?
                            custom_collections_object.getString("published_scope") : "");

                    sort_order = (!custom_collections_object.isNull("sort_order") ?
                            custom_collections_object.getString("sort_order") : "");

                    template_suffix = (!custom_collections_object.isNull("template_suffix") ?
                            custom_collections_object.getString("template_suffix") : "");

                    title = (!custom_collections_object.isNull("title") ?
                            custom_collections_object.getString("title") : "");

                    updated_at = (!custom_collections_object.isNull("updated_at") ?
                            custom_collections_object.getString("updated_at") : "");

                    // Wraps each collection in its own try, so one bad item is reported and the
                    // loop moves on to the next.
                    try {
                        JSONObject json = null;
                        ImageInfo imageInfo = new ImageInfo();
                        // Only collections with an "image" key are turned into a banner; items
                        // without one contribute nothing.
                        if (custom_collections_object.has("image")) {
                            json = custom_collections_object.getJSONObject("image");
                            String created_at = "", imageResource = "";
                            created_at = (!json.isNull("created_at") ? json.getString("created_at") : "");
                            imageResource = (!json.isNull("src") ? json.getString("src") : "");
                            imageInfo.setCreated_at(created_at);
                            imageInfo.setSrc(imageResource);
                            categoryModel.setImageInfo(imageInfo);
                            bannerModel_catg.setImageInfo(imageInfo);
                            bannerModel_catg.setType_of_banner(context.getString
                                    (ShopifyAppResourceIds.ShopifyStringResourceIds.category));
                            // The collection id serves as both the banner id and the parent id.
                            bannerModel_catg.setBanner_id(id);
                            bannerModel_catg.setParent_id(id);
                            bannerModel_catg.setBanner_name(title);
                            bannerModel_catg.setDescription(description);
                            bannerModel_catg.setIsAvailable(true);
                            // The position is the item's index in the response array, not in the
                            // banner list. For example, if item 0 has no image, the first banner
                            // gets position 1.
                            bannerModel_catg.setPosition(iterator);
                            bannerModel_catg.setPublished_at(published_at);
                            bannerModel_catg.setUpdated_at(updated_at);

                            categoryModel.setCategory_id(id);
                            categoryModel.setCategory_name(title);
                            categoryModel.setDescription(description);
                            categoryModel.setIsAvailable(true);
                            categoryModel.setPosition(iterator);
                            categoryModel.setPublished_at(published_at);
                            categoryModel.setUpdated_at(updated_at);
                            categoryModel.setSortOrder(sort_order);

                            bannerModel_catg.setCategoryModel(categoryModel);
                            // only published collections become banners
                            if (!TextUtils.isEmpty(published_at) && !published_at.equalsIgnoreCase("null")) {
                                // A published_at of "null" in any letter case counts as
                                // unpublished, just as an empty one does.
                                homeViewModels_catg.add(bannerModel_catg);
                            }
                        }//if-json image
                    } catch (Exception e) {
                        e.printStackTrace();
                        new ExceptionReportTask(context, e, AppGlobals.clientInfo.getApp_id(), "",
                                getClass().getSimpleName()).execute();
                    }
                }//for

            } catch (JSONException e) {
                // A malformed document or a missing array ends the loop early. Banners collected
                // before the error are still stored below.
                e.printStackTrace();
                new ExceptionReportTask(context, e, AppGlobals.clientInfo.getApp_id(), "",
                        getClass().getSimpleName()).execute();
            }
            //setting up the category top banner images

            if (homeViewModels_catg.size() > 0) {
                // The promo limit is read from the app-private preferences file named after the
                // package; the default -1 means no limit.
                SharedPreferences pref = context.getSharedPreferences(context.getPackageName(),
                        Context.MODE_PRIVATE);
                int promo_limit = pref.getInt(context
                        .getString(ShopifyAppResourceIds.ShopifyStringResourceIds.tag_promo_limit), -1);
                int size = homeViewModels_catg.size();

                // For example, with 8 banners: a limit of -1 or 10 stores all 8, and a limit of 5
                // stores the first 5. A limit of 0, or any negative other than -1, stores an empty
                // list, because the copy loop never runs.
                if (promo_limit == -1) {
                    appState.setTopBanners(homeViewModels_catg);
                } else if (size > promo_limit) {
                    ArrayList<BannerModel> homeViewModels_catg_limitted = new ArrayList<BannerModel>();
                    for (int iterator = 0; iterator < promo_limit; iterator++) {
                        homeViewModels_catg_limitted.add(iterator, homeViewModels_catg.get(iterator));
                    }
                    appState.setTopBanners(homeViewModels_catg_limitted);
                } else {
                    appState.setTopBanners(homeViewModels_catg);
                }
            } else {
                // `setTopBanners` is called with the empty list too, so it runs on every parse
                // whatever the result.
                appState.setTopBanners(homeViewModels_catg);
            }
        }
    }
}
