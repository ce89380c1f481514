/*
 * Wraps named SharedPreferences files for saving and reading string and boolean values through one
 * shared instance. Each method skips its work when the file name or key is null or empty.
 */
package privaza.android.baselib.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

public class PreferenceHelper {
    private static Context appContext;
    private static PreferenceHelper instance = new PreferenceHelper();

    public static PreferenceHelper getInstance(Context context) {
        // Each call replaces the stored context, so the latest caller's context is used for all
        // later reads and writes.
        appContext = context;
        return instance;
    }

    private PreferenceHelper() {
    }

    // Save a String Preference
    public void putString(String prefName, String key, String value) {
        if (!TextUtils.isEmpty(prefName) && !TextUtils.isEmpty(key)) {

            SharedPreferences sharedPreferences = appContext.getSharedPreferences(prefName, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putString(key, value);
            // apply saves to disk asynchronously, while readers of the same preferences see the
            // new value at once.
            editor.apply();
        }
    }

    // Save a Boolean Preference
    public void putBoolean(String prefName, String key, boolean value) {
        if (!TextUtils.isEmpty(prefName) && !TextUtils.isEmpty(key)) {

            SharedPreferences sharedPreferences = appContext.getSharedPreferences(prefName, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putBoolean(key, value);
            editor.apply();
        }
    }

    // Retrieve a String Preference
    public String getString(String prefName, String key, String defValue) {
        // Returns an empty string, not defValue, when prefName or key is null or empty. Otherwise
        // it returns the stored value or defValue.
        String result = "";
        if (!TextUtils.isEmpty(prefName) && !TextUtils.isEmpty(key)) {
            SharedPreferences sharedPreferences = appContext.getSharedPreferences(prefName, Context.MODE_PRIVATE);
            result = TextUtils.isEmpty(key) ? "" : sharedPreferences.getString(key, defValue);
        }

        return result;
    }
}
