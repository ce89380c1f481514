/*
 * Exercises keyword search on the search screen and the barcode path that leaves it for the
 * scanner and ends on a product page. setUp keeps the intent that launchPaid returns so the
 * barcode test can reopen the main screen, and clears started activities so peeks see only new
 * ones. type sets the field and advances the main looper by 700 ms, which a search needs before it
 * runs. shown counts result rows without the footer and treats a list with no adapter as empty.
 * The camera tests drive the permission flow through Robolectric shadows instead of a system
 * dialog, with request code 2.
 */
package elvidor.android.app.activities;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import elvidor.android.app.R;
import elvidor.android.app.vision.barcode.BarcodeCaptureActivity;
import privaza.android.baselib.model.ProductModel;
import standin.AppHost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Search products by keyword, and find a product by its barcode from the search screen. */
@RunWith(RobolectricTestRunner.class)
public class SearchProductActivityTest {
    private AppHost host;
    private Intent mainScreen;

    @Before
    public void setUp() throws Exception {
        host = new AppHost();
        mainScreen = host.launchPaid();
        shadowOf(host.app).clearNextStartedActivities();
    }

    @After
    public void tearDown() {
        host.stop();
    }

    /** Opens the search screen as the toolbar's search action does. */
    private Activity openSearch() {
        return host.launch(new Intent(host.app, SearchProductActivity.class));
    }

    /** Types into the search field and waits out the typing pause after which the screen searches. */
    private static void type(Activity search, String text) {
        ((EditText) search.findViewById(R.id.search_product_search_edittext)).setText(text);
        // The 700 ms of looper time pass at once inside the test, without waiting in real time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
    }

    private static String title(Activity search) {
        return ((TextView) search.findViewById(R.id.search_top_title_TextView)).getText().toString();
    }

    private static int shown(Activity search) {
        RecyclerView.Adapter adapter = ((RecyclerView) search.findViewById(R.id.search_product_productlist_listview)).getAdapter();
        // No adapter means no results have been shown yet; otherwise the last item is the footer,
        // so 7 items count as 6 results.
        return adapter == null ? 0 : adapter.getItemCount() - 1;
    }

    @Test
    public void aKeywordFindsTheProductsWhoseTitleHoldsIt() {
        Activity search = openSearch();
        type(search, "Shirt");
        assertTrue(host.idleUntil(() -> title(search).equals("Results for \"Shirt\""), 20000));
        // Six products hold Shirt in their title.
        assertEquals(6, shown(search));
        String screen = AppHost.screenText(search);
        assertTrue(screen, screen.contains("Linen Shirt\n"));
    }

    @Test
    public void resultsComePageByPage() {
        Activity search = openSearch();
        type(search, "e");
        // The first page stops at ten results, and scrolling to position 10, the footer, loads ten
        // more.
        assertTrue(host.idleUntil(() -> shown(search) == 10, 20000));
        ((RecyclerView) search.findViewById(R.id.search_product_productlist_listview)).scrollToPosition(10);
        assertTrue(host.idleUntil(() -> shown(search) == 20, 20000));
    }

    @Test
    public void aWordThatMatchesNothingShowsNoResults() {
        Activity search = openSearch();
        type(search, "zebra");
        assertTrue(host.idleUntil(() -> title(search).equals("No results for \"zebra\""), 20000));
        assertEquals(0, shown(search));
    }

    @Test
    public void anEmptyKeywordIsNotSearched() {
        Activity search = openSearch();
        ((EditText) search.findViewById(R.id.search_product_search_edittext)).setText("Shirt");
        type(search, "");
        // The condition never holds, so this only lets a second of looper time pass, and its
        // result is ignored.
        host.idleUntil(() -> false, 1000);
        // The title keeps its starting text and no list appears, which shows that the empty
        // keyword started no search.
        assertEquals("Select from category", title(search));
        assertEquals(0, shown(search));
    }

    @Test
    public void aScannedBarcodeOpensItsProduct() {
        // the main screen that the launcher opened, its toolbar's search, then the scanner icon
        Activity main = host.launch(mainScreen);
        shadowOf(main).clickMenuItem(R.id.action_search);
        Activity search = host.follow();
        assertTrue(search instanceof SearchProductActivity);
        // The camera permission banner is not shown at first.
        assertFalse(AppHost.screenText(search).contains("Camera permission is required to scan barcodes"));
        shadowOf(host.app).grantPermissions(Manifest.permission.CAMERA);
        // Even with the permission granted, the tap records a request under code 2, which the next
        // lines check.
        search.findViewById(R.id.search_barcode_scanner_imageview).performClick();
        assertEquals(2, shadowOf(search).getLastRequestedPermission().requestCode);
        assertEquals(Manifest.permission.CAMERA, shadowOf(search).getLastRequestedPermission().requestedPermissions[0]);
        // the system's permission dialog answers at once: the permission is granted
        shadowOf(host.app).clearNextStartedActivities();
        search.onRequestPermissionsResult(2, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_GRANTED});
        // On the grant the search screen finishes, and the scanner is the next activity started.
        assertTrue(search.isFinishing());
        Activity scanner = host.follow();
        assertTrue(scanner instanceof BarcodeCaptureActivity);
        ((EditText) scanner.findViewById(R.id.barcode_capture_activity_input)).setText("800003000009");
        scanner.findViewById(R.id.barcode_capture_activity_button).performClick();
        assertTrue(host.idleUntil(() -> host.peekStarted() != null, 20000));
        // The barcode resolves to Denim Shirt, which is passed to the details screen under TAG.
        assertEquals("Denim Shirt", ((ProductModel) host.peekStarted().getSerializableExtra("TAG")).getTitle());
        Activity pdp = host.follow();
        assertTrue(host.idleUntil(() -> ((TextView) pdp.findViewById(R.id.txt_product_title)).getText().toString().equals("Denim Shirt"), 20000));
    }

    @Test
    public void afterARefusalTheBannerAsksForTheCameraAgain() {
        host.app.getSharedPreferences(host.app.getPackageName(), Context.MODE_PRIVATE).edit()
                .putBoolean("has_camera_permission", false).commit();
        Activity search = openSearch();
        assertTrue(AppHost.screenText(search).contains("Camera permission is required to scan barcodes"));
        search.findViewById(R.id.search_enable_permission_clickhere_TextView).performClick();
        // The banner's click-here link asks again with the same request code 2 that the scanner
        // icon uses.
        assertEquals(2, shadowOf(search).getLastRequestedPermission().requestCode);
    }

    @Test
    public void aBarcodeOfNoProductIsReported() {
        // The scanner is opened on its own here, with AutoFocus and UseFlash extras.
        Intent intent = new Intent(host.app, BarcodeCaptureActivity.class).putExtra("AutoFocus", true).putExtra("UseFlash", false);
        Activity scanner = host.launch(intent);
        ((EditText) scanner.findViewById(R.id.barcode_capture_activity_input)).setText("999999999999");
        scanner.findViewById(R.id.barcode_capture_activity_button).performClick();
        TextView message = (TextView) scanner.findViewById(R.id.barcode_capture_activity_message);
        assertTrue(host.idleUntil(() -> message.getText().length() > 0, 20000));
        assertEquals("No results for \"999999999999\"", message.getText().toString());
        // A barcode that matches no product leaves the scanner on screen with the message and
        // starts nothing.
        assertNull(host.peekStarted());
    }
}
