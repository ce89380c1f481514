/*
 * Fragment pager adapter whose pages are described by a JSON array of feature objects. getItem
 * creates each page's fragment through AppDispatcher the first time it is requested, caches it by
 * position and stamps it with its page position. The other accessors read fields such as
 * feature_name, icon_path, feature_id and app_feature_id from the same array. getIconPath also
 * parses colour settings from the icon URL's query into a MenuModel that it appends to the global
 * menu list. Errors are reported through ExceptionReportTask, and the method then returns null or
 * its partial result.
 */
package elvidor.android.app.a;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.ViewGroup;

import elvidor.android.app.R;
import elvidor.android.app.activities.ShopBaseActivity;
import elvidor.android.app.core.AppDispatcher;

import org.json.JSONArray;
import org.json.JSONObject;

import privaza.android.baselib.core.AppGlobals;
import privaza.android.baselib.core.ExceptionReportTask;
import privaza.android.baselib.model.MenuModel;

public class FeaturePagerAdapter extends FragmentStatePagerAdapter {

    /**
     * Fragments keyed by page position. Entries are never removed, including in destroyItem, so a
     * page's fragment is reused after the pager destroys it.
     */
    private final SparseArray<Fragment> fragmentCache = new SparseArray<>();
    Activity activity = null;
    private JSONArray features;
    private AppDispatcher fragmentFactory;
    /**
     * Toggled by disableUpdates and enableUpdates and read only in getItemPosition.
     */
    private boolean updatesDisabled = false;

    public FeaturePagerAdapter(FragmentManager fm, Activity activity, JSONArray features) {
        super(fm);
        this.activity = activity;
        this.features = features;
        this.fragmentFactory = AppDispatcher.getInstance(activity);

    }

    public void disableUpdates() {
        updatesDisabled = true;
    }

    public void enableUpdates() {
        updatesDisabled = false;
    }

    // item position; POSITION_NONE makes the pager recreate the page
    @Override
    public int getItemPosition(Object object) {
        if (updatesDisabled)
            return POSITION_NONE;

        // Otherwise the default result keeps existing pages in place.
        return super.getItemPosition(object);
    }

    public Fragment getCachedFragment(int position) {
        // Returns null for positions that getItem has not built yet.
        return fragmentCache.get(position);

    }

    // fragment for the page at the position, created once and cached
    @Override
    public Fragment getItem(int position) {

        Fragment fragment = null;
        JSONObject jsonObject = null;

        try {
            jsonObject = features.getJSONObject(position);

            boolean isNew = true;

            // A cached fragment is returned again instead of asking the factory, so
            // getFragmentByFeatureId and the pager share the same instance.
            if (fragmentCache.get(position, null) != null) {
                fragment = fragmentCache.get(position);
                isNew = false;
            } else {
                fragment = fragmentFactory.createFragment(jsonObject);

                isNew = true;
            }

            // A fresh bundle holding "page_position" replaces the fragment's arguments on every
            // call, whether the fragment is cached or new.
            Bundle bundle = new Bundle();
            bundle.putInt("page_position", position);
            fragment.setArguments(bundle);

            if (isNew)
                fragmentCache.put(position, fragment);


        } catch (Exception e) {
            new ExceptionReportTask(activity, e, activity.getResources().getString(R.string.app_id),
                    activity.getResources().getString(R.string.api_key), getClass().getSimpleName()).execute();
        }


        // Null when the array lookup or fragment creation failed.
        return fragment;
    }

    // page count
    @Override
    public int getCount() {
        // Requires a non-null features array.
        return features.length();
    }

    // page title, also shown in the toolbar
    @Override
    public CharSequence getPageTitle(int position) {
        JSONObject jsonObject;
        String title = null;
        if (activity != null) {
            try {
                jsonObject = features.getJSONObject(position);
                // The title is assigned before the toolbar call, so it is still returned if the
                // activity is not a ShopBaseActivity and the cast fails.
                title = jsonObject.getString("feature_name");
                ((ShopBaseActivity) activity).setToolbarTitle(title);
            } catch (Exception e) {
                new ExceptionReportTask(activity, e, activity.getResources().getString(R.string.app_id),
                        activity.getResources().getString(R.string.api_key), getClass().getSimpleName()).execute();
            }
        }
        return title;
    }


    /**
     * Returns null when the activity is null or the feature has no icon_path, "" when the path is
     * empty, and otherwise the path with any query removed.
     */
    public String getIconPath(int position) {
        JSONObject jsonObject;
        String iconPath = null;
        if (activity != null) {
            try {
                jsonObject = features.getJSONObject(position);


                if (jsonObject.has("icon_path")) {

                    if (!TextUtils.isEmpty(jsonObject.getString("icon_path"))) {
                        iconPath = jsonObject.getString("icon_path");
                    } else {
                        iconPath = "";
                    }
                    // Everything after the first '?' is treated as menu colour settings; any part
                    // after a second '?' is ignored.
                    String[] iconPathArray = iconPath.split("\\?");
                    if (iconPathArray.length > 1) {
                        iconPath = iconPathArray[0]; //the query holds the menu colors
                        // Example: "a.png?active=red&badge_bg=blue" returns "a.png" and adds a
                        // menu entry for this feature id with active colour red and badge
                        // background blue.
                        String[] params = iconPathArray[1].split("&");

                        MenuModel menuModel = new MenuModel();

                        for (String param : params) {
                            menuModel.setFeatureId(jsonObject.getString("feature_id"));
                            // A known name without a value, such as "active=" or "active", leaves
                            // index 1 out of range. The catch reports it, the stripped path is
                            // still returned and no menu entry is added. Unknown names are skipped
                            // without error.
                            if (param.split("=")[0].equalsIgnoreCase("inactive") && !TextUtils.isEmpty(param.split("=")[0]) && !TextUtils.isEmpty(param.split("=")[1]))
                                menuModel.setInactiveColor(param.split("=")[1]);
                            if (param.split("=")[0].equalsIgnoreCase("active") && !TextUtils.isEmpty(param.split("=")[0]) && !TextUtils.isEmpty(param.split("=")[1]))
                                menuModel.setActiveColor(param.split("=")[1]);
                            if (param.split("=")[0].equalsIgnoreCase("badge_bg") && !TextUtils.isEmpty(param.split("=")[0]) && !TextUtils.isEmpty(param.split("=")[1]))
                                menuModel.setBadgeBgColor(param.split("=")[1]);
                            if (param.split("=")[0].equalsIgnoreCase("badge_text") && !TextUtils.isEmpty(param.split("=")[0]) && !TextUtils.isEmpty(param.split("=")[1]))
                                menuModel.setBadgeText(param.split("=")[1]);
                        }

                        // Each call that finds a query appends another entry, so repeated calls
                        // for one position add repeated menus.
                        AppGlobals.menus.add(menuModel);

                    }
                }
            } catch (Exception e) {
                new ExceptionReportTask(activity, e, activity.getResources().getString(R.string.app_id),
                        activity.getResources().getString(R.string.api_key), getClass().getSimpleName()).execute();
            }
        }
        return iconPath;
    }

    public String getFeatureId(int position) {
        JSONObject jsonObject;
        String featureId = null;
        if (activity != null) {
            try {
                jsonObject = features.getJSONObject(position);

                if (jsonObject.has("feature_id")) {
                    // Null if the key is missing, the activity is null or the lookup failed.
                    featureId = jsonObject.getString("feature_id");
                }
            } catch (Exception e) {
                new ExceptionReportTask(activity, e, activity.getResources().getString(R.string.app_id),
                        activity.getResources().getString(R.string.api_key), getClass().getSimpleName()).execute();
            }
        }
        return featureId;
    }

    public String getAppFeatureId(int position) {
        JSONObject jsonObject;
        String appFeatureId = null;
        if (activity != null) {
            try {
                jsonObject = features.getJSONObject(position);

                if (jsonObject.has("app_feature_id")) {
                    appFeatureId = jsonObject.getString("app_feature_id");
                }
            } catch (Exception e) {
                new ExceptionReportTask(activity, e, activity.getResources().getString(R.string.app_id),
                        activity.getResources().getString(R.string.api_key), getClass().getSimpleName()).execute();
            }
        }
        return appFeatureId;
    }

    public Fragment getFragmentByFeatureId(String feature_id) {
        JSONObject jsonObject;
        if (activity != null) {
            try {
                // Linear search that compares ids without regard to case. The first match goes
                // through getItem, which builds and caches the fragment if needed. A null
                // feature_id throws and is reported, and the method returns null.
                for (int count = 0; count < features.length(); count++) {
                    jsonObject = features.getJSONObject(count);
                    if (jsonObject.has("feature_id")) {
                        if (feature_id.equalsIgnoreCase(jsonObject.getString("feature_id"))) {
                            return getItem(count);
                        }
                    }
                }
            } catch (Exception e) {
                new ExceptionReportTask(activity, e, activity.getResources().getString(R.string.app_id),
                        activity.getResources().getString(R.string.api_key), getClass().getSimpleName()).execute();
            }
        }
        return null;
    }

    // destroys the page item
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        super.destroyItem(container, position, object);
    }
}
