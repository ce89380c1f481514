/*
 * Launches the about-us screen with no extras and checks that its window is showing and that its
 * layout includes the toolbar.
 */
package elvidor.android.app.activities;

import android.app.Activity;
import android.content.Intent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import elvidor.android.app.R;
import standin.AppHost;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** About us, a static screen. */
@RunWith(RobolectricTestRunner.class)
public class AboutUsActivityTest {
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
    public void opensWithItsLayout() {
        Activity about = host.launch(new Intent(host.app, AboutUsActivity.class));
        // A condition that is already true with a zero wait lets queued main-looper work run once
        // before the view checks.
        host.idleUntil(() -> true, 0);
        assertTrue(about.getWindow().getDecorView().isShown());
        assertNotNull(about.findViewById(R.id.toolbar));
    }
}
