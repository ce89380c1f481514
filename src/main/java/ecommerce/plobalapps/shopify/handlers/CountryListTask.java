/*
 * Downloads a country list and replies with parsed `CountryModel` objects under the country_list
 * key. When extras hold the tag_all_countries_api key, a fixed static JSON is fetched and only
 * cached raw through `setAllCountriesResponse`, and the reply carries an empty list. Otherwise the
 * store's country list is fetched. If it contains a wildcard "*" code, the names come from the
 * cached all-countries response instead, so the all-countries request must have completed earlier
 * for that case to yield any entries. Both replies set REQUEST_STATUS and are sent only when
 * `replyTo` is non-null.
 */
package ecommerce.plobalapps.shopify.handlers;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;

import ecommerce.privaza.shopify.ShopifyAppResourceIds;
import ecommerce.plobalapps.shopify.common.LibConstants;
import ecommerce.plobalapps.shopify.common.Utility;

import java.util.ArrayList;

import cz.msebera.android.httpclient.Header;
import org.json.JSONArray;
import org.json.JSONObject;

import privaza.android.baselib.core.AppGlobals;
import privaza.android.baselib.core.ExceptionReportTask;
import privaza.android.baselib.model.CountryModel;
import privaza.android.baselib.network.BaseResponseHandler;
import privaza.android.baselib.network.NetworkRequestSender;

public class CountryListTask extends BaseResponseHandler {

    private Messenger replyTo = null;
    private Context context = null;
    private Utility utility;
    private int what;
    private Bundle extras = null;

    public CountryListTask(int what, Messenger replyTo, Context context, Bundle extras) {
        this.what = what;
        this.replyTo = replyTo;
        this.context = context;
        utility = Utility.getInstance(this.context);
        this.extras = extras;
    }

    public void fetchCountries() {
        NetworkRequestSender sender = new NetworkRequestSender(this);
        sender.setBasicAuth(utility.getApp_api_key(), utility.getApp_token());
        // The presence of the key decides the source; its value is never read. `parseCountries`
        // repeats this same test to decide how to handle the body.
        if (extras != null && extras
                .containsKey(context.getResources().getString(ShopifyAppResourceIds.ShopifyStringResourceIds.tag_all_countries_api))) {
            sender.get("https://cdn.example/assets/json/countries.json");
        } else {
            sender.get(utility.getURL(LibConstants.REQUEST_TYPE.GET_COUNTRY_LIST_REQUEST));
        }
    }

    @Override
    public void onSuccess(int i, Header[] headers, byte[] bytes) {
        try {
            String json_str = new String(bytes);
            Message msg = Message.obtain(null, what);
            Bundle data = new Bundle();
            data.putBoolean("REQUEST_STATUS", true);
            ArrayList<CountryModel> list = parseCountries(json_str);
            data.putSerializable(
                    context.getString(ShopifyAppResourceIds.ShopifyStringResourceIds.country_list), list);
            msg.setData(data);
            if (replyTo != null) {
                replyTo.send(msg);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // An empty byte array is passed because `onFailure` decodes the bytes and would fail
            // on null.
            onFailure(0, null, "".getBytes(), null);
            new ExceptionReportTask(context, e, AppGlobals.clientInfo.getApp_id(), "",
                    getClass().getSimpleName());
        }
    }

    @Override
    public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
        try {
            String json_str = new String(bytes);
            Message msg = Message.obtain(null, what);
            Bundle data = new Bundle();
            data.putBoolean("REQUEST_STATUS", false);
            msg.setData(data);
            if (replyTo != null) {
                replyTo.send(msg);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Retries only when a throwable was given. The retry passes a null throwable, so a
            // second failure cannot recurse again.
            if (throwable != null) {
                onFailure(0, null, "".getBytes(), null);
            }
            new ExceptionReportTask(context, e, AppGlobals.clientInfo.getApp_id(), "",
                    getClass().getSimpleName());
        }
    }

    /**
     * Any exception is caught, and the method returns whatever countries were added before it. The
     * result can therefore be partial or empty, but it is never null.
     */
    private ArrayList<CountryModel> parseCountries(String response) {
        ArrayList<CountryModel> countries = new ArrayList<CountryModel>();
        try {

            if (extras != null && extras
                    .containsKey(context.getResources().getString(ShopifyAppResourceIds.ShopifyStringResourceIds.tag_all_countries_api))) {
                utility.setAllCountriesResponse(response);
            } else {

                // Detects the wildcard by an exact substring with no spaces around the colon. A
                // body formatted as "code": "*" does not match and is parsed as a normal country
                // object.
                if (response
                        .contains("\"code\":\"*\"")) {
                    String allCountriesResponse = utility.getAllCountriesResponse();
                    // Each entry of the cached array is read with `getString` and becomes a
                    // country with only a name and an empty province list; there is no id, code or
                    // tax.
                    JSONArray jsonObjfinal = new JSONArray(allCountriesResponse);
                    String countryAll = "";
                    for (int pa = 0; pa < jsonObjfinal.length(); pa++) {
                        countryAll = jsonObjfinal.getString(pa);
                        CountryModel countryModel = new CountryModel();
                        countryModel.setName(countryAll);
                        countryModel.setProvinces(new ArrayList<CountryModel>());
                        countries.add(countryModel);
                    }
                } else {

                    JSONObject jsonObj = new JSONObject(response);
                    if (jsonObj != null && jsonObj.has("countries")) {
                        JSONArray jsonArray = jsonObj.getJSONArray("countries");
                        // Every country needs id, name, tax, code and tax_name. A missing field
                        // throws, which stops the whole parse at that country.
                        for (int iterator = 0; iterator < jsonArray.length(); iterator++) {
                            JSONObject state = jsonArray.getJSONObject(iterator);
                            long id = state.getLong("id");
                            String name = state.getString("name");
                            double tax = state.getDouble("tax");
                            String code = state.getString("code");
                            String tax_name = state.getString("tax_name");
                            CountryModel countryModel = new CountryModel();
                            countryModel.setId(id);
                            countryModel.setName(name);
                            countryModel.setTax(tax);
                            countryModel.setCode(code);
                            countryModel.setTax_name(tax_name);
                            if (state.has("provinces")) {
                                JSONArray jsonArray0 = state.getJSONArray("provinces");
                                ArrayList<CountryModel> provinces = new ArrayList<CountryModel>();
                                // Provinces are stored as `CountryModel`s too. Each needs all nine
                                // fields read below, or the parse stops just as it does for
                                // countries.
                                for (int jk = 0; jk < jsonArray0.length(); jk++) {
                                    JSONObject objProvister =
                                            (JSONObject) jsonArray0.get(jk);
                                    CountryModel province = new CountryModel();
                                    long province_id = objProvister.getLong("id");
                                    long country_id = objProvister.getLong("country_id");
                                    String province_name = objProvister.getString("name");
                                    String province_code = objProvister.getString("code");
                                    double province_tax = objProvister.getDouble("tax");
                                    String province_tax_name = objProvister.getString("tax_name");
                                    String province_tax_type = objProvister.getString("tax_type");
                                    long shipping_zone_id = objProvister.getLong("shipping_zone_id");
                                    double tax_percentage = objProvister.getDouble("tax_percentage");

                                    province.setId(province_id);
                                    province.setCountry_id(country_id);
                                    province.setName(province_name);
                                    province.setCode(province_code);
                                    province.setTax(province_tax);
                                    province.setTax_name(province_tax_name);
                                    province.setTax_type(province_tax_type);
                                    province.setShipping_zone_id(shipping_zone_id);
                                    province.setTax_percentage(tax_percentage);
                                    provinces.add(province);
                                }
                                countryModel.setProvinces(provinces);
                            }
                            countries.add(countryModel);
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            new ExceptionReportTask(context, e, AppGlobals.clientInfo.getApp_id(), "",
                    getClass().getSimpleName());
        }
        return countries;
    }


}
