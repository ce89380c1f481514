package elvidor.android.app.activities;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import ecommerce.plobalapps.shopify.buy3.model.Checkout;
import elvidor.android.app.R;
import privaza.android.baselib.core.ExceptionReportTask;

/**
 * Shipping rates of the checkout (44 list); the chosen rate is set on the checkout (44 set_shipping_charge)
 * and the user goes on to the payment options.
 */
public class ShippingChargesActivity extends ShopBaseActivity {

    private Messenger messenger;
    private ListView listView;
    private TextView messageView;
    private final ArrayList<String> rates = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.shipping_charges_activity);
        setToolbarTitle(getString(R.string.title_shipping_charge));
        messenger = new Messenger(new ResultHandler());
        listView = (ListView) findViewById(R.id.shipping_charges_activity_list);
        messageView = (TextView) findViewById(R.id.shipping_charges_activity_message);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Bundle data = new Bundle();
                data.putString("TAG", getString(R.string.set_shipping_charge));
                data.putString(getString(R.string.set_shipping_charge), rates.get(position));
                sendMessage(44, data);
            }
        });
    }

    @Override
    protected void onServiceBound(ComponentName name, IBinder service) {
        Bundle data = new Bundle();
        data.putString("TAG", getString(R.string.list));
        sendMessage(44, data);
    }

    @Override
    public void sendMessage(int what, Bundle data) {
        sendMessageWithReply(what, data, messenger);
    }

    private void handleShippingResponse(Message msg) {
        try {
            Bundle data = msg.getData();
            String tag = data.getString("TAG");
            if (!data.getBoolean("REQUEST_STATUS")) {
                messageView.setText(data.getString(getString(R.string.message)));
                messageView.setVisibility(View.VISIBLE);
            } else if (getString(R.string.list).equalsIgnoreCase(tag)) {
                ArrayList<String> labels = new ArrayList<>();
                for (Checkout.ShippingRate rate : (List<Checkout.ShippingRate>) data.getSerializable(getString(R.string.list))) {
                    rates.add(new Gson().toJson(rate));
                    labels.add(rate.title + "  " + themeManager.formatPrice(rate.price.toString()));
                }
                listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, labels));
            } else if (getString(R.string.set_shipping_charge).equalsIgnoreCase(tag)) {
                Intent intent = new Intent(this, PaymentOptionsActivity.class);
                intent.putExtra(getString(R.string.tag_is_from_buy_now), getIntent().getBooleanExtra(getString(R.string.tag_is_from_buy_now), false));
                startActivityForResult(intent, 306);
            }
        } catch (Exception e) {
            new ExceptionReportTask(this, e, getString(R.string.app_id), getString(R.string.api_key), getClass().getSimpleName()).execute();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (data != null && data.hasExtra(getString(R.string.tag_checkout_failure))) {
            setResult(RESULT_OK, data);
            finish();
        }
    }

    private class ResultHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 44) {
                handleShippingResponse(msg);
            }
        }
    }
}
