/*
 * Turns storefront product JSON into the app's product, variant, option, image, banner and
 * category models, reading from two sources: raw product payloads and product data stored earlier
 * in a model-shaped form. Raw payloads go through parseProduct or parseProductSummary, which pass
 * their variants array to parseVariants. Stored data goes through parseProductsFromArray and
 * parseCachedProduct, which use parseCachedVariants. parseImages, parseImage and
 * parseProductOptions serve both paths. When a screen name is given, it is mapped to a
 * configuration key, Utility.showOutOfStockProducts answers for that key, and the answer decides
 * whether sold-out variants or products are dropped. Most failures are caught, so callers get
 * null, an empty list or a partly filled result instead of an exception.
 */
package ecommerce.privaza.shopify.cache;

import android.content.Context;
import android.text.TextUtils;

import ecommerce.privaza.shopify.ShopifyAppResourceIds;
import ecommerce.plobalapps.shopify.common.Utility;

import java.util.ArrayList;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import privaza.android.baselib.core.AppGlobals;
import privaza.android.baselib.core.ExceptionReportTask;
import privaza.android.baselib.model.BannerModel;
import privaza.android.baselib.model.CategoryModel;
import privaza.android.baselib.model.ImageInfo;
import privaza.android.baselib.model.ProductModel;
import privaza.android.baselib.model.ProductOptions;
import privaza.android.baselib.model.Variant;

/**
 * This class will contain the methods to parse following Model classes from
 * JSONObject or JSONArray
 * 
 * 1. ProductModel 2. ProductOptions 3. ImageInfo 4. Variant
 * 
 */
public class ProductParser {
    /**
     * Used to resolve the screen and configuration string resources, to get the Utility singleton
     * and to build exception reports, so every parse method depends on it.
     */
    private Context context;

    public ProductParser(Context context) {
        this.context = context;
    }

    /**
     * Private, so code outside this class can only build a parser through the Context constructor.
     */
    private ProductParser(){};

    // This method will parse the product details
    // and assign field values for the ProductModel class object

    public ProductModel parseProduct(JSONObject shopifyProductObject,
            String screen_name) {
        // Delegates with the published check switched on, so an unpublished product comes back as
        // null.
        return parseProduct(shopifyProductObject, screen_name, true);
    }

    /**
     * This method will parse the product details and assign field values for
     * the ProductModel class object
     *
     * @param shopifyProductObject
     *            - This is the raw shopify product object obtained from the
     *            shopify service
     * @param screen_name
     *            - Used to pick the out of stock products configuration
     * @param shouldCheckPublished
     *            - If it false, then the product is returned even it is not
     *            published
     * @return ProductModel object
     */
    public ProductModel parseProduct(JSONObject shopifyProductObject,
            String screen_name, boolean shouldCheckPublished) {
        // Besides an unpublished product, null also comes back when the stock rule for the screen
        // hides the product, or when any step throws.
        ProductModel currentProduct = null;
        try {
            Utility utility = Utility.getInstance(context);
            currentProduct = new ProductModel();
            String body_html = "";
            String product_Id = "", handle = "";
            String created_at = "",
                    product_type = "", published_at = "";
            body_html = shopifyProductObject.optString("body_html");
            // Both markers are removed with plain text replacement, so only these exact sequences
            // go and anything between them stays in the description.
            body_html = body_html.replace("// <![CDATA[", ""); // this to
                                                               // remove special
            // characters from
            // response
            body_html = body_html.replace("]]>", "");
            created_at = shopifyProductObject.optString("created_at");
            product_Id = shopifyProductObject.optString("id");
            product_type = shopifyProductObject.optString("product_type");
            published_at = shopifyProductObject.optString("published_at");
            // optString turns a JSON null into the text "null", which is why that literal is
            // treated the same as an empty value here.
            if (shouldCheckPublished && (TextUtils.isEmpty(published_at)
                    || published_at.equalsIgnoreCase("null"))) {
                return null; // product not published.
            }
            String title = "";
            // isNull is checked before optString so a JSON null becomes an empty string rather
            // than the text "null"; most fields below follow the same pattern.
            title = (!shopifyProductObject.isNull("title")) ? shopifyProductObject.optString("title")
                    : "";
            String updated_at = "";
            updated_at = (!shopifyProductObject.isNull("updated_at")) ? shopifyProductObject
                    .optString("updated_at") : "";
            String vendor = "";
            vendor = (!shopifyProductObject.isNull("vendor")) ? shopifyProductObject
                    .optString("vendor") : "";
            String tags = "";
            tags = (!shopifyProductObject.isNull("tags")) ? shopifyProductObject
                    .optString("tags") : "";
            handle = (!shopifyProductObject.isNull("handle")) ? shopifyProductObject
                    .optString("handle") : "";
            ArrayList<ImageInfo> imageInfoList = null;
            // getString on an array returns its JSON text, so the comparison with "null" only
            // rules out a JSON null; an empty array falls to the else branch, so later code always
            // gets a list.
            if (shopifyProductObject.has("images")
                    && !shopifyProductObject.getString("images").equals("null")
                    && shopifyProductObject.getJSONArray("images").length() > 0) {
                // Product images available, parse them
                imageInfoList = parseImages(shopifyProductObject
                        .getJSONArray("images"));

            } else {
                // Product images not available
                imageInfoList = new ArrayList<ImageInfo>();
            }
            // getJSONArray throws when "variants" is missing or not an array, which sends the
            // product to the catch and a null result. The list that comes back has already dropped
            // sold-out variants for this screen, and it is null, not empty, for an empty array, so
            // size() below then throws and the product is again null.
            ArrayList<Variant> variantList = parseVariants(
                    shopifyProductObject.getJSONArray("variants"), imageInfoList, false,
                    screen_name);

            // The product stays out of stock only when every remaining variant has quantity
            // checking on and a quantity of zero or less; one unchecked variant or one with stock
            // clears the flag, and an empty list leaves it true.
            boolean isOutOfStock = true;
            for (int i = 0; i < variantList.size(); i++) {
                if (!variantList.get(i).isQuantityCheck()) {
                    isOutOfStock = false;
                    break;
                }
                if (variantList.get(i).getQuantity() > 0) {
                    isOutOfStock = false;
                    break;
                }
            }

            currentProduct.setIsOutOfStock(isOutOfStock);

            // An empty options array gives a null option list on the model, while a missing
            // "options" key throws and makes the whole product null.
            ArrayList<ProductOptions> optionList = parseProductOptions(shopifyProductObject
                    .getJSONArray("options"));
            // The main image is optional; without it setImageInfo is not called and only the image
            // list built above is set.
            if (shopifyProductObject.has("image") && !shopifyProductObject.getString("image").equals("null")) {
                    // Found image property in the response, assigning to the
                    // model
                    currentProduct.setImageInfo(parseImage(shopifyProductObject
                            .getJSONObject("image")));
            }

            currentProduct.setIsAllDetailsAvailable(false);
            currentProduct.setOptionList(optionList);
            currentProduct.setVariantList(variantList);
            currentProduct.setCreated_at(created_at);
            currentProduct.setDescription(body_html);
            currentProduct.setProduct_id(product_Id);
            currentProduct.setPublished_at(published_at);
            currentProduct.setTitle(title);
            currentProduct.setTags(tags);
            currentProduct.setUpdated_at(updated_at);
            currentProduct.setVendor(vendor);
            currentProduct.setImageInfoList(imageInfoList);
            // The whole raw object is kept as text; parseCachedProduct reads a "jsonObject" field
            // back as a plain string and stores it unchanged.
            currentProduct.setJsonObject(shopifyProductObject.toString());
            currentProduct.setProductHandle(handle);
            // setting URL
            String shopDomainName = utility.getShopDomain();
            // The shop domain is preferred and the shop URL is the fallback when the domain is
            // empty; the link always uses plain http and ends with /products/ and the handle,
            // which may be empty.
            String productURL = "http://" + (TextUtils.isEmpty(shopDomainName)?utility.getShop_url():shopDomainName) + "/products/" + handle;
            currentProduct.setProductURL(productURL);
            // Out of stock check
            boolean hideOutOfStock = false;
            String outOfStockConfigName = "";

            // Four screen names are recognised, compared without case against string resources:
            // home, search, plp and account. Any other name, or none, leaves the key empty, and
            // the product is then never hidden for stock.
            if (!TextUtils.isEmpty(screen_name)) {
                if (screen_name.equalsIgnoreCase(context.getString(ShopifyAppResourceIds.ShopifyStringResourceIds.source_screen_home))) {
                    outOfStockConfigName = context.getString(ShopifyAppResourceIds.ShopifyStringResourceIds.show_out_of_stock_products_home);
                } else if (screen_name.equalsIgnoreCase(context.getString(ShopifyAppResourceIds.ShopifyStringResourceIds.source_screen_search))) {
                    outOfStockConfigName = context.getString(ShopifyAppResourceIds.ShopifyStringResourceIds.show_out_of_stock_products_search);
                }
                else if (screen_name.equalsIgnoreCase(context.getString(ShopifyAppResourceIds.ShopifyStringResourceIds.source_screen_plp))) {
                    outOfStockConfigName = context.getString(ShopifyAppResourceIds.ShopifyStringResourceIds.show_out_of_stock_products_plp);
                } else if (screen_name.equalsIgnoreCase(context.getString(ShopifyAppResourceIds.ShopifyStringResourceIds.source_screen_account))) {
                    outOfStockConfigName = context.getString(ShopifyAppResourceIds.ShopifyStringResourceIds.show_out_of_stock_products_account);
                }
            }

            // The setting answers whether to show, so it is negated; hideOutOfStock is true only
            // when a key was found and the setting says not to show sold-out products.
            if (!TextUtils.isEmpty(outOfStockConfigName)) {
                hideOutOfStock = !utility.showOutOfStockProducts(outOfStockConfigName);
            }

            // if flag out of stock products flag is not set don't show the
            // products
            if (hideOutOfStock) {
                // Hiding needs both the setting and the out-of-stock flag; for example on the home
                // screen with showing switched off and two tracked variants at quantity 0, the
                // result is null.
                if (isOutOfStock) {
                    currentProduct = null;
                    return currentProduct;
                }

            }

            return currentProduct;
        } catch (Exception e) {
            // Any exception, whether a JSONException from a missing key or a failure in a helper,
            // is only printed here, not reported, and the caller gets null.
            e.printStackTrace();
            currentProduct = null;
        }
        return currentProduct;
    }

    // This
    // method
    // will
    // return
    // the
    // ArrayList
    // ProductOptions
    // using
    // the
    // JSONArray
    // which
    // is the
    // part
    // of
    // response
    // file
    private ArrayList<ProductOptions> parseProductOptions(JSONArray optionsJSONArray) {

        // Returns null, not an empty list, when the options array is empty; after an exception
        // part way through, the options built so far are returned once the error is reported.
        ArrayList<ProductOptions> optionList = null;
        int listSize = optionsJSONArray.length();
        if (listSize != 0) {
            try {
                optionList = new ArrayList<ProductOptions>(listSize);
                for (int j = 0; j < optionsJSONArray.length(); j++) {
                    // Entries that are not JSON objects are skipped, but later options still take
                    // their array index as position, so positions can have gaps.
                    if (optionsJSONArray.get(j) instanceof JSONObject) {
                        // currentOption is the product options which includes
                        // :
                        // id, product_id, name, values
                        JSONObject currentOption = optionsJSONArray
                                .getJSONObject(j);
                        ProductOptions productOption = new ProductOptions();
                        String options_id = "", name = "", product_id = "";
                        int position = 0;

                        options_id = currentOption.optString("id");
                        // the index in the array is used as the position
                        position = j;
                        name = currentOption.optString("name");
                        product_id = currentOption.optString("product_id");
                        ArrayList<String> values = new ArrayList<String>();
                        // getJSONArray throws for a missing or non-array "values" key, which ends
                        // the whole loop through the catch and leaves the later options out.
                        JSONArray valuesJSONArray = currentOption
                                .getJSONArray("values");
                        if (valuesJSONArray != null) {
                            int valuesJSONArraySize = valuesJSONArray.length();
                            if (valuesJSONArraySize != 0) {
                                // Values are read with optString, so a JSON null value becomes the
                                // text "null" and a number becomes its text form.
                                for (int k = 0; k < valuesJSONArraySize; k++) {
                                    // assign value for Option value array
                                    values.add(valuesJSONArray.optString(k));
                                }
                            }
                        }
                        productOption.setProduct_id(product_id);
                        productOption.setOptions_id(options_id);
                        productOption.setName(name);
                        productOption.setPosition(position);
                        productOption.setValues(values);
                        optionList.add(productOption);
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
                new ExceptionReportTask(context, e, AppGlobals.clientInfo.getApp_id(), "",
                        this.getClass().getSimpleName());
            }
        }
        return optionList;
    }

    public ArrayList<ImageInfo> parseImages(JSONArray imagesJSONArray) {
        // Always returns a list sized to the array, even when empty. parseImage catches its own
        // JSON errors, so one bad image object gives an empty ImageInfo in the list instead of
        // ending the loop.
        int imageListSize = imagesJSONArray.length();
        ArrayList<ImageInfo> imageInfoList = new ArrayList<ImageInfo>(
                imageListSize);
        if (imageListSize != 0) {
            try {
                for (int i = 0; i < imagesJSONArray.length(); i++) {
                    if (imagesJSONArray.get(i) instanceof JSONObject) {
                        JSONObject currentImageJSONObject = imagesJSONArray
                                .getJSONObject(i);
                        // currentImage is the images object which includes id
                        // position product_id src
                        ImageInfo currentImage = parseImage(currentImageJSONObject);
                        // adding to the image list
                        imageInfoList.add(currentImage);
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
                new ExceptionReportTask(context, e, AppGlobals.clientInfo.getApp_id(), "",
                        this.getClass().getSimpleName());
            }
        }
        return imageInfoList;
    }

    private ImageInfo parseImage(JSONObject currentImageJSONObject) {
        // All setters run at the end, so if getInt or getString throws, the ImageInfo returned
        // after the report has no fields set.
        ImageInfo imageInfo = new ImageInfo();
        try {

            String product_id = "", image_id = "", src = "", created_at = "", updated_at = "";

            created_at = (!currentImageJSONObject.isNull("created_at")) ? currentImageJSONObject
                    .optString("created_at") : "";
            image_id = (!currentImageJSONObject.isNull("id")) ? currentImageJSONObject
                    .optString("id") : "";

            // When "id" is null or empty, the "imageId" key is tried, the same name
            // parseCachedVariants reads for stored images, so both forms parse through this
            // method.
            if (TextUtils.isEmpty(image_id)) {
                if (!currentImageJSONObject.isNull("imageId"))
                    image_id = currentImageJSONObject.getString("imageId");
            }

            // getInt accepts a number or a numeric string such as "2"; any other value throws
            // JSONException and sends the method to its catch.
            int position = (!currentImageJSONObject.isNull("position")) ? currentImageJSONObject
                    .getInt("position") : 0;
            product_id = (!currentImageJSONObject.isNull("product_id")) ? currentImageJSONObject
                    .optString("product_id") : "";
            updated_at = (!currentImageJSONObject.isNull("updated_at")) ? currentImageJSONObject
                    .optString("updated_at") : "";
            src = (!currentImageJSONObject.isNull("src")) ? currentImageJSONObject
                    .optString("src") : "";
            imageInfo.setUpdated_at(updated_at);
            imageInfo.setCreated_at(created_at);
            imageInfo.setProduct_id(product_id);
            imageInfo.setImageId(image_id);
            imageInfo.setPosition(position);
            imageInfo.setSrc(src);

            return imageInfo;

        } catch (JSONException e) {
            e.printStackTrace();
            new ExceptionReportTask(context, e, AppGlobals.clientInfo.getApp_id(), "",
                    this.getClass().getSimpleName());
        }
        return imageInfo;
    }

    public ArrayList<Variant> parseVariants(JSONArray variantsJSONArray,
            ArrayList<ImageInfo> imageInfoList, boolean inCents, String screenName) {

        // Returns null for an empty array. Variants that pass the stock filter are appended in
        // array order, and a throw anywhere in the loop stops it and returns the variants gathered
        // so far.
        ArrayList<Variant> variantList = null;
        int siz = variantsJSONArray.length();
        Utility utility = Utility.getInstance(context);
        if (siz != 0) {
            try {
                variantList = new ArrayList<Variant>(siz);
                for (int k = 0; k < siz; k++) {

                    String compare_at_price = "", created_at = "",
                            inventory_management = "",
                            option1 = "", option2 = "", option3 = "",
                            price = "",
                            product_id = "",
                            sku = "",
                            title = "", updated_at = "", variants_id = "",
                            weight_unit = "", barcode = "",
                            image_id = "";
                    float compareFloat = 0, priceFloat = 0, weightFloat = 0;

                    boolean quantityCheck = false, requires_shippingFlag = false, taxableFlag = false;
                    Variant variant = new Variant();
                    // JSON array of variants details
                    JSONObject variantJSON = variantsJSONArray.getJSONObject(k);
                    // variantJSON isNull check for all variant details
                    compare_at_price = (!variantJSON
                            .isNull("compare_at_price")) ? variantJSON
                            .getString("compare_at_price") : "";
                    barcode = (!variantJSON.isNull("barcode")) ? variantJSON
                            .optString("barcode") : "";
                    // With inCents set, the value is whole cents divided by 100, so "1999" becomes
                    // 19.99; text that cannot be parsed is reported and leaves compareFloat at 0,
                    // which later skips the discount.
                    if (!TextUtils.isEmpty(compare_at_price)) {
                        try {
                            compareFloat = Float.parseFloat(compare_at_price);
                            // the price is sent in cents, converting it to
                            // dollars
                            if(inCents) {
                                compareFloat = compareFloat / 100;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            new ExceptionReportTask(context, e,
                                    AppGlobals.clientInfo.getApp_id(), "", this.getClass()
                                            .getSimpleName());
                        }
                    }
                    created_at = (!variantJSON.isNull("created_at")) ? variantJSON
                            .optString("created_at") : "";
                    variants_id = (!variantJSON.isNull("id")) ? variantJSON
                            .optString("id") : "";
                    // This key is tested with has() instead of isNull(), so a JSON null arrives
                    // through getString as the text "null"; that does not match "Shopify" and
                    // simply leaves quantity checking off.
                    inventory_management = (variantJSON.has("inventory_management")) ? variantJSON
                            .getString("inventory_management") : "";
                    option1 = (!variantJSON.isNull("option1")) ? variantJSON
                            .optString("option1") : "";
                    option2 = (!variantJSON.isNull("option2")) ? variantJSON
                            .optString("option2") : "";
                    option3 = (!variantJSON.isNull("option3")) ? variantJSON
                            .optString("option3") : "";
                    int variantPositon = (!variantJSON.isNull("position")) ? variantJSON
                            .optInt("position") : 0;
                    price = (!variantJSON.isNull("price")) ? variantJSON
                            .getString("price") : "";
                    // Weight and price share one try block: if the weight cannot be parsed, the
                    // weight unit and the price are never read and the variant keeps a price of 0.
                    try {
                        weightFloat = (!variantJSON.isNull("weight")) ? Float
                                .parseFloat(variantJSON.optString("weight"))
                                : 0;
                        weight_unit = (!variantJSON.isNull("weight_unit")) ? variantJSON
                                .optString("weight_unit") : "";

                        if (!TextUtils.isEmpty(price)) {
                            priceFloat = Float.parseFloat(price);
                            if(inCents) {
                                priceFloat = priceFloat / 100;
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        new ExceptionReportTask(context, e, AppGlobals.clientInfo.getApp_id(),
                                "", this.getClass().getSimpleName());
                    }

                    // optString gives an empty string when product_id is missing, so this field is
                    // never null.
                    product_id = variantJSON.optString("product_id");
                    // getBoolean also accepts the strings "true" and "false" in any case; any
                    // other value throws and ends the variant loop through the outer catch.
                    requires_shippingFlag = (!variantJSON.isNull("requires_shipping")) ? variantJSON
                            .getBoolean("requires_shipping") : false;
                    sku = (!variantJSON.isNull("sku")) ? variantJSON
                            .optString("sku") : "";

                    taxableFlag = (!variantJSON.isNull("taxable")) ? variantJSON
                            .getBoolean("taxable") : false;

                    title = (!variantJSON.isNull("title")) ? variantJSON
                            .optString("title") : "";
                    updated_at = (!variantJSON.isNull("updated_at")) ? variantJSON
                            .optString("updated_at") : "";
                    // A missing or null inventory_quantity counts as 0; a value that is not
                    // numeric throws and ends the loop.
                    final int stock = (!variantJSON
                            .isNull("inventory_quantity")) ? variantJSON
                            .getInt("inventory_quantity") : 0;

                    image_id = (!variantJSON.isNull("image_id")) ? variantJSON
                            .optString("image_id") : "";

                    // The taxable flag and the tax value are only set when the flag is true; a
                    // non-taxable variant keeps the Variant defaults.
                    if (taxableFlag) {
                        variant.setTaxable(taxableFlag);
                        // Setting the default product tax value as 0
                        variant.setProductTax(0);
                    }

                    // Quantity is checked only for Shopify managed inventory
                    // with the "deny" inventory policy
                    if (!TextUtils.isEmpty(inventory_management)
                            && inventory_management.equalsIgnoreCase("Shopify")) {
                        // optString gives an empty string for a missing inventory_policy, which
                        // does not equal "deny", so a missing policy leaves quantity checking off
                        // without a separate null test.
                        if (variantJSON.optString("inventory_policy")
                                .equalsIgnoreCase("deny")) {
                            quantityCheck = true;
                        } else {
                            quantityCheck = false;
                        }
                    } else {
                        quantityCheck = false;
                    }

                    // The three option columns become ProductOptions holding only a name and a
                    // fixed position of 0, 1 or 2. An empty slot or the text "null" is skipped, so
                    // option1 "Red" with option3 "Large" gives two entries, at positions 0 and 2.
                    ArrayList<ProductOptions> optionList = new ArrayList<ProductOptions>();

                    if (!TextUtils.isEmpty(option1)
                            && !option1.equalsIgnoreCase("null")) {
                        // Added option1 to option list
                        ProductOptions p1 = new ProductOptions();
                        p1.setPosition(0);
                        p1.setName(option1);
                        optionList.add(p1);
                    }

                    if (!TextUtils.isEmpty(option2)
                            && !option2.equalsIgnoreCase("null")) {
                        // Added option2 to option list
                        ProductOptions p1 = new ProductOptions();
                        p1.setPosition(1);
                        p1.setName(option2);
                        optionList.add(p1);
                    }

                    if (!TextUtils.isEmpty(option3)
                            && !option3.equalsIgnoreCase("null")) {
                        // Added option3 to option list
                        ProductOptions p1 = new ProductOptions();
                        p1.setPosition(2);
                        p1.setName(option3);
                        optionList.add(p1);
                    }

                    // The variant's images are the product images whose id equals image_id
                    // ignoring case; duplicate ids would all be added. Without an image_id or
                    // product images, setImageInfoArrayList is not called.
                    if (!TextUtils.isEmpty(image_id) && imageInfoList != null && imageInfoList.size() > 0) {
                        // Found image_id, so adding imageInfo for the variant
                        ArrayList<ImageInfo> variantImageInfoList = new ArrayList<ImageInfo>();
                        for (int i = 0; i < imageInfoList.size(); i++) {
                            ImageInfo currentImage = imageInfoList.get(i);
                            if(!TextUtils.isEmpty(currentImage.getImageId())) {
                                if (currentImage.getImageId()
                                        .equalsIgnoreCase(image_id)) {
                                    variantImageInfoList.add(currentImage);
                                }
                            }
                        }
                        variant.setImageInfoArrayList(variantImageInfoList);
                    }

                    variant.setOptionList(optionList);
                    variant.setProduct_id(product_id);
                    variant.setPosition(variantPositon);
                    variant.setCreated_at(created_at);
                    variant.setBarcode(barcode);
                    variant.setSku(sku);
                    variant.setTitle(title);
                    variant.setWeight_unit(weight_unit);
                    variant.setWeight(weightFloat);
                    variant.setVariants_Id(variants_id);
                    variant.setUpdated_at(updated_at);
                    variant.setQuantityCheck(quantityCheck);
                    variant.setQuantity(stock);
                    variant.setOriginal_price(compareFloat);
                    variant.setPrice(priceFloat);
                    // The discount is a percentage of the compare-at price: compare 50 and price
                    // 40 give (50 - 40) * 100 / 50 = 20. A price above the compare-at price gives
                    // a negative value, and a compare-at price of 0 leaves the discount unset.
                    if (compareFloat != 0) {
                        float discountInPercentage = ((compareFloat - priceFloat) * 100)
                                / compareFloat;
                        variant.setTotal_discount(discountInPercentage);
                    }
                    variant.setShippingRequires(requires_shippingFlag);
                    // Shipping charges are set to 0 only for variants that require shipping; the
                    // rest keep the Variant default.
                    if (requires_shippingFlag) {
                        variant.setShippingCharges(0);
                    }

                    // Out of stock check
                    boolean show = false;
                    String outOfStockConfigName = "";

                    // Unlike parseProduct, this mapping covers only home, search and plp; for the
                    // account screen or any other name no key is found and every variant is kept.
                    if (!TextUtils.isEmpty(screenName)) {
                        if (screenName.equalsIgnoreCase(context.getString(ShopifyAppResourceIds.ShopifyStringResourceIds.source_screen_home))) {
                            outOfStockConfigName = context.getString(ShopifyAppResourceIds.ShopifyStringResourceIds.show_out_of_stock_products_home);
                        } else if (screenName.equalsIgnoreCase(context.getString(ShopifyAppResourceIds.ShopifyStringResourceIds.source_screen_search))) {
                            outOfStockConfigName = context.getString(ShopifyAppResourceIds.ShopifyStringResourceIds.show_out_of_stock_products_search);
                        }
                        else if (screenName.equalsIgnoreCase(context.getString(ShopifyAppResourceIds.ShopifyStringResourceIds.source_screen_plp))) {
                            outOfStockConfigName = context.getString(ShopifyAppResourceIds.ShopifyStringResourceIds.show_out_of_stock_products_plp);
                        }
                    }

                    if (!TextUtils.isEmpty(outOfStockConfigName)) {
                        show = utility.showOutOfStockProducts(outOfStockConfigName);
                    } else {
                        show = true; // there is no particular config name, so setting it to show as true
                    }

                    // if flag out of stock products flag is not set don't show the
                    // products
                    if (!show) {
                        // Even when the setting says to hide, a variant is dropped only if its
                        // quantity is checked and below 1; a tracked variant at quantity 0 is
                        // dropped, while one at quantity 3 or an untracked one is kept.
                        if(variant.isQuantityCheck()) {
                            if(variant.getQuantity() < 1) {
                                show = false;
                            } else {
                                show = true;
                            }
                        } else {
                            show = true;
                        }
                    }

                    // Dropped variants never reach the list, so the product-level out-of-stock
                    // test in the callers sees only the variants kept here.
                    if(show) {
                        variantList.add(variant);
                    }

                }
            } catch (Exception e) {
                e.printStackTrace();
                new ExceptionReportTask(context, e, AppGlobals.clientInfo.getApp_id(), "",
                        this.getClass().getSimpleName());
            }
        }
        return variantList;
    }

    // this method will convert the array into collection of Strings

    public ArrayList<String> toTagList(String[] tags) {
        // Each tag is trimmed and its inner spaces become hyphens, so " Summer Sale " becomes
        // "Summer-Sale", with case kept. An empty array returns null instead of an empty list, and
        // a null array or element is reported and also gives null.
        try {
            if (tags.length > 0) {
                ArrayList<String> returnTagList = new ArrayList<String>();
                for (int i = 0; i < tags.length; i++) {
                    String tagValue = tags[i].trim().replace(" ", "-");
                    returnTagList.add(tagValue);
                }
                return returnTagList;
            }

        } catch (Exception e) {
            new ExceptionReportTask(context, e, AppGlobals.clientInfo.getApp_id(), "",
                    this.getClass().getSimpleName());
        }

        return null;
    }

    // This method will parse the URL and check for the tags
    private ArrayList<String> parseTagsFromUrl(String url) {

        try {
            if (!TextUtils.isEmpty(url)) {
                // Splitting on "/" keeps the empty piece before a leading slash:
                // "/collections/shoes/red+new" gives "", "collections", "shoes" and "red+new", so
                // index 3 holds the tags. In an absolute URL the scheme, the empty piece between
                // its slashes and the host fill indexes 0 to 2, so index 3 is the first path
                // segment instead.
                String[] urlParts = url.split("/");
                int totalParts = urlParts.length;
                if (totalParts >= 4) {
                    // The tags are in the fourth part of the url
                    String value = urlParts[3];
                    value = value.toLowerCase();
                    // The segment is lowercased and split on a literal plus sign, so "Red+New"
                    // gives "red" and "new" before toTagList; fewer than four pieces return null.
                    String[] splittedTags = value.split("\\+");
                    return toTagList(splittedTags);// using toTagList to
                    // convert them into
                    // ArrayList
                }
            }
        } catch (Exception e) {
            new ExceptionReportTask(context, e, AppGlobals.clientInfo.getApp_id(), "",
                    this.getClass().getSimpleName());
        }
        return null;
    }

    /**
     * This method will extract the tags from url and assign it to the category model
     *
     * @param categoryModel
     * @param urlFieldValue
     */
    public void applyCategoryTags(CategoryModel categoryModel,
                                  String urlFieldValue) {
        // parsing tags from url
        ArrayList<String> tagsForCategory = parseTagsFromUrl(urlFieldValue);
        // A null result, from an empty URL or too few segments, leaves the category's tags as they
        // were.
        if (tagsForCategory != null)
            categoryModel.setTagsForCategory(tagsForCategory);
    }

    /**
     * The difference is end minus start in milliseconds, and convert truncates toward zero: 90,000
     * ms in MINUTES gives 1, and an end before the start gives a negative result.
     */
    public static long elapsedTime(Date startDate, Date endDate, TimeUnit units) {
        long msDiff = endDate.getTime() - startDate.getTime();
        return units.convert(msDiff, TimeUnit.MILLISECONDS);
    }

    /**
     * This method will parse the product summary and send back the product model
     *
     * @param shopifyProductObject - Product JSON object obtained from service
     * @return - Product model object
     */
    public ProductModel parseProductSummary(JSONObject shopifyProductObject) {
        // Unlike parseProduct, the model is created before the try and returned even after an
        // exception, so a payload without "id" yields a mostly empty ProductModel rather than
        // null; only an unpublished product gives null.
        ProductModel currentProduct = new ProductModel();
        try {
            Utility utility = Utility.getInstance(context);
            String product_id = "", product_type = "", vendor = "", title = "", handle = "", description = "",
                    created_at = "", published_at = "";
            ArrayList<ImageInfo> imageInfoList = null;
            ArrayList<Variant> variantList = null;
            // assigning values to local variables
            product_id = shopifyProductObject.getString("id");
            title = (!shopifyProductObject.isNull("title")) ? shopifyProductObject.getString("title") : "";
            handle = (!shopifyProductObject.isNull("handle")) ? shopifyProductObject.getString("handle") : "";
            description = (!shopifyProductObject.isNull("description"))?shopifyProductObject.getString("description"):"";
            published_at = (!shopifyProductObject.isNull("published_at")) ? shopifyProductObject.getString("published_at") : "";
            // published_at is read through getString after the isNull guard, so a JSON null is
            // already empty and the "null" comparison only catches a value that is literally that
            // text.
            if(TextUtils.isEmpty(published_at) || published_at.equalsIgnoreCase("null")){
                return null;
            }
            vendor = (!shopifyProductObject.isNull("vendor")) ? shopifyProductObject.getString("vendor") : "";
            product_type = (!shopifyProductObject.isNull("type")) ? shopifyProductObject.getString("type") : "";
            created_at = (!shopifyProductObject.isNull("created_at")) ? shopifyProductObject.optString("created_at") : "";
            // In this payload "images" holds source strings, not objects, so each ImageInfo gets
            // only a src and no id that a variant's image_id could match.
            if (shopifyProductObject.has("images") && !shopifyProductObject.getString("images").equals("null") && shopifyProductObject.getJSONArray("images").length() > 0) {
                imageInfoList = new ArrayList<ImageInfo>();
                JSONArray imageArray = shopifyProductObject.getJSONArray("images");
                for (int i = 0; i < imageArray.length(); i++) {
                    String imageSRC = imageArray.getString(i);
                    ImageInfo imageInfo = new ImageInfo();
                    // A source containing neither "http:" nor "https:" anywhere gets "http:" in
                    // front, turning a source that starts with two slashes into an http one;
                    // contains means the text counts anywhere in the string.
                    if(!imageSRC.contains("http:") && !imageSRC.contains("https:")) {
                        imageInfo.setSrc("http:" + imageSRC);
                    } else {
                        imageInfo.setSrc(imageSRC);
                    }
                    imageInfoList.add(imageInfo);
                }
            } else {
                // Product images not available
    			imageInfoList = new ArrayList<ImageInfo>();
            }
            // Prices here are divided by 100, and the empty screen name turns stock filtering off,
            // so every variant is kept. An empty variants array still gives a null list, and the
            // size() call below then throws into the catch.
            variantList = parseVariants(shopifyProductObject.getJSONArray("variants"), imageInfoList, true, "");
            boolean isOutOfStock = true;
            for(int i=0;i<variantList.size();i++) {
                if(variantList.get(i).isQuantityCheck() != true) {
                    isOutOfStock = false;
                    break;
                } else {
                    if(variantList.get(i).getQuantity() > 0) {
                        isOutOfStock = false;
                        break;
                    }
                }
            }

            currentProduct.setIsOutOfStock(isOutOfStock);
            currentProduct.setIsAllDetailsAvailable(false);
            currentProduct.setVariantList(variantList);
            currentProduct.setCreated_at(created_at);
            currentProduct.setProduct_id(product_id);
            currentProduct.setPublished_at(published_at);
            currentProduct.setTitle(title);
            currentProduct.setVendor(vendor);
            currentProduct.setImageInfoList(imageInfoList);
            currentProduct.setJsonObject(shopifyProductObject.toString());

            // This link uses https and only the shop URL, unlike parseProduct, which prefers the
            // shop domain and uses http.
            String productURL = "https://" + utility.getShop_url() + "/products/" + handle;
            currentProduct.setProductURL(productURL);

            return currentProduct;
        } catch(Exception e) {
            // The model returned after this catch can be partly filled, depending on how far
            // parsing got before the throw.
            e.printStackTrace();
            new ExceptionReportTask(context, e, AppGlobals.clientInfo.getApp_id(), "", this.getClass().getSimpleName());
        }
        return currentProduct;
    }

    /**
     *
     * @param sceneName - For out of stock products configurations
     * @param requiredTags  - Tags to be included
     * @param JSONResponse - JSON string
     * @return ProductModel list
     */
    public ArrayList<ProductModel> filterProducts(String sceneName, ArrayList<String> requiredTags, String JSONResponse) {
        // Returns null when the response has no products array or it is empty; if an error happens
        // part way through, the products parsed so far are returned.
        ArrayList<ProductModel> products = null;
        try {

            JSONObject responseObject = new JSONObject(JSONResponse);
            JSONArray productsArray = responseObject.optJSONArray("products");

            if(productsArray != null && productsArray.length() > 0) {
                int count = productsArray.length();
                products = new ArrayList<ProductModel>(count);

                ProductModel product;
                for(int i = 0; i < count; i++) {
                    JSONObject currentProductJSON = productsArray.getJSONObject(i);
                    // Checking for tags if exist
                    if(requiredTags != null) {
                        // A null requiredTags list turns tag filtering off. An empty list also
                        // keeps every product: a tagless product is skipped only when something is
                        // required, and zero matches equal zero required.
                        String productTags = "";
                        if (!currentProductJSON.isNull("tags")) {
                            productTags = currentProductJSON.optString("tags");
                        }
                        if(!TextUtils.isEmpty(productTags)) {
                            productTags = productTags.toLowerCase();
                            // Product tags are lowercased, split on commas and passed through
                            // toTagList, and contains compares exactly, so required tags must
                            // already be lowercase with hyphens for spaces; "Summer Sale, New"
                            // becomes "summer-sale" and "new", which matches a required list of
                            // those two.
                            String[] tagsSplitted = productTags.split(",");
                            ArrayList<String> productTagsArray = toTagList(tagsSplitted);
                            int requiredTagsFound = 0;
                            for(int k = 0; k < requiredTags.size(); k++) {
                                String currentTag = requiredTags.get(k);
                                if(productTagsArray.contains(currentTag)) {
                                    requiredTagsFound++;
                                }
                            }

                            // Each required entry counts separately, so a duplicate in
                            // requiredTags is counted twice and still matches; a product missing
                            // any required tag is skipped.
                            if(requiredTagsFound != requiredTags.size()) {
                                continue; // All required tags not found
                            }
                        } else {
                            if(requiredTags.size() > 0) {
                                continue;
                            }
                        }
                    }
                    // parseProduct runs with the published check on and the scene's stock rule,
                    // and products it rejects with null are left out.
                    product = parseProduct(currentProductJSON, sceneName);
                    if(product != null) {
                        products.add(product);
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
            new ExceptionReportTask(context, e, AppGlobals.clientInfo.getApp_id(), "", this.getClass().getSimpleName());
        }
        return products;
    }

    /**
     *
     * @param responseBody
     * Will parse each item in the list as ProductModel and add it to productList
     */
    public ArrayList<ProductModel> parseProductList(String responseBody) {
        ArrayList<ProductModel> productList = null;
        try {
            // The body must be a top-level JSON array; an object or malformed text throws and the
            // method returns null.
            JSONArray productJSONArray = new JSONArray(responseBody);
            if(productJSONArray != null & productJSONArray.length() > 0) {
                int count = productJSONArray.length();
                productList = new ArrayList<ProductModel>(count);
                for(int i = 0; i < count; i++) {
                    JSONObject currentJSON = productJSONArray.getJSONObject(i);
                    // Unpublished products come back as null and are skipped, but one whose
                    // parsing failed part way is still added as a partly filled model.
                    ProductModel productModel = parseProductSummary(currentJSON);
                    if(productModel != null) {
                        productList.add(productModel);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            new ExceptionReportTask(context, e, AppGlobals.clientInfo.getApp_id(), "", this.getClass().getSimpleName());
        }
        return productList;
    }

    /**
     * @param responseBody - JSON String
     * @return ArrayList<BannerModel>
     */
    public ArrayList<BannerModel> parseBanners(String responseBody) {
        // Always returns a list. A JSONException stops the loop and returns the banners built so
        // far; other exception types are not caught here.
        ArrayList<BannerModel> listBannerModel = new ArrayList<BannerModel>();
        try {
            Utility utility = Utility.getInstance(context);
            JSONArray jsonArray = new JSONArray(responseBody);

            for (int i = 0; i < jsonArray.length(); i++) {
                BannerModel bannerModel;
                String banner_id = "", banner_name = "", banner_url = "", link_type = "",
                        src = "", published_at = "", sortOrder = "";
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                banner_id = (!jsonObject.isNull("banner_id")) ? jsonObject
                        .getString("banner_id") : "";
                published_at = (!jsonObject.isNull("published_at")) ? jsonObject
                        .getString("published_at") : "";
                banner_name = (!jsonObject.isNull("banner_name")) ? jsonObject
                        .getString("banner_name") : "";
                banner_url = (!jsonObject.isNull("banner_url")) ? jsonObject
                        .getString("banner_url") : "";
                link_type = (!jsonObject.isNull("link_type")) ? jsonObject
                        .getString("link_type") : "";
                // The image source comes from the nested imageInfo object; if that object has no
                // src, getString throws and ends the loop.
                src = (!jsonObject.isNull("imageInfo")) ? jsonObject.getJSONObject(
                        "imageInfo").getString("src") : "";
                // confirm the categoryModel is available
                if (!jsonObject.isNull("categoryModel")) {
                    // If categoryModel is present without sortOrder, getString throws and the
                    // remaining banners are not parsed.
                    sortOrder = jsonObject.getJSONObject("categoryModel").getString("sortOrder");
                }

                // Banners without an image source are skipped, but position still uses the index
                // in the whole array, so positions can have gaps.
                if (!TextUtils.isEmpty(src)) {
                    bannerModel = new BannerModel();
                    bannerModel.setType_of_banner(link_type);
                    if (bannerModel.getType_of_banner() != null) {
                        // now insert the src (imageinfo) into categorymodel
                        // and bannerinfo
                        ImageInfo imageInfo = new ImageInfo();
                        imageInfo.setSrc(src);

                        // create a category object for the bannerModel.
                        CategoryModel category = new CategoryModel();

                        category.setImageInfo(imageInfo);
                        // The same ImageInfo instance is set on both the banner and its category,
                        // so a change made through one is seen by the other.
                        bannerModel.setImageInfo(imageInfo);
                        // set for bannerModel
                        bannerModel.setBanner_id(banner_id);
                        // The banner id also serves as the parent id and, below, as the category
                        // id.
                        bannerModel.setParent_id(banner_id);
                        bannerModel.setBanner_name(banner_name);
                        bannerModel.setIsAvailable(true);
                        bannerModel.setPosition(i);
                        bannerModel.setPublished_at(published_at);
                        // A URL with an http or https scheme is kept; any other value, including
                        // an empty one, gets the shop URL put directly in front with no separator
                        // added.
                        if (banner_url.startsWith("http://") || banner_url.startsWith("https://")) {
                            bannerModel.setBanner_url(banner_url);
                        } else {
                            bannerModel.setBanner_url(utility.getShop_url() + banner_url);
                        }

                        // set for categoryModel
                        category.setCategory_id(banner_id);
                        category.setCategory_name(banner_name);
                        category.setIsAvailable(true);
                        category.setPosition(i);
                        category.setPublished_at(published_at);
                        category.setSortOrder(sortOrder);
                        // Tags come from the original banner_url, not the prefixed one, so a
                        // relative path such as "/collections/shoes/red+new" yields "red" and
                        // "new".
                        applyCategoryTags(category, banner_url);
                        // set categoryModel in bannerModel
                        bannerModel.setCategoryModel(category);
                        // add the bannerModel
                        listBannerModel.add(bannerModel);
                    }

                }

            }

        } catch (JSONException e) {
            e.printStackTrace();
            new ExceptionReportTask(context, e, AppGlobals.clientInfo.getApp_id(), "", this.getClass().getSimpleName())
                    .execute();
        }

        return listBannerModel;
    }

    public ArrayList<ProductModel> parseProductsFromArray(String responseJSON, String screenName) {
        // Always returns a list, empty for null or empty text; products that parseCachedProduct
        // rejects are left out, and an error stops the loop with the products parsed so far.
        ArrayList<ProductModel> productModelArrayList = new ArrayList<ProductModel>();
        try {
            if (!TextUtils.isEmpty(responseJSON)) {
                JSONArray productsArray = new JSONArray(responseJSON);
                int len = productsArray.length();
                for (int i = 0; i < len; i++) {
                    ProductModel productModel = parseCachedProduct(productsArray.getJSONObject(i), screenName);
                    if (productModel != null) {
                        productModelArrayList.add(productModel);
                    }
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return productModelArrayList;
    }

    /**
     * This method will parse the product details and assign field values for the ProductModel class object
     *
     * @param productObject - This is the serialized product object
     * @param screen_name   - Used to pick the out of stock products configuration
     * @return ProductModel object
     */
    public ProductModel parseCachedProduct(JSONObject productObject, String screen_name) {
        // Reads keys named like the model's own fields, such as "description", "product_id",
        // "productHandle" and "variantList", instead of the raw payload keys; any exception ends
        // in null without printing or reporting.
        try {
            Utility utility = Utility.getInstance(context);
            ProductModel currentProductModel = new ProductModel();
            String body_html = "";
            String product_Id = "", handle = "";
            String created_at = "", published_at = "";
            body_html = productObject.optString("description");
            created_at = productObject.optString("created_at");
            product_Id = productObject.optString("product_id");
            published_at = productObject.optString("published_at");
            // Unlike parseProduct, this published check cannot be switched off.
            if(TextUtils.isEmpty(published_at) || published_at.equalsIgnoreCase("null")) {
                // this product is not published so just return null models
                return null;
            }
            String title = "";
            title = (!productObject.isNull("title")) ? productObject.optString("title") : "";
            String updated_at = "";
            updated_at = (!productObject.isNull("updated_at")) ? productObject.optString("updated_at") : "";
            String vendor = "";
            vendor = (!productObject.isNull("vendor")) ? productObject.optString("vendor") : "";
            String tags = "";
            tags = (!productObject.isNull("tags")) ? productObject.optString("tags") : "";
            handle = (!productObject.isNull("productHandle")) ? productObject.optString("productHandle") : "";
            String serializedJSON = (!productObject.isNull("jsonObject")) ? productObject.optString("jsonObject") : "";

            // The cursor is set only when present, and whether it is empty changes the
            // out-of-stock rule below.
            if(!productObject.isNull("cursor")) {
                currentProductModel.setCursor(productObject.optString("cursor"));
            }

            ArrayList<ImageInfo> imageInfoList = null;
            // Stored images go through parseImages, so each entry may carry its id under "id" or
            // "imageId".
            if (productObject.has("imageInfoList") && productObject.getString("imageInfoList") != null
                    && !productObject.getString("imageInfoList").equals("null") && productObject.getJSONArray("imageInfoList").length() > 0) {
                // Product images available, parse them
                imageInfoList = parseImages(productObject.getJSONArray("imageInfoList"));
            } else {
                // Product images not available
                imageInfoList = new ArrayList<ImageInfo>();
            }

            // Stored prices are used as they are since inCents is false, and the screen name
            // drives the same per-variant hide rule as parseVariants, with the account screen
            // included.
            ArrayList<Variant> variantList = parseCachedVariants(productObject.getJSONArray("variantList"), imageInfoList, false, screen_name);
            boolean isOutOfStock = true;

            // Without a cursor the rule matches parseProduct. With a cursor, quantity is ignored
            // and the product is out of stock only when every variant has quantity checking on, so
            // a tracked variant with quantity 5 still counts as out of stock.
            if(TextUtils.isEmpty(currentProductModel.getCursor())) {
                for (int i = 0; i < variantList.size(); i++) {
                    if (variantList.get(i).isQuantityCheck() != true) {
                        isOutOfStock = false;
                        break;
                    } else {
                        if (variantList.get(i).getQuantity() > 0) {
                            isOutOfStock = false;
                            break;
                        }
                    }
                }
            } else {
                for (int i = 0; i < variantList.size(); i++) {
                    if (variantList.get(i).isQuantityCheck()) {

                    } else {
                        isOutOfStock = false;
                        break;
                    }
                }
            }

            currentProductModel.setIsOutOfStock(isOutOfStock);
            // A missing "optionList" throws and makes the whole result null, and each stored
            // option needs a values array for parseProductOptions.
            ArrayList<ProductOptions> optionList = parseProductOptions(productObject.getJSONArray("optionList"));

            if (productObject.has("imageInfo") && !productObject.getString("imageInfo").equals("null")) {
                // Found image property in the response, assigning to the model
                currentProductModel.setImageInfo(parseImage(productObject.getJSONObject("imageInfo")));
            }

            currentProductModel.setIsAllDetailsAvailable(false);
            currentProductModel.setOptionList(optionList);
            currentProductModel.setVariantList(variantList);
            currentProductModel.setCreated_at(created_at);
            currentProductModel.setDescription(body_html);
            currentProductModel.setProduct_id(product_Id);
            currentProductModel.setPublished_at(published_at);
            currentProductModel.setTitle(title);
            currentProductModel.setTags(tags);
            currentProductModel.setUpdated_at(updated_at);
            currentProductModel.setVendor(vendor);
            currentProductModel.setImageInfoList(imageInfoList);
            // The stored JSON text is set as it is, without being parsed again.
            currentProductModel.setJsonObject(serializedJSON);
            currentProductModel.setProductHandle(handle);

            // Setting URL
            String shopDomainName = utility.getShopDomain();
            // Same link rule as parseProduct, built from the stored handle.
            String productURL = "http://" + (TextUtils.isEmpty(shopDomainName)?utility.getShop_url():shopDomainName) + "/products/" + handle;
            currentProductModel.setProductURL(productURL);

            boolean show = false;
            String outOfStockConfigName = "";

            // This product-level mapping covers home, search and plp but not account, while
            // parseCachedVariants also maps account; on the account screen sold-out variants can
            // be dropped while the product itself is kept.
            if (!TextUtils.isEmpty(screen_name)) {
                if (screen_name.equalsIgnoreCase(context.getString(ShopifyAppResourceIds.ShopifyStringResourceIds.source_screen_home))) {
                    outOfStockConfigName = context.getString(ShopifyAppResourceIds.ShopifyStringResourceIds.show_out_of_stock_products_home);
                } else if (screen_name.equalsIgnoreCase(context.getString(ShopifyAppResourceIds.ShopifyStringResourceIds.source_screen_search))) {
                    outOfStockConfigName = context.getString(ShopifyAppResourceIds.ShopifyStringResourceIds.show_out_of_stock_products_search);
                }
                else if (screen_name.equalsIgnoreCase(context.getString(ShopifyAppResourceIds.ShopifyStringResourceIds.source_screen_plp))) {
                    outOfStockConfigName = context.getString(ShopifyAppResourceIds.ShopifyStringResourceIds.show_out_of_stock_products_plp);
                }
            }

            if (!TextUtils.isEmpty(outOfStockConfigName)) {
                show = utility.showOutOfStockProducts(outOfStockConfigName);
            } else {
                // there is no particular config name, so setting it to show as true
                show = true;
            }

            // if flag out of stock products flag is not set don't show the
            // products
            if (!show) {
                // The product is dropped only when the setting says not to show and isOutOfStock
                // is true; otherwise it is returned with whatever variants survived.
                if (isOutOfStock) {
                    currentProductModel = null;
                    return currentProductModel;
                }
            }
            return currentProductModel;
        } catch (Exception e) {
            // The exception is neither printed nor reported, so a malformed stored product just
            // disappears from the list built by parseProductsFromArray.
            e.getMessage();
        }
        return null;
    }

    public ArrayList<Variant> parseCachedVariants(JSONArray variantsJSONArray,
                                                  ArrayList<ImageInfo> imageInfoList, boolean inCents, String screenName) {

        // Returns null for an empty array, like parseVariants; a throw inside the loop returns the
        // variants collected so far.
        ArrayList<Variant> variantList = null;
        int siz = variantsJSONArray.length();
        Utility utility = Utility.getInstance(context);
        if (siz != 0) {

            try {
                variantList = new ArrayList<Variant>(siz);

                for (int k = 0; k < siz; k++) {
                    float originalPriceFloat = 0, priceFloat = 0, weightFloat = 0;

                    boolean requires_shippingFlag = false;
                    Variant variant = new Variant();
                    ArrayList<ProductOptions> optionList = new ArrayList<ProductOptions>();
                    // JSON array of variants details
                    JSONObject variantJSON = variantsJSONArray.getJSONObject(k);
                    // variantJSON isNull check for all variant details

                    String original_price = "";
                    String weight_unit = "";
                    String image_id = "";

                    String barcode = (!variantJSON.isNull("barcode")) ? variantJSON
                            .optString("barcode") : "";
                    // The compare-at price is stored under "original_price"; with inCents false
                    // from parseCachedProduct it is used unchanged.
                    original_price = (!variantJSON.isNull("original_price")) ? variantJSON
                            .getString("original_price") : "";
                    if (!TextUtils.isEmpty(original_price)) {
                        try {
                            originalPriceFloat = Float.parseFloat(original_price);
                            // the price is sent in cents, converting it to
                            // dollars
                            if (inCents) {
                                originalPriceFloat = originalPriceFloat / 100;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            new ExceptionReportTask(context, e, AppGlobals.clientInfo.getApp_id(), "", this.getClass().getSimpleName());
                        }
                    }
                    String created_at = (!variantJSON.isNull("created_at")) ? variantJSON.optString("created_at") : "";
                    // The id is stored under "variants_Id" and stock below under "quantity", the
                    // names of the Variant fields rather than the raw payload keys.
                    String variants_id = (!variantJSON.isNull("variants_Id")) ? variantJSON.optString("variants_Id") : "";
                    int position = (!variantJSON.isNull("position")) ? variantJSON
                            .optInt("position") : 0;
                    String price = (!variantJSON.isNull("price")) ? variantJSON.getString("price") : "";
                    // As in parseVariants, a weight that cannot be parsed skips the weight unit
                    // and the price, leaving the price at 0.
                    try {
                        weightFloat = (!variantJSON.isNull("weight")) ? Float.parseFloat(variantJSON.optString("weight")) : 0;
                        weight_unit = (!variantJSON.isNull("weight_unit")) ? variantJSON.optString("weight_unit") : "";
                        if (!TextUtils.isEmpty(price)) {
                            priceFloat = Float.parseFloat(price);
                            if (inCents) {
                                priceFloat = priceFloat / 100;
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        new ExceptionReportTask(context, e, AppGlobals.clientInfo.getApp_id(), "", this
                                .getClass().getSimpleName());
                    }
                    String product_id = variantJSON.optString("product_id");
                    requires_shippingFlag = (!variantJSON.isNull("requires_shipping")) ? variantJSON
                            .getBoolean("requires_shipping") : false;
                    String sku = (!variantJSON.isNull("sku")) ? variantJSON
                            .optString("sku") : "";
                    boolean taxableFlag = (!variantJSON.isNull("taxable")) ? variantJSON
                            .getBoolean("taxable") : false;
                    String title = (!variantJSON.isNull("title")) ? variantJSON
                            .optString("title") : "";
                    String updated_at = (!variantJSON.isNull("updated_at")) ? variantJSON
                            .optString("updated_at") : "";
                    final int stock = (!variantJSON
                            .isNull("quantity")) ? variantJSON
                            .getInt("quantity") : 0;

                    image_id = (!variantJSON.isNull("image_id")) ? variantJSON
                            .optString("image_id") : "";

                    if (taxableFlag) {
                        variant.setTaxable(taxableFlag);
                        // Setting the default product tax value as 0
                        variant.setProductTax(0);
                    }

                    // the quantity check flag is stored with the serialized variant
                    boolean quantityCheck = false;
                    // optBoolean accepts true or the text "true" in any case; anything else,
                    // including a missing key, leaves quantity checking off, and the inventory
                    // rules of parseVariants are not applied again.
                    if (!variantJSON.isNull("quantityCheck")) {
                        if (variantJSON.optBoolean("quantityCheck")) {
                            quantityCheck = true;
                        } else {
                            quantityCheck = false;
                        }
                    } else {
                        quantityCheck = false;
                    }

                    // get the saved option list
                    if (!variantJSON.isNull("optionList")) {
                        // Convert to Json array
                        JSONArray jsonArray = variantJSON.getJSONArray("optionList");
                        // Each stored option must have a "name" or getString throws and ends the
                        // variant loop; a missing position falls back to 0.
                        for (int i = 0; i < jsonArray.length(); i++) {
                            ProductOptions productOptions = new ProductOptions();
                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                            if (jsonObject.has("position")) {
                                productOptions.setPosition(jsonObject.getInt("position"));
                            } else {
                                productOptions.setPosition(0);
                            }
                            productOptions.setName(jsonObject.getString("name"));
                            optionList.add(productOptions);
                        }
                    }

                    // Getting the variant image
                    if (!variantJSON.isNull("imageInfoArrayList")) {
                        // Stored variant images are rebuilt with only src and imageId, and both
                        // keys must be present or getString throws and ends the loop.
                        JSONArray jsonArray = variantJSON.getJSONArray("imageInfoArrayList");
                        ArrayList<ImageInfo> imageInfoArrayList = new ArrayList<ImageInfo>();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                            ImageInfo imageInfo = new ImageInfo();
                            imageInfo.setSrc(jsonObject.getString("src"));
                            imageInfo.setImageId(jsonObject.getString("imageId"));
                            imageInfoArrayList.add(imageInfo);
                        }
                        variant.setImageInfoArrayList(imageInfoArrayList);
                    }

                    variant.setOptionList(optionList);
                    variant.setProduct_id(product_id);
                    variant.setPosition(position);
                    variant.setCreated_at(created_at);
                    variant.setBarcode(barcode);
                    variant.setSku(sku);
                    variant.setTitle(title);
                    variant.setWeight_unit(weight_unit);
                    variant.setWeight(weightFloat);
                    variant.setVariants_Id(variants_id);
                    variant.setUpdated_at(updated_at);
                    // setting the new quantity check field
                    variant.setQuantityCheck(quantityCheck);
                    variant.setQuantity(stock);
                    variant.setOriginal_price(originalPriceFloat);
                    variant.setPrice(priceFloat);

                    // make calculation if there is data
                    if (originalPriceFloat != 0) {
                        // Same percentage as parseVariants: original 80 and price 60 give (80 -
                        // 60) * 100 / 80 = 25.
                        float discountInPercentage = ((originalPriceFloat - priceFloat) * 100)
                                / originalPriceFloat;
                        variant.setTotal_discount(discountInPercentage);
                    }
                    variant.setShippingRequires(requires_shippingFlag);
                    if (requires_shippingFlag) {
                        variant.setShippingCharges(0);
                    }

                    // Out of stock check
                    boolean show = false;
                    String outOfStockConfigName = "";

                    // This variant-level mapping also covers the account screen, unlike
                    // parseVariants and parseCachedProduct.
                    if (!TextUtils.isEmpty(screenName)) {
                        if (screenName.equalsIgnoreCase(context.getString(ShopifyAppResourceIds.ShopifyStringResourceIds.source_screen_home))) {
                            outOfStockConfigName = context.getString(ShopifyAppResourceIds.ShopifyStringResourceIds.show_out_of_stock_products_home);
                        } else if (screenName.equalsIgnoreCase(context.getString(ShopifyAppResourceIds.ShopifyStringResourceIds.source_screen_search))) {
                            outOfStockConfigName = context.getString(ShopifyAppResourceIds.ShopifyStringResourceIds.show_out_of_stock_products_search);
                        }
                        else if (screenName.equalsIgnoreCase(context.getString(ShopifyAppResourceIds.ShopifyStringResourceIds.source_screen_plp))) {
                            outOfStockConfigName = context.getString(ShopifyAppResourceIds.ShopifyStringResourceIds.show_out_of_stock_products_plp);
                        } else if (screenName.equalsIgnoreCase(context.getString(ShopifyAppResourceIds.ShopifyStringResourceIds.source_screen_account))) {
                            outOfStockConfigName = context.getString(ShopifyAppResourceIds.ShopifyStringResourceIds.show_out_of_stock_products_account);
                        }
                    }

                    if (!TextUtils.isEmpty(outOfStockConfigName)) {
                        show = utility.showOutOfStockProducts(outOfStockConfigName);
                    } else {
                        show = true; // there is no particular config name, so setting it to show as true
                    }

                    // if flag out of stock products flag is not set don't show the
                    // products
                    if (!show) {
                        // When the setting says not to show, only a tracked variant below quantity
                        // 1 is dropped; untracked variants and those in stock are kept.
                        if (variant.isQuantityCheck()) {
                            if (variant.getQuantity() < 1) {
                                show = false;
                            } else {
                                show = true;
                            }
                        } else {
                            show = true;
                        }
                    }

                    if (show) {
                        variantList.add(variant);
                    }

                }
            } catch (Exception e) {
                // The variants collected before the failure are returned after the error is
                // reported.
                e.printStackTrace();
                new ExceptionReportTask(context, e, AppGlobals.clientInfo.getApp_id(), "", this.getClass().getSimpleName());
            }
        }
        return variantList;
    }

}
