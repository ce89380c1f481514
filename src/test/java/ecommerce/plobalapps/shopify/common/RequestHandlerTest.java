/*
 * Drives RequestHandler under Robolectric on a host that was launched as the paid app. Each
 * request is a Message with a code and a reply Messenger, and every reply is collected on the main
 * looper. send clears the earlier replies, sends the request and idles the host until a reply with
 * the same code and the wanted key arrives, so each test reads its results from the returned
 * Bundle. The tests cover keyword search, paging a collection by cursor, a collection known only
 * by its handle, price sorting, logged-out customer details, adding to the cart (including a
 * sold-out variant) and toggling the wishlist. Cart and wishlist effects are checked directly
 * through ShopDatabaseHelper.
 */
package ecommerce.plobalapps.shopify.common;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import ecommerce.privaza.shopify.database.ShopDatabaseHelper;
import privaza.android.baselib.model.CategoryModel;
import privaza.android.baselib.model.ProductModel;
import privaza.android.baselib.model.ShoppingCartItem;
import privaza.android.baselib.model.Variant;
import privaza.android.baselib.model.WishListItem;
import standin.AppHost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Codes 5, 7, 9 and 10 through RequestHandler.sendRequest with a reply Messenger, with the bundles the screens send. */
@RunWith(RobolectricTestRunner.class)
public class RequestHandlerTest {
    private AppHost host;
    private RequestHandler handler;
    private final List<Message> replies = new ArrayList<>();
    /**
     * Replies arrive on a main-looper Handler. Each one is copied with Message.obtain because the
     * looper recycles the original once handleMessage returns.
     */
    private final Messenger replyTo = new Messenger(new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            replies.add(Message.obtain(msg));
        }
    });

    @Before
    public void setUp() throws Exception {
        host = new AppHost();
        // the splash stores the ecomm config (and builds the GraphClient) before it opens the main tabs
        host.launchPaid();
        handler = new RequestHandler(host.app);
    }

    @After
    public void tearDown() {
        host.stop();
    }

    /** Sends the request as ShopifyService/AppDispatcher hand it on; returns the first reply that holds the key. */
    private Bundle send(int what, Bundle data, String key) {
        // Clearing first means reply only sees answers to this request. Otherwise a stale reply
        // with the same code and key would satisfy the wait at once.
        replies.clear();
        Message msg = Message.obtain(null, what);
        msg.setData(data);
        msg.replyTo = replyTo;
        // sendRequest must accept the code; a false result fails the test before any waiting
        // starts.
        assertTrue(handler.sendRequest(msg));
        // Waits up to 20000 ms. Replies with the same code that lack the key are ignored, so only
        // the reply that carries the result ends the wait.
        assertTrue(host.idleUntil(() -> reply(what, key) != null, 20000));
        return reply(what, key);
    }

    private Bundle reply(int what, String key) {
        // Returns the first match in arrival order, or null when none has come yet.
        for (Message m : replies) if (m.what == what && m.getData().containsKey(key)) return m.getData();
        return null;
    }

    private Bundle bundle(String tag) {
        Bundle b = new Bundle();
        b.putString("TAG", tag);
        return b;
    }

    @SuppressWarnings("unchecked")
    private ArrayList<ProductModel> search(String keyword) {
        // An empty TAG, the keywords and an empty product list are what the search screen sends
        // with code 7.
        Bundle b = bundle("");
        b.putSerializable("keywords", keyword);
        b.putSerializable("list", new ArrayList<ProductModel>());
        Bundle r = send(7, b, "REQUEST_STATUS");
        assertTrue(r.getBoolean("REQUEST_STATUS"));
        assertEquals(keyword, r.getString("keywords"));
        return (ArrayList<ProductModel>) r.getSerializable("product_list");
    }

    @Test
    public void searchByKeywordAndAWordThatMatchesNothing() {
        Set<String> titles = new HashSet<>();
        for (ProductModel p : search("Sneaker")) titles.add(p.getTitle());
        assertEquals(new HashSet<>(java.util.Arrays.asList("Canvas Sneaker", "Slip-On Sneaker")), titles);
        assertTrue(search("Zeppelin").isEmpty());
        // This reads the reply to the "Zeppelin" search, because send cleared the replies to the
        // earlier search.
        assertTrue(reply(7, "products_end").getBoolean("products_end"));
    }

    private Bundle collectionPage(String cursor, ProductModel last) {
        CategoryModel category = new CategoryModel();
        category.setCategory_id("1000002");
        return collectionPage(category, cursor, last);
    }

    private Bundle collectionPage(CategoryModel category, String cursor, ProductModel last) {
        // TAG carries the page cursor: "" for the first page, and the TAG returned by the previous
        // page's reply for the next one.
        Bundle b = bundle(cursor);
        b.putString("ID", category.getCategory_id());
        b.putString("SORT_ORDER", "");
        b.putSerializable("categorymodel", category);
        // The previous page's last product is sent under "product_list" only when asking for a
        // later page.
        if (last != null) b.putSerializable("product_list", last);
        Bundle r = send(5, b, "REQUEST_STATUS");
        assertTrue(r.getBoolean("REQUEST_STATUS"));
        return r;
    }

    @Test
    @SuppressWarnings("unchecked")
    public void aCollectionsProductsPageTwoByCursor() {
        Bundle first = collectionPage("", null);
        ArrayList<ProductModel> one = (ArrayList<ProductModel>) first.getSerializable("product_list");
        assertEquals(10, one.size());
        assertFalse(first.getBoolean("products_end"));
        // The second request pages on from the cursor in the first reply's TAG: 10 products on the
        // first page and 2 on the second, after which products_end is true.
        Bundle second = collectionPage(first.getString("TAG"), one.get(one.size() - 1));
        ArrayList<ProductModel> two = (ArrayList<ProductModel>) second.getSerializable("product_list");
        assertEquals(2, two.size());
        assertTrue(second.getBoolean("products_end"));
        Set<String> ids = new HashSet<>();
        for (ProductModel p : one) ids.add(p.getProduct_id());
        // ids.add returns false for an id already seen, so any overlap between the pages fails
        // with that product's title.
        for (ProductModel p : two) assertTrue(p.getTitle(), ids.add(p.getProduct_id()));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void aCollectionKnownOnlyByItsHandle() {
        CategoryModel category = new CategoryModel();
        // Only the handle is set, so the category id is null and the request must resolve the
        // collection by handle.
        category.setHandle("summer-sale");
        Bundle page = collectionPage(category, "", null);
        assertEquals("Summer Sale", page.getString("title"));
        assertEquals(8, ((ArrayList<ProductModel>) page.getSerializable("product_list")).size());
        assertTrue(page.getBoolean("products_end"));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void aProductListOpenedWithoutItsCategoryModel() {
        Bundle b = bundle("");
        // No categorymodel is put in this bundle, only the ID and the sort order.
        b.putString("ID", "1000002");
        b.putString("SORT_ORDER", "");
        Bundle page = send(5, b, "REQUEST_STATUS");
        assertTrue(page.getBoolean("REQUEST_STATUS"));
        assertEquals(10, ((ArrayList<ProductModel>) page.getSerializable("product_list")).size());
    }

    private static ProductModel priced(String title, float price) {
        Variant variant = new Variant();
        variant.setPrice(price);
        ProductModel product = new ProductModel();
        product.setTitle(title);
        // Each product has a single variant, so its price is the only value that tells the
        // products apart.
        product.setVariantList(new ArrayList<>(java.util.Arrays.asList(variant)));
        return product;
    }

    private static String titles(List<ProductModel> products) {
        StringBuilder s = new StringBuilder();
        for (ProductModel p : products) s.append(p.getTitle());
        return s.toString();
    }

    @Test
    public void sortOnPriceLowToHighAndHighToLow() {
        ArrayList<ProductModel> products = new ArrayList<>(java.util.Arrays.asList(priced("B", 20f), priced("A", 5f), priced("C", 30f)));
        // The input order is B 20, A 5, C 30: ascending gives "ABC" and descending gives "CBA".
        assertEquals("ABC", titles(handler.sortOnPrice(products, true)));
        assertEquals("CBA", titles(handler.sortOnPrice(products, false)));
    }

    @Test
    public void customerDetailsWhileLoggedOutAnswerUnderTheirOwnCode() {
        // Code 49 is sent with an empty bundle and nobody logged in; its reply comes back under
        // the same code with REQUEST_STATUS false.
        Bundle r = send(49, new Bundle(), "REQUEST_STATUS");
        assertFalse(r.getBoolean("REQUEST_STATUS"));
    }

    private Bundle addToCart(ProductModel product) {
        ShoppingCartItem item = new ShoppingCartItem();
        item.setProduct(product);
        item.setQuantity(1);
        item.setVariantIndex(0);
        // Variant index 0 and that variant's id pick the product's first variant.
        item.setVariant_id(product.getVariantList().get(0).getVariants_Id());
        Bundle b = bundle("add");
        b.putString("feature_name", "tag_analytics_search");
        b.putSerializable("cart_item", item);
        b.putInt("product_position", 0);
        // The reply is found by the key "add", which is also the TAG value.
        return send(9, b, "add");
    }

    @Test
    @SuppressWarnings("unchecked")
    public void cartAddAndList() {
        ProductModel linen = search("Linen").get(0);
        Bundle added = addToCart(linen);
        assertTrue(added.getBoolean("REQUEST_STATUS"));
        assertEquals("Added to your bag", added.getString("add"));
        // Adding the same product a second time raises its quantity to 2 instead of adding a
        // second cart row, as the checks below show.
        addToCart(linen);
        ArrayList<ShoppingCartItem> cart = new ShopDatabaseHelper(host.app).getCartItems();
        assertEquals(1, cart.size());
        assertEquals("Linen Shirt", cart.get(0).getProduct().getTitle());
        assertEquals(2, cart.get(0).getQuantity());

        // TAG "list" asks for the cart contents, and the reply carries them under the key "list".
        Bundle list = send(9, bundle("list"), "list");
        assertTrue(list.getBoolean("REQUEST_STATUS"));
        ArrayList<ShoppingCartItem> listed = (ArrayList<ShoppingCartItem>) list.getSerializable("list");
        assertEquals(1, listed.size());
        assertEquals("Linen Shirt", listed.get(0).getProduct().getTitle());
        assertEquals(linen.getVariantList().get(0).getVariants_Id(), listed.get(0).getVariant_id());
    }

    @Test
    public void aSoldOutVariantIsNotAdded() {
        ProductModel soldOut = null;
        // The loop keeps the last "Slip-On" result, which is the product this test expects to be
        // sold out.
        for (ProductModel p : search("Slip-On")) soldOut = p;
        Bundle added = addToCart(soldOut);
        assertFalse(added.getBoolean("REQUEST_STATUS"));
        assertEquals("Requested quantity not available", added.getString("add"));
        assertTrue(new ShopDatabaseHelper(host.app).getCartItems().isEmpty());
    }

    @Test
    public void wishlistToggle() {
        ProductModel linen = search("Linen").get(0);
        Bundle b = bundle("add");
        b.putString("feature_name", "tag_analytics_search");
        b.putSerializable("wish_list", linen);
        // The first send with code 10 stores the product and answers with ID -1; sending the same
        // bundle again removes it and answers with ID 0.
        assertEquals(-1, send(10, b, "ID").getInt("ID"));
        ArrayList<WishListItem> wished = new ShopDatabaseHelper(host.app).getWishListItems();
        assertEquals(1, wished.size());
        assertEquals("Linen Shirt", wished.get(0).getProduct().getTitle());

        assertEquals(0, send(10, b, "ID").getInt("ID"));
        assertTrue(new ShopDatabaseHelper(host.app).getWishListItems().isEmpty());
    }
}
