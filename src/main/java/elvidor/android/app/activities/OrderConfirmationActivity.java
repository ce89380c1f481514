/*
 * Confirms an order before payment. onCreate wires the address actions and continue button, and
 * shows the total quantity of cart items. When the service binds, request code 27 goes out with
 * this activity's messenger, and ResponseHandler routes the reply to handleOrderDetailsResult.
 * That method stores the order items, lists them with a running total and saves them to AppState.
 * Continue forwards the launching intent's shipping address, the buy-now flag and the current
 * order items to PaymentOptionsActivity. A screen-view analytics event is sent on each resume.
 */
package elvidor.android.app.activities;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import elvidor.android.app.R;
import elvidor.android.app.core.AppDispatcher;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

import privaza.android.baselib.core.AppGlobals;
import privaza.android.baselib.core.AppState;
import privaza.android.baselib.core.ExceptionReportTask;
import privaza.android.baselib.core.Logger;
import privaza.android.baselib.core.AppFunctions;
import privaza.android.baselib.model.AddressModel;
import privaza.android.baselib.model.OrderDetailsItemModel;
import privaza.android.baselib.model.ShoppingCartItem;

public class OrderConfirmationActivity extends ShopBaseActivity{
	TextView addressLine1;
	TextView addressLine2;
	TextView addressLine3;
	TextView addressLine4;
	TextView mobileNumberView;
	TextView addressLine5;
	TextView editAddressView;
    TextView addAddressView;
	
    private AppState cartManager;
    private AppDispatcher appSettings;
    private Messenger messenger;
    /**
     * Starts as an empty list in onCreate and is replaced by the service reply. The continue
     * button sends whatever it holds at click time, so a click before the reply arrives passes the
     * empty list.
     */
    private ArrayList<OrderDetailsItemModel> orderItems;
	
    private LinearLayout itemsLayout;
    private Button continueButton = null;
    private ArrayList<ShoppingCartItem> cartItems = null;
    
    private boolean isFromBuyNow = false;
	
    @Override protected void onResume()
    {
        super.onResume();
        
        // Runs on every resume, including the first one after onCreate, so returning to this
        // screen sends another screen event.
        sendScreenTracking();
    }
    
    private void sendScreenTracking() {
		try {
			AppFunctions gaObj = AppFunctions.getInstance(this);
			JSONObject gaContent = new JSONObject();
			String fName = getString(R.string.tag_analytics_order_confirmation);
			gaContent.put(getString(R.string.tag_analytics_feature_name), fName);
			gaContent.put(getString(R.string.tag_analytics_action), getString(R.string.tag_analytics_screens));
			HashMap<String, Object> macros = new HashMap<String, Object>();
			macros.put(getString(R.string.tag_analytics_macro_platform), getString(R.string.tag_analytics_macro_value_platform));
			gaObj.sendGaTrackingEvents(macros, gaContent);
		} catch (Exception e) {
			new ExceptionReportTask(this, e, AppGlobals.clientInfo.getApp_id(), "", getClass().getSimpleName()).execute();
		}	
	}
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		 setContentView(R.layout.activity_order_confirmation);
		 
		 Intent intent = getIntent();
         if(intent != null) {
         	if(intent.hasExtra(getString(R.string.tag_is_from_buy_now))){
            	isFromBuyNow = intent.getBooleanExtra(getString(R.string.tag_is_from_buy_now), false); 
            } 
         }
         
         Logger.log("is_from_buy_now", getClass().getSimpleName()+" "+String.valueOf(isFromBuyNow));
         
		 cartManager = AppState.getInstance(this);
		 appSettings = AppDispatcher.getInstance(this);
		 // The handler is created on the UI thread and bound to its Looper, so service replies are
		 // handled on that thread.
		 messenger = new Messenger(new ResponseHandler());
		 
		 itemsLayout = (LinearLayout)findViewById(R.id.order_confirmation_order_details_items_LinearLayout);
		 orderItems = new ArrayList<OrderDetailsItemModel>();
		 
		 addressLine1 = (TextView) findViewById(R.id.txtView_Address_line_1);
		 addressLine2 = (TextView) findViewById(R.id.txtView_Address_line_2);
		 addressLine3 = (TextView) findViewById(R.id.txtView_Address_line_3);
		 addressLine4 = (TextView) findViewById(R.id.txtView_Address_line_4);
		 addressLine5 = (TextView) findViewById(R.id.txtView_Address_line_5);
		 this.mobileNumberView = (TextView) findViewById(R.id.txtView_mobile_number_value);
		 editAddressView = (TextView) findViewById(R.id.txtView_edit_change_address);
		 editAddressView.setOnClickListener(new View.OnClickListener() {
			 @Override
			 public void onClick(View v) {
				 // Opens the address list with the buy-now flag and finishes this screen, so this
				 // screen has to be launched again to come back.
				 Intent i = new Intent(OrderConfirmationActivity.this, MyAddressesActivity.class);
				 i.putExtra(getString(R.string.tag_is_from_buy_now), isFromBuyNow);
				 startActivity(i);
				 finish();
				 
				// animation
				overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
			 }
		});
		 addAddressView = (TextView) findViewById(R.id.txtView_add_address);
		 addAddressView.setOnClickListener(new View.OnClickListener() {
               @Override
               public void onClick(View v) {
                   // Unlike the edit action, this leaves the confirmation screen open underneath.
                   Intent i = new Intent(OrderConfirmationActivity.this, EditAddressActivity.class);
                   startActivity(i);

                   // animation
                   overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
               }
           });

		 continueButton = (Button) findViewById(R.id.btn_continue_to_payment);
		 continueButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = getIntent();
				// The address is read from the launching intent at click time and is null when
				// absent; either way it is passed on as is.
				AddressModel shippingAddress = (AddressModel) intent.getSerializableExtra(getString(R.string.add));
			
				Intent myIntent = new Intent(getApplicationContext(), PaymentOptionsActivity.class);
				myIntent.putExtra(getString(R.string.add), shippingAddress);  					// passing shipping address object as is
				myIntent.putExtra(getString(R.string.tag_is_from_buy_now), isFromBuyNow);
				myIntent.putExtra(getString(R.string.list), orderItems);
				startActivity(myIntent);

				// animation
				overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
			}
		});
		 
		 TextView txt_view_item_count= (TextView) findViewById(R.id.txt_item_count);
		 cartItems = cartManager.getShoppingCart();
	     // Sums quantities, for example two items with quantities 2 and 3 show "5" in the
	     // msg_items_count_normal text. An item whose quantity throws is reported and skipped. A
	     // null or empty cart hides the count.
	     if(cartItems != null && cartItems.size()>0){
				int sum = 0;
				for(int i = 0;i<cartItems.size();i++){
					try{
						sum = sum + cartItems.get(i).getQuantity();
					}catch(Exception ex){
						new ExceptionReportTask(this, ex, getResources().getString(R.string.app_id), getResources().getString(R.string.api_key), getClass().getSimpleName()).execute();

					}
				}
				txt_view_item_count.setText(String.format(getString(R.string.msg_items_count_normal),String.valueOf(sum)));
			}else{
				txt_view_item_count.setVisibility(View.GONE);
			}

	}
	
	@Override
	public void sendMessage(int code, Bundle bundle) {
		// Every request from this screen names this activity's messenger as the reply target, so
		// answers reach ResponseHandler.
		sendMessageWithReply(code, bundle, this.messenger);
	}
	
	private void handleOrderDetailsResult(Message msg){
		try{								
		    Bundle data = msg.getData();
		    // A reply with REQUEST_STATUS false leaves orderItems and the listed rows unchanged.
		    if(data.getBoolean("REQUEST_STATUS")){
		         String tag = data.getString("TAG");
		         // Only replies tagged with the list key, the same TAG sent in onServiceBound, are
		         // used.
		         if(tag.equalsIgnoreCase(getString(R.string.list))){
		             // orderItems is replaced before the check, so a reply without the list leaves
		             // it null for the continue button.
		             orderItems = (ArrayList<OrderDetailsItemModel>) data.getSerializable(getResources().getString(R.string.list));
		             if((orderItems != null) && (orderItems.size()>0)){
		                 showOrderDetails();
		                 
		                 // Saved to AppState only after the rows are drawn, and only for a
		                 // non-empty list.
		                 cartManager.setOrderDetails(orderItems);
                    }
				}
			}
		}catch (Exception e) {
           new ExceptionReportTask(this, e, getResources().getString(R.string.app_id), getResources().getString(R.string.api_key), getClass().getSimpleName()).execute();
		}
	}
	    
    private void showOrderDetails() {
    	// Cleared first so that a repeated reply replaces the rows instead of adding duplicates.
    	itemsLayout.removeAllViews();
		
		float total = 0;
		
	    LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        for(int i=0; i<orderItems.size(); i++) {
        	OrderDetailsItemModel item = orderItems.get(i);
             
        	View orderItemView = layoutInflater.inflate(R.layout.order_details_item, null);
        	TextView orderItemTextView = (TextView) orderItemView.findViewById(R.id.order_details_item_name_textview);
        	TextView orderItemValueTextView = (TextView) orderItemView.findViewById(R.id.order_details_item_value_textview);
        	
        	orderItemTextView.setText(item.getName());

        	// Each amount is shown unsigned; whether it counts up or down appears only in the
        	// total.
        	orderItemValueTextView.setText(themeManager.formatPrice(String.valueOf(item.getAmount())));
        	
        	// Items flagged as additions raise the total and the rest lower it, for example 100
        	// added, 15 not added and 5 added give 90.
        	if(item.isAdd())
        		total += item.getAmount();
        	else
        		total -= item.getAmount();
        	
        	itemsLayout.addView(orderItemView);
        }
        
        TextView tvFinalValue = (TextView) findViewById(R.id.txt_order_final_total_value);
        // The total is formatted through themeManager from its String form, like the row amounts.
        tvFinalValue.setText(themeManager.formatPrice(String.valueOf(total)));
    }
    
	@Override
	protected void onServiceBound(ComponentName className, IBinder service) {		
		try{											
			handleIntent(getIntent());

			Bundle requestPackage = new Bundle();
			// This TAG comes back in the reply and is what handleOrderDetailsResult checks
			// against.
			requestPackage.putString("TAG", getResources().getString(R.string.list));
			// 27 requests the order details
			sendMessage(27, requestPackage);
		}catch(Exception ex){
           new ExceptionReportTask(this, ex, getResources().getString(R.string.app_id), getResources().getString(R.string.api_key), getClass().getSimpleName()).execute();
		}
	}
	
	private void handleIntent(Intent intent){
	}
	
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	@Override
	protected void onStart()
	{
		super.onStart();
		// Installed on each start, once the base activity's toolbar exists, so toolbar navigation
		// and the back key both go through closeScreen.
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				closeScreen();
			}
		});
	}
	
	@Override
	public void onBackPressed() {
		
		closeScreen();
	}

	/**
	 * Sets RESULT_OK with an empty intent, finishes, and applies the slide-back transition.
	 */
	private void closeScreen() {
		
		try {
		
		Intent intent = new Intent();
		setResult(RESULT_OK, intent);
		finish();
		overridePendingTransition(R.anim.shopify_left_in, R.anim.shopify_right_out);
		} catch (Exception e) {
			new ExceptionReportTask(this, e, getResources().getString(R.string.app_id), getResources().getString(R.string.api_key), getClass().getSimpleName()).execute();
		}
	}
	
	 @SuppressLint("HandlerLeak")
	 private class ResponseHandler extends Handler{
			
			public ResponseHandler() {
				
			}
			
			@Override
			public void handleMessage(Message msg) {
				// Only reply code 27 is handled; any other message is ignored.
				switch(msg.what){	
				case 27:
					handleOrderDetailsResult(msg);
					break;
				}
			}
		}
}
