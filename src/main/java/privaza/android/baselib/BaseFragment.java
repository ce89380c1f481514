/*
 * Base fragment that, on attach, caches the host activity, a private SharedPreferences file named
 * after the package, and the instances from NetworkChecker.getInstance and
 * AppFunctions.getInstance. It then offers toast and preference helpers over them. Several fields
 * hold the same object under different names, so subclasses may use any of them. Every preference
 * helper assumes onAttach has already run.
 */
package privaza.android.baselib;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.support.v4.app.Fragment;
import android.widget.Toast;

import privaza.android.baselib.core.AppFunctions;
import privaza.android.baselib.core.PreferenceHelper;
import privaza.android.baselib.network.NetworkChecker;

/**
 * Base of the home fragments: the host activity, the app preferences and the shared helpers.
 */
public abstract class BaseFragment extends Fragment {

    protected Activity activity;
    protected Activity context;
    protected Activity hostActivity;
    protected SharedPreferences preferences;
    protected NetworkChecker networkUtil;
    protected NetworkChecker networkChecker;
    protected AppFunctions priceFormatter;
    protected AppFunctions themeSettings;
    protected AppFunctions appUtils;

    /**
     * Filled here and not in the constructor, because getActivity() returns the host only once the
     * fragment is attached.
     */
    @Override
    public void onAttach(Context ctx) {
        super.onAttach(ctx);
        activity = getActivity();
        context = activity;
        hostActivity = activity;
        preferences = activity.getSharedPreferences(activity.getPackageName(), Context.MODE_PRIVATE);
        networkUtil = NetworkChecker.getInstance(activity);
        networkChecker = networkUtil;
        priceFormatter = AppFunctions.getInstance(activity);
        themeSettings = priceFormatter;
        appUtils = priceFormatter;
    }

    public void showToast(String message) {
        // Does nothing before attach, while activity is still null.
        if (activity != null)
            Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
    }

    public void showMessage(String message) {
        showToast(message);
    }

    public String getStringPref(String key, String defValue) {
        return preferences.getString(key, defValue);
    }

    public void putStringPref(String key, String value) {
        // apply() updates the in-memory preferences at once and writes to disk in the background,
        // so a following getStringPref already sees the value.
        preferences.edit().putString(key, value).apply();
    }

    public boolean getBooleanPref(String key, boolean defValue) {
        return preferences.getBoolean(key, defValue);
    }

    public void putBooleanPref(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }

    /**
     * getPreference and savePreference are aliases of the string helpers.
     */
    public String getPreference(String key, String defValue) {
        return getStringPref(key, defValue);
    }

    public void savePreference(String key, String value) {
        putStringPref(key, value);
    }

    /**
     * Goes through PreferenceHelper with an explicit store name, apart from the preferences field.
     */
    public void updateCache(String prefName, String key, String value) {
        PreferenceHelper.getInstance(activity).putString(prefName, key, value);
    }
}
