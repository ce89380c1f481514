/*
 * Shows the bank deposit details for an order and asks the user to confirm they noted them before
 * moving to a thank-you screen. onCreate reads the buy-now flag, then initViews reads the payment
 * amount and order id and wires the confirm button. showBankDetails then turns each key/value pair
 * of a JSON string extra into one inflated label/value row. initViews must run first because it
 * assigns the container those rows go into. The back button and toolbar navigation icon are both
 * disabled, and confirming forwards the amount, order id and buy-now flag to the next screen.
 */
package elvidor.android.app.activities;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import elvidor.android.app.R;

import java.util.Iterator;

import org.json.JSONObject;

import privaza.android.baselib.core.AppGlobals;
import privaza.android.baselib.core.ExceptionReportTask;
import privaza.android.baselib.core.Logger;
import privaza.android.baselib.core.AppFunctions;

public class BankDepositActivity extends ShopBaseActivity {
    private float paymentAmount;
    private String orderId;
    // key of boolean type in intent to define from which button user came here
    private boolean fromBuyNow = false;

    @Override
    protected void onResume() {
        super.onResume();
        // Same event shape as other screens, tagged with the bank deposit feature name and sent on
        // every resume.
        trackScreenView();
    }
    private void trackScreenView() {
        try {
            AppFunctions appFunctions = AppFunctions.getInstance(BankDepositActivity.this);
            JSONObject jsonObject = new JSONObject();
            jsonObject.put(getString(R.string.tag_analytics_feature_name), getString(R.string.tag_analytics_bank_deposit));
            jsonObject.put(getString(R.string.tag_analytics_action), getString(R.string.tag_analytics_screens));
            appFunctions.sendGaTrackingEvents(null, jsonObject);
        } catch (Exception e) {
            new ExceptionReportTask(BankDepositActivity.this, e, AppGlobals.clientInfo.getApp_id(), "", this.getClass().getSimpleName()).execute();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bank_deposit);
        Intent i = getIntent();
        if(i!=null && i.hasExtra(getString(R.string.tag_is_from_buy_now)))
            fromBuyNow = i.getBooleanExtra(getString(R.string.tag_is_from_buy_now), false);
        Logger.log("is_from_buy_now", this.getClass().getSimpleName() + " " + String.valueOf(fromBuyNow));
        // The order matters: addBankDetailRow uses detailsContainer, which initViews assigns. With
        // the calls swapped, the first row would throw on a null container, the exception would be
        // caught and reported, and no rows would appear.
        initViews();
        showBankDetails();
    }

    @Override
    protected void onStart() {
        super.onStart();
        try {
            // Clears the toolbar's up arrow. Any exception here, such as a null toolbar, is
            // swallowed so that start still completes.
            toolbar.setNavigationIcon(null);
        } catch (Exception e) {
            e.getLocalizedMessage();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.toolbar_menu, menu);
        // The shared toolbar menu is reused without its search item.
        menu.removeItem(R.id.action_search);
        return true;
    }

    @Override
    protected void onServiceBound(ComponentName componentName, IBinder iBinder) {//NO OP
    }

    private void initViews() {
        // A missing amount extra yields 0.0f and a missing orderId yields null. Both are passed on
        // unchanged to ThankYouActivity.
        paymentAmount =  getIntent().getFloatExtra("payment_amount", 0.0f);
        orderId =  getIntent().getStringExtra("orderId");
        detailsContainer = (LinearLayout) findViewById(R.id.linearLayout_below_list);
        confirmButton = (Button) findViewById(R.id.confirm_button);
        setTitle(getString(R.string.title_bank_deposit));
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(BankDepositActivity.this);
                builder.setMessage(R.string.confirm_noted_bank_details)
                        .setPositiveButton(getString(R.string.bnt_yes_proceed), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                Intent intent = new Intent(BankDepositActivity.this, ThankYouActivity.class);
                                intent.putExtra("payment_amount", paymentAmount);
                                intent.putExtra(getString(R.string.tag_is_from_buy_now), fromBuyNow);
                                intent.putExtra("orderId", orderId);
                                // Finishing before starting the next screen takes this one off the
                                // back stack, so backing out of the thank-you screen does not
                                // return here.
                                finish();
                                startActivity(intent);
                                overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
                            }
                        })
                        .setNegativeButton(getString(R.string.cancel_btn), new DialogInterface.OnClickListener() {
                            // Cancel only dismisses the dialog, which leaves the user on this
                            // screen.
                            public void onClick(DialogInterface dialog, int id) {
                            }
                        });
                builder.create().show();
            }
        });
    }
    /**
     * Assigned in initViews; both fields must be set before showBankDetails adds rows or the
     * button is used.
     */
    private LinearLayout detailsContainer;
    private Button confirmButton;

    @Override
    public void onBackPressed() {
        // Back navigation is disabled on this screen.
    }

    private void showBankDetails() {
        try {
            Intent intent = getIntent();
            if (intent != null) {

                // If the intent has no extras, or the key is missing so data is null, an exception
                // is thrown here or in the JSONObject constructor. It is caught below and no rows
                // are shown.
                String data = intent.getExtras().getString("bank_deposit_detail");
                JSONObject jsonObject = new JSONObject(data);

                Iterator<String> keys = jsonObject.keys();

                while (keys.hasNext()) {

                    String key = keys.next();
                    // toString() renders non-string values as text, so a value of 12 becomes "12"
                    // and a nested object shows as its JSON. For example,
                    // {"Bank":"X","Account":"Y"} produces two rows.
                    addBankDetailRow(key,
                            jsonObject.get(key)
                                    .toString());

                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Unlike trackScreenView, this report takes the app id and API key from string
            // resources.
            new ExceptionReportTask(this, e, getResources().getString(R.string.app_id), getResources().getString(R.string.api_key), this.getClass().getSimpleName()).execute();
        }
    }

    private void addBankDetailRow(String label, String value) {
        // The row is inflated with no parent, so the XML layout params on its root are ignored and
        // the container's defaults apply when it is added.
        View view = getLayoutInflater().inflate(R.layout.bank_details_list, null);
        TextView textViewLabel = (TextView) view.findViewById(R.id.textview_label);
        TextView textViewValue = (TextView) view.findViewById(R.id.textview_value);
        textViewLabel.setText(label);
        textViewValue.setText(value);
        detailsContainer.addView(view);

    }
}
