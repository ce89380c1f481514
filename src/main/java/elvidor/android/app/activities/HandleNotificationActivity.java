/*
 * Acts as a pass-through screen for a tapped notification. It reads the payload from the "json"
 * extra and an optional "target_url" extra, makes sure user details and app configuration are
 * loaded, then starts the right screen and finishes itself without an animation. When the launcher
 * activity's class name contains "PreviewMainActivity", it always opens ReviewMainActivity;
 * otherwise it resolves the main menu class from the configured menu type. If no menu item JSON
 * exists for the feature, it opens the main menu with the URL, simply closes, or restarts at
 * SplashActivity, depending on MainMenuTypeThree.isMainActive and the target URL.
 */
package elvidor.android.app.activities;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import elvidor.android.app.MainMenuTypeThree;
import elvidor.android.app.R;
import elvidor.android.app.core.AppDispatcher;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import privaza.android.baselib.PlobalBaseActivity;
import privaza.android.baselib.core.AppGlobals;
import privaza.android.baselib.core.ExceptionReportTask;
import privaza.android.baselib.core.AppFunctions;
import privaza.android.baselib.model.UserBasicInfo;

public class HandleNotificationActivity extends PlobalBaseActivity {

    /**
     * Payload fields default to empty strings, so a key missing from the JSON reads as absent in
     * the TextUtils.isEmpty checks below.
     */
    String appFeatureId = "";
    String title = "";
    String triggerId = "";
    String featureId = "";
    String message = "";
    /**
     * Filled by fillMenuTypeMap before the lookup in onCreate. Keys are the menu type strings from
     * resources, and values are fully qualified activity class names passed to Class.forName.
     */
    private Map<String, String> menuClassNames = new HashMap<String, String>();

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        String jsonString = "";
        String targetUrl = "";

        Intent intent = getIntent();
        jsonString = intent.getStringExtra("json");

        if (intent.hasExtra("target_url"))
            targetUrl = intent.getStringExtra("target_url");

        // A parse failure is caught and reported, and routing still runs. Fields read before the
        // failure keep their values and the rest stay empty.
        try {

            JSONObject jsonObject = new JSONObject(jsonString);
            if (jsonObject.has("app_feature_id"))
                appFeatureId = jsonObject.getString("app_feature_id");
            if (jsonObject.has("message"))
                message = jsonObject.getString("message");
            if (jsonObject.has("trigger_id"))
                triggerId = jsonObject.getString("trigger_id");
            if (jsonObject.has("title"))
                title = jsonObject.getString("title");
            if (jsonObject.has("feature_id"))
                featureId = jsonObject.getString("feature_id");

        } catch (Exception e) {
            new ExceptionReportTask(getApplicationContext(),
                    e,
                    AppGlobals.clientInfo.getApp_id(),
                    "",
                    getClass().getSimpleName());
        }

        // Example: title "Sale" and message "Ends today" become "Sale\nEnds today"; only the
        // SplashActivity branch passes this combined message on.
        if (!TextUtils.isEmpty(title))
            message = title + "\n" + message;

        AppDispatcher dispatcher = AppDispatcher.getInstance(getApplicationContext());
        dispatcher.loadClientConfig();

        // Must run before the else branch, which looks up the configured menu type in
        // menuClassNames.
        fillMenuTypeMap();
        try {

            plobalFunctions = AppFunctions.getInstance(this);
            // User details are reloaded only when either the user id or the access token is
            // missing.
            if (TextUtils.isEmpty(UserBasicInfo.getPlobalUserId()) ||
                    TextUtils.isEmpty(UserBasicInfo.getPlobalAccessToken()))
                plobalFunctions.loadUserDetails();
            // The menu type is needed to pick the main menu class, so configuration is reloaded
            // when it, the app id or the name is empty.
            if (TextUtils.isEmpty(AppGlobals.clientInfo.getMenu_type()) ||
                    TextUtils.isEmpty(AppGlobals.clientInfo.getApp_id()) ||
                    TextUtils.isEmpty(AppGlobals.clientInfo.getName())) {
                plobalFunctions.loadAppConfig();
            }

            // The launcher component of this package decides between the preview flow and the
            // normal menu flow.
            final ComponentName cn = getPackageManager().getLaunchIntentForPackage(getPackageName()).getComponent();
            if (cn.getClassName().contains("PreviewMainActivity")) {
                Intent intentToStart = new Intent(HandleNotificationActivity.this, ReviewMainActivity.class);
                // CLEAR_TOP with SINGLE_TOP reuses an existing instance of the target in the task
                // and clears the activities above it, rather than stacking a new one.
                intentToStart.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                        Intent.FLAG_ACTIVITY_SINGLE_TOP);
                intentToStart.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // In preview mode the target opens even without a feature id or menu JSON;
                // feature_json is attached only when both exist.
                if (!TextUtils.isEmpty(appFeatureId)) {
                    String menuJSON = plobalFunctions.getMenuItemJson(appFeatureId);
                    if (!TextUtils.isEmpty(menuJSON)) {
                        JSONObject obj = new JSONObject(menuJSON);
                        if (!TextUtils.isEmpty(this.triggerId)) {
                            // The trigger id is merged into the feature JSON, so the opened
                            // feature receives it inside feature_json.
                            obj.put("trigger_id", this.triggerId);
                        }
                        if (!TextUtils.isEmpty(targetUrl))
                            intentToStart.putExtra("target_url", targetUrl);
                        intentToStart.putExtra("feature_json", obj.toString());
                    }
                }
                startActivity(intentToStart);
                finish();
                // Called after finish so that neither the closing of this screen nor the opening
                // of the next one animates.
                overridePendingTransition(0, 0);
            } else {
                Class<?> mainMenuClass = Class.forName(menuClassNames.get(AppGlobals.clientInfo.getMenu_type()));
                // Unlike the preview branch, this lookup runs even when appFeatureId is empty.
                String menuJSON = plobalFunctions.getMenuItemJson(appFeatureId);
                if (!TextUtils.isEmpty(menuJSON)) {
                    Intent intentToStart = new Intent(HandleNotificationActivity.this, mainMenuClass);
                    intentToStart.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                            Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    intentToStart.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    JSONObject obj = new JSONObject(menuJSON);
                    if (!TextUtils.isEmpty(this.triggerId)) {
                        obj.put("trigger_id", this.triggerId);
                    }
                    if (!TextUtils.isEmpty(targetUrl))
                        intentToStart.putExtra("target_url", targetUrl);
                    intentToStart.putExtra("feature_json", obj.toString());
                    startActivity(intentToStart);
                    finish();
                    overridePendingTransition(0, 0);

                } else {


                    try {
                        // The static flag of MainMenuTypeThree is read as the sign that the main
                        // menu is already running.
                        if (MainMenuTypeThree.isMainActive) {
                            if (!TextUtils.isEmpty(targetUrl)) {

                                Intent mainIntent = new Intent(HandleNotificationActivity.this, mainMenuClass);
                                mainIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                                        Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                mainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                mainIntent.putExtra("target_url", targetUrl);
                                startActivity(mainIntent);
                                finish();
                                overridePendingTransition(0, 0);
                            } else {
                                // With the main menu running and no URL to open, this screen just
                                // closes and the user stays where they were.
                                finish();
                                overridePendingTransition(0, 0);
                            }
                        } else {
                            // When the main menu is not running, the app restarts from
                            // SplashActivity, carrying the URL and the title-prefixed message.
                            Intent intent1 = new Intent(HandleNotificationActivity.this, SplashActivity.class);
                            intent1.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                                    Intent.FLAG_ACTIVITY_SINGLE_TOP);
                            intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            intent1.putExtra("target_url", targetUrl);
                            intent1.putExtra("message", message);
                            startActivity(intent1);
                            finish();
                            overridePendingTransition(0, 0);
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                        new ExceptionReportTask(getApplicationContext(),
                                e,
                                AppGlobals.clientInfo.getApp_id(),
                                "",
                                getClass().getSimpleName());
                    }


                }
            }

        } catch (Exception e) {
            e.printStackTrace();
            new ExceptionReportTask(getApplicationContext(),
                    e,
                    AppGlobals.clientInfo.getApp_id(),
                    "",
                    getClass().getSimpleName());
        }
    }


    // Maps each configured menu type to the class name of its main menu activity.
    public void fillMenuTypeMap() {
        menuClassNames.put(getResources().getString(R.string.menu_type_1),
                "elvidor.android.app.MainMenuTypeOne");
        menuClassNames.put(getResources().getString(R.string.menu_type_2),
                "elvidor.android.app.MainMenuTypeTwo");
        menuClassNames.put(getResources().getString(R.string.menu_type_3),
                "elvidor.android.app.MainMenuTypeThree");
        menuClassNames.put(getResources().getString(R.string.menu_type_4),
                "elvidor.android.app.MainMenuTypeFour");
        menuClassNames.put(getResources().getString(R.string.menu_type_5),
                "elvidor.android.app.MainMenuTypeFive");
        menuClassNames.put(getResources().getString(R.string.menu_type_6),
                "elvidor.android.app.MainMenuTypeSix");
        menuClassNames.put(getResources().getString(R.string.menu_type_7),
                "elvidor.android.app.MainMenuTypeSeven");
        // Menu types 3 and 9 both open MainMenuTypeThree.
        menuClassNames.put(getResources().getString(R.string.menu_type_9),
                "elvidor.android.app.MainMenuTypeThree");
    }


    @Override
    public void onBackPressed() {
        // Clears the shared flag, so a later notification treats the main menu as not running.
        MainMenuTypeThree.isMainActive = false;
        super.onBackPressed();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

}
