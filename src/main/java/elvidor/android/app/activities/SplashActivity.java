/*
 * Splash screen that loads the app's remote configuration, registers push tokens and then opens
 * MainMenuTypeThree, with the navigated flag limiting repeat launches. After the base service is
 * bound, onServiceBound fetches the base URL; once one is known, proceedIfConnected sends app
 * details to the service with code 1 and sendAppDetails sends them with code 41. Replies reach
 * MessageHandler through the messenger, and it routes code 1 to handleLogoutResult, 41 to
 * handleFailure and 42 to handleRegistrationComplete. handleConfigResponse parses the JSON reply,
 * caches it in shared preferences and then navigates, or shows an expiry message, an update dialog
 * or an error screen; an empty reply replays the cached copy. Push tokens come from GCM, in a
 * background task if none is saved, and go to CleverTap, Intercom and the register-device
 * endpoint.
 */
package elvidor.android.app.activities;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.text.TextUtils;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import elvidor.android.app.MainMenuTypeThree;
import elvidor.android.app.R;
import elvidor.android.app.core.AppDispatcher;

import com.facebook.applinks.AppLinkData;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import ecommerce.plobalapps.shopify.common.Utility;

import io.intercom.android.sdk.Intercom;
import io.intercom.android.sdk.identity.Registration;
import io.intercom.android.sdk.push.IntercomPushClient;

import org.json.JSONObject;

import privaza.android.baselib.core.AppGlobals;
import privaza.android.baselib.core.AppState;
import privaza.android.baselib.core.BaseUrlTask;
import privaza.android.baselib.core.AppFunctions;
import privaza.android.baselib.core.ExceptionReportTask;
import privaza.android.baselib.core.Logger;
import privaza.android.baselib.listener.BaseUrlListener;
import privaza.android.baselib.model.ResponseModel;
import privaza.android.baselib.network.HttpRequestHelper;

public class SplashActivity extends ShopBaseActivity {
    private com.google.android.gms.gcm.GoogleCloudMessaging gcmInstance;
    private AppDispatcher appSettings;
    private SharedPreferences prefs;
    private SharedPreferences.Editor prefsEditor;
    private Messenger messenger;
    /**
     * Set to true right before launchMainMenu; handleConfigResponse and handleRegistrationComplete
     * check it so a later reply does not open the menu a second time.
     */
    private boolean navigated = false;
    /**
     * True once proceedIfConnected and sendAppDetails have run for a known base URL;
     * onServiceBound and the BaseUrlTask success callback check it so the two paths do not both
     * send.
     */
    private boolean baseUrlReady = false;
    private String gcmId;
    private ImageView logoView;
    /**
     * "1" shows the logo on the splash screen; any other value from theme_json hides it.
     */
    private String showLogoFlag = "1";
    /**
     * True once Utility holds non-empty customer account settings; together with stored ecom data
     * it lets proceedIfConnected navigate while online without waiting for a reply.
     */
    private boolean customerSettingsLoaded = false;
    private TextView errorText, expireText;
    private View errorView ,errorLayout;
    private ProgressBar progressBar;
    private Button retryButton;
    private AppFunctions deviceInfo ;
    private String TAG = SplashActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash);
        MainMenuTypeThree.isMainActive = true;

        // Initialize app common preferences
        appSettings = AppDispatcher.getInstance(SplashActivity.this);

        // Initialize your app shared preferences
        prefs = getSharedPreferences(getPackageName(),
                android.content.Context.MODE_PRIVATE);
        // One editor is kept and reused for every commit in handleConfigResponse.
        prefsEditor = prefs.edit();

        // Initialize messenger class to handle replies from the service
        messenger = new Messenger(new MessageHandler());

        // Get the instance of device info
        deviceInfo = AppFunctions.getInstance(this);

        // Set code version in client info bean
        AppGlobals.clientInfo.setCode_version(getResources().getString(R.string.code_version));

        // Check for already saved device token
        gcmId = deviceInfo.getRegistrationId();
        // Runs before any views are looked up; it only touches the push token and CleverTap.
        registerPushToken();
        Logger.log("RegisterActivity", "GCM RegId available: " + !TextUtils.isEmpty(gcmId));

        logoView = (ImageView) findViewById(R.id.imageView);
        // Get error screen views ready. It will be used later, so no need to call 'findViewById' again and again.
        errorView = findViewById(R.id.error_Splash);
        retryButton = (Button) findViewById(R.id.error_screen_retry_btn);
        errorText = (TextView) findViewById(R.id.error_screen_description);
        progressBar = (ProgressBar)findViewById(R.id.splash_progressBar);
        errorLayout = findViewById(R.id.rlErrorView);
        expireText = (TextView)findViewById(R.id.ui_expire_textView);

        retryButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                errorView.setVisibility(View.GONE);
                progressBar.setVisibility(View.VISIBLE);
                // Retry repeats whichever step failed: with no base URL it fetches one again,
                // otherwise it reruns the same sends as onServiceBound.
                if(TextUtils.isEmpty(AppDispatcher.getInstance(SplashActivity.this).getBaseUrl())){
                    fetchBaseUrl();
                }else{
                    proceedIfConnected();
                    sendAppDetails();
                    baseUrlReady=true;
                }
            }
        });

        // Get config from shared prefs
        applyConfig(prefs.getString(getResources().getString(R.string.review_client_details),""));

        try{
            // The completion handler is empty, so the deferred link data is not used here.
            AppLinkData.fetchDeferredAppLinkData(this,
                    new AppLinkData.CompletionHandler() {
                        @Override
                        public void onDeferredAppLinkDataFetched(AppLinkData appLinkData) {
                        }
                    });
        }
        catch (Exception e){
            new ExceptionReportTask(SplashActivity.this,e,
                    getResources().getString(
                            R.string.app_id),
                    getResources().getString(
                            R.string.api_key),this.getClass().getSimpleName()).execute();
        }

    }

    @SuppressLint("HandlerLeak")
    private class MessageHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            // Codes not listed fall through to the default Handler behaviour.
            switch (msg.what) {
                case 1: // Get app config
                    handleLogoutResult(msg);
                    break;
                case 41:
                    handleFailure(msg);
                    break;
                case 42:
                    handleRegistrationComplete(msg);
                    break;
                default:
                    super.handleMessage(msg);
            }
        }
    }

    /**
     * Only when Play services reports SUCCESS. With no saved token, fetchRegistrationId starts an
     * async task and returns at once, so gcmId is usually still empty here and CleverTap
     * registration happens inside GcmRegistrationTask instead.
     */
    private void registerPushToken() {
        boolean goAhead = true;
        int resultCode = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(this);
        if (resultCode != ConnectionResult.SUCCESS) {
            goAhead = false;
        }
        if(goAhead){
            if(TextUtils.isEmpty(gcmId)){
                gcmId = fetchRegistrationId();
            }
            try {
                if (!TextUtils.isEmpty(gcmId)) {
                    AppState.getCleverTapInstance(this).registerToken(gcmId, true);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    public String fetchRegistrationId() {
        // Rereads the saved token; when it is empty, GcmRegistrationTask sets the gcmId field
        // later, once it finishes.
        gcmId = deviceInfo.getRegistrationId();
        // Try to fetch token if not found
        if (TextUtils.isEmpty(gcmId)) {
            new GcmRegistrationTask().execute();
        }
        return gcmId;
    }

    private void fetchBaseUrl() {
        // Requests the base URL with the app id and API version; both callbacks then read the
        // result back from AppDispatcher rather than from the result argument.
        new BaseUrlTask(SplashActivity.this,
                getResources().getString(R.string.app_id),
                getResources().getString(
                        R.string.api_version),
                new BaseUrlListener() {
                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onSuccess(Object result) {
                        try{
                            // onServiceBound may already have proceeded with a stored base URL
                            // while this fetch was running, so the flag stops a second round of
                            // sends.
                            if(!baseUrlReady) {
                                if (!TextUtils.isEmpty(AppDispatcher.getInstance(SplashActivity.this).getBaseUrl())) {
                                    proceedIfConnected();
                                    sendAppDetails();
                                    baseUrlReady=true;
                                }else{
                                    showError(getResources().getString(R.string.base_url_failure));
                                }
                            }
                        } catch (Exception e) {
                            new ExceptionReportTask(SplashActivity.this, e, getResources().getString(R.string.app_id), getResources().getString(R.string.api_key),
                                    this.getClass().getSimpleName()).execute();
                        }
                    }

                    @Override
                    public void onFailure(Object result) {
                        try {
                            AppDispatcher dipatcher = AppDispatcher.getInstance(SplashActivity.this);
                            // An error is shown only when no base URL exists at all; a stored one
                            // lets the flow go on despite the failed fetch.
                            if (!baseUrlReady && TextUtils.isEmpty(dipatcher.getBaseUrl())) {
                                showError(getResources().getString(R.string.base_url_failure));
                            }
                        } catch (Exception e) {
                            new ExceptionReportTask(SplashActivity.this, e, getResources().getString(R.string.app_id), getResources().getString(R.string.api_key),
                                    this.getClass().getSimpleName()).execute();
                        }
                    }
                }).execute();
    }

    // Display config error on screen if exist
    private void showError(String error){
        // Replaces the logo and spinner with the error view, whose retry button restarts the flow.
        try{
            errorText.setText(error);
            errorView.setVisibility(View.VISIBLE);
            logoView.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);
        } catch (Exception e) {
            new ExceptionReportTask(this, e, getResources().getString(R.string.app_id), getResources().getString(R.string.api_key),
                    this.getClass().getSimpleName()).execute();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The toolbar belongs to the base activity and is hidden on the splash screen.
        toolbar.setVisibility(View.GONE);
    }

    @Override
    public void sendMessage(int from, Bundle msgData) {
        // Every outgoing message carries this activity's messenger, so replies come back to
        // MessageHandler.
        sendMessageWithReply(from, msgData, messenger);
    }

    /**
     * On success it processes the config and then sends the same bundle to the service with code
     * 42; on failure the response is still passed on, and handleConfigResponse falls back to the
     * cache when it is empty.
     */
    private void handleLogoutResult(Message msg) {
        Bundle results = msg.getData();

        boolean isSuccess = results.getBoolean("REQUEST_STATUS");
        if (isSuccess) {
            try {
                handleConfigResponse(results.getString("RESPONSE"));
                sendMessage(42, results);

            } catch (Exception e) {
                new ExceptionReportTask(SplashActivity.this, e, getResources().getString(R.string.app_id), getResources().getString(R.string.api_key),
                        this.getClass().getSimpleName()).execute();
            }
        } else {
            handleConfigResponse(results.getString("RESPONSE"));
        }
    }

    /**
     * A code 41 reply is acted on only when the request failed; a successful one is ignored.
     */
    private void handleFailure(Message msg) {
        Bundle results = msg.getData();

        boolean isSuccess = results.getBoolean("REQUEST_STATUS");
        if (!isSuccess) {
            handleConfigResponse(results.getString("RESPONSE"));
        }

    }

    /**
     * Outcome by reply: status 200 with error 0 applies the config and navigates; 404 with error 1
     * clears the platform and shows the expiry layout with the message; 426 with error 1 opens the
     * update dialog; anything else shows the message on the error screen. E.g.
     * {"error":0,"status":200,...} leads to applyConfig and then launchMainMenu. A missing
     * "error", "message" or "status" key throws and is reported.
     */
    private void handleConfigResponse(String response) {
        try {
            if (!TextUtils.isEmpty(response)) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    int errorCode = jsonObject.getInt("error");
                    String message = jsonObject.getString("message");
                    int status = jsonObject.getInt("status");
                    if (jsonObject.has("mac_id")) {
                        String mac_id = jsonObject.getString("mac_id");
                        // Save mac_id in shared pref
                        deviceInfo.saveMacId(mac_id);
                    }

                    // Register the device token if it has not been sent yet
                    String deviceToken = deviceInfo.getRegistrationId();
                    String macId = deviceInfo.getMacId();
                    // Registration runs only while the token is not yet marked as sent and both
                    // the token and the mac id are non-empty.
                    if (!deviceInfo.isTokenSent() && !TextUtils.isEmpty(deviceToken) && !TextUtils.isEmpty(macId)) {
                        RegisterDeviceTask registerDeviceTask = new RegisterDeviceTask(deviceToken, macId);
                        registerDeviceTask.execute();
                    }
                    // Save response in shared prefs
                    prefsEditor.putString(getResources().getString(R.string.review_client_details), response);
                    // The reply is cached before its status is checked, so whatever arrived last
                    // is what an empty reply will replay later.
                    prefsEditor.commit();
                    if (status == 200 && errorCode == 0) {
                        applyConfig(response);
                        if (!navigated) {
                            navigated = true;
                            launchMainMenu();
                        }
                    } else if (status == 404 && errorCode == 1) {
                        AppGlobals.clientInfo.setPlatform("");
                        errorLayout.setVisibility(View.VISIBLE);
                        progressBar.setVisibility(View.GONE);
                        expireText.setText(message);
                    } else if (status == 426 && errorCode == 1) {
                            showUpdateDialog(message);
                    } else {
                        showError(message);
                    }
                } catch (Exception e) {
                    new ExceptionReportTask(SplashActivity.this, e, getResources().getString(R.string.app_id), getResources().getString(R.string.api_key),
                            this.getClass().getSimpleName()).execute();
                }
            } else {
                // Get from saved data
                String clientDetails = prefs.getString(getResources().getString(R.string.review_client_details), "");
                if (!TextUtils.isEmpty(clientDetails)) {
                    handleConfigResponse(clientDetails);
                } else {
                    showError(getResources().getString(R.string.base_url_failure));
                }
            }
        } catch (Exception e) {
            new ExceptionReportTask(SplashActivity.this, e, getResources().getString(R.string.app_id), getResources().getString(R.string.api_key),
                    this.getClass().getSimpleName()).execute();
        }
    }

    /**
     * Reads app.dependency_json.ecomm, when present, into the platform and the stored ecom config,
     * then app.theme_json.show_logo_on_splash into the logo visibility. A missing "app" or
     * "theme_json" throws a JSONException that is caught and reported, after any ecom values have
     * already been stored.
     */
    private void applyConfig(String response) {
        try {
            if (!TextUtils.isEmpty(response)) {
                deviceInfo.loadAppConfig();

                JSONObject jsonObject = new JSONObject(response);
                JSONObject appObject = jsonObject.getJSONObject("app");

                if(appObject.has("dependency_json")) {
                    JSONObject dependencyObject = appObject.getJSONObject("dependency_json");
                    JSONObject ecom = dependencyObject.getJSONObject("ecomm");
                    String platform = ecom.getString("platform");
                    AppGlobals.clientInfo.setPlatform(platform);
                    appSettings.storeEcomConfig(ecom);
                }

                JSONObject settingsObject = appObject.getJSONObject("theme_json");
                if (settingsObject.has("show_logo_on_splash")) {
                    showLogoFlag = settingsObject.getString("show_logo_on_splash");
                    if (showLogoFlag.equals("1")) {
                        logoView.setVisibility(View.VISIBLE);
                    } else {
                        logoView.setVisibility(View.GONE);
                    }
                }
            }
        } catch (Exception je) {
            je.printStackTrace();
            new ExceptionReportTask(SplashActivity.this, je, getResources().getString(R.string.app_id), getResources().getString(R.string.api_key),
                    this.getClass().getSimpleName()).execute();
        }
    }

    private void launchMainMenu() {
        // Both messages are sent with no data before leaving the screen.
        sendMessage(14, null);
        sendMessage(53, null);
        Intent intent = new Intent(this, MainMenuTypeThree.class);
        // The menu is told which feature to open first through the JSON for the client's start
        // feature.
        intent.putExtra("feature_json", deviceInfo.getMenuItemJson(AppGlobals.clientInfo.getStart_feature()));
        Intent appLinkIntent = getIntent();
        if(appLinkIntent != null){
            Uri appLinkData = appLinkIntent.getData();
            if (appLinkData != null) {
                intent.setData(appLinkData);
            }
            try{
                String target_url = "";
                // The "al_applink_data" bundle is checked first; a plain "target_url" extra is
                // used only when that bundle is absent.
                if(appLinkIntent.hasExtra("al_applink_data")){
                    android.os.Bundle extras = appLinkIntent.getBundleExtra("al_applink_data");
                    if (extras.containsKey("target_url")) {
                        target_url = extras.getString("target_url");
                    }
                }
                else if (appLinkIntent.hasExtra("target_url")) {
                    target_url = appLinkIntent.getStringExtra("target_url");
                }
                if(!TextUtils.isEmpty(target_url)){
                    intent.putExtra("target_url",target_url);
                }
            }
            catch (Exception e){
                new ExceptionReportTask(SplashActivity.this, e, getResources().getString(R.string.app_id), getResources().getString(R.string.api_key),
                        this.getClass().getSimpleName()).execute();
            }
        }
        registerIntercomUser();
        // finish comes before startActivity so the splash is not left on the back stack; the fade
        // pair then replaces the default transition.
        finish();
        startActivity(intent);
        overridePendingTransition(R.anim.shopify_fade_in, R.anim.shopify_fade_out);

    }

    /**
     * Handles a code 42 reply: it records whether customer settings are now stored and opens the
     * menu unless it has already been opened.
     */
    private void handleRegistrationComplete(Message msg) {
        try {
            String customerAccountSettings = Utility.getInstance(this).getCustomerAccountSettings();
            if (!TextUtils.isEmpty(customerAccountSettings)) {
                customerSettingsLoaded = true;
            }
            if (!navigated) {
                navigated = true;
                launchMainMenu();
            }
        } catch (Exception e) {
            new ExceptionReportTask(SplashActivity.this, e, getResources().getString(R.string.app_id), getResources().getString(R.string.api_key),
                    this.getClass().getSimpleName()).execute();
        }
    }

    @Override
    protected void onServiceBound(ComponentName className, IBinder service) {

        fetchBaseUrl();
        if (!baseUrlReady && !TextUtils.isEmpty(AppDispatcher.getInstance(SplashActivity.this).getBaseUrl())) {
            proceedIfConnected();
            sendAppDetails();
            baseUrlReady=true;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }
    /**
     * A non-empty "ID" in Utility registers an identified Intercom user with that id and the
     * "EMAIL" value; otherwise the user is unidentified. The launcher is then shown and the push
     * token sent.
     */
    private void registerIntercomUser(){
        try {
            Utility shopifyUtility = Utility.getInstance(SplashActivity.this);
            String customerId = shopifyUtility.getKeyValuePair(("ID"));
            if(TextUtils.isEmpty(customerId)) {
                Intercom.client().registerUnidentifiedUser();
            }
            else{
                Intercom.client().registerIdentifiedUser(Registration.create()
                        .withUserId(customerId).withEmail(shopifyUtility.getKeyValuePair("EMAIL")));
            }
            Intercom.client().setLauncherVisibility(Intercom.Visibility.VISIBLE);
            sendIntercomToken();
        }catch(Exception  e){
            new ExceptionReportTask(SplashActivity.this, e, getResources().getString(R.string.app_id), getResources().getString(R.string.api_key),
                    this.getClass().getSimpleName()).execute();
        }
    }

    private void sendIntercomToken(){
        // The token is sent on a plain background thread, and gcmId is read when the thread runs,
        // so it can be empty if no token has been obtained yet.
        Thread thread = new Thread(){
            @Override
            public void run(){
                try{
                    IntercomPushClient intercomPushClient = new IntercomPushClient();
                    intercomPushClient.sendTokenToIntercom(getApplication(), gcmId);
                }catch(Exception e){
                    e.printStackTrace();
                }
            }
        };
        thread.start();
    }

    /**
     * Online, it asks the service for the config (code 1) and navigates at once only if ecom data
     * and customer settings are both stored; otherwise it waits for the reply. Offline, stored
     * ecom data is enough to navigate, and without it the check-internet error is shown.
     */
    private void proceedIfConnected(){
        boolean hasEcomData = appSettings.hasEcomData();
        String customerAccountSettings = Utility.getInstance(SplashActivity.this).getCustomerAccountSettings();
        if (!TextUtils.isEmpty(customerAccountSettings)) {
            customerSettingsLoaded = true;
        }
        if(ConnectivityChecker.isConnected()){
            // Send app details to the service
            Bundle data = new Bundle();
            data.putString("app_details", appSettings.buildAppInfo().toString());
            sendMessage(1, data);
            if(hasEcomData && customerSettingsLoaded) {
                navigated=true;
                launchMainMenu();
            }
        }
        else{
            if(hasEcomData){
                navigated=true;
                launchMainMenu();
            }
            else{
                errorText.setText(getResources().getString(R.string.check_internet));
                errorView.setVisibility(View.VISIBLE);
                logoView.setVisibility(View.GONE);
                progressBar.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Sends the same app details with code 41, and only when online; offline it does nothing.
     */
    private void sendAppDetails(){
        if(ConnectivityChecker.isConnected()) {
            // Send app details to the service
            Bundle data = new Bundle();
            data.putString("app_details", appSettings.buildAppInfo().toString());
            sendMessage(41, data);
        }
    }

    /**
     * Sends a PUT with a form-encoded device_token and mac_id to the base URL plus
     * "register-device", and marks the token as sent when the reply has HTTP 200 and error 0.
     */
    private class RegisterDeviceTask extends
            AsyncTask<String, Void, ResponseModel> {

        private String deviceToken = "";
        private String macId = "";
        private ResponseModel response;

        public RegisterDeviceTask(String deviceToken, String macId) {
            this.deviceToken = deviceToken;
            this.macId = macId;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected ResponseModel doInBackground(String... params) {
            try {
                // The base URL comes from the "BaseUrlPreference" preferences; when it is empty
                // nothing is sent and the task returns null.
                String baseUrl = getSharedPreferences(
                        "BaseUrlPreference", 0)
                        .getString("base_url", "");
                if (!TextUtils.isEmpty(baseUrl)) {
                    String apiUrl = baseUrl + "register-device";

                    ContentValues headers = new ContentValues();
                    headers.put("App-Id", appSettings.getAppId());
                    headers.put("Platform", "ANDROID");
                    headers.put("Code-Version", AppGlobals.clientInfo.getCode_version());
                    headers.put("Api-Key", appSettings.getApiKey());
                    headers.put("Version-No", String.valueOf(1));

                    String installerPackageName = getApplicationContext().getPackageManager()
                            .getInstallerPackageName(getApplicationContext()
                                    .getPackageName());
                    // An installer matching installed_from_google sets the store source; a null
                    // installer, as with a sideloaded install, or any other installer sets the
                    // testing source.
                    if (installerPackageName != null
                            && installerPackageName.equals(getApplicationContext()
                            .getResources().getString(R.string.installed_from_google))) {
                        headers.put("Source", getApplicationContext()
                                .getResources().getString(R.string.source_store));
                    } else {
                        headers.put("Source", getApplicationContext()
                                .getResources().getString(R.string.source_testing));
                    }

                    String param = "device_token=" + deviceToken + "&mac_id="
                            + macId;

                    response = HttpRequestHelper.getInstance(
                            SplashActivity.this).sendRequest(apiUrl,
                            "application/x-www-form-urlencoded",
                            "PUT", "", param,
                            headers);
                    return response;
                }

            } catch (Exception e) {

            }
            // Any exception or a missing base URL ends here with null, which onPostExecute
            // ignores.
            return null;

        }

        @Override
        protected void onPostExecute(ResponseModel result) {
            super.onPostExecute(result);
            if (result != null) {
                try {
                    if (!TextUtils.isEmpty(result.getResponse())) {
                        JSONObject jsonObject = new JSONObject(result.getResponse());
                        int errorCode = jsonObject.getInt("error");
                        if (result.getResponse_code() == 200 && errorCode == 0) {
                            // Once this is set, handleConfigResponse no longer starts a
                            // registration.
                            deviceInfo.setTokenSent(true);
                        }
                    }
                } catch (Exception e) {
                    new ExceptionReportTask(SplashActivity.this,e,getResources().getString(
                            R.string.app_id),
                            getResources().getString(
                                    R.string.api_key), "").execute();
                }
            }
        }
    }

    /**
     * Registers with GCM using the gcm_id sender, stores the result in the gcmId field, registers
     * it with CleverTap, sends it to Intercom and saves it. Exceptions are swallowed, and the
     * current gcmId is returned whether or not registration worked.
     */
    private class GcmRegistrationTask extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            try {
                // Get the instance of GCM handler
                if (gcmInstance == null) {
                    // Created lazily and kept in a field so later runs reuse it.
                    gcmInstance = com.google.android.gms.gcm.GoogleCloudMessaging
                            .getInstance(getApplicationContext());
                }
                gcmId = gcmInstance.register(getResources().getString(R.string.gcm_id));
                AppState.getCleverTapInstance(SplashActivity.this).registerToken(gcmId, true);

                // Send token to intercom
                sendIntercomToken();

                // Save the token
                deviceInfo.saveRegistrationId(gcmId);

            } catch (Exception e) {
            }
            return gcmId;
        }

        @Override
        protected void onPostExecute(String token) {
            super.onPostExecute(token);
        }
    }
    private void showUpdateDialog(String message){
        AlertDialog dialog = new AlertDialog.Builder(this)
                .setTitle(getString(R.string.msg_update))
                .setCancelable(false)
                .setMessage(message)
                .setPositiveButton(getString(R.string.msg_update), null)
                .setNegativeButton(getString(R.string.btn_close), null)
                .create();
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                Button button1 = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
                Button button2 = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
                button1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        final String appPackageName = getPackageName();
                        try {
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                        } catch (android.content.ActivityNotFoundException anfe) {
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.play_store_base_url) + appPackageName)));
                        }
                    }
                });
                button2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        finish();
                        System.exit(0);
                    }
                });
            }
        });
        dialog.show();
    }
}
