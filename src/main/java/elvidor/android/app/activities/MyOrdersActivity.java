/*
 * Shows two tabs, orders and returns, over two stacked containers. Tapping a tab shows its
 * container, hides the other one and highlights the tab's text colour. Each container is filled
 * once in onCreate with two rows inflated from fixed layouts, and only the first order row's image
 * opens MyOrdersDetailsActivity. The toolbar title is set when the service binds.
 */
package elvidor.android.app.activities;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.text.Html;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import elvidor.android.app.R;

public class MyOrdersActivity extends ShopBaseActivity {
    /**
     * Holds the orders tab's colour from before it was highlighted; either tab goes back to it
     * when it is deselected.
     */
    int defaultTextColor = 0;
    TextView ordersTab = null;
    TextView returnsTab = null;

    LinearLayout ordersLayout = null;
    LinearLayout returnsLayout = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_my_orders);
        ordersLayout = (LinearLayout) findViewById(R.id.layout_orders);
        returnsLayout = (LinearLayout) findViewById(R.id.layout_returns);
        // The orders tab starts out selected, and the tab colours set below match that state.
        ordersLayout.setVisibility(View.VISIBLE);
        returnsLayout.setVisibility(View.GONE);

        ordersTab = (TextView) findViewById(R.id.txtView_my_orders);
        // Must be read before the next line recolours the tab, or the stored default would be the
        // highlight colour.
        defaultTextColor = ordersTab.getTextColors().getDefaultColor();
        ordersTab.setTextColor(getResources().getColor(R.color.title_background_color));
        returnsTab = (TextView) findViewById(R.id.txtView_my_returns);

        ordersTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                ordersLayout.setVisibility(View.VISIBLE);
                returnsLayout.setVisibility(View.GONE);

                ordersTab.setTextColor(getResources().getColor(R.color.title_background_color));
                returnsTab.setTextColor(defaultTextColor);

            }
        });

        returnsTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                ordersLayout.setVisibility(View.GONE);
                returnsLayout.setVisibility(View.VISIBLE);
                returnsTab.setTextColor(getResources().getColor(R.color.title_background_color));
                ordersTab.setTextColor(defaultTextColor);

            }
        });

        // These rely on ordersLayout and returnsLayout having been looked up above, since rows are
        // appended to them directly.
        addOrderItems();
        addReturnItems();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // animation
        overridePendingTransition(R.anim.shopify_left_in, R.anim.shopify_right_out);

    }

    private void addOrderItems() {
        // Inflating with a null parent drops the root's layout parameters from the XML; the row is
        // attached afterwards through addView.
        RelativeLayout itemLayout = (RelativeLayout) getLayoutInflater().inflate(R.layout.my_orders_tab, null);
        ImageView img = (ImageView) itemLayout.findViewById(R.id.imgView_order_image);
        img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Intent myIntent = new Intent(arg0.getContext().getApplicationContext(), MyOrdersDetailsActivity.class);
                startActivity(myIntent);

                // animation
                overridePendingTransition(R.anim.shopify_left_in, R.anim.shopify_right_out);
            }
        });

        ordersLayout.addView(itemLayout);

        // This second row gets no click listener, so it does not open the details screen.
        RelativeLayout item2Layout = (RelativeLayout) getLayoutInflater().inflate(R.layout.my_orders_tab, null);
        ordersLayout.addView(item2Layout);
    }

    private void addReturnItems() {
        RelativeLayout returnsItemLayout = (RelativeLayout) getLayoutInflater().inflate(R.layout.my_order_returns_tab, null);
        returnsLayout.addView(returnsItemLayout);

        ImageView imgOrderReturn = (ImageView) returnsItemLayout.findViewById(R.id.imgView_order_return_image);

        RelativeLayout returnsItem2Layout = (RelativeLayout) getLayoutInflater().inflate(R.layout.my_order_returns_tab, null);
        returnsLayout.addView(returnsItem2Layout);
    }

    /**
     * The toolbar title is set here rather than in onCreate, once the base activity reports the
     * service as bound.
     */
    @Override
    protected void onServiceBound(ComponentName className, IBinder service) {

        setToolbarSpannedTitle(Html.fromHtml(getString(R.string.my_orders)));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

}
