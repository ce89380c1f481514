/*
 * Launches the notification-handling activity with a JSON payload and a target URL, then checks
 * the intent it starts. tap builds the launch intent and returns what the handler started, without
 * following it. When the payload has an app_feature_id, the handler starts MainMenuTypeThree with
 * the URL and a feature_json. Without one, after the main screen has been backed out of, it starts
 * SplashActivity.
 */
package elvidor.android.app.activities;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import elvidor.android.app.MainMenuTypeThree;
import elvidor.android.app.R;
import standin.AppHost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** A tapped notification opens the main screen on its feature, or the launcher when the app isn't running. */
@RunWith(RobolectricTestRunner.class)
public class HandleNotificationActivityTest {
    private AppHost host;
    private Activity main;

    @Before
    public void setUp() throws Exception {
        host = new AppHost();
        main = host.startPaid();
    }

    @After
    public void tearDown() {
        host.stop();
    }

    /** The notification is tapped: the push stand-in's intent carries its json and target URL. */
    private Intent tap(String json) {
        Intent intent = new Intent(host.app, HandleNotificationActivity.class);
        intent.putExtra("json", json);
        intent.putExtra("target_url", "https://elvidor.example/products/2000002");
        host.launch(intent);
        return host.peekStarted();
    }

    @Test
    public void aFeatureOpensTheMainScreenOnItsTab() throws Exception {
        // The test expects feature 102 to be looked up as config_shop_categories, with the
        // payload's trigger_id carried into the feature JSON.
        Intent started = tap("{\"app_feature_id\":\"102\",\"trigger_id\":\"t9\",\"title\":\"Sale\",\"message\":\"New shirts\"}");
        assertEquals(MainMenuTypeThree.class.getName(), started.getComponent().getClassName());
        assertEquals("https://elvidor.example/products/2000002", started.getStringExtra("target_url"));
        JSONObject feature = new JSONObject(started.getStringExtra("feature_json"));
        assertEquals("config_shop_categories", feature.getString("feature_id"));
        assertEquals("t9", feature.getString("trigger_id"));
        // Following the intent opens the main screen, whose pager must settle on item 1 for that
        // feature.
        Activity opened = host.follow();
        ViewPager tabs = (ViewPager) opened.findViewById(R.id.mainViewpager);
        assertTrue(host.idleUntil(() -> tabs.getCurrentItem() == 1, 20000));
    }

    @Test
    public void withoutAFeatureALeftAppStartsFromTheLauncher() {
        // Backing out of the main screen leaves the app with no running screen before the tap.
        main.onBackPressed();
        Intent started = tap("{\"title\":\"Sale\",\"message\":\"New shirts\"}");
        assertEquals(SplashActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("https://elvidor.example/products/2000002", started.getStringExtra("target_url"));
        // The title and message are joined with a newline into one message extra.
        assertEquals("Sale\nNew shirts", started.getStringExtra("message"));
    }
}
