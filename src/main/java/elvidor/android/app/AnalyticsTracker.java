package elvidor.android.app;

import android.content.Context;

import privaza.android.baselib.core.AppFunctions;
import privaza.android.baselib.core.Logger;

/**
 * Screen views for Google Analytics, through the app's trackers. The app context is set by the first screen.
 */
public class AnalyticsTracker {

    public static Context context;

    public static void trackScreen(String screenName) {
        if (context == null) {
            return;
        }
        try {
            AppFunctions.getInstance(context).sendScreen(screenName);
        } catch (Exception e) {
            Logger.log("AnalyticsTracker", "trackScreen " + screenName + ": " + e.getMessage());
        }
    }
}
