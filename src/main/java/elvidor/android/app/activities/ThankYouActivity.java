/*
 * Shows the outcome of a checkout and then clears the cart. Once the service is bound it sends
 * request 28, passing along the failure text if the intent carried one. The reply comes back
 * through the private messenger to ResultHandler, which fills the title and message and, unless
 * the payment failed, sends request 47 to clear the list. Both the button and the back key leave
 * for the main menu.
 */
package elvidor.android.app.activities;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import org.json.JSONObject;

import elvidor.android.app.MainMenuTypeThree;
import elvidor.android.app.R;
import privaza.android.baselib.core.ExceptionReportTask;

/**
 * The result of a payment: asks the service for the result message (28) and, after a successful
 * payment, clears the cart (47). "Continue shopping" and back return to the main screen.
 */
public class ThankYouActivity extends ShopBaseActivity {

    private Messenger messenger;
    private TextView titleView, messageView;
    /**
     * Set by whether the failure extra is present, whatever its value; it decides both what
     * request 28 carries and whether the cart is cleared.
     */
    private boolean paymentFailed;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.thank_you_activity);
        messenger = new Messenger(new ResultHandler());
        titleView = (TextView) findViewById(R.id.thank_you_activity_title);
        messageView = (TextView) findViewById(R.id.thank_you_activity_message);
        paymentFailed = getIntent().hasExtra(getString(R.string.tag_payment_failure));
        findViewById(R.id.thank_you_activity_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    @Override
    protected void onServiceBound(ComponentName name, IBinder service) {
        Bundle data = new Bundle();
        if (paymentFailed) {
            data.putString(getString(R.string.tag_payment_failure), getIntent().getStringExtra(getString(R.string.tag_payment_failure)));
        }
        sendMessage(28, data);
    }

    /**
     * Every message from this screen goes out with the local messenger as its reply target, so the
     * replies reach ResultHandler.
     */
    @Override
    public void sendMessage(int what, Bundle data) {
        sendMessageWithReply(what, data, messenger);
    }

    @Override
    public void onBackPressed() {
        Intent intent = new Intent(this, MainMenuTypeThree.class);
        // CLEAR_TOP with SINGLE_TOP reuses a running main menu and drops the screens stacked above
        // it, and finish removes this one.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
        finish();
    }

    private void showResult(Message msg) {
        try {
            Bundle data = msg.getData();
            if (data.getBoolean("REQUEST_STATUS")) {
                JSONObject config = new JSONObject(data.getString(getString(R.string.config)));
                titleView.setText(config.optString(getString(R.string.title)));
                setToolbarTitle(config.optString(getString(R.string.title)));
                messageView.setText(Html.fromHtml(config.optString(getString(R.string.message))));
            }
            // Runs whether or not the result request succeeded; an exception while parsing the
            // config jumps to the report and skips this clear.
            if (!paymentFailed) {
                Bundle clear = new Bundle();
                clear.putString("TAG", getString(R.string.clear_list));
                // The buy-now flag is forwarded from the intent and is false when the extra is
                // absent.
                clear.putBoolean(getString(R.string.tag_is_from_buy_now), getIntent().getBooleanExtra(getString(R.string.tag_is_from_buy_now), false));
                sendMessage(47, clear);
            }
        } catch (Exception e) {
            new ExceptionReportTask(this, e, getString(R.string.app_id), getString(R.string.api_key), getClass().getSimpleName()).execute();
        }
    }

    private class ResultHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            // Replies to 47, and to any other code, are ignored.
            if (msg.what == 28) {
                showResult(msg);
            }
        }
    }
}
