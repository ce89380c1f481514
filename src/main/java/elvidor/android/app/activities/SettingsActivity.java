package elvidor.android.app.activities;

import android.os.Bundle;
import android.widget.CompoundButton;
import android.widget.Switch;

import elvidor.android.app.R;

/**
 * The app settings: whether push notifications are shown.
 */
public class SettingsActivity extends ShopBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings_activity);
        Switch notifications = (Switch) findViewById(R.id.settings_activity_notifications);
        notifications.setChecked(themeManager.notificationEnabled(false, false));
        notifications.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                themeManager.notificationEnabled(true, isChecked);
            }
        });
    }
}
