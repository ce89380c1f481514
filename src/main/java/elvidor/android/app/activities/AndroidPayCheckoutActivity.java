/*
 * Shows a checkout confirmation screen that binds views for the delivery address and mobile
 * number, records whether the launch came from the buy-now path, and reads an address string from
 * the launching intent. Tapping confirm reveals a full-screen white overlay. While that overlay is
 * visible, its empty click listener makes it absorb taps meant for the views beneath. Back
 * navigation finishes with a slide-out animation.
 */
package elvidor.android.app.activities;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import elvidor.android.app.R;

import com.google.gson.Gson;

import ecommerce.plobalapps.shopify.common.SDKUtility;

import privaza.android.baselib.core.Logger;

public class AndroidPayCheckoutActivity extends ShopBaseActivity {


    private static final String TAG = AndroidPayCheckoutActivity.class.getSimpleName();
    private TextView deliveryToTextView;
    private TextView deliveryToAddressTextView;
    private TextView addressCityTextView;
    private TextView addressStateTextView;
    private TextView addressCountryTextView;
    private TextView mobileNumberValueTextView;
    private TextView placeholderTextView;
    private Button confirmButton;
    private SDKUtility sdkUtility;
    private RelativeLayout paymentTransparentView;
    // key of boolean type in intent to define from which button user came here
    private boolean fromBuyNow = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.android_pay_checkout_activity);
        sdkUtility = SDKUtility.getInstance(this);
        paymentTransparentView = (RelativeLayout) findViewById(R.id.payment_transparent_view);
        // An empty listener still marks the overlay as clickable, so it consumes touches instead
        // of passing them to the form underneath.
        paymentTransparentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        // The overlay starts hidden, and the confirm button is what reveals it.
        paymentTransparentView.setVisibility(View.GONE);
        deliveryToTextView = (TextView) findViewById(R.id.delivery_to_textview);
        deliveryToAddressTextView = (TextView) findViewById(R.id.delivery_to_address_textview);
        addressCityTextView = (TextView) findViewById(R.id.address_city_textview );
        addressStateTextView = (TextView) findViewById(R.id.address_state_textview);
        addressCountryTextView = (TextView) findViewById(R.id.address_country_textview);
        mobileNumberValueTextView = (TextView) findViewById(R.id.mobile_number_value_textview);
        placeholderTextView = new TextView(AndroidPayCheckoutActivity.this);
        confirmButton = (Button) findViewById(R.id.confirm_button);
        Intent i = getIntent();
        // When the extra is absent, fromBuyNow keeps its false default; the false passed to
        // getBooleanExtra covers an extra stored under another type.
        if(i!=null && i.hasExtra(getString(R.string.tag_is_from_buy_now)))
            fromBuyNow = i.getBooleanExtra(getString(R.string.tag_is_from_buy_now), false);
        Logger.log("is_from_buy_now", this.getClass().getSimpleName() + " " + String.valueOf(fromBuyNow));
        readAddress(i);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                paymentTransparentView.setVisibility(View.VISIBLE);
                // A solid white background makes the overlay hide the whole form, not just block
                // input to it.
                paymentTransparentView.setBackgroundColor(Color.WHITE);

            }
        });
    }
    /**
     * Reads the address extra only when the intent is non-null and has that key; otherwise it
     * returns without doing anything.
     */
    private void readAddress(Intent i){
        if(i != null && i.hasExtra(getString(R.string.address))){
            String address = i.getStringExtra( getString(R.string.address)) ;
            Gson gson = new Gson();
        }
    }
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The animation call comes after super.onBackPressed() finishes the activity, so it
        // replaces the default closing transition.
        overridePendingTransition(R.anim.shopify_left_in, R.anim.shopify_right_out);
    }
}
