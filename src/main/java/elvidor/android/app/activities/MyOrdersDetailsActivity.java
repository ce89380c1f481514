/*
 * Displays a fixed order-details layout whose toolbar title is set once the service binds. It uses
 * the same main menu and the same slide-back transition as the orders list that opens it.
 */
package elvidor.android.app.activities;

import android.content.ComponentName;
import android.os.Bundle;
import android.os.IBinder;
import android.text.Html;
import android.view.Menu;

import elvidor.android.app.R;

public class MyOrdersDetailsActivity extends ShopBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_my_order_details);

    }

    @Override
    protected void onServiceBound(ComponentName className, IBinder service) {
        setToolbarSpannedTitle(Html.fromHtml(getString(R.string.order_details)));
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // animation
        overridePendingTransition(R.anim.shopify_left_in, R.anim.shopify_right_out);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

}
