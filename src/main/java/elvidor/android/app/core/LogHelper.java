package elvidor.android.app.core;

import privaza.android.baselib.core.Logger;

/**
 * Screen trace log: one line per user step, the screen prefix is part of the message.
 */
public class LogHelper {

    private static final String TAG = "LogHelper";

    public static void log(String message) {
        // All lines share one tag, so filter by the screen prefix in the message.
        Logger.log(TAG, message);
    }
}
