/*
 * Logging hook whose empty body discards every tag and message passed.
 */
package privaza.android.baselib.core;

public class Logger {

    public static void log(String TAG, String message) {
    }

}
