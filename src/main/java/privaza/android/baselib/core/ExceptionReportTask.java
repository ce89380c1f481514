/*
 * Turns a caught exception into a JSON report holding its stack trace, device and firmware
 * details, and the app name and version, then posts it through ApiPostRequest. The post is made
 * from the constructor, so creating the object sends the report at once. Executing the task
 * afterwards only runs a background step that returns an empty string. Nothing is sent unless the
 * stored base url contains "http".
 */
package privaza.android.baselib.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;

import org.json.JSONObject;

import privaza.android.resource.AppResources;

/**
 *
 * Reports a caught exception together with device and firmware details to the server.
 *
 */

public class ExceptionReportTask extends AsyncTask<String, Void, String> {

    private String deviceInfo = "";
    private String firmwareInfo = "";
    private final String newline = "\n";
    private String causeOfError = "";
    private Context context;
    private AppFunctions appInfo;
    private String apiKey;
    private String appId;
    private String layoutId;

    public ExceptionReportTask(Context context, Exception ex, String appId, String apiKey, String layoutId) {
        Writer writer = new StringWriter();
        PrintWriter printWriter = new PrintWriter(writer);
        // printStackTrace into a StringWriter captures the full trace, causes included, as text
        // for cause_of_error.
        ex.printStackTrace(printWriter);
        this.context = context;
        this.causeOfError = writer.toString();
        this.apiKey = apiKey;
        this.appId = appId;
        this.layoutId = layoutId;
        this.deviceInfo = buildDeviceInfo();
        this.firmwareInfo = buildFirmwareInfo();
        this.appInfo = AppFunctions.getInstance(this.context);
        // Runs last because it reads deviceInfo, firmwareInfo, causeOfError and appInfo, all
        // assigned above.
        sendReport();
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected String doInBackground(String... params) {
        return runInBackground(params);
    }

    protected String runInBackground(String... params) {
        return "";
    }

    @Override
    protected void onPostExecute(String result) {
        onResult(result);
    }

    protected void onResult(String result) {
        super.onPostExecute(result);
    }

    private String buildDeviceInfo() {
        StringBuilder sb = new StringBuilder();
        sb.append(newline);
        sb.append("************ DEVICE INFORMATION ***********");
        sb.append(newline);
        sb.append("Brand: ");
        sb.append(Build.BRAND);
        sb.append(newline);
        sb.append("Device: ");
        sb.append(Build.DEVICE);
        sb.append(newline);
        sb.append("Model: ");
        sb.append(Build.MODEL);
        sb.append(newline);
        sb.append("Id: ");
        sb.append(Build.ID);
        sb.append(newline);
        sb.append("Product: ");
        sb.append(Build.PRODUCT);
        sb.append(newline);
        return sb.toString();
    }

    private String buildFirmwareInfo() {
        StringBuilder sb = new StringBuilder();
        sb.append(newline);
        sb.append("************ FIRMWARE ************");
        sb.append(newline);
        sb.append("SDK: ");
        sb.append(Build.VERSION.SDK);
        sb.append(newline);
        sb.append("Release: ");
        sb.append(Build.VERSION.RELEASE);
        sb.append(newline);
        sb.append("Incremental: ");
        sb.append(Build.VERSION.INCREMENTAL);
        sb.append(newline);
        return sb.toString();
    }

    // Send report to the server
    private void sendReport() {

        // Read the base url from shared preference
        SharedPreferences sharedPreferences = context.getSharedPreferences("BaseUrlPreference", Context.MODE_PRIVATE);
        String baseUrl = sharedPreferences.getString("base_url", "");

        String url = baseUrl + "exception";

        // With no stored base url the url is just "exception", which fails this check, so no
        // request is attempted. The check ignores case.
        if (url.toLowerCase().contains("http")) {
            try {
                JSONObject object = new JSONObject();

                object.put("device_info", deviceInfo);
                object.put("firmware", firmwareInfo);
                object.put("cause_of_error", causeOfError);
                object.put("app_name", context.getResources().getString(AppResources.StringRes.app_name));
                object.put("app_version", String.valueOf(appInfo.getVersionCodeSafe()));
                object.put("platform", "ANDROID");
                object.put("type", "CaughtException");
                object.put("layout_id", layoutId);
                object.put("app_id", appId);

                // ApiPostRequest ignores the response, so delivery is not confirmed here.
                new ApiPostRequest(context, url, object, apiKey, appId).send();

            } catch (Exception exObj) {
                // Any failure building the JSON or sending it is only printed, and the caller is
                // not told.
                exObj.printStackTrace();
            }

        }
    }

}
