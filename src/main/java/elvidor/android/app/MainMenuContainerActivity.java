/*
 * Shows app features as fragments inside one container, tracking them on the shared stack
 * AppGlobals.navigationStack. onCreate parses the "feature_details" JSON extra from the launching
 * intent and passes it to loadFeature, which has AppDispatcher build a fragment and hands it to
 * showFragment. showFragment replaces any stacked fragment with the same feature name, hides the
 * previous top and pushes the new one. onBackPressed pops back to the fragment below, and
 * onDestroy empties the stack. Failures are passed to ExceptionReportTask instead of being
 * rethrown.
 */
package elvidor.android.app;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;

import elvidor.android.app.core.AppDispatcher;

import org.json.JSONArray;
import org.json.JSONObject;

import privaza.android.baselib.PreviewActivity;
import privaza.android.baselib.core.AppGlobals;
import privaza.android.baselib.core.ExceptionReportTask;
import privaza.android.baselib.core.Logger;

public class  MainMenuContainerActivity extends PreviewActivity {
    protected FragmentManager fragmentManager;
    private AppDispatcher config;
    /**
     * appId and apiKey start empty and are filled in onCreate from AppDispatcher; loadFeature and
     * onBackPressed pass them to their error reports.
     */
    private String appId = "", apiKey = "", appFeatureId = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_menu_container);
        setupToolbar();
        toolbar.setNavigationIcon(R.drawable.navigation_back);

        // The toolbar back arrow goes through onBackPressed, so it follows the same fragment stack
        // rules as the hardware back key.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                onBackPressed();
            }
        });

        // A missing extra or malformed JSON throws inside this block and is reported here. This
        // report uses the resource strings, because appId and apiKey may not be set yet at that
        // point.
        try {
            config = AppDispatcher.getInstance(this);
            Intent i = getIntent();
            appId = config.getAppId();
            apiKey = config.getApiKey();

            if (i != null) {
                JSONObject jsonObject = null;
                // parsing extras from the intent
                String details = i.getExtras().getString(
                        "feature_details");
                // JSONObject throws JSONException when details is null or not valid JSON, so the
                // catch below also covers an intent without this extra.
                jsonObject = new JSONObject(details);
                loadFeature(jsonObject);
            }
            // finishSetup runs only after the first feature loads without an exception; any
            // earlier failure skips it.
            finishSetup();

        } catch (Exception e) {
            new ExceptionReportTask(this, e, getResources().getString(R.string.app_id),
                    getResources().getString(R.string.api_key), this.getClass().getSimpleName());
        }
    }

    /**
     * Takes the fragment needs to be loaded into the container
     *
     */
    @SuppressLint("NewApi")
    @TargetApi(11)
    public void showFragment(Fragment fragment, JSONObject featureDetails) {
        // The feature_name value is used for analytics, as the transaction tag, as the key for
        // removing duplicates and as the toolbar title.
        try {
            if (fragment != null) {
                String featureName = featureDetails
                        .getString("feature_name");

                AnalyticsTracker.trackScreen(featureName);
                /**
                 * adds the feature data to the fragment's arguments
                 */
                Bundle bundle = new Bundle();
                bundle.putString("app_details", config.buildAppInfo()
                        .toString());
                bundle.putString("feature_details", featureDetails.toString());

                // Saved in a field because onBackPressed builds its transactions from this
                // manager.
                fragmentManager = getSupportFragmentManager();
                fragment.setArguments(bundle);

                FragmentTransaction ft = fragmentManager.beginTransaction();

                // Every stacked fragment whose feature_name matches the new one, ignoring case, is
                // removed from both the transaction and the stack, so a feature is shown only
                // once. For example, with the stack [Home, Gallery], opening "gallery" removes
                // Gallery, hides Home and ends with [Home, gallery].
                if (AppGlobals.navigationStack.size() > 0) {

                    for (int patternCount = 0; patternCount < AppGlobals.navigationStack
                            .size(); patternCount++) {
                        Bundle fragment_details = AppGlobals.navigationStack
                                .get(patternCount).getArguments();

                        String afeature_details = fragment_details
                                .getString("feature_details");

                        JSONObject fetaureDetails = new JSONObject(
                                afeature_details);

                        String id = fetaureDetails.getString("feature_name");

                        if (featureName.equalsIgnoreCase(id)) {

                            ft.remove(AppGlobals.navigationStack.get(patternCount));
                            AppGlobals.navigationStack.remove(patternCount);
                        }
                    }
                    // The stack may now be empty because of the removals, so the previous top is
                    // paused and hidden only if one remains. Calling hide alone does not run the
                    // fragment's onPause, so it is called by hand here.
                    if (AppGlobals.navigationStack.size() > 0) {
                        AppGlobals.navigationStack.lastElement().onPause();
                        ft.hide(AppGlobals.navigationStack.lastElement());
                    }
                }
                ft.add(R.id.main_frame_container, fragment, featureName);
                // The stack is updated right away, while the commit only runs when the fragment
                // manager executes it later.
                AppGlobals.navigationStack.push(fragment);
                ft.commit();

                String determineData = featureDetails.getString("feature_name");
                // An empty feature name sets the title to a single space instead of an empty
                // string.
                if (!TextUtils.isEmpty(determineData)) {
                    setToolbarTitle(determineData);
                } else {
                    setToolbarTitle(" ");
                }
            } else {
                Logger.log("MainActivity", "Error in creating fragment");
            }
        } catch (Exception e) {
            Logger.log("", e.getLocalizedMessage());
            new ExceptionReportTask(this, e, getResources().getString(R.string.app_id),
                    getResources().getString(R.string.api_key), this.getClass().getSimpleName());
        }

    }

    /**
     * Set toolbar title
     *
     * @param title string need to be set as Toolbar title
     */
    @Override
    public void setToolbarTitle(String title) {
        getSupportActionBar().setTitle(title);
    }

    /**
     * Load feature
     *
     * @param json Features to be displayed as Json
     */
    public void loadFeature(JSONObject json) {
        Fragment fragment = null;
        try {

            String featureId = json.getString("feature_id");
            // Remembered in a field; onBackPressed changes it to match whichever fragment ends up
            // on top.
            appFeatureId = json.getString("app_feature_id");

            // For a gallery feature, only the first entry of elements_json.gallery is shown,
            // because the loop runs for i = 0 only. That entry receives the parent's ids,
            // layout_id, communication details and optional call_widget, and its "name" becomes
            // its feature_name. An empty gallery array shows nothing.
            if (featureId.equals(getResources().getString(R.string.config_gallery))) {

                JSONObject commObject = json.getJSONObject("communication_details_json");
                JSONObject elementsObject = json.getJSONObject("elements_json");
                JSONArray jsonArray = elementsObject.getJSONArray("gallery");
                if (jsonArray.length() > 0) {

                    for (int i = 0; i < 1; i++) {
                        JSONObject obj = jsonArray.getJSONObject(i);
                        obj.put("feature_id", featureId);
                        obj.put("app_feature_id", appFeatureId);
                        obj.put("layout_id", json.getString("layout_id"));
                        obj.put("communication_details_json", commObject);
                        if (elementsObject.has("call_widget")) {
                            obj.put("call_widget", elementsObject.getJSONObject("call_widget"));
                        }
                        obj.put("feature_name", obj.getString("name"));
                        fragment = config.createFragment(obj);
                        if (fragment != null) {
                            showFragment(fragment, obj);
                        }
                    }

                }

            } else {
                // Any other feature is built straight from the JSON it came with; if
                // createFragment returns null, nothing is shown.
                fragment = config.createFragment(json);
                if (fragment != null) {
                    showFragment(fragment, json);
                }
            }

        } catch (Exception e) {
            new ExceptionReportTask(this, e, appId,
                    apiKey, this.getClass().getSimpleName());
        }
    }

    @Override
    public void onBackPressed() {
        // With fewer than two fragments there is nothing below to show, so the activity's default
        // back handling runs.
        if (AppGlobals.navigationStack.size() < 2) {
            super.onBackPressed();
        } else {
            try {
                Bundle fragment_details = AppGlobals.navigationStack.get(
                        AppGlobals.navigationStack.size() - 1).getArguments();
                String afeature_details = fragment_details
                        .getString("feature_details");
                JSONObject fetaureDetails = new JSONObject(afeature_details);

                String featName = fetaureDetails.getString("feature_id");

                // A gallery fragment on top also uses the default back handling instead of popping
                // to the fragment below it.
                if (featName
                        .equals(getResources().getString(R.string.config_gallery))) {

                    super.onBackPressed();
                } else {
                    FragmentTransaction ft1 = fragmentManager.beginTransaction();
                    // Order matters: the top fragment is paused, popped and removed, and then the
                    // new top is resumed and shown, since hide and show do not run these
                    // callbacks.
                    AppGlobals.navigationStack.lastElement().onPause();
                    ft1.remove(AppGlobals.navigationStack.pop());
                    AppGlobals.navigationStack.lastElement().onResume();
                    ft1.show(AppGlobals.navigationStack.lastElement());
                    ft1.commit();

                    // The new top's feature_details provide the toolbar title and appFeatureId.
                    // For example, popping B from [A, B] shows A and sets the title to A's
                    // feature_name.
                    fragment_details = AppGlobals.navigationStack.get(
                            AppGlobals.navigationStack.size() - 1).getArguments();
                    afeature_details = fragment_details
                            .getString("feature_details");
                    fetaureDetails = new JSONObject(afeature_details);

                    String cn = fetaureDetails.getString("feature_name");
                    appFeatureId = fetaureDetails.getString("app_feature_id");
                    setToolbarTitle(cn);
                }
            } catch (Exception e) {
                new ExceptionReportTask(this, e, appId,
                        apiKey, this.getClass().getSimpleName());
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The stack is a static field in AppGlobals, so it is cleared here to stop later instances
        // from seeing fragments from this activity.
        AppGlobals.navigationStack.clear();
    }

}
