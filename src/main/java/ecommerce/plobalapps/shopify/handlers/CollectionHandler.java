/*
 * Pages through the store's smart collections over an authenticated REST call. It keeps the
 * published collections that are not already in the menu and merges them into the category lists
 * held by AppState. The page counter lives in AppState: requestPage advances it before each
 * request, and a failure rolls it back. A successful page either triggers the next request, when
 * it added nothing and more pages may follow, or broadcasts the category change and replies to the
 * caller's Messenger with the given message code after a one-second pause.
 */
package ecommerce.plobalapps.shopify.handlers;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.text.TextUtils;

import ecommerce.privaza.shopify.ShopifyAppResourceIds;
import ecommerce.plobalapps.shopify.common.LibConstants;
import ecommerce.plobalapps.shopify.common.Utility;

import java.util.ArrayList;

import cz.msebera.android.httpclient.Header;
import org.json.JSONArray;
import org.json.JSONObject;

import privaza.android.baselib.core.AppGlobals;
import privaza.android.baselib.core.AppState;
import privaza.android.baselib.core.ExceptionReportTask;
import privaza.android.baselib.core.Logger;
import privaza.android.baselib.model.BannerModel;
import privaza.android.baselib.model.CategoryModel;
import privaza.android.baselib.network.BaseResponseHandler;
import privaza.android.baselib.network.NetworkRequestSender;

public class CollectionHandler extends BaseResponseHandler {


    private Messenger replyMessenger = null;
    private Context context = null;
    private int messageWhat;
    private Utility utility;

    public CollectionHandler(int messageWhat, Messenger replyMessenger, Context mContext) {
        this.messageWhat = messageWhat;
        this.replyMessenger = replyMessenger;
        context = mContext;
        utility = Utility.getInstance(context);
    }

    /**
     * Increments the shared page counter before building the URL, so each call asks for the page
     * after the last one requested; the page parameter is appended to the smart collection
     * endpoint, with basic auth taken from Utility.
     */
    public void requestPage() {
        NetworkRequestSender networkRequestSender = new NetworkRequestSender(this);
        networkRequestSender.setBasicAuth(utility.getApp_api_key(), utility.getApp_token());
        AppState.getInstance(context);
        AppState.smartCollectionPage++;
        networkRequestSender.get(utility.getURL(LibConstants.REQUEST_TYPE.SMART_COLLECTION_REQUEST) + "?page=" + AppState.smartCollectionPage);
        Logger.log("CustomCollectionHandler", "Called smart collection request Page no :" + AppState.smartCollectionPage);
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
        try {
            Logger.log("shopify", "Failed to get the custom collection");
            Message message = Message.obtain(null, messageWhat);
            Bundle bundle = new Bundle();
            bundle.putBoolean("REQUEST_STATUS", false);
            bundle.putInt("collection_size", 0);
            AppState.getInstance(context);
            AppState.smartCollectionPage--;
            message.setData(bundle);
            broadcastCategories();
            // The reply is delayed by one second on the calling thread before it is sent.
            Thread.sleep(1000);
            replyMessenger.send(message);
        } catch (Exception e) {
            new ExceptionReportTask(context, e, AppGlobals.clientInfo.getApp_id(), "", getClass().getSimpleName()).execute();
        }
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
        try {
            String responseString = new String(responseBody);
            // Errors inside parseSmartCollections are reported there, and in that case no reply is
            // sent to the caller.
            SmartCollectionParser collectionParser = new SmartCollectionParser(responseString);
            collectionParser.parseSmartCollections();
        } catch (Exception e) {
            new ExceptionReportTask(context, e, AppGlobals.clientInfo.getApp_id(), "", getClass().getSimpleName()).execute();
        }
    }


    private class SmartCollectionParser extends CheckoutIdHolder {

        String json = null;

        SmartCollectionParser(String response) {
            super(response);
            json = response;
        }

        public void parseSmartCollections() {

            ArrayList<CategoryModel> smartCollections = new ArrayList<>();
            AppState state = AppState.getInstance(context);
            // Collections accepted below are also appended to AppState's menu list, which later
            // pages read again for their duplicate check.
            ArrayList<CategoryModel> menuCategories = AppState.getMenuCategories();
            try {
                JSONObject object = new JSONObject(json);
                // A response without a smart_collections array makes getJSONArray throw, which
                // lands in the outer catch, so nothing is merged and no reply is sent.
                JSONArray collectionArray = object.getJSONArray("smart_collections");
                state.setNeedsRefresh(true);
                // An empty page marks the listing as done and any non-empty page marks it as not
                // done, so paging stops only on a page with no collections.
                if (collectionArray != null && collectionArray.length() == 0) {
                    state.setSmartCollectionsDone(true);
                }
                else if (collectionArray.length()<1){
                    state.setSmartCollectionsDone(true);
                } else {
                    state.setSmartCollectionsDone(false);
                }
                for (int i = 0; i < collectionArray.length(); i++) {
                    CategoryModel categoryModel = new CategoryModel();
                    BannerModel bannerModel = new BannerModel();
                    JSONObject jsonObject = collectionArray.getJSONObject(i);

                    //description
                    String description = !jsonObject.isNull("body_html") ? jsonObject.getString("body_html") : "";

                    //category_id
                    String category_id = !jsonObject.isNull("id") ? jsonObject.getString("id") : "";

                    //publishedAt
                    String published_at = !jsonObject.isNull("published_at") ? jsonObject.getString("published_at") : "";

                    //sortorder
                    String sortOrder = !jsonObject.isNull("sort_order") ? jsonObject.getString("sort_order") : "";

                    //collectionTitle
                    String collectionTitle = !jsonObject.isNull("title") ? jsonObject.getString("title") : "";

                    //updatedAt
                    String updated_at = !jsonObject.isNull("updated_at") ? jsonObject.getString("updated_at") : "";

                    // Only collections whose published_at is neither empty nor the text "null" are
                    // kept, so unpublished ones never reach the lists. Position is the index
                    // within this page and restarts at 0 on every page.
                    try {
                        if (!TextUtils.isEmpty(published_at) && !published_at.equalsIgnoreCase("null")) {
                            categoryModel.setCategory_id(category_id);
                            categoryModel.setCategory_name(collectionTitle);
                            categoryModel.setDescription(description);
                            categoryModel.setIsAvailable(true);
                            categoryModel.setPosition(i);
                            categoryModel.setPublished_at(published_at);
                            categoryModel.setUpdated_at(updated_at);
                            categoryModel.setSortOrder(sortOrder);
                            categoryModel.setCategoryType(context.getString(ShopifyAppResourceIds.ShopifyStringResourceIds.category));

                            // skip collections already shown in the menu
                            if (menuCategories.size() > 0) {
                                boolean canAdd = true;
                                for (int j = 0; j < menuCategories.size(); j++) {
                                    String id = menuCategories.get(j).getCategory_id();
                                    if (category_id.equalsIgnoreCase(id)) {
                                        canAdd = false;
                                        break;
                                    }
                                }
                                if (canAdd) {
                                    smartCollections.add(categoryModel);
                                }
                            } else {
                                smartCollections.add(categoryModel);
                            }

                        }


                    } catch (Exception e) {
                        // A failure on one collection is reported, and the loop continues with the
                        // next one.
                        new ExceptionReportTask(context, e, AppGlobals.clientInfo.getApp_id(), "", getClass().getSimpleName()).execute();
                    }

                }

                // A page that is not the last but added nothing new, for example 50 collections
                // all already in the menu, requests the next page at once without replying. The
                // caller therefore hears back only once something is added or the end is reached.
                if (!state.smartCollectionsDone && smartCollections.size() == 0) {
                    requestPage();
                } else {
                    AppState.hasPendingUpdates = false;
                    // Computed before this page's collections are added, so it is true only when
                    // there were no subcategories before this page.
                    AppState.needsRefresh = AppState.getSubCategories().size() == 0;
                    if (smartCollections.size() > 0) {
                        // Featured categories are replaced by this page's new collections, while
                        // subcategories and menu categories grow across pages.
                        AppState.setFeaturedCategories(smartCollections);
                        AppState.getSubCategories().addAll(smartCollections);
                        AppState.getMenuCategories().addAll(smartCollections);
                        broadcastCategories();
                    } else if (state.smartCollectionsDone && AppState.getMenuCategories().size() == 0) {
                        AppState.getFeaturedCategories().clear();
                        broadcastCategories();
                    }

                    // The success reply follows every page that ends the paging or adds
                    // collections, again after a one-second pause.
                    Message message = Message.obtain(null, messageWhat);
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("REQUEST_STATUS", true);
                    message.setData(bundle);
                    Thread.sleep(1000);
                    replyMessenger.send(message);
                }
            } catch (Exception e) {
                new ExceptionReportTask(context, e, AppGlobals.clientInfo.getApp_id(), "", getClass().getSimpleName()).execute();
            }
        }

    }



    /**
     * Sends a global broadcast with action category_broadcast and a type extra naming smart
     * categories; the categories themselves are not attached.
     */
    private void broadcastCategories() {
        Intent intent = new Intent("category_broadcast");
        intent.putExtra("type",context.getString(ShopifyAppResourceIds.ShopifyStringResourceIds.category_smart_categories));
        context.sendBroadcast(intent);
    }

}
