/*
 * Shows a title-less crash screen that stays open until its button is tapped, because touches
 * outside the window and the back key are both ignored. onCreate reads the error, app id, device
 * info and firmware strings from the launching intent into fields. The button's click listener
 * later reads those fields, so onCreate must run first. On a tap the activity finishes and sends
 * the same four values on as a broadcast with ExceptionBroadcast.ACTION.
 */
package privaza.android.uncaughtexception;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;

public class ExceptionActivity extends Activity {
    String error,appId,deviceInfo,firmware;
    @Override
    @SuppressLint("NewApi")
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Android requires window features to be requested before setContentView, so this call
        // must stay above it.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // Keeps a dialog-styled window from closing when the user taps outside it.
        this.setFinishOnTouchOutside(false);
        setContentView(ExceptionIds.LayoutIds.exception_handle);
// Any extra absent from the intent comes back as null in its field.
Intent i=getIntent();
        error=i.getStringExtra("error");
        appId=i.getStringExtra("app_id");
        deviceInfo=i.getStringExtra("deviceInfo");
        firmware=i.getStringExtra("firmware");

        Button b = (Button) findViewById(ExceptionIds.ViewIds.button);
        b.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // finish() only schedules the close, so the broadcast below is still built and
                // sent.
                finish();
                // hand the crash details on as a broadcast
                Intent intent=new Intent();
                intent.setAction(ExceptionBroadcast.ACTION);
                // Restricting the intent to this app's own package keeps receivers in other apps
                // from getting the crash details.
                intent.setPackage(getPackageName());
                intent.putExtra("error",error.toString());
                intent.putExtra("app_id",appId);
                intent.putExtra("deviceInfo",deviceInfo.toString());
                intent.putExtra("firmware",firmware.toString());
                sendBroadcast(intent);
            }
        });
        
    }


    /**
     * An empty body swallows the back key, leaving the button as the only way out.
     */
    @Override
    public void onBackPressed() {
        // do nothing
    }
}
