/*
 * Shows a contact address and phone number fetched through a bound service, and lets the user call
 * that number. Once the service is bound, a delayed message with code 21 is sent together with
 * this activity's Messenger. MessageHandler sends code 21 replies to handleContactDetails, which
 * fills in or hides the address and phone sections, and code 9 replies to handleContactRetry. A
 * failed reply shows the error view, and its retry button sends code 21 again. Tapping the number
 * strips its dashes into dialNumber, then either places the call or first asks for the CALL_PHONE
 * permission.
 */
package elvidor.android.app.activities;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.text.Html;
import android.text.TextUtils;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import elvidor.android.app.R;
import elvidor.android.app.core.LogHelper;

import java.util.HashMap;

import org.json.JSONObject;

import privaza.android.baselib.core.AppGlobals;
import privaza.android.baselib.core.ExceptionReportTask;
import privaza.android.baselib.core.Logger;
import privaza.android.baselib.core.AppFunctions;

public class ContactUsActivity extends ShopBaseActivity {
	private ProgressBar progressBar;
	private TextView contactNumberView;
	private TextView addressView;
	private SharedPreferences preferences2;
	private Messenger messenger;
	private RelativeLayout contactNumberLayout;
	private LinearLayout reachUsAtLayout;
	private LinearLayout callUsHeadingLayout;
	private LinearLayout reachUsHeadingLayout;
	private View errorView;
	private TextView errorDescription;
	private Button retryButton;
	private String messageString = "";
	/**
	 * Stays empty until a successful code 21 reply that contains a number key;
	 * handleContactDetails copies it from the displayed text.
	 */
	private String phoneNumber = "";
	/**
	 * Counts re-requests made by handleContactRetry. It is only ever incremented, so at most three
	 * re-requests go out for the life of this activity instance.
	 */
	private int retryCount = 0;
	/**
	 * Kept in a field because the call may be placed later from onRequestPermissionsResult, after
	 * the asynchronous permission prompt returns.
	 */
	private String dialNumber = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_contact_us);
		LogHelper.log("CntctPg-onCreate");

		progressBar = (ProgressBar) findViewById(R.id.contact_us_progressbar);
		contactNumberView = (TextView) findViewById(R.id.txtView_contact_number);
		addressView = (TextView) findViewById(R.id.txtView_reach_us_at_address);

		callUsHeadingLayout = (LinearLayout) findViewById(R.id.callus_heading_linearlayout);
		reachUsHeadingLayout = (LinearLayout) findViewById(R.id.layout_reach_us_heading);
		reachUsAtLayout = (LinearLayout) findViewById(R.id.layout_reach_us_at);

		errorView = findViewById(R.id.error_CategoriesPage);
		retryButton = (Button) findViewById(R.id.error_screen_retry_btn);
		errorDescription = (TextView) findViewById(R.id.error_screen_description);

		retryButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The progress bar is hidden again by MessageHandler when the next code 21 reply
				// arrives.
				progressBar.setVisibility(View.VISIBLE);
				errorView.setVisibility(View.GONE);
				sendMessage(21, null);
			}
		});

		preferences2 = getSharedPreferences(getPackageName(), MODE_PRIVATE);
		// A Handler built with no arguments binds to the looper of the creating thread, so replies
		// are handled on the UI thread and may touch views.
		messenger = new Messenger(new MessageHandler()); // initialise messenger object

		contactNumberLayout = (RelativeLayout)findViewById(R.id.layout_contact_number);
		contactNumberLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				LogHelper.log("CntctPg-layout_contact_number-setOnClickListener");
				// Example: "555-123-4567" becomes "5551234567"; spaces and other characters are
				// left in place.
				dialNumber = phoneNumber.replaceAll("-","");

				// Request code 1 must match case 1 in onRequestPermissionsResult, which places the
				// call once the permission is granted.
				if (android.support.v4.content.ContextCompat.checkSelfPermission(ContactUsActivity.this, android.Manifest.permission.CALL_PHONE)
						!= PackageManager.PERMISSION_GRANTED) {
					android.support.v4.app.ActivityCompat.requestPermissions(ContactUsActivity.this,
							new String[]{android.Manifest.permission.CALL_PHONE}, 1);
				}else{
					callContactNumber();
				}
			}
		});
	}

	private void callContactNumber(){
		Intent callIntent = new Intent(Intent.ACTION_CALL);
		// ACTION_CALL starts the call without a confirmation step, so CALL_PHONE must already be
		// granted on every path that reaches this line.
		callIntent.setData(Uri.parse("tel:" + dialNumber));
		startActivity(callIntent);
	}

	@Override
	protected void onResume() {
		super.onResume();
		LogHelper.log("CntctPg-onResume");
		// Runs on every resume, so coming back to this screen records another screen view.
		trackScreenView();
	}

	private void trackScreenView() {
		try{
			// Builds a JSON event holding the feature name and action, plus a platform map, and
			// sends them through AppFunctions. Any exception is reported through
			// ExceptionReportTask, so analytics cannot crash onResume.
			AppFunctions ploFunctions = AppFunctions.getInstance(ContactUsActivity.this);
			JSONObject contactUsJObj = new JSONObject();
			String featureName = getString(R.string.tag_analytics_contact_us);
			contactUsJObj.put(getString(R.string.tag_analytics_feature_name), featureName);
			contactUsJObj.put(getString(R.string.tag_analytics_action), getString(R.string.tag_analytics_screens));
			HashMap<String,Object> data = new HashMap<String, Object>();
			data.put(getString(R.string.tag_analytics_macro_platform), getString(R.string.tag_analytics_macro_value_platform));
			ploFunctions.sendGaTrackingEvents(data, contactUsJObj);
		}catch(Exception e){
			new ExceptionReportTask(ContactUsActivity.this, e, AppGlobals.clientInfo.getApp_id(),"",getClass().getSimpleName()).execute();
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode,String permissions[], int[] grantResults) {
		LogHelper.log("CntctPg-onRequestPermissionsResult-requestCode-"+requestCode);
		switch (requestCode) {
			case 1: {
				// If request is cancelled, the result arrays are empty.
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					callContactNumber();
				}else if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_DENIED) {
					// shouldShowRequestPermissionRationale exists only from API 23, so on older
					// versions a denial leads to nothing further.
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
						boolean showRationale = shouldShowRequestPermissionRationale(android.Manifest.permission.CALL_PHONE);
						Logger.log("Debug", "showRationale = " + showRationale );

						// After a denial, a false rationale usually means the system will no
						// longer prompt, so the dialog appears only then. When the rationale is
						// true, nothing is shown.
						if (!showRationale) { // show allow permission dialog box

							android.support.v7.app.AlertDialog.Builder alertDialogBuilder = new android.support.v7.app.AlertDialog.Builder(ContactUsActivity.this);
							// Not cancelable, so it can only be closed with OK. That button's
							// listener does nothing beyond the default dismiss.
							alertDialogBuilder.setCancelable(false);
							alertDialogBuilder.setTitle(getString(R.string.msg_information));
							alertDialogBuilder.setMessage(getString(R.string.permission_dialog_message));
							alertDialogBuilder.setPositiveButton(getString(R.string.Ok), new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) {
								}
							});

							alertDialogBuilder.create().show();
							// show an explanation to the user

						}
					}
				}
				// Any other request code falls through the switch with no action.
				return;
			}
		}
	}


	@Override
	protected void onServiceBound(ComponentName className, IBinder service) {
		setToolbarSpannedTitle(Html.fromHtml(getString(R.string.contact_us)) );
		Handler mHandler = new Handler();
		// The first contact-details request goes out 3000 ms after the service is bound, not at
		// once.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				sendMessage(21, null); // initiate get contact details when activity is launched
			}
		}, 3000);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(R.anim.shopify_left_in,R.anim.shopify_right_out);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}


	/**
	 * On success requests the contact details again, at most three times;
	 * on failure shows the error screen.
	 *
	 * @param message
	 */
	private void handleContactRetry(Message message) {
		try {
			Bundle data = message.getData();
			if (data != null) {
				// Example: with retryCount at 0, 1 and 2, a code 21 request goes out and the count
				// becomes 1, 2 and 3. Success replies after that are ignored.
				if (data.getBoolean("REQUEST_STATUS")) {
					if (retryCount < 3) {
						sendMessage(21, null);
						retryCount = retryCount + 1;
					}
				} else {
					// Same failure handling as handleContactDetails: hide every section and show
					// the error view with the check_internet text.
					reachUsHeadingLayout.setVisibility(View.GONE);
					reachUsAtLayout.setVisibility(View.GONE);
					callUsHeadingLayout.setVisibility(View.GONE);
					contactNumberLayout.setVisibility(View.GONE);
					errorView.setVisibility(View.VISIBLE);
					errorDescription.setText(getResources().getString(R.string.check_internet));
					progressBar.setVisibility(View.GONE);
				}
			}
		}catch(Exception e){
			// Exceptions here are only printed, whereas handleContactDetails reports them through
			// ExceptionReportTask.
			e.printStackTrace();
		}
	}

	/**
	 *
	 * Received contact details from service. set the updated details to UI
	 * 
	 * @param message 
	 */
	private void handleContactDetails(Message message) {
		try{
			Bundle data = message.getData();
			if (data != null) {
				if (data.getBoolean("REQUEST_STATUS")) { // request succes. handle data
					errorView.setVisibility(View.GONE);
					// The payload is a JSON string under the key "TAG". A missing or malformed
					// value throws and ends up in the catch block, leaving the views as they were.
					JSONObject contactDetailsJSONObject = new JSONObject(data.getString("TAG"));

					// The section is shown whenever the key is present, even if its value is blank
					// or null; in that case only the text is cleared.
					if (contactDetailsJSONObject.has(getResources().getString(R.string.contact_address))) {
						// JSONObject.NULL prints as "null", so this test catches a JSON null as
						// well as the literal string.
						if (!TextUtils.isEmpty(contactDetailsJSONObject.get(getResources().getString(R.string.contact_address)).toString()) && !contactDetailsJSONObject.get(getResources().getString(R.string.contact_address)).toString().equals("null")) {
							addressView.setText(Html.fromHtml(contactDetailsJSONObject.get(getResources().getString(R.string.contact_address)).toString())); // set updated details
						} else {
							addressView.setText("");
						}
						reachUsHeadingLayout.setVisibility(View.VISIBLE);
						reachUsAtLayout.setVisibility(View.VISIBLE);

					} else {
						reachUsHeadingLayout.setVisibility(View.GONE);
						reachUsAtLayout.setVisibility(View.GONE);
					}

					if (contactDetailsJSONObject.has(getResources().getString(R.string.contact_number))) {
						if (!TextUtils.isEmpty(contactDetailsJSONObject.get(getResources().getString(R.string.contact_number)).toString()) && !contactDetailsJSONObject.get(getResources().getString(R.string.contact_number)).toString().equals("null")) {
							// The value is parsed as HTML, so any markup is rendered rather than
							// shown as raw tags.
							contactNumberView.setText( Html.fromHtml( contactDetailsJSONObject.get(getResources().getString(R.string.contact_number)).toString()) ); // set updated details
						} else {
							contactNumberView.setText("");
						}
						// Read back from the rendered view, so HTML tags are already stripped and
						// the text is trimmed. A blank value leaves phoneNumber empty, and tapping
						// then dials "tel:".
						phoneNumber  = contactNumberView.getText().toString().trim();
						callUsHeadingLayout.setVisibility(View.VISIBLE);
						contactNumberLayout.setVisibility(View.VISIBLE);
					} else {
						callUsHeadingLayout.setVisibility(View.GONE);
						contactNumberLayout.setVisibility(View.GONE);
					}
				} else {
					reachUsHeadingLayout.setVisibility(View.GONE);
					reachUsAtLayout.setVisibility(View.GONE);
					callUsHeadingLayout.setVisibility(View.GONE);
					contactNumberLayout.setVisibility(View.GONE);
					errorView.setVisibility(View.VISIBLE);
					errorDescription.setText(getResources().getString(R.string.check_internet));
					progressBar.setVisibility(View.GONE);
				}
			}
		}catch(Exception e){
			// The report uses the app_id and api_key resources, unlike trackScreenView, which uses
			// AppGlobals.clientInfo.
			new ExceptionReportTask(ContactUsActivity.this, e, getResources().getString(R.string.app_id),getResources().getString(R.string.api_key),getClass().getSimpleName()).execute();
		}
	}

	@Override
	public void sendMessage(int messageDirectedTo, Bundle messageData) {
		// Passes this activity's messenger with each request; replies to it are received by
		// MessageHandler.
		sendMessageWithReply(messageDirectedTo, messageData, messenger);
	}


	/**
	 * Suppresses the lint warning that an inner, non-static Handler class keeps a reference to the
	 * activity.
	 */
	@SuppressLint("HandlerLeak")
	private class MessageHandler extends Handler {

		@Override
		public void handleMessage(Message message) {
			switch (message.what) {

				case 21:
					handleContactDetails(message);
					// Hides the progress bar after every code 21 reply. The success path of
					// handleContactDetails does not hide it itself.
					progressBar.setVisibility(View.GONE);
					break;

				case 9:
					handleContactRetry(message);
					break;

				default:
					// Any other message code goes to the default Handler behaviour.
					super.handleMessage(message);
			}
		}
	}

}
