package ecommerce.privaza.shopify.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;

import ecommerce.privaza.shopify.ShopifyAppResourceIds;
import ecommerce.privaza.shopify.cache.ProductParser;
import ecommerce.privaza.shopify.database.ShopDatabaseHelper;
import ecommerce.privaza.shopify.handlers.AddressTask;
import ecommerce.privaza.shopify.handlers.AddressTask2;
import ecommerce.privaza.shopify.handlers.CheckoutHandler;
import ecommerce.privaza.shopify.handlers.CustomerLoginHandler;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONObject;

import privaza.android.baselib.core.AppGlobals;
import privaza.android.baselib.core.AppState;
import privaza.android.baselib.core.ExceptionReportTask;
import privaza.android.baselib.model.AddressModel;
import privaza.android.baselib.model.BannerModel;
import privaza.android.baselib.model.CategoryModel;
import privaza.android.baselib.model.LayoutModel;
import privaza.android.baselib.model.ProductModel;

public class RequestHandler implements Config {

    private Context mContext = null;
    private AppState appDataHandler;

    /**
     * Builds the arrangement list from a JSON array of layout entries.
     *
     * @param jsonArray
     * @return ArrayList(LayoutModel)
     */
    private ArrayList<LayoutModel> getArrangementList(JSONArray jsonArray) {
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
                    model.setGeneric_object(list);
                } else if (type.equalsIgnoreCase("productcollection")) {
                    CategoryModel categoryModel = new CategoryModel();
                    categoryModel.setCategory_id(id);
                    categoryModel.setTags("");
                    if(!jsonObject.isNull("sort_type")){
                        String sort_type=jsonObject.getString("sort_type");
                        categoryModel.setSortOrder(sort_type);
                    }
                    model.setCategoryModel(categoryModel);
                    ArrayList<ProductModel> productArray = productParser.parseProducts(dbHandler.getProducts(id), mContext.getString(ShopifyAppResourceIds.ShopifyStringResourceIds.source_screen_home));
                    model.setProductModel(productArray);
                    if (productArray != null) {
                        int productArraySize = productArray.size();
                        if (model.getLimit() > productArraySize && productArraySize > 0) {
                            model.setLimit(productArraySize);
                        }
                    }
                } else if (type.equalsIgnoreCase("products")) {
                    ArrayList<ProductModel> productArray = productParser.parseProducts(dbHandler.getProducts(id), mContext.getString(ShopifyAppResourceIds.ShopifyStringResourceIds.source_screen_home));
                    if (productArray != null) {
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
                        mapModel.setPosition(j2);
                        j2++;
                        if (type_of_banner.equalsIgnoreCase(mContext.getString(ShopifyAppResourceIds.ShopifyStringResourceIds.category)) || type_of_banner.equalsIgnoreCase(mContext.getString(ShopifyAppResourceIds.ShopifyStringResourceIds.sub_categories))) {
                            CategoryModel categoryModel = new CategoryModel();
                            categoryModel.setCategory_id(banner_id);
                            categoryModel.setCategory_name(title);
                            categoryModel.setIsAvailable(true);
                            categoryModel.setPosition(j);
                            categoryModel.setSortOrder(sort_order);
                            if (image_url.startsWith("http://") || image_url.startsWith("https://")) {
                                mapModel.setBanner_url(image_url);

                            } else {
                                String full_url = utility.getShop_url() + image_url;
                                mapModel.setBanner_url(full_url);
                            }

                            productParser.applyCategoryUrl(categoryModel, url);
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
                    ArrayList<String> filterColors = new ArrayList<>();
                    bundle.putSerializable(mContext.getString(ShopifyAppResourceIds.ShopifyStringResourceIds.countries), filterColors);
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
                    ArrayList<String> filterColors = new ArrayList<>();
                    bundle.putSerializable(mContext.getString(ShopifyAppResourceIds.ShopifyStringResourceIds.states), filterColors);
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
                    ArrayList<String> filterColors = new ArrayList<>();
                    bundle.putSerializable(mContext.getString(ShopifyAppResourceIds.ShopifyStringResourceIds.cities), filterColors);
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

    private void _handlePaymentSuccessRequest(Message msg) {
        Bundle extras = msg.getData();
        try {
            Message reply = Message.obtain(null, msg.what);
            Bundle bundle = new Bundle();
            JSONObject data = new JSONObject();
            bundle.putBoolean("REQUEST_STATUS", true);
            bundle.putString("TAG", mContext.getString(ShopifyAppResourceIds.ShopifyStringResourceIds.config));
            Utility utility = Utility.getInstance(mContext);
            if (!TextUtils.isEmpty(utility.get_Sdk_api_key()) && !TextUtils.isEmpty(utility.get_Sdk_App_ID())) {
                SDKUtility sdkUtility = SDKUtility.getInstance(mContext);
                String payment_due = sdkUtility.getCheckoutNew().l;
                data.put(mContext.getString(ShopifyAppResourceIds.ShopifyStringResourceIds.payment_due), payment_due);
            }
            boolean showTrackOrder = false;
            SharedPreferences mSharedPreferences = mContext.getSharedPreferences(mContext.getPackageName(), Context.MODE_PRIVATE);
            boolean isUserAlreadyLoggedIn = utility.IsUserLoggedIn();
            boolean isGuest = false;
            if (isUserAlreadyLoggedIn == true) {
                showTrackOrder = mSharedPreferences.getBoolean(mContext.getString(ShopifyAppResourceIds.ShopifyStringResourceIds.tag_showTrackOrder), false);
                data.put(mContext.getString(ShopifyAppResourceIds.ShopifyStringResourceIds.track_order_status), showTrackOrder);
            } else {
                data.put(mContext.getString(ShopifyAppResourceIds.ShopifyStringResourceIds.track_order_status), isGuest);
            }
            if (extras.containsKey(mContext.getString(ShopifyAppResourceIds.ShopifyStringResourceIds.tag_payment_failure))) {
                data.put(mContext.getString(ShopifyAppResourceIds.ShopifyStringResourceIds.message), extras.getString(mContext.getString(ShopifyAppResourceIds.ShopifyStringResourceIds.tag_payment_failure)));
                data.put(mContext.getString(ShopifyAppResourceIds.ShopifyStringResourceIds.title), mContext.getString(ShopifyAppResourceIds.ShopifyStringResourceIds.title_payment_fail));
                bundle.putString(mContext.getString(ShopifyAppResourceIds.ShopifyStringResourceIds.config), data.toString());
                reply.setData(bundle);
                msg.replyTo.send(reply);
            } else {
                if (!TextUtils.isEmpty(utility.get_Sdk_api_key()) && !TextUtils.isEmpty(utility.get_Sdk_App_ID())) {
                    CheckoutHandler checkoutHandler = new CheckoutHandler(msg.what, msg.replyTo, mContext, data, true);
                    checkoutHandler.start();
                } else {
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
}
