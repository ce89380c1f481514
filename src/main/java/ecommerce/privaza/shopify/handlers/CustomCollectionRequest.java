/*
 * Fetches one page of a store's custom collections over HTTP with basic auth, turns the published
 * ones into CategoryModel entries and reports the outcome to a Messenger. loadNextPage advances
 * the static page counter on AppState and sends the GET request. The response reaches onSuccess,
 * which hands the body to the inner parser, or onFailure, which rolls the counter back and replies
 * with a failed status. The parser either asks for the next page or adds its entries to AppState's
 * shared category lists, broadcasts a change and replies. Because the counter is static, every
 * instance shares one paging position.
 */
package ecommerce.privaza.shopify.handlers;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.text.TextUtils;

import ecommerce.privaza.shopify.ShopifyAppResourceIds.ShopifyStringResourceIds;
import ecommerce.plobalapps.shopify.common.LibConstants;
import ecommerce.plobalapps.shopify.common.Utility;
import ecommerce.plobalapps.shopify.handlers.CheckoutIdHolder;

import java.util.ArrayList;

import cz.msebera.android.httpclient.Header;
import org.json.JSONArray;
import org.json.JSONObject;

import privaza.android.baselib.core.AppGlobals;
import privaza.android.baselib.core.AppState;
import privaza.android.baselib.core.ExceptionReportTask;
import privaza.android.baselib.core.Logger;
import privaza.android.baselib.model.CategoryModel;
import privaza.android.baselib.network.BaseResponseHandler;
import privaza.android.baselib.network.NetworkRequestSender;

public class CustomCollectionRequest extends BaseResponseHandler
{
    /**
     * The what code stamped on every reply, whether the request succeeded or failed.
     */
    private int responseWhat;
    private Utility utility;
    private static final String logTag = CustomCollectionRequest.class.getSimpleName();
    /**
     * Gets one reply per finished chain of requests; a page that yields no entries while
     * collections are not done sends a further request instead of a reply.
     */
    private Messenger replyMessenger = null;
    private Context context = null;
    /**
     * The per-context AppState instance that takes the refresh and completion flags, while the
     * page counter and category lists are static on AppState.
     */
    private AppState collectionStore = null;

    /*
     *	@Purpose The constructor
     *	@param responseWhat The message what used for replies sent to the messenger
     *	@param messenger
     *	@param context
    */
    public CustomCollectionRequest(int responseWhat, Messenger messenger, Context context)
    {
        this.responseWhat = responseWhat;
        this.replyMessenger = messenger;
        this.context = context;
        this.utility = Utility.getInstance(this.context);
        this.collectionStore = AppState.getInstance(this.context);
    }

    /*
     *	@Purpose This is used for loading the categories through the Shopify api
     *  according to the Page being incremented
    */
    public void loadNextPage()
    {
        NetworkRequestSender requestSender = new NetworkRequestSender(this);
        requestSender.setBasicAuth(utility.getApp_api_key(), utility.getApp_token());
        // The counter goes up before the request is sent, and onFailure lowers it so the next call
        // asks for the same page again. For example, counter 2 sends page 3, a failure sets it
        // back to 2, and the next call asks for page 3 again.
        AppState.customCollectionPage++;
        requestSender.get(utility.getURL(LibConstants.REQUEST_TYPE.CUSTOM_COLLECTION_REQUEST)+ "?page="+ AppState.customCollectionPage);
        Logger.log(logTag,"Called custom collection request Page no :" + AppState.customCollectionPage);
    }

    /*
     *	@Purpose Called when the collection request fails
    */
    @Override
    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error)
    {
        Logger.log("shopify", "Failed to get the custom collection");
        // The failed reply carries REQUEST_STATUS false and a collection_size of 0.
        Message msg = Message.obtain(null, this.responseWhat);
        Bundle b = new Bundle();
        b.putBoolean("REQUEST_STATUS", false);
        b.putInt("collection_size", 0);
        AppState.customCollectionPage--;
        // The change broadcast goes out even on failure.
        notifyCategoriesChanged();
        try
        {
            msg.setData(b);
            // The reply is held back one second; any exception here, including an interrupted
            // sleep or a failed send, is reported rather than thrown.
            Thread.sleep(1000);
            replyMessenger.send(msg);
        }
        catch (Exception ex)
        {
            new ExceptionReportTask(context, ex, AppGlobals.clientInfo.getApp_id(), "",
                    this.getClass().getSimpleName()).execute();
        }
    }

    /*
     *	@Purpose Called with the collection response body
    */
    @Override
    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody)
    {
        try
        {
            // The bytes are decoded with the platform default charset.
            String jsonResponse = new String(responseBody);
            // parse catches its own errors, so the catch below mainly covers decoding and building
            // the parser.
            CollectionParser parser = new CollectionParser(jsonResponse);
            parser.parse();
        }
        catch (Exception e)
        {
            e.printStackTrace();
            new ExceptionReportTask(context, e, AppGlobals.clientInfo.getApp_id(), "",
                    this.getClass().getSimpleName()).execute();
        }
    }

	/*
     *	@Purpose This broadcasts that the category list changed
	*/
    private void notifyCategoriesChanged()
    {
        Intent intent = new Intent("category_broadcast");
        // The type extra lets receivers of the shared "category_broadcast" action tell that custom
        // categories changed.
        intent.putExtra("type", context.getString(ShopifyStringResourceIds.category_custom_categories));
        context.sendBroadcast(intent);
    }

    /*
                     *	@Purpose This class is for parsing the shopify custom collections response
                    */
    private class CollectionParser extends CheckoutIdHolder
    {
        String json = null;

        /*
         *	@Purpose The constructor
         *	@param jsonResponse The json response
        */
        CollectionParser(String jsonResponse)
        {
            super(jsonResponse);
            this.json = jsonResponse;
        }

        /*
         *	@Purpose This is used for parsing the json response.
        */
        public void parse()
        {
            ArrayList<CategoryModel> categoryList = new ArrayList<CategoryModel>();
            try
            {
                // A body that is not a JSON object throws here and ends in the outer catch, so no
                // reply is sent for it.
                JSONObject collectionsResponse = new JSONObject(json);
                if (!TextUtils.isEmpty(json) && !collectionsResponse.isNull("custom_collections"))
                {
                    JSONArray collectionObj = collectionsResponse.getJSONArray("custom_collections");
                    // The refresh flag is set whenever the custom_collections key is present, even
                    // for an empty page.
                    collectionStore.setNeedsRefresh(true);
                    // An empty array marks custom collections as done, and any non-empty page
                    // clears that flag so paging goes on.
                    if (collectionObj != null && collectionObj.length() == 0)
                    {
                        collectionStore.setCustomCollectionsDone(true);
                    }
                    else if (collectionObj.length() == 0)
                        collectionStore.setCustomCollectionsDone(true);
                    else
                        collectionStore.setCustomCollectionsDone(false);


                    for (int i = 0; i < collectionObj.length(); i++)
                    {

                        CategoryModel categoryItem = new CategoryModel();
                        JSONObject temp = collectionObj.getJSONObject(i);
                        // Each field stays an empty string when its key is missing or holds JSON
                        // null.
                        String description = "", id = "", published_at = "", sortType = "", title = "", updated_at = "";
                        if (!temp.isNull("body_html"))
                            description = temp.getString("body_html");
                        if (!temp.isNull("id"))
                            id = temp.getString("id");
                        if (!temp.isNull("published_at"))
                            published_at = temp.getString("published_at");
                        if (!temp.isNull("sort_order"))
                            sortType = temp.getString("sort_order");
                        if (!temp.isNull("title"))
                            title = temp.getString("title");
                        if (!temp.isNull("updated_at"))
                            updated_at = temp.getString("updated_at");

                        try
                        {
                            // Collections without a publish time are skipped, whether the value is
                            // empty or the literal text "null".
                            if (TextUtils.isEmpty(published_at) || published_at.equalsIgnoreCase("null"))
                                continue;
                            categoryItem.setCategory_id(id);
                            categoryItem.setCategory_name(title);
                            categoryItem.setDescription(description);
                            categoryItem.setIsAvailable(true);
                            // The position is the index in this page's array, counting skipped
                            // entries, so it restarts at 0 on each page and can have gaps. If
                            // entry 1 is skipped, the kept entries get positions 0 and 2.
                            categoryItem.setPosition(i);
                            categoryItem.setPublished_at(published_at);
                            categoryItem.setUpdated_at(updated_at);
                            categoryItem.setSortOrder(sortType);
                            // Entries are typed with the general category string, not the
                            // custom-categories string used in the broadcast.
                            categoryItem.setCategoryType(context.getString(ShopifyStringResourceIds.category));
                            categoryList.add(categoryItem);
                        }
                        catch (Exception e)
                        {
                            new ExceptionReportTask(context, e, AppGlobals.clientInfo.getApp_id(), "",
                                    this.getClass().getSimpleName()).execute();
                        }
                    }

                }

                // The list can be empty because collections without published_at are skipped,
                // so the next page is requested in that case.
                if (!AppState.customCollectionsDone && categoryList.size() == 0)
                {
                    // The next page's response comes back through onSuccess and a new parser, so
                    // the reply waits until a page yields entries or paging ends.
                    loadNextPage();
                }
                else
                {
                    // Pending updates are flagged only when the top-category list was empty before
                    // this page's entries are added.
                    AppState.hasPendingUpdates = AppState.getTopCategories().size() == 0;
                    if (categoryList.size() > 0)
                    {
                        // The featured list is replaced by this page's entries, while the top and
                        // menu lists build up across pages.
                        AppState.setFeaturedCategories(categoryList);
                        AppState.getTopCategories().addAll(categoryList);
                        AppState.getMenuCategories().addAll(categoryList);
                        notifyCategoriesChanged();

                    }
                    Message msg = Message.obtain(null, responseWhat);
                    Bundle b = new Bundle();
                    // The success reply carries no collection_size, unlike the failed reply.
                    b.putBoolean("REQUEST_STATUS", true);
                    msg.setData(b);
                    Thread.sleep(1000);
                    replyMessenger.send(msg);
                }

            }
            catch (Exception e)
            {
                // Errors from parsing or sending are reported here, and no reply reaches the
                // messenger.
                new ExceptionReportTask(context, e, AppGlobals.clientInfo.getApp_id(), "",
                        this.getClass().getSimpleName()).execute();
            }

        }

    }
}
