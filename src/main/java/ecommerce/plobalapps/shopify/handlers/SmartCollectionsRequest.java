/*
 * Loads the shop's smart collections over REST and turns those that have an image and a publish
 * date into slider banners stored in AppState. requestCollections sends a GET with basic auth.
 * NetworkRequestSender then calls onSuccess or onFailure on this handler, and each replies to the
 * Messenger with the constructor's what code and REQUEST_STATUS. onSuccess runs
 * CollectionsParser.parseAndStore before replying, so the banners are already in AppState when the
 * success reply arrives. The stored list is capped by a banner limit kept in shared preferences.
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

public class SmartCollectionsRequest extends BaseResponseHandler {
    private Utility utility;
    private Messenger replyMessenger = null;
    private Context context     = null;
    private int     requestWhat;
    private boolean started     = false;

    public SmartCollectionsRequest(int requestWhat, Messenger replyMessenger,
            Context context) {
        this.requestWhat = requestWhat;
        this.replyMessenger = replyMessenger;
        this.context = context;
        utility = Utility.getInstance(this.context);
    }

    /**
     * creates the REST client and requests the smart collections
     */

    public void requestCollections(){

        NetworkRequestSender requestSender = new NetworkRequestSender(this);
        requestSender.setBasicAuth(utility.getApp_api_key(), utility.getApp_token());
        String url = utility.getURL(LibConstants.REQUEST_TYPE.SMART_COLLECTION_REQUEST);
        requestSender.get(url);
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable e) {
        // A failed request sends only REQUEST_STATUS false; banners already in AppState are not
        // touched here.
        Logger.log("shopify", "Failed to get the smart collection");
        Message message = Message.obtain(null, requestWhat);
        Bundle bundle = new Bundle();
        bundle.putBoolean("REQUEST_STATUS", false);
        message.setData(bundle);
        try {
            replyMessenger.send(message);
        } catch (RemoteException exception) {
            exception.printStackTrace();

            new ExceptionReportTask(context,exception, AppGlobals.clientInfo.getApp_id(),"",this.getClass().getSimpleName()).execute();
        }
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
        try {
            String data = new String(responseBody);
            CollectionsParser collectionsParser = new CollectionsParser(data);
            // Parse errors are caught inside parseAndStore, so a malformed body still leads to a
            // success reply, with whatever banners were built before the error.
            collectionsParser.parseAndStore();

            Message message = Message.obtain(null, requestWhat);
            Bundle bundle = new Bundle();
            bundle.putBoolean("REQUEST_STATUS", true);
            message.setData(bundle);
            replyMessenger.send(message);
        } catch (Exception e) {
            // An exception here, including one from send, means no reply is sent.
            e.printStackTrace();

            new ExceptionReportTask(context,e, AppGlobals.clientInfo.getApp_id(),"",this.getClass().getSimpleName()).execute();
        }
    }

    /**
     * This class will parse the smartCollections json.
     */

    class CollectionsParser extends CheckoutIdHolder{
        String json = null;
        CollectionsParser(String json){
            super(json);
            this.json = json;
        }

        /**
         * Each smart_collections entry becomes a BannerModel wrapping a CategoryModel; both share
         * one ImageInfo and use the array index as position. Positions therefore keep gaps where
         * entries were skipped: if only entries 0 and 2 qualify, their positions are 0 and 2.
         */
        public void parseAndStore(){
            ArrayList<BannerModel> sliderList = new ArrayList<BannerModel>();
            AppState state = AppState.getInstance(context);

            try {
                JSONObject jsonObject = new JSONObject(json);
                JSONArray jsonArray = jsonObject.getJSONArray("smart_collections");

                for (int i=0; i<jsonArray.length(); i++){
                    CategoryModel categoryModel = new CategoryModel();
                    BannerModel bannerModel     = new BannerModel();
                    String body_html            = "";
                    String id                   = "";
                    String published_at         = "";
                    String title                = "";
                    String updated_at           = "";
                    String sort_order           = "";


                    JSONObject smartCollectionJsonObj = jsonArray.getJSONObject(i);

                    // Missing or JSON-null fields stay as empty strings; getString returns a
                    // numeric id as its text.
                    if (!smartCollectionJsonObj.isNull("body_html")){
                        body_html = smartCollectionJsonObj.getString("body_html");
                    }

                    //id
                    if (!smartCollectionJsonObj.isNull("id")){
                        id = smartCollectionJsonObj.getString("id");
                    }

                    //published At
                    if (!smartCollectionJsonObj.isNull("published_at")){
                        published_at = smartCollectionJsonObj.getString("published_at");
                    }

                    //title
                    if (!smartCollectionJsonObj.isNull("title")){
                        title = smartCollectionJsonObj.getString("title");
                    }

                    //updated At
                    if (!smartCollectionJsonObj.isNull("updated_at")){
                        updated_at = smartCollectionJsonObj.getString("updated_at");
                    }

                    //sort order
                    if (!smartCollectionJsonObj.isNull("sort_order")){
                        sort_order = smartCollectionJsonObj.getString("sort_order");
                    }

                    try {
                        ImageInfo imageInfo = new ImageInfo();
                        // Entries without an image key are skipped entirely; an image key holding
                        // JSON null makes getJSONObject throw, the inner catch reports it and the
                        // loop goes on with the next entry.
                        if(smartCollectionJsonObj.has("image"))
                        {
                            JSONObject imageObj = smartCollectionJsonObj.getJSONObject("image");
                            String image_created_at = "";
                            if (!imageObj.isNull("created_at")){
                                image_created_at = imageObj.getString("created_at");
                            }

                            String image_src        = "";
                            if (!imageObj.isNull("src")){
                                image_src = imageObj.getString("src");
                            }

                            imageInfo.setCreated_at(image_created_at);
                            imageInfo.setSrc(image_src);
                            categoryModel.setImageInfo(imageInfo);
                            bannerModel.setImageInfo(imageInfo);
                            // The banner type is the category string, and both the banner id and
                            // the parent id are the collection id.
                            bannerModel.setType_of_banner(context.getString(ShopifyAppResourceIds.ShopifyStringResourceIds.category));
                            bannerModel.setBanner_id(id);
                            bannerModel.setParent_id(id);
                            bannerModel.setBanner_name(title);
                            bannerModel.setDescription(body_html);
                            bannerModel.setIsAvailable(true);
                            bannerModel.setPosition(i);
                            bannerModel.setPublished_at(published_at);
                            bannerModel.setUpdated_at(updated_at);

                            categoryModel.setCategory_id(id);
                            categoryModel.setCategory_name(title);
                            categoryModel.setDescription(body_html);
                            categoryModel.setIsAvailable(true);
                            categoryModel.setPosition(i);
                            categoryModel.setPublished_at(published_at);
                            categoryModel.setUpdated_at(updated_at);
                            categoryModel.setSortOrder(sort_order);

                            bannerModel.setCategoryModel(categoryModel);

                            // Only collections whose published_at is non-empty and not the text
                            // "null" reach the slider; the others are built and then dropped.
                            if (!TextUtils.isEmpty(published_at) && !published_at.equalsIgnoreCase("null")){
                                sliderList.add(bannerModel);
                            }

                        }
                    }catch (Exception e){
                        e.printStackTrace();

                        new ExceptionReportTask(context,e, AppGlobals.clientInfo.getApp_id(),"",this.getClass().getSimpleName()).execute();
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();

                new ExceptionReportTask(context,e, AppGlobals.clientInfo.getApp_id(),"",this.getClass().getSimpleName()).execute();
            }

            if (sliderList.size() > 0){
                SharedPreferences sharedPreferences = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
                // -1 is the default when no banner limit is saved, and it means no cap.
                int row_limit = sharedPreferences.getInt(context.getString(ShopifyAppResourceIds.ShopifyStringResourceIds.tag_banner_limit), -1);

                int listSize = sliderList.size();

                // With 7 banners and a limit of 5, only the first 5 in array order are stored;
                // with 3 banners and a limit of 5, all 3 are stored; with a limit of 0, an empty
                // list is stored.
                if (row_limit == -1){
                    state.setSliderBanners(sliderList);
                }else {
                    if (listSize > row_limit){
                        ArrayList<BannerModel> tempBannerList = new ArrayList<BannerModel>();
                        for (int i = 0; i < row_limit; i++){
                            tempBannerList.add(i,sliderList.get(i));
                        }
                        state.setSliderBanners(tempBannerList);
                    }else {
                        state.setSliderBanners(sliderList);
                    }
                }
            }else {
                // An empty list is still passed to setSliderBanners, so AppState is updated even
                // when no collection qualifies.
                state.setSliderBanners(sliderList);
            }
        }
    }
}
