/*
 * Singleton that reports whether the mobile or the Wi-Fi network is in the CONNECTED state,
 * querying ConnectivityManager through the Context captured on the first getInstance call.
 * isConnected and isOnline both delegate to isNetworkAvailable, so all three return the same
 * answer.
 */
package privaza.android.baselib.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkChecker {
    private static NetworkChecker ourInstance = null;
    private static Context context;
    /**
     * The first caller's Context is kept; later calls return the existing instance unchanged.
     */
    public static NetworkChecker getInstance(Context g_context) {
        if (ourInstance==null) {
            context = g_context;
            ourInstance = new NetworkChecker();
        }
        return ourInstance;
    }

    /**
     * Checks mobile first and looks at Wi-Fi only when mobile is not connected. Returns false when
     * the service is unavailable, when neither is connected, or when a query throws, so a device
     * on another network type alone reads as offline.
     */
    public  boolean isNetworkAvailable() {
        boolean connected = false;
        ConnectivityManager connectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        try {
            if (connectivityManager != null) {
                NetworkInfo mobile = connectivityManager
                        .getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
                if (mobile != null && mobile.getState() == NetworkInfo.State.CONNECTED) {
                    connected = true;
                } else {
                    NetworkInfo wifi = connectivityManager
                            .getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                    if (wifi != null && wifi.getState() == NetworkInfo.State.CONNECTED) {
                        connected = true;
                    }
                }
            }
        }catch(Exception e){
            e.printStackTrace();
        }
        return connected;
    }

    public boolean isConnected() {
        return isNetworkAvailable();
    }

    public boolean isOnline() {
        return isNetworkAvailable();
    }
}
