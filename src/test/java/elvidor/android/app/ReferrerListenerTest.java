/*
 * Broadcasts an install-referrer intent that holds a relative product path, then checks that the
 * path is kept in the app's shared preferences as a full product URL. The test then starts the app
 * marked paid. The first screen it launches must be that product's details, and the stored link
 * must then be empty.
 */
package elvidor.android.app;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import elvidor.android.app.activities.ProductDetailsActivity;
import privaza.android.baselib.model.ProductModel;
import standin.AppHost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The install referrer is kept as a deferred deep link, which the first start opens. */
@RunWith(RobolectricTestRunner.class)
public class ReferrerListenerTest {
    private AppHost host;

    @Before
    public void setUp() throws Exception {
        host = new AppHost();
    }

    @After
    public void tearDown() {
        host.stop();
    }

    @Test
    public void theReferrerIsOpenedOnTheFirstStart() {
        host.app.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer", "products/2000003"));
        // The broadcast is delivered on the main looper, so the looper must be idled before the
        // preference is read.
        shadowOf(Looper.getMainLooper()).idle();
        SharedPreferences prefs = host.app.getSharedPreferences(host.app.getPackageName(), Context.MODE_PRIVATE);
        assertEquals("https://elvidor.example/products/2000003", prefs.getString(host.app.getString(R.string.deeplink_referrer_url), ""));
        // startPaid runs the normal first start, which must find the stored link and act on it
        // without further input.
        host.startPaid();
        assertTrue(host.idleUntil(() -> host.peekStarted() != null, 20000));
        Intent started = host.peekStarted();
        assertEquals(ProductDetailsActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("2000003", ((ProductModel) started.getSerializableExtra("TAG")).getProduct_id());
        // Reading back an empty value shows that the stored link was reset once it had been
        // opened.
        assertEquals("", prefs.getString(host.app.getString(R.string.deeplink_referrer_url), ""));
    }
}
