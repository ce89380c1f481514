package elvidor.android.app.activities;

import android.content.Context;

import privaza.android.baselib.network.NetworkChecker;

/**
 * Whether the device is online; set up with the app context by the first screen.
 */
public class ConnectivityChecker {

    private static ConnectivityChecker instance;
    private static Context context;

    public static ConnectivityChecker getInstance(Context ctx) {
        if (instance == null) {
            context = ctx.getApplicationContext();
            instance = new ConnectivityChecker();
        }
        return instance;
    }

    public static boolean isConnected() {
        return NetworkChecker.getInstance(context).isNetworkAvailable();
    }

    public boolean isNetworkAvailable() {
        return isConnected();
    }
}
