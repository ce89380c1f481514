package elvidor.android.app.activities;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import org.json.JSONObject;

import java.util.ArrayList;

import elvidor.android.app.AnalyticsTracker;
import elvidor.android.app.R;
import elvidor.android.app.services.ShopifyService;
import privaza.android.baselib.core.AppFunctions;
import privaza.android.baselib.core.ExceptionReportTask;
import privaza.android.baselib.listener.SessionExpiredListener;
import privaza.android.baselib.listeners.LogoutCallback;

/**
 * Base of the app's screens: binds ShopifyService and sends it requests, owns the toolbar with its
 * search and cart actions, and the app preferences.
 */
public abstract class ShopBaseActivity extends AppCompatActivity {

    protected Toolbar toolbar;
    protected AppFunctions themeManager;
    protected ConnectivityChecker appConfigManager;
    protected SharedPreferences preferences;

    private Messenger serviceMessenger;
    private final ArrayList<Message> pendingMessages = new ArrayList<>();
    private final LogoutReceiver logoutReceiver = new LogoutReceiver();

    private final ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            serviceMessenger = new Messenger(service);
            for (Message msg : pendingMessages) {
                sendToService(msg);
            }
            pendingMessages.clear();
            onServiceBound(name, service);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            serviceMessenger = null;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        preferences = getSharedPreferences(getPackageName(), MODE_PRIVATE);
        themeManager = AppFunctions.getInstance(this);
        appConfigManager = ConnectivityChecker.getInstance(this);
        TextFormatter.context = getApplicationContext();
        AnalyticsTracker.context = getApplicationContext();
        bindService(new Intent(this, ShopifyService.class), serviceConnection, Context.BIND_AUTO_CREATE);
    }

    /**
     * Called once the service is bound; screens send their first requests here.
     */
    protected void onServiceBound(ComponentName name, IBinder service) {
    }

    /**
     * The screen's layout holds the toolbar (ui_toolbar); it becomes the action bar, in the header colours.
     */
    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setBackgroundColor(themeManager.getHeaderBgColor());
        toolbar.setTitleTextColor(themeManager.getHeaderTextColor());
        setSupportActionBar(toolbar);
    }

    @Override
    protected void onResume() {
        super.onResume();
        IntentFilter filter = new IntentFilter("logout_broadcast");
        filter.addAction("custom.intent.action.FreeTrial");
        registerReceiver(logoutReceiver, filter);
    }

    @Override
    protected void onPause() {
        unregisterReceiver(logoutReceiver);
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        unbindService(serviceConnection);
        super.onDestroy();
    }

    /**
     * Sends a request to the service; the reply goes to replyTo.
     */
    public void sendMessageWithReply(int what, Bundle data, Messenger replyTo) {
        Message msg = Message.obtain(null, what);
        msg.setData(data);
        msg.replyTo = replyTo;
        if (serviceMessenger == null) {
            pendingMessages.add(msg);
        } else {
            sendToService(msg);
        }
    }

    public void sendRequest(int what, Bundle data, Messenger replyTo) {
        sendMessageWithReply(what, data, replyTo);
    }

    /**
     * Screens override this to send with their own reply messenger.
     */
    public void sendMessage(int what, Bundle data) {
        sendMessageWithReply(what, data, null);
    }

    private void sendToService(Message msg) {
        try {
            serviceMessenger.send(msg);
        } catch (Exception e) {
            new ExceptionReportTask(this, e, getString(R.string.app_id), getString(R.string.api_key), getClass().getSimpleName()).execute();
        }
    }

    public void showToast(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    public void setToolbarTitle(String title) {
        setTitle(title);
    }

    public void setToolbarSpannedTitle(Spanned title) {
        setTitle(title);
    }

    /**
     * A message with an OK button; OK calls the listener (a LogoutCallback or a SessionExpiredListener), if any.
     */
    public void showConfirmDialog(String message, boolean cancelable, final Object listener) {
        new AlertDialog.Builder(this)
                .setMessage(message)
                .setCancelable(cancelable)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        if (listener instanceof LogoutCallback) {
                            ((LogoutCallback) listener).onLogout();
                        } else if (listener instanceof SessionExpiredListener) {
                            ((SessionExpiredListener) listener).onOkClick();
                        }
                    }
                })
                .show();
    }

    public void putStringPref(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }

    public void saveBooleanPreference(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }

    public boolean isFieldEmpty(EditText editText) {
        return TextUtils.isEmpty(editText.getText().toString().trim());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        final MenuItem cartItem = menu.findItem(R.id.action_cart);
        cartItem.getActionView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onOptionsItemSelected(cartItem);
            }
        });
        return true;
    }

    /**
     * Toolbar actions: search opens the product search, cart opens the cart screen.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        try {
            if (item.getItemId() == R.id.action_search) {
                startActivity(new Intent(this, SearchProductActivity.class));
                return true;
            } else if (item.getItemId() == R.id.action_cart) {
                JSONObject param = new JSONObject();
                param.put("feature_name", themeManager.getFeatureName(getString(R.string.config_shop_cart)));
                param.put("container_id", "2");
                startActivity(new Intent(this, MainActivityContainer.class).putExtra("feature_details", param.toString()));
                return true;
            }
        } catch (Exception e) {
            new ExceptionReportTask(this, e, getString(R.string.app_id), getString(R.string.api_key), getClass().getSimpleName()).execute();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * logout_broadcast: the session ended, log the customer out. custom.intent.action.FreeTrial: the
     * preview's free trial is over, show the expiry screen with the broadcast's message.
     */
    public class LogoutReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if ("logout_broadcast".equals(intent.getAction())) {
                Bundle data = new Bundle();
                data.putString(getString(R.string.tag_analytics_macro_source_screen), ShopBaseActivity.this.getClass().getSimpleName());
                sendMessage(23, data);
            } else if ("custom.intent.action.FreeTrial".equals(intent.getAction())) {
                startActivity(new Intent(context, FreeTrialExpiredActivity.class).putExtras(intent));
                finish();
            }
        }
    }
}
