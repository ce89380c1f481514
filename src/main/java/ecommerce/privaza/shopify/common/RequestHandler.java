package ecommerce.privaza.shopify.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.text.TextUtils;

import ecommerce.privaza.shopify.ShopifyAppResourceIds;
import ecommerce.privaza.shopify.handlers.BannerLoader;
import ecommerce.privaza.shopify.handlers.LogoutHandler;
import ecommerce.privaza.shopify.handlers.MenuCategoryLoader;
import ecommerce.privaza.shopify.handlers.RegisterHandler;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import privaza.android.baselib.core.AppState;
import privaza.android.baselib.core.ExceptionReportTask;
import privaza.android.baselib.core.AppGlobals;
import privaza.android.baselib.core.AppFunctions;
import privaza.android.baselib.core.PreferenceHelper;
import privaza.android.baselib.model.IntegrationsModel;
import privaza.android.baselib.model.LayoutModel;
import privaza.android.baselib.model.integrations.CartLocalDeliveryModel;
import privaza.android.baselib.network.NetworkChecker;

public class RequestHandler implements Config {
  private Context mContext = null;
  private AppState appDataHandler;

  private void _handleNativeLogoutRequest(Message msg) {
    try {
      Bundle data = msg.getData();
      String strSourceScreen = "";
      if (data != null && data.containsKey(mContext.getString(ShopifyAppResourceIds.ShopifyStringResourceIds.tag_analytics_macro_source_screen)))
        strSourceScreen = data.getString(mContext.getString(ShopifyAppResourceIds.ShopifyStringResourceIds.tag_analytics_macro_source_screen), "");

      LogoutHandler logoutHandler = new LogoutHandler(msg.what, msg.replyTo, mContext, strSourceScreen);
      logoutHandler.execute();

    } catch (Exception e) {

      new ExceptionReportTask(mContext, e, AppGlobals.appDetails.getApp_id(), "", getClass().getSimpleName()).execute(new String[0]);

    }
  }

  private void _handleNativeRegisterRequest(Message msg) {
    Bundle data = msg.getData();
    if (data != null) {
      String tag = data.getString("TAG");
      if (tag.equalsIgnoreCase(mContext.getResources().getString(ShopifyAppResourceIds.ShopifyStringResourceIds.init))) {
        _handleInitRegisterFormRequest(msg);
      } else if (tag.equalsIgnoreCase(mContext.getResources().getString(ShopifyAppResourceIds.ShopifyStringResourceIds.register))) {
        if (NetworkChecker.getInstance(mContext).isConnected()) {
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
            new ExceptionReportTask(mContext, e, AppGlobals.appDetails.getApp_id(), "", getClass().getSimpleName()).execute(new String[0]);
          }
        }
      }
    }
  }

  private void _handleInitRegisterFormRequest(Message msg) {
    try {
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

      new ExceptionReportTask(mContext, e, AppGlobals.appDetails.getApp_id(), "", getClass().getSimpleName()).execute(new String[0]);

    }
  }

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

  private void _handleBannerDataRequest(Message msg) {

    SharedPreferences sharedPreferences = mContext.getSharedPreferences(mContext.getPackageName(), Context.MODE_PRIVATE);
    boolean showPromoHomeImages = sharedPreferences.getBoolean(mContext.getString(ShopifyAppResourceIds.ShopifyStringResourceIds.tag_show_promo_images_on_home), true);
    boolean showBannerHomeImages = sharedPreferences.getBoolean(mContext.getString(ShopifyAppResourceIds.ShopifyStringResourceIds.tag_show_banner_images_on_home), true);
    if (!showPromoHomeImages && !showBannerHomeImages) {
      Bundle bundle = new Bundle();
      bundle.putBoolean("REQUEST_STATUS",false);
      bundle.putBoolean("SHOW",false);
      Message responseMessage = Message.obtain(null, msg.what);
      responseMessage.setData(bundle);
      Message mToSend = Message.obtain(null,3);
      mToSend.setData(bundle);
      try {
        msg.replyTo.send(responseMessage);
        msg.replyTo.send(mToSend);
      } catch (RemoteException e) {
        new ExceptionReportTask(mContext, e, AppGlobals.appDetails.getApp_id(), "", getClass().getSimpleName()).execute(new String[0]);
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
      new ExceptionReportTask(mContext, e, AppGlobals.appDetails.getApp_id(), "", getClass().getSimpleName()).execute(new String[0]);
    }

  }

  private void _handleCategoryResponse(Message msg) {
    final int requestId = msg.what;
    final Messenger replyTo = msg.replyTo;

    final MenuCategoryLoader menuCategoryLoader = new MenuCategoryLoader(mContext);
    menuCategoryLoader.fetchCategories()
        .a(AndroidSchedulers.mainThread())
        .b(Schedulers.c())
        .a(new Observer<Bundle>() {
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
            AppState.categoryLoadFailed = true;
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
          if (data.getBoolean("send_list")) {
            JSONObject jsonObjectHome = AppFunctions.getInstance(mContext).getFeatureById("24");
            if (jsonObjectHome != null) {
              PreferenceHelper preferenceHelper = PreferenceHelper.getInstance(mContext);
              String layoutid = !jsonObjectHome.isNull("layout_id") ? jsonObjectHome.getString("layout_id") : "";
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
              String cached_arrangement_list = preferenceHelper.getString("caching", "home_arrangement", "");


              try {
                elements_json = jsonObjectHome.getJSONObject("elements_json");
                configuration = elements_json.getJSONObject("configuration");
                arrangements = configuration.getJSONArray("arrangement");


              } catch (Exception ex) {


              }

              String currentArrangementList = arrangements.toString();
              isArrangementChanged = !TextUtils.isEmpty(cached_arrangement_list) && !cached_arrangement_list.equals(currentArrangementList);

              ArrayList<LayoutModel> layoutModels = getArrangementList(arrangements);


              ArrayList<LayoutModel> cachedLayoutModels;
              if (TextUtils.isEmpty(cached_arrangement_list)) {
                cachedLayoutModels = null;
                moreConfigurationBundle.putSerializable(mContext.getString(ShopifyAppResourceIds.ShopifyStringResourceIds.list), layoutModels);
              } else {
                cachedLayoutModels = getArrangementList(new JSONArray(cached_arrangement_list));
                moreConfigurationBundle.putSerializable(mContext.getString(ShopifyAppResourceIds.ShopifyStringResourceIds.list), cachedLayoutModels);
                if (isArrangementChanged) moreConfigurationBundle.putSerializable("new_list", layoutModels);
              }
              moreConfigurationBundle.putBoolean("is_new_updates_available", isArrangementChanged);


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
                    model.setLabel(jo.getString("label"));
                    ls.add(model);
                  }
                }
              }
              if (ls.size() > 0) {
                cartConfigBundle.putSerializable(mContext.getResources().getString(ShopifyAppResourceIds.ShopifyStringResourceIds.integrations), ls);
              }

            } catch (Exception e) {
              e.getMessage();
            }


          }
          cartConfigBundle.putBoolean("REQUEST_STATUS", true);
          cartConfigBundle.putBoolean(mContext.getResources().getString(ShopifyAppResourceIds.ShopifyStringResourceIds.coupon), false);
          cartConfigResponse.setData(cartConfigBundle);
          msg.replyTo.send(cartConfigResponse);
        } else if (tag.equals(mContext.getResources().getString(ShopifyAppResourceIds.ShopifyStringResourceIds.tag_analytics_pdp))) {
          Message moreConfigurationResponse = Message.obtain(null, msg.what);
          Bundle moreConfigurationBundle = new Bundle();
          JSONObject configJson = new JSONObject();
          moreConfigurationBundle.putBoolean("REQUEST_STATUS", true);
          SharedPreferences sharedPreferences = mContext.getSharedPreferences(mContext.getPackageName(), Context.MODE_PRIVATE);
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
          boolean is_Pagionation = sharedPreferences.getBoolean(mContext.getString(ShopifyAppResourceIds.ShopifyStringResourceIds.tag_pagination), true);
          searchConfigBundle.putBoolean(mContext.getString(ShopifyAppResourceIds.ShopifyStringResourceIds.is_pagination), is_Pagionation);
          searchConfigBundle.putBoolean("REQUEST_STATUS", true);
          searchConfigResponse.setData(searchConfigBundle);
          msg.replyTo.send(searchConfigResponse);
        }

      }

    } catch (Exception e) {
      new ExceptionReportTask(mContext, e, AppGlobals.appDetails.getApp_id(), "", getClass().getSimpleName()).execute(new String[0]);
    }
  }
}
