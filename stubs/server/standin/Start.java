/*
 * The start command (see the README): starts the stand-ins and the app from its launcher under Robolectric, the host
 * here, and prints what each screen shows. The app's subscription is as the backend stand-in answers it: unpaid.
 */
package standin;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() throws Exception {
        AppHost host = new AppHost();
        Activity screen = host.launch();
        while (screen != null) {
            host.idleUntil(() -> false, 8000);
            System.out.println("=== " + screen.getClass().getSimpleName() + " ===");
            System.out.println(AppHost.screenText(screen));
            Activity next = host.peekStarted() == null ? null : host.follow();
            screen = next == screen ? null : next;
        }
        host.stop();
    }
}
