/*
 * Runs three kinds of loader call against the app host started in setUp and checks their answers.
 * The first test pages through a collection sorted by ascending price, the second searches by a
 * word in the title, and the third calls createAccessToken twice with different second arguments.
 * Each call is given an Answer that records whichever callback fires, and await idles the host
 * until that has happened, with a limit of 20000, before the test reads the stored array.
 */
package ecommerce.plobalapps.shopify.buy3.products;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;

import com.e.a.ah;

import ecommerce.plobalapps.shopify.buy3.api.callbacks.ResponseCallback;
import ecommerce.plobalapps.shopify.buy3.api.contract.ProductsCallback;
import ecommerce.plobalapps.shopify.buy3.util.MainThreadHandler;
import ecommerce.plobalapps.shopify.common.SDKUtility;
import privaza.android.baselib.model.ProductModel;
import standin.AppHost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The buy3 loaders against the shop stand-in, with the GraphClient that the app builds from the stored config. */
@RunWith(RobolectricTestRunner.class)
public class ProductLoadersTest {
    private AppHost host;

    @Before
    public void setUp() throws Exception {
        // A new host is made for each test and stopped again in tearDown.
        host = new AppHost();
        // the splash stores the ecomm config (and builds the GraphClient) before it opens the main tabs
        host.launchPaid();
    }

    @After
    public void tearDown() {
        host.stop();
    }

    /** One answer of a loader: [products, cursor, hasNextPage] or the error. */
    private static class Answer<A, B, C> implements ProductsCallback<A, B, C>, ResponseCallback<A> {
        /**
         * The AtomicReference lets whichever thread runs the callback hand the result to the test
         * thread. Each callback overwrites it, so if several fire, the last one wins.
         */
        final AtomicReference<Object[]> got = new AtomicReference<>();

        /**
         * The three-argument form stores [products, cursor, hasNextPage] at indexes 0, 1 and 2.
         */
        public void onResponse(A products, B cursor, C more) {
            got.set(new Object[]{products, cursor, more});
        }

        /**
         * The single-argument form, used by createAccessToken, stores a one-element array with the
         * result at index 0.
         */
        public void onResponse(A response) {
            got.set(new Object[]{response});
        }

        /**
         * An error is also stored alone at index 0, so callers tell it apart only by what they
         * cast that element to.
         */
        public void onError(Throwable error) {
            got.set(new Object[]{error});
        }
    }

    private Object[] await(Answer<?, ?, ?> answer) {
        // The test fails if no callback has fired before idleUntil gives up; otherwise the stored
        // array is returned.
        assertTrue(host.idleUntil(() -> answer.got.get() != null, 20000));
        return answer.got.get();
    }

    private Object[] page(String cursor) {
        Answer<ArrayList<ProductModel>, String, Boolean> answer = new Answer<>();
        // Each page builds a new loader on the shared graph client, with the same first argument
        // and PRICE-ASC every time. The first call passes null as the cursor and the second passes
        // the cursor from the first answer.
        new ProductListLoader(MainThreadHandler.create(), SDKUtility.graphClient(), host.app, "plp")
                .loadProductsByTags("1000002", cursor, "PRICE-ASC", null, answer);
        return await(answer);
    }

    @Test
    @SuppressWarnings("unchecked")
    public void aCollectionSortedByPricePagesOnByCursor() {
        // The cursor for the second page is read from index 1 of the first answer. The expected
        // split is 10 products with hasNextPage true, then 2 with false, 12 in all.
        Object[] first = page(null);
        Object[] second = page((String) first[1]);
        List<ProductModel> all = new ArrayList<>((List<ProductModel>) first[0]);
        all.addAll((List<ProductModel>) second[0]);
        assertEquals(10, ((List<?>) first[0]).size());
        assertEquals(true, first[2]);
        assertEquals(2, ((List<?>) second[0]).size());
        assertEquals(false, second[2]);
        Set<String> ids = new HashSet<>();
        // last starts at 0, so the first price only has to be non-negative. Each product id must
        // be new across both pages, and each first-variant price must be at least the one before
        // it.
        float last = 0;
        for (ProductModel p : all) {
            assertTrue(p.getTitle(), ids.add(p.getProduct_id()));
            float price = p.getVariantList().get(0).getPrice();
            assertTrue(p.getTitle() + " " + price, price >= last);
            last = price;
        }
        // The lowest first-variant price over both pages must be 14 and the highest 79, compared
        // within 0.001 because prices are floats.
        assertEquals(14f, all.get(0).getVariantList().get(0).getPrice(), 0.001);
        assertEquals(79f, last, 0.001);
    }

    @Test
    @SuppressWarnings("unchecked")
    public void searchFindsProductsByAWordInTheTitle() {
        Answer<ArrayList<ProductModel>, String, Boolean> answer = new Answer<>();
        // The search must return exactly these two titles, compared as a set. An extra title makes
        // the test fail, while a repeated title collapses into one entry.
        new ProductSearchLoader2(MainThreadHandler.create(), SDKUtility.graphClient(), host.app, "search")
                .loadProductsSearch("Sneaker", null, answer);
        Set<String> titles = new HashSet<>();
        for (ProductModel p : (List<ProductModel>) await(answer)[0]) titles.add(p.getTitle());
        assertEquals(new HashSet<>(java.util.Arrays.asList("Canvas Sneaker", "Slip-On Sneaker")), titles);
    }

    @Test
    public void theAccessTokenIsGivenForTheRightPasswordOnly() {
        // Void fills the unused type parameters, because this result arrives through the
        // one-argument onResponse.
        Answer<ah.cg, Void, Void> right = new Answer<>();
        new ProductFetcher(MainThreadHandler.create(), SDKUtility.graphClient()).createAccessToken(new ah.ch("jane@example.com", "secret123"), right);
        // Calling a() on the result at index 0 must give a non-null, non-empty string.
        String token = ((ah.cg) await(right)[0]).a();
        assertFalse(token == null || token.isEmpty());

        Answer<ah.cg, Void, Void> wrong = new Answer<>();
        new ProductFetcher(MainThreadHandler.create(), SDKUtility.graphClient()).createAccessToken(new ah.ch("jane@example.com", "wrong"), wrong);
        // The second call must reach onError with the message "Unidentified customer". If it
        // succeeded instead, the cast to Throwable would fail the test.
        assertEquals("Unidentified customer", ((Throwable) await(wrong)[0]).getMessage());
    }
}
