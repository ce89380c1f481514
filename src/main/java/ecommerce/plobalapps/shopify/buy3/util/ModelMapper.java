/*
 * Converts GraphQL response nodes from the generated ah types into app models: products with their
 * variants, images and options; customers with addresses and orders; checkouts with line items and
 * shipping rates; and shop details. Every method is static and keeps no state. On the product
 * path, toProduct filters by required tags and by a per-screen out-of-stock setting read through
 * Utility, then calls toVariants, toProductOptions and toImageInfos, and finally serializes the
 * result with Gson. Base64-encoded ids of products, variants and customers are decoded and
 * stripped of their type prefix. Several list mappers catch exceptions and return whatever they
 * mapped before the failure.
 */
package ecommerce.plobalapps.shopify.buy3.util;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;

import com.e.a.ah;
import com.google.gson.Gson;

import ecommerce.plobalapps.shopify.R;
import ecommerce.plobalapps.shopify.buy3.model.Checkout;
import ecommerce.plobalapps.shopify.buy3.model.Customer;
import ecommerce.plobalapps.shopify.buy3.model.Shop;
import ecommerce.plobalapps.shopify.common.Utility;

import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

import privaza.android.baselib.model.AddressModel;
import privaza.android.baselib.model.ImageInfo;
import privaza.android.baselib.model.ProductModel;
import privaza.android.baselib.model.ProductOptions;
import privaza.android.baselib.model.Variant;

/**
 * Maps from the models returned by the GraphQL query to the ones exposed by the SDK
 */
public final class ModelMapper {

    /**
     * Maps a product node to a {@link ProductModel}.
     *
     * @return the {@link ProductModel}, or null when it is filtered out by tags or stock
     */
    public static ProductModel toProduct(Context context, ah.gb data, String sourceScreen, ArrayList<String> tagcollection_id_list) {

        // Starts true and becomes false at the first kept variant whose quantity check is false;
        // if no variants are kept, it stays true and the product counts as out of stock.
        boolean isAllVariantOutOfStock = true;

        ProductModel product = new ProductModel();

        Gson gson = new Gson();

        product.setDescription(data.b());
        product.setTitle(data.j());
        product.setVendor(data.m());
        // The node id is Base64 text, so it is decoded and the product prefix is removed, leaving
        // only the trailing id to store; if the prefix is absent, the decoded text is stored
        // unchanged.
        byte[] valueDecoded = Base64.decode(data.d().toString().getBytes(), Base64.DEFAULT);
        String encoded_product_id = new String(valueDecoded, StandardCharsets.UTF_8);
        if (encoded_product_id.contains("gid://shopify/Product/")) {
            encoded_product_id = encoded_product_id.replace("gid://shopify/Product/", "");
        }
        product.setProduct_id(encoded_product_id);
        product.setProductHandle(data.c());
        product.setProductURL(data.f());

        // Each timestamp is optional on the node and is stored through String.valueOf only when
        // present, leaving the model's field unset otherwise.
        if (data.a() != null) {
            product.setCreated_at(String.valueOf(data.a()));
        }

        if (data.k() != null) {
            product.setUpdated_at(String.valueOf(data.k()));
        }

        if (data.h() != null) {
            product.setPublished_at(String.valueOf(data.h()));
        }

        // Tag filter: when tagcollection_id_list is non-empty, the product survives only if its
        // tags satisfy every entry, and a product with no tags is rejected whenever a filter is
        // given. Without a filter, any tags are joined with commas and stored.
        if (data.i() != null && data.i().size() > 0) {
            List<String> tagNode = data.i();
            if (tagcollection_id_list != null && tagcollection_id_list.size() > 0) {
                // Counts matching (filter entry, tag) pairs, not distinct filter entries.
                int isMatched = 0;
                for (int i = 0; i < tagcollection_id_list.size(); i++) {
                    for (int j = 0; j < tagNode.size(); j++) {
                        // Tags are lower-cased and spaces become hyphens before the
                        // case-insensitive compare, so the tag "Summer Sale" matches the filter
                        // entry "summer-sale".
                        String s = tagNode.get(j).toLowerCase().replace(" ", "-");
                        if (s.equalsIgnoreCase(tagcollection_id_list.get(i))) {
                            isMatched++;
                        }
                    }
                }
                // Example: filters ["summer-sale", "red"] and tags ["Summer Sale", "Red", "New"]
                // give two matches, which equals the filter count, so the tags are kept. Without
                // "Red" the count is one, so null is returned before any variant work.
                if (isMatched == tagcollection_id_list.size()) {
                    product.setTags(TextUtils.join(",", data.i()));
                } else {
                    return null;
                }
            } else {
                product.setTags(TextUtils.join(",", data.i()));
            }
        } else if (tagcollection_id_list != null && tagcollection_id_list.size() > 0)
            return null;


        // Picks the out-of-stock setting key for the calling screen by comparing sourceScreen with
        // four screen resource strings; an empty or unrecognised sourceScreen leaves configPath
        // empty.
        String configPath = "";
        if (!TextUtils.isEmpty(sourceScreen)) {
            if (sourceScreen.equalsIgnoreCase(context.getString(R.string.source_screen_home))) {
                configPath = context.getString(R.string.show_out_of_stock_products_home);
            } else if (sourceScreen.equalsIgnoreCase(context.getString(R.string.source_screen_search))) {
                configPath = context.getString(R.string.show_out_of_stock_products_search);
            } else if (sourceScreen.equalsIgnoreCase(context.getString(R.string.source_screen_plp))) {
                configPath = context.getString(R.string.show_out_of_stock_products_plp);
            } else if (sourceScreen.equalsIgnoreCase(context.getString(R.string.source_screen_account))) {
                configPath = context.getString(R.string.show_out_of_stock_products_account);
            }
        }

        // Defaults to showing out-of-stock products; the Utility setting is read only when a
        // config key was found above.
        boolean showOutOfStockProducts = true;
        if (!TextUtils.isEmpty(configPath)) {
            showOutOfStockProducts = Utility.getInstance(context).showOutOfStockProducts(configPath);
        }

        // Assign variants in product. add only available and out-of-stock if configured accordingly

        ArrayList<Variant> variants = toVariants(context, data.l(), null, false, showOutOfStockProducts);

        // When out-of-stock products are hidden, toVariants has already dropped unavailable
        // variants, so every kept variant clears the flag and it stays true only for an empty
        // list.
        for (int i = 0; i < variants.size(); i++) {
            if (!variants.get(i).isQuantityCheck()) {
                isAllVariantOutOfStock = false;
                break;
            }
        }

        // The product is discarded only when out-of-stock products are hidden for this screen and
        // no variant is in stock; otherwise it is kept and flagged out of stock if every variant
        // is.
        if (!showOutOfStockProducts && isAllVariantOutOfStock) {
            product = null;
        } else {
            // Assign images and options in product if it is not null
            ArrayList<ProductOptions> options = toProductOptions(data.g());// options Node
            ArrayList<ImageInfo> imgList = toImageInfos(data.e());// Product Images Nodes

            // The full image list is stored and its first entry also becomes the main image; with
            // no images, the main image is left unset.
            product.setImageInfoList(imgList);
            if (imgList.size() > 0)
                product.setImageInfo(imgList.get(0));  // assign first image as the main image
            product.setOptionList(options);
            product.setIsOutOfStock(isAllVariantOutOfStock);
            // Variants, images and options are all set before serialization below, so the stored
            // JSON includes every nested list.
            product.setVariantList(variants);

            // Store json  for all nested list data  in product
            product.setJsonObject(gson.toJson(product));
        }

        // Null here only when the stock check cleared the product; tag rejections have already
        // returned.
        return product;
    }

    /**
     * Maps the image nodes of a product to a list of {@link ImageInfo}
     */
    private static ArrayList<ImageInfo> toImageInfos(ah.dz value) {
        // Returns an empty list, never null, when the node holds no image edges.
        ArrayList<ImageInfo> imageInfos;
        int size = 0;
        if (value.a() != null) {
            size = value.a().size();
            imageInfos = new ArrayList<>(size);
        } else {
            imageInfos = new ArrayList<>(size);
        }

        if (size != 0) {
            // An exception on any edge ends the loop but keeps the images already added.
            try {
                for (int i = 0; i < size; i++) {
                    ah.ed _node = value.a().get(i);
                    ah.dy imageNode = _node.a();
                    ImageInfo image = new ImageInfo();
                    // The image id is stored via toString without the Base64 decoding applied to
                    // product ids.
                    image.setImageId(imageNode.a().toString());// added as global id
                    image.setSrc(imageNode.c());  // iamge URL
                    image.setOriginalSrc(imageNode.b()); // iamge URL
                    imageInfos.add(image);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return imageInfos;
    }

    /**
     * Maps the variant nodes of a product to an {@link ArrayList} of
     * {@link Variant}
     */
    public static ArrayList<Variant> toVariants(Context context, ah.gs edge, ArrayList<ImageInfo> imgList, boolean is_big_commerce, boolean showOutOfStockProducts) {
        // Stays null when the edge list is empty, so callers receive null rather than an empty
        // list in that case.
        ArrayList<Variant> variants = null;
        int size = edge.a().size();
        if (size != 0) {
            try {
                variants = new ArrayList<>(size);
                for (int i = 0; i < size; i++) {
                    Variant variant = new Variant();
                    ArrayList<ProductOptions> optionList = new ArrayList<>();

                    ah.gr node = edge.a().get(i).a();

                    // make price code as per is_big_commerce or not
                    float originalPrice = 0;
                    // The original price defaults to 0 when absent; with is_big_commerce, both
                    // prices are divided by 100, so a value of 1999 becomes 19.99.
                    if (node.b() != null)
                        originalPrice = node.b().floatValue();

                    if (is_big_commerce)
                        originalPrice = originalPrice / 100f;  // if big commerce exists


                    // The variant id is decoded from Base64 and the variant prefix from the string
                    // resource is removed, in the same way as product ids in toProduct.
                    byte[] valueDecoded = Base64.decode(node.c().toString().getBytes(), Base64.DEFAULT);
                    String encoded_variant_id = new String(valueDecoded, StandardCharsets.UTF_8);
                    if (encoded_variant_id.contains(context.getString(R.string.encode_product_variant))) {
                        encoded_variant_id = encoded_variant_id.replace(context.getString(R.string.encode_product_variant), "");
                    }

                    float price = node.e().floatValue();
                    float weight = 0;
                    String weightUnit = "";

                    // Weight and unit default to 0 and an empty string. An exception here is
                    // logged and leaves those defaults, and the price division is skipped if the
                    // throw happens before it.
                    try {
                        if (node.j() != null)
                            weight = node.j().floatValue();
                        if (node.k() != null)
                            weightUnit = node.k().toString();

                        if (is_big_commerce)
                            price = price / 100f;  // if big commerce exists
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // The productId is read from a nested node via toString, without the Base64
                    // decoding used for the variant id.
                    String productId = node.f().d().toString();
                    String sku = node.h();
                    String title = "";
                    if (!TextUtils.isEmpty(node.i()))
                        title = node.i();

                    // variant images
                    if (node.d() != null) {
                        // An image list is attached whenever the variant has an image node, but it
                        // gets an entry only when that node's id string is non-empty; otherwise
                        // the list stays empty.
                        ArrayList<ImageInfo> imageInfoArrayListList = new ArrayList<>();
                        if (!TextUtils.isEmpty(node.d().a().toString())) {
                            ah.dy varImages = node.d();
                            ImageInfo varImg = new ImageInfo();
                            varImg.setSrc(varImages.c());
                            varImg.setOriginalSrc(varImages.b());
                            varImg.setImageId(varImages.a().toString());
                            imageInfoArrayListList.add(varImg);
                        }
                        variant.setImageInfoArrayList(imageInfoArrayListList);
                    }
                    // Each option on the variant yields a ProductOptions holding only a name and
                    // position 0; id and values stay unset, unlike the product-level options from
                    // toProductOptions.
                    for (int k = 0; k < node.g().size(); k++) {
                        ah.he opt = node.g().get(k);
                        ProductOptions op = new ProductOptions();
                        op.setPosition(0);  //default value
                        op.setName(opt.a()); // option name
                        optionList.add(op);
                    }

                    variant.setOptionList(optionList);
                    variant.setProduct_id(productId);
                    // Position is the index in the source edges, not in the returned list, so
                    // skipped variants leave gaps: if edge 0 is dropped, the first returned
                    // variant has position 1.
                    variant.setPosition(i);
                    variant.setSku(sku);
                    variant.setTitle(title);
                    variant.setWeight_unit(weightUnit);
                    variant.setWeight(weight);
                    variant.setVariants_Id(encoded_variant_id); // variant Id  (global)
                    // quantityCheck is true for a variant reported as unavailable, and the same
                    // node value decides below whether the variant is kept when out-of-stock items
                    // are hidden.
                    variant.setQuantityCheck(!node.a()); // variant inventory status
                    // Quantity is always 0 here; stock is conveyed only through quantityCheck.
                    variant.setQuantity(0);

                    variant.setOriginal_price(originalPrice);
                    variant.setPrice(price);
                    // The discount is the percentage off the original price and is skipped when
                    // that price is 0 to avoid dividing by zero: original 50 and price 40 give (50
                    // - 40) * 100 / 50 = 20.
                    if (originalPrice != 0)
                        variant.setTotal_discount(((originalPrice - price) * 100) / (originalPrice));

                    // Check if products is in out of stock and if it should be add to the products list
                    if (showOutOfStockProducts || node.a())   // node.a() contains inventory status of this variant
                        variants.add(variant);  // add variant to list
                }
            } catch (Exception e) {
                // An exception on any variant stops the loop; the variants added before it are
                // still returned.
                e.printStackTrace();
            }
        }
        return variants;
    }

    private static ArrayList<ProductOptions> toProductOptions(List<ah.gk> edge) {
        // Null, not empty, when there are no options; otherwise there is one ProductOptions per
        // node with its id, name, index position and values.
        ArrayList<ProductOptions> prod_options = null;
        int size = edge.size();
        if (size != 0) {
            try {
                prod_options = new ArrayList<>(size);
                for (int i = 0; i < size; i++) {
                    ah.gk node = edge.get(i);
                    ProductOptions options = new ProductOptions();
                    String option_id = node.a().toString();
                    String option_name = node.b();// product property
                    // Copies the values into a new ArrayList so the model does not share the
                    // node's list.
                    ArrayList<String> opt_values = new ArrayList<>(node.c());


                    options.setOptions_id(option_id);
                    options.setName(option_name);
                    options.setPosition(i);
                    options.setValues(opt_values);
                    prod_options.add(options);
                }
            } catch (Exception e) {
                // A failing node ends the loop, keeping the options already mapped.
                e.printStackTrace();
            }
        }
        return prod_options;
    }


    /**
     * Maps an access token node to a {@link Customer.CustomerAccessToken}
     *
     * @param data the access token node, may be null
     * @return the {@link Customer.CustomerAccessToken}, or null when {@code data} is null
     */
    public static Customer.CustomerAccessToken toCustomerAccessToken(ah.cg data) {

        if (data != null) {
            return new Customer.CustomerAccessToken(data.a(), data.b().e());
        }
        return null;
    }

    /**
     * Builds a full Customer from a token node and a customer node: optional default address,
     * saved addresses, orders with line items, and the decoded customer id.
     */
    public static Customer toCustomerInfo(Context context, ah.cg customerAccessTokenData, ah.cf customerData) {

        // A null token node leaves the Customer's token null.
        Customer.CustomerAccessToken customerAccessToken = toCustomerAccessToken(customerAccessTokenData);

        ah.ei addressNode = customerData.b();

        // Default Address (Default address)
        AddressModel Default_address_info = null;
        // The default address stays null when the node has none.
        if (addressNode != null) {
            Default_address_info = new AddressModel(addressNode.h().toString(), addressNode.a(), addressNode.b(), addressNode.j(), addressNode.d(), addressNode.g(),
                    addressNode.i(), addressNode.l(), addressNode.e(), addressNode.c(), addressNode.k(), addressNode.f());
        }

        // Customer Addresses
        List<AddressModel> nodeList = new ArrayList<>();
        // Address edges whose node is null are skipped; an absent or empty edge list gives an
        // empty address list.
        if (customerData.a().a() != null && customerData.a().a().size() > 0) {
            List<ah.em> customerAddressEdges = customerData.a().a();
            for (int i = 0; i < customerAddressEdges.size(); i++) {
                ah.ei node = customerAddressEdges.get(i).a();
                if (node != null) {
                    AddressModel adr_info = new AddressModel(node.h().toString(), node.a(), node.b(), node.j(), node.d(), node.g(), node.i(), node.l(), node.e(), node.c(), node.k(), node.f());
                    nodeList.add(adr_info);
                }
            }
        }

        // Customer Orders
        List<Customer.CustomerOrder> customerOrderList = new ArrayList<>();
        // Orders are mapped the same way as in toCustomerOrders: null order nodes are skipped and
        // each kept order collects its line items.
        if (customerData.g().a() != null && customerData.g().a().size() > 0) {
            List<ah.fd> customerOrderEdges = customerData.g().a();
            for (int i = 0; i < customerOrderEdges.size(); i++) {
                ah.ez node = customerOrderEdges.get(i).a();
                if (node != null) {

                    List<Customer.CustomerOrder.CustomerOrderLineItem> customerOrderLineItemList = new ArrayList<>();
                    try {
                        // If any line item throws, the catch keeps the items mapped so far and the
                        // order is still added with that partial list.
                        if (node.c().a() != null && node.c().a().size() > 0) {
                            List<ah.fk> customerOrderLineItemEdges = node.c().a();
                            for (int j = 0; j < customerOrderLineItemEdges.size(); j++) {
                                ah.fg lineItemNode = customerOrderLineItemEdges.get(j).a();
                                if (lineItemNode != null) {
                                    String varientId = "";
                                    String productTitle = "";
                                    BigDecimal productPrice = new BigDecimal(0);

                                    // A line item without its nested variant node keeps the
                                    // defaults of empty id and title and a zero price.
                                    if (lineItemNode.c() != null) {
                                        // The variant id is taken via toString without Base64
                                        // decoding, unlike the customer id below.
                                        varientId = lineItemNode.c().c().toString();
                                        productTitle = lineItemNode.c().i();
                                        productPrice = lineItemNode.c().e();
                                    }
                                    Customer.CustomerOrder.CustomerOrderLineItem lineItem = new Customer.CustomerOrder.CustomerOrderLineItem(varientId, lineItemNode.b(), lineItemNode.a().intValue(), productPrice, productTitle);
                                    customerOrderLineItemList.add(lineItem);
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    Customer.CustomerOrder customerOrder = new Customer.CustomerOrder(node.d(), node.b(), node.e().e(), node.a(), node.f(), customerOrderLineItemList);
                    customerOrderList.add(customerOrder);
                }
            }
        }

        Customer.CustomerAddresses customerAddresses = new Customer.CustomerAddresses(nodeList);

        // The customer id is Base64-decoded and stripped of the customer prefix from the string
        // resource; if the prefix is absent, the decoded text is kept as is.
        byte[] valueDecoded = Base64.decode(customerData.e().toString().getBytes(), Base64.DEFAULT);
        String customer_id = new String(valueDecoded, StandardCharsets.UTF_8);

        if (customer_id.contains(context.getString(R.string.encode_customer_id))) {
            customer_id = customer_id.replace(context.getString(R.string.encode_customer_id), "");
        }

        return new Customer(customer_id,
                customerAccessToken, customerData.d(), customerData.f(), customerData.c(), Default_address_info, customerAddresses, customerOrderList);
    }

    /**
     * Same mapping as toCustomerInfo, except that it takes an already built token and delegates
     * order mapping to toCustomerOrders.
     */
    public static Customer toCustomerInfoWithToken(Context context, Customer.CustomerAccessToken customerAccessToken, ah.cf customerData) {

        ah.ei addressNode = customerData.b();

        // Default Address (Default address)
        AddressModel Default_address_info = null;
        if (addressNode != null) {
            Default_address_info = new AddressModel(addressNode.h().toString(), addressNode.a(), addressNode.b(), addressNode.j(), addressNode.d(), addressNode.g(),
                    addressNode.i(), addressNode.l(), addressNode.e(), addressNode.c(), addressNode.k(), addressNode.f());
        }

        // Customer Addresses
        List<AddressModel> nodeList = new ArrayList<>();
        if (customerData.a().a() != null && customerData.a().a().size() > 0) {
            List<ah.em> customerAddressEdges = customerData.a().a();
            for (int i = 0; i < customerAddressEdges.size(); i++) {
                ah.ei node = customerAddressEdges.get(i).a();
                if (node != null) {
                    AddressModel adr_info = new AddressModel(node.h().toString(), node.a(), node.b(), node.j(), node.d(), node.g(), node.i(), node.l(), node.e(), node.c(), node.k(), node.f());
                    nodeList.add(adr_info);
                }
            }
        }

        // Same Base64 decoding and prefix removal as in toCustomerInfo.
        byte[] valueDecoded = Base64.decode(customerData.e().toString().getBytes(), Base64.DEFAULT);
        String customer_id = new String(valueDecoded, StandardCharsets.UTF_8);

        if (customer_id.contains(context.getString(R.string.encode_customer_id))) {
            customer_id = customer_id.replace(context.getString(R.string.encode_customer_id), "");
        }

        Customer.CustomerAddresses customerAddresses = new Customer.CustomerAddresses(nodeList);
        return new Customer(customer_id,
                customerAccessToken, customerData.d(), customerData.f(), customerData.c(), Default_address_info, customerAddresses,
                ModelMapper.toCustomerOrders(customerData.g()));
    }


    /**
     * Returns an empty list, never null, when there are no order edges; null order nodes are
     * skipped.
     */
    public static List<Customer.CustomerOrder> toCustomerOrders(ah.fa customerOrders) {

        List<Customer.CustomerOrder> customerOrderList = new ArrayList<>();
        if (customerOrders.a() != null && customerOrders.a().size() > 0) {
            List<ah.fd> customerOrderEdges = customerOrders.a();
            for (int i = 0; i < customerOrderEdges.size(); i++) {
                ah.ez node = customerOrderEdges.get(i).a();
                if (node != null) {

                    List<Customer.CustomerOrder.CustomerOrderLineItem> customerOrderLineItemList = new ArrayList<>();
                    // A failure among the line items keeps those mapped before it, and the order
                    // is added regardless.
                    try {
                        if (node.c().a() != null && node.c().a().size() > 0) {
                            List<ah.fk> customerOrderLineItemEdges = node.c().a();
                            for (int j = 0; j < customerOrderLineItemEdges.size(); j++) {
                                ah.fg lineItemNode = customerOrderLineItemEdges.get(j).a();
                                if (lineItemNode != null) {
                                    String varientId = "";
                                    String productTitle = "";
                                    BigDecimal productPrice = new BigDecimal(0);

                                    // Without the nested variant node, the line item gets an empty
                                    // id and title and a zero price.
                                    if (lineItemNode.c() != null) {
                                        varientId = lineItemNode.c().c().toString();
                                        productTitle = lineItemNode.c().i();
                                        productPrice = lineItemNode.c().e();
                                    }
                                    Customer.CustomerOrder.CustomerOrderLineItem lineItem = new Customer.CustomerOrder.CustomerOrderLineItem(varientId, lineItemNode.b(), lineItemNode.a().intValue(), productPrice, productTitle);
                                    customerOrderLineItemList.add(lineItem);
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    Customer.CustomerOrder customerOrder = new Customer.CustomerOrder(node.d(), node.b(), node.e().e(), node.a(), node.f(), customerOrderLineItemList);
                    customerOrderList.add(customerOrder);
                }
            }
        }
        return customerOrderList;
    }


    /**
     * Maps a checkout node to a {@link Checkout}
     *
     * @param data to adapt to a {@link Checkout}
     * @return the {@link Checkout}
     */
    public static Checkout toCheckout(ah.u data) {
        // Throws NullPointerException with the message "checkout == null" before any mapping
        // starts.
        Preconditions.requireNonNull(data, "checkout == null");

        // Preconditions.map throws NullPointerException if the line-item list is null, and it
        // transforms items in iteration order, so line items keep their order.
        final List<Checkout.LineItem> cartLineItems = Preconditions.map(
                data.e().a(),
                item -> new Checkout.LineItem(item.a().c().c().toString(), item.a().b(), item.a().a(), item.a().c().e()));

        //Selected Shipping Rate
        Checkout.ShippingRate selectedShippingRate = null;
        // The selected shipping rate, the discount and the shipping address are each optional and
        // stay null when their node is absent.
        if (data.j() != null)
            selectedShippingRate = toShippingRate(data.j());

        // Order
        Checkout.AppliedDiscount order = null;
        if (data.f() != null) {
            order = new Checkout.AppliedDiscount(data.f().d(), data.f().e());
        }

        // Shipping Address
        Checkout.CheckoutShippingAddress shipping_adr = null;

        ah.ei shp_node = data.i();
        if (shp_node != null) {
            shipping_adr = new Checkout.CheckoutShippingAddress(shp_node.h().toString(), shp_node.a(), shp_node.b(), shp_node.j(), shp_node.d(), shp_node.g(),
                    shp_node.i(), shp_node.l(), shp_node.e(), shp_node.c(), shp_node.k(), shp_node.f());
        }

        // Checkout Attributes
        List<Checkout.CheckoutAttribute> attrList = new ArrayList<>();
        // Null attributes are skipped, and the list is empty rather than null when there are none.
        if (data.a() != null && data.a().size() > 0) {
            for (int i = 0; i < data.a().size(); i++) {
                ah.a_2 attr = data.a().get(i);
                if (attr != null) {
                    Checkout.CheckoutAttribute attribute = new Checkout.CheckoutAttribute(attr.c().toString(), attr.d(), attr.b(), attr.a());
                    attrList.add(attribute);
                }
            }
        }

        // toShippingRates accepts a null node, so available rates are never null. String.valueOf
        // turns an absent g() value into the text "null" rather than a null reference.
        return new Checkout(
                data.d().toString(),
                data.o(),
                data.c().toString(),
                data.h(),
                cartLineItems,
                toShippingRates(data.b()),
                selectedShippingRate,
                data.n(),
                data.k(),
                data.m(),
                data.l(),
                String.valueOf(data.g()),
                order,
                shipping_adr,
                attrList);
    }

    /**
     * Maps the available shipping rates node to {@link Checkout.ShippingRates}
     *
     * @param param the shipping rates node, may be null
     * @return the {@link Checkout.ShippingRates}, not ready and empty when {@code param} is null
     */
    public static Checkout.ShippingRates toShippingRates(ah.m param) {
        if (param == null) {
            return new Checkout.ShippingRates(false, Collections.emptyList());
        }

        // A present node with no edges still reports its own readiness flag, together with an
        // empty rate list.
        final List<ah.hh> edges = param.b() != null
                ? param.b()
                : Collections.emptyList();
        final List<Checkout.ShippingRate> shippingRates = Preconditions.map(edges,
                shippingRate -> new Checkout.ShippingRate(shippingRate.a(), shippingRate.b(), shippingRate.c()));
        return new Checkout.ShippingRates(param.a(), shippingRates);
    }


    /**
     * Maps a shipping rate node to a {@link Checkout.ShippingRate}
     *
     * @param data to adapt to a {@link Checkout.ShippingRate}
     * @return the {@link Checkout.ShippingRate}
     */
    static Checkout.ShippingRate toShippingRate(ah.hh data) {
        // Expects a non-null node; toCheckout checks for null before calling it.
        return new Checkout.ShippingRate(data.a(), data.b(), data.c());
    }

    /* Returns the shop details*/
    public static Shop toShopDetails(ah.hk data) {

        // Get features from the shop
        HashSet<com.e.a.b.a_2> featureSet = new HashSet<>(Preconditions.map(data.c().a(), e -> com.e.a.b.a_2.a(e.name())));
        //Creates the shop response model
        return new Shop(data.b(), featureSet, data.c().c().name(), data.c().b());
    }

}
