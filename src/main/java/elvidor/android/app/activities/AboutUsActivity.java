/*
 * Shows a static about screen, adds the main menu, and sends one analytics event each time the
 * screen resumes. The event is a JSON object with a feature-name key and an action key, both read
 * from string resources. Any exception while building or sending the event goes to an exception
 * report task instead of reaching the lifecycle callback.
 */
package elvidor.android.app.activities;

import android.content.ComponentName;
import android.os.Bundle;
import android.os.IBinder;
import android.view.Menu;

import elvidor.android.app.R;

import org.json.JSONObject;

import privaza.android.baselib.core.AppGlobals;
import privaza.android.baselib.core.ExceptionReportTask;
import privaza.android.baselib.core.AppFunctions;

public class AboutUsActivity extends ShopBaseActivity {

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    protected void onServiceBound(ComponentName componentName, IBinder iBinder) {// NO OP
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_us);
    }
    @Override
    protected void onResume() {
        super.onResume();
        // Because this runs in onResume, the event fires each time the screen returns to the
        // foreground, not just once per creation.
        trackScreenView();
    }
    private void trackScreenView() {
        try {
            AppFunctions appFunctions = AppFunctions.getInstance(AboutUsActivity.this);
            JSONObject jsonObject = new JSONObject();
            jsonObject.put(getString(R.string.tag_analytics_feature_name), getString(R.string.tag_analytics_about_us));
            jsonObject.put(getString(R.string.tag_analytics_action), getString(R.string.tag_analytics_screens));
            appFunctions.sendGaTrackingEvents(null, jsonObject);
        } catch (Exception e) {
            // The report carries the app id from the global client info, an empty string in the
            // next slot, and the class name to mark where the failure happened.
            new ExceptionReportTask(AboutUsActivity.this, e, AppGlobals.clientInfo.getApp_id(), "", this.getClass().getSimpleName()).execute();
        }
    }


}
