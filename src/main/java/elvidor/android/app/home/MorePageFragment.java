/*
 * Builds the shop's More screen: a list of info pages, a list of policy pages, and fixed rows for
 * contact, orders, login or logout, rating and sharing. The fragment never fetches data itself.
 * Each request goes to the host ShopBaseActivity through sendToActivity with a numeric code, and
 * the answer comes back to IncomingHandler, which routes it by the same code to one handle method.
 * A new page list is compared with the last response kept under PAGE_RESPONSE or
 * POLICIES_RESPONSE. When they differ, the older list is parked in AppState and a "new updates"
 * banner lets the user swap in the newer one. Login state, the share text and which rows are
 * visible all arrive through these replies, so the layout shown right after onCreateView is only a
 * starting state.
 */
package elvidor.android.app.home;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.support.customtabs.CustomTabsIntent;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import elvidor.android.app.MainMenuTypeThree;
import elvidor.android.app.R;
import elvidor.android.app.activities.ContactUsActivity;
import elvidor.android.app.activities.LoginActivity;
import elvidor.android.app.activities.MainActivityContainer;
import elvidor.android.app.activities.MyOrdersActivity;
import elvidor.android.app.activities.ReviewMainActivity;
import elvidor.android.app.activities.ShopBaseActivity;
import elvidor.android.app.core.ActionListener;
import elvidor.android.app.core.LogHelper;

import com.facebook.FacebookSdk;

import io.intercom.android.sdk.Intercom;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

import privaza.android.baselib.CartStore;
import privaza.android.baselib.core.AppGlobals;
import privaza.android.baselib.core.AppState;
import privaza.android.baselib.core.ExceptionReportTask;
import privaza.android.baselib.core.AppFunctions;

public class MorePageFragment extends CartStore {

    /**
     * Inflated in onCreateView, and searched again in handleConfigMessage to find the logout row.
     */
    private View rootView;
    /**
     * True when the package's launcher activity class name contains PreviewMainActivity. In that
     * case the logout row always opens showLogoutDialog, and config replies leave the login label
     * and the logout row's visibility alone.
     */
    private boolean isPreview = false;
    private LayoutInflater inflater;
    /**
     * Read from the page_position fragment argument. It stays -1 until onCreateView runs.
     */
    int pagePosition = -1;
    private TextView infoText, moreTitleText;
    private LinearLayout infoContainer, moreContainer, showLoveLayout;
    private ProgressBar infoProgressBar, moreProgressBar;
    /**
     * Reply address handed to every sendMessageWithReply call, so the host's answers land in
     * IncomingHandler.
     */
    private Messenger messenger;
    /**
     * Starts false and changes only from the is_user_loged_in value in a config (what 8) or logout
     * (what 23) reply. It chooses which branch the logout row's click takes.
     */
    private boolean isLoggedIn = false;
    private RelativeLayout contactUsLayout;
    private TextView logoutText;
    private SharedPreferences prefs;
    private ActionListener mainMenu;
    private TextView profileText;
    private ImageView loginArrow;
    /**
     * Scratch value reset for each row built in populatePages; it holds only the last title
     * handled.
     */
    private String currentTitle = "";
    /**
     * Set only from the share_app key of a config-tagged reply; the share row reads it when
     * tapped.
     */
    private String shareText;
    /**
     * Created non-cancelable, so once a logout dialog shows it, it stays up until
     * handleLogoutMessage dismisses it when the what 23 reply arrives.
     */
    private ProgressDialog progressDialog = null;
    private TextView showLoveText,newUpdatesText;
    /**
     * Taken from the config reply's guest_login flag, and only outside preview.
     */
    private boolean isGuestLoginAllowed = true;

    /**
     * Inflates the layout and wires every row. It then shows cached page lists if AppState still
     * holds them and asks the host for info pages (11), policy pages (38) and header settings
     * (34). The whole body runs in one try, so an exception at any step is reported and the rest
     * of the wiring is skipped. Whatever rootView holds at that point is still returned.
     */
    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {


        try {

            LogHelper.log("MorPg-onCreateView");
            Bundle args = getArguments();
            // A null arguments Bundle throws here; the catch reports it, and rootView is not yet
            // assigned.
            pagePosition = args.getInt("page_position");
            this.inflater = inflater;
            rootView = inflater.inflate(R.layout.more_page, null);

            newUpdatesText = (TextView) rootView.findViewById(R.id.home_new_updates_available);
            newUpdatesText.setOnClickListener(newUpdatesClickListener);

            // Built here, but only shown by the two logout dialogs.
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setCancelable(false);
            // The cast requires the host to implement ActionListener; handleLogoutMessage uses it
            // to refresh the cart badge.
            mainMenu = (ActionListener) hostActivity;
            // The Handler binds to the Looper of the thread running onCreateView, normally the
            // main thread, so replies are handled there and may touch views directly.
            messenger = new Messenger(new IncomingHandler());
            infoProgressBar = (ProgressBar) rootView.findViewById(R.id.more_info_progressBar);
            infoText = (TextView) rootView.findViewById(R.id.txtview_info);
            moreContainer = (LinearLayout) rootView.findViewById(R.id.more_LinearLayout);
            moreProgressBar = (ProgressBar) rootView.findViewById(R.id.more_progressBar);
            moreTitleText = (TextView) rootView.findViewById(R.id.txtview_more);
            showLoveLayout = (LinearLayout) rootView.findViewById(R.id.layout_show_yor_love);
            showLoveText = (TextView) rootView.findViewById(R.id.txtview_show_love);
            logoutText = (TextView) rootView.findViewById(R.id.txtview_logout);
            // Opens the preferences file named after the package, the same file showLogoutDialog
            // wipes.
            prefs = getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE);
            infoContainer = (LinearLayout) rootView.findViewById(R.id.more_info_LinearLayout);
            loginArrow = (ImageView) rootView.findViewById(R.id.imageView_loginarrow);
            // On a fresh fragment isLoggedIn is false here, so the arrow starts visible; a
            // recreated view keeps the last value.
            if (isLoggedIn) {
                loginArrow.setVisibility(View.GONE);
            } else {
                loginArrow.setVisibility(View.VISIBLE);
            }
            contactUsLayout = (RelativeLayout) rootView.findViewById(R.id.layout_contact_us);
            profileText = (TextView) rootView.findViewById(R.id.txtview_profile);

            contactUsLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Logs the contact click with the contact_us label as page name before opening
                    // ContactUsActivity.
                    trackMoreClick(getString(R.string.contact_us));
                    Intent intent = new Intent(view.getContext().getApplicationContext(), ContactUsActivity.class);
                    startActivity(intent);
                    getActivity().overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
                }
            });


            // The orders row opens MyOrdersActivity with the same slide transition as the other
            // rows, and logs no analytics.
            RelativeLayout layoutManageOrders = (RelativeLayout) rootView.findViewById(R.id.layout_manage_orders);
            layoutManageOrders.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(view.getContext().getApplicationContext(), MyOrdersActivity.class);
                    startActivity(intent);
                    getActivity().overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
                }
            });


            // The launcher check below calls getLaunchIntentForPackage, which returns null when
            // the package has no launcher activity; the chained call would then throw and end
            // onCreateView through the catch.
            RelativeLayout layout_logout = (RelativeLayout) rootView.findViewById(R.id.layout_logout);

            // preview builds launch through PreviewMainActivity
            if (getActivity().getPackageManager().getLaunchIntentForPackage(getActivity().getPackageName()).getComponent().getClassName().contains("PreviewMainActivity")) {
                isPreview = true;
                logoutText.setText(getString(R.string.preview_logout));
            }

            // Three-way choice. A preview build confirms and clears all local data. A logged-in
            // user confirms a server logout (what 23). Anyone else is sent to LoginActivity as a
            // non-guest login, tagged with the More screen as source.
            layout_logout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    LogHelper.log("MorPg-layout_logout-setOnClickListener");
                    if (isPreview) {
                        showLogoutDialog();
                    } else if (isLoggedIn) {

                        // Sends only the logout request; unlike showLogoutDialog it keeps
                        // preferences and stays on this screen.
                        showGuestLogoutDialog();
                    } else {

                        Intent intent = new Intent(hostActivity, LoginActivity.class);
                        intent.putExtra("is_guest_login", false);
                        intent.putExtra(getString(R.string.tag_analytics_macro_source_screen), getString(R.string.tag_source_screen_more));
                        hostActivity.startActivity(intent);
                        getActivity().overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);

                    }
                }
            });

            // The rate row opens the store page and then logs a rate event through trackRate.
            RelativeLayout layoutRateUs = (RelativeLayout) rootView.findViewById(R.id.layout_rate_us);
            layoutRateUs.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    LogHelper.log("MorPg-layout_rate_us-setOnClickListener");
                    // The store link is the play_store_base_url string followed by this app's
                    // package name.
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.play_store_base_url) + getActivity().getPackageName()));
                    startActivity(intent);
                    getActivity().overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
                    trackRate();
                }
            });


            // Shares plain text made of shareText, a blank line and a link; shareText is filled
            // only after a config reply has arrived.
            RelativeLayout layoutShareApp = (RelativeLayout) rootView.findViewById(R.id.layout_share_app);
            layoutShareApp.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    LogHelper.log("MorPg-layout_share_app-setOnClickListener");
                    final Intent intent = new Intent(android.content.Intent.ACTION_SEND);
                    intent.setType("text/plain");

                // With deep linking enabled, the text ends with the deep-link host. Otherwise,
                // including when clientInfo is null, it ends with the store link built as in the
                // rate row.
                if(AppGlobals.clientInfo != null && AppGlobals.clientInfo.is_deep_linking_enable()){
                    intent.putExtra(android.content.Intent.EXTRA_TEXT, shareText + "\n\n" + getString(R.string.deep_link_host));
                }else {
                    intent.putExtra(android.content.Intent.EXTRA_TEXT, shareText + "\n\n" + getString(R.string.play_store_base_url) + getActivity().getPackageName());

                }
                    // createChooser shows the app picker on every tap instead of using a
                    // remembered default app.
                    startActivity(Intent.createChooser(intent, "Share with"));
                    trackShare();

                }
            });


            // A non-null AppState.productsJson means an earlier reply parked the older info list
            // while a newer one waits in preferences. That older list is drawn and the banner
            // offers the update.
            if(AppState.productsJson != null){
                newUpdatesText.setVisibility(View.VISIBLE);
                populatePages(AppState.productsJson,getResources().getString(R.string.caller_info));
            }

            // Asks the host for the current info pages; handleInfoPagesMessage handles the reply.
            sendToActivity(11, null);


            // Same idea for the parked policy list in AppState.categoriesJson, drawn into the
            // policy section.
            if( AppState.categoriesJson != null){
               newUpdatesText.setVisibility(View.VISIBLE);
                populatePages( AppState.categoriesJson,getResources().getString(R.string.caller_more));
            }
            // what 38 requests policy pages, answered in handlePolicyPagesMessage.
            sendToActivity(38, null);

            // what 34 carries the more_page tag; handleHeaderMessage uses the reply to set titles
            // and row visibility.
            Bundle bundle = new Bundle();
            bundle.putString("TAG", getString(R.string.more_page));
            sendToActivity(34, bundle);

        } catch (Exception e) {
            new ExceptionReportTask(getActivity(), e, AppGlobals.clientInfo.getApp_id(), "", getClass().getSimpleName()).execute();
        }
        return rootView;
    }


    /**
     * Swaps in the newest lists. For each parked list it parses the latest saved response,
     * rebuilds that section and clears the parked copy, so onCreateView stops showing the banner.
     * Example: saved A and reply B leave productsJson = A and PAGE_RESPONSE = B; a tap here parses
     * B, rebuilds the info rows and sets productsJson to null.
     */
    View.OnClickListener newUpdatesClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            try {
                LogHelper.log("MorPg-new_updates_available_click-setOnClickListener");
                if(AppState.productsJson != null){
                    // Reads the saved response rather than the parked list, because the reply
                    // handler already stored the newer response under this key.
                    String response = getPreference("PAGE_RESPONSE", "");
                    populatePages(new JSONArray(response),getResources().getString(R.string.caller_info));
                    AppState.productsJson = null;
                }
                if( AppState.categoriesJson != null){
                    String response = getPreference("POLICIES_RESPONSE", "");
                    populatePages(new JSONArray(response),getResources().getString(R.string.caller_more));
                    AppState.categoriesJson = null;
                }
                // The banner is hidden even when neither list was parked.
                newUpdatesText.setVisibility(View.GONE);
            } catch (Exception e) {
                new ExceptionReportTask(getActivity(), e, AppGlobals.clientInfo.getApp_id(), "", getClass().getSimpleName()).execute();
            }
        }
    };

    /**
     * Logs a screen view for the More screen through trackScreen.
     */
    public void trackMorePage() {
        trackScreen(getString(R.string.tag_analytics_more));
    }

    /**
     * Builds a screen-view event with feature name set to the given screen, action set to screens,
     * and only the platform macro. Unlike the other track methods, it sends through
     * sendGaTrackingEvents.
     */
    private void trackScreen(String screenName) {
        try {
            AppFunctions functions = AppFunctions.getInstance(getActivity());
            JSONObject jsonObject = new JSONObject();
            jsonObject.put(getString(R.string.tag_analytics_feature_name), screenName);
            jsonObject.put(getString(R.string.tag_analytics_action), getString(R.string.tag_analytics_screens));
            HashMap<String, Object> macroMap = new HashMap<String, Object>();
            macroMap.put(getString(R.string.tag_analytics_macro_platform), getString(R.string.tag_analytics_macro_value_platform));
            functions.sendGaTrackingEvents(macroMap, jsonObject);
        } catch (Exception e) {
            new ExceptionReportTask(getActivity(), e, AppGlobals.clientInfo.getApp_id(), "", getClass().getSimpleName()).execute();
        }
    }



    /**
     * Logs an app-shared action under the More feature. The send_nothing macro is set to 1
     * alongside the platform and e-commerce platform macros, the same shape trackRate uses.
     */
    private void trackShare() {
        try {
            AppFunctions plobalFunctions = AppFunctions.getInstance(hostActivity);
            JSONObject analyticsData = new JSONObject();
            analyticsData.put(getString(R.string.tag_analytics_feature_name),getString(R.string.tag_analytics_more));
            analyticsData.put(getString(R.string.tag_analytics_action), getString(R.string.action_app_shared));
            HashMap<String, Object> macroValues = new HashMap<>();
            macroValues.put(getString(R.string.tag_analytics_macro_send_nothing), String.valueOf(1));
            macroValues.put(getString(R.string.tag_analytics_macro_platform), getString(R.string.tag_analytics_macro_value_platform));
            macroValues.put(getString(R.string.tag_analytics_macro_ecom_platform), getString(R.string.tag_analytics_macro_value_ecom_platform));
            plobalFunctions.sendAnalytics(macroValues, analyticsData);
        } catch (Exception e) {
            new ExceptionReportTask(getActivity(), e, getResources().getString(R.string.app_id),
                    getResources().getString(R.string.api_key), getClass().getSimpleName()).execute();
        }
    }

    /**
     * Logs a More-page click with the page name as the only macro; an empty or null name sends
     * nothing. It is called for the contact row with its label, and for URL page rows with the
     * row's displayed title.
     */
    private void trackMoreClick(String pageName) {
        try {
            if (!TextUtils.isEmpty(pageName)) {
                AppFunctions plobalFunctions = AppFunctions.getInstance(hostActivity);
                HashMap<String, Object> macroValues = new HashMap<>();
                macroValues.put(getString(R.string.tag_analytics_macro_page_name), pageName);
                JSONObject jsonObject = new JSONObject();
                jsonObject.put(getString(R.string.tag_analytics_feature_name), getString(R.string.tag_analytics_more));
                jsonObject.put(getString(R.string.tag_analytics_action), getString(R.string.action_more_page_click));
                plobalFunctions.sendAnalytics(macroValues, jsonObject);
            }
        } catch (Exception e) {
            new ExceptionReportTask(getActivity(), e, getResources().getString(R.string.app_id),
                    getResources().getString(R.string.api_key), getClass().getSimpleName()).execute();
        }
    }


    //Track: Rate Click
    private void trackRate() {
        // Same event shape as trackShare; only the action differs, using action_app_rate.
        try {
            AppFunctions plobalFunctions = AppFunctions.getInstance(hostActivity);
            JSONObject jsonObject = new JSONObject();
            jsonObject.put(getString(R.string.tag_analytics_feature_name), getString(R.string.tag_analytics_more));
            jsonObject.put(getString(R.string.tag_analytics_action), getString(R.string.action_app_rate));
            HashMap<String, Object> macroValues = new HashMap<>();
            macroValues.put(getString(R.string.tag_analytics_macro_send_nothing), String.valueOf(1));
            macroValues.put(getString(R.string.tag_analytics_macro_platform), getString(R.string.tag_analytics_macro_value_platform));
            macroValues.put(getString(R.string.tag_analytics_macro_ecom_platform), getString(R.string.tag_analytics_macro_value_ecom_platform));
            plobalFunctions.sendAnalytics(macroValues, jsonObject);
            FacebookSdk.isInitialized();
        } catch (Exception e) {
            new ExceptionReportTask(getActivity(), e, getResources().getString(R.string.app_id),
                    getResources().getString(R.string.api_key), getClass().getSimpleName()).execute();
        }
    }

    /**
     * Preview-only logout. On OK it wipes every key in the package-named preferences file and
     * shows the progress dialog. It then asks the host to clear home caches (24) and log out (23),
     * finishes the host, and opens ReviewMainActivity.
     */
    private void showLogoutDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(hostActivity);
        builder.setMessage(getString(R.string.dialog_logout_message));
        builder.setPositiveButton(getString(R.string.Ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                SharedPreferences sharedpreferences = getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sharedpreferences.edit();
                editor.clear();
                // commit writes synchronously, so the wipe is on disk before the host is finished
                // below.
                editor.commit();
                progressDialog.setTitle(getResources().getString(R.string.verify_login));
                progressDialog.setMessage(getResources().getString(R.string.please_wait));
                progressDialog.show();
                Bundle bundle = new Bundle();
                bundle.putString(getString(R.string.tag_analytics_macro_source_screen), getString(R.string.tag_analytics_value_more_pages));
                // The cache-clear request (24) goes out before the logout request (23). Only the
                // logout request carries the source-screen bundle.
                sendToActivity(24, null);
                sendToActivity(23, bundle);
                Intent intent = new Intent(hostActivity, ReviewMainActivity.class);
                hostActivity.finish();
                hostActivity.startActivity(intent);
                getActivity().overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);

                dialog.dismiss();
            }
        });
        builder.setNegativeButton(getResources().getString(R.string.cancel_btn), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });

        AlertDialog dialog1 = builder.create();
        dialog1.show();
    }


    /**
     * Re-requests both page lists only when MainMenuTypeThree reports that the menu has just moved
     * to the More feature, so ordinary resumes reuse what is shown. Every resume asks for login
     * state and config, both as what 8 with different TAG values, and handleConfigMessage tells
     * them apart by TAG.
     */
    @Override
    public void onResume() {
        super.onResume();

        // The page handlers clear menuPositionSet when their replies arrive, so this refresh fires
        // once per menu selection.
        if (MainMenuTypeThree.menuPositionSet && MainMenuTypeThree.selectedFeatureId.equalsIgnoreCase(getActivity().getResources().getString(R.string.config_shop_more))) {
            sendToActivity(11, null);
            sendToActivity(38, null);
        }


        Bundle bundle1 = new Bundle();
        bundle1.putString("TAG", getResources().getString(R.string.is_user_loged_in));
        sendToActivity(8, bundle1);

        LogHelper.log("MorPg-onResume");
        Bundle bundleConfig = new Bundle();
        bundleConfig.putString("TAG", getResources().getString(R.string.config));
        sendToActivity(8, bundleConfig);

    }


    /**
     * Logout confirmation for a logged-in, non-preview user. OK shows the progress dialog and
     * sends only what 23 with the source screen, leaving preferences and the screen in place. The
     * progress dialog stays until the reply reaches handleLogoutMessage.
     */
    private void showGuestLogoutDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(hostActivity);
        builder.setMessage(getString(R.string.dialog_logout_message));
        builder.setPositiveButton(getString(R.string.Ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                progressDialog.setMessage(getResources().getString(R.string.please_wait));
                progressDialog.show();
                Bundle bundle = new Bundle();
                bundle.putString(getString(R.string.tag_analytics_macro_source_screen), getString(R.string.tag_analytics_value_more_pages));
                sendToActivity(23, bundle);
                dialog.dismiss();
            }
        });
        builder.setNegativeButton(getResources().getString(R.string.cancel_btn), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });
        AlertDialog dialog1 = builder.create();
        dialog1.show();
    }

    /**
     * Forwards a request code and an optional Bundle to the host, naming messenger as the reply
     * target. When the fragment is detached, getActivity is null and the request is dropped
     * without notice. A host that is not a ShopBaseActivity makes the cast throw
     * ClassCastException.
     */
    public void sendToActivity(int what, Bundle bundle) {

        if (getActivity() != null) {
            ShopBaseActivity mBaseActivity = (ShopBaseActivity) getActivity();
            mBaseActivity.sendMessageWithReply(what, bundle, messenger);
        }
    }

    /**
     * Routes each reply by its what code: 8 config or login state, 11 info pages, 23 logout, 24
     * cache clear, 34 header, 38 policy pages; other codes are ignored. These codes must match the
     * ones sent through sendToActivity. As a non-static inner class it keeps a reference to the
     * fragment for as long as messages are pending.
     */
    @SuppressLint("HandlerLeak")
    private class IncomingHandler extends Handler {


        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 8:
                    handleConfigMessage(msg);
                    break;
                case 11:
                    handleInfoPagesMessage(msg);
                    break;
                case 23:
                    handleLogoutMessage(msg);
                    break;
                case 24:
                    clearCachesMessage(msg);
                    break;
                case 34:
                    handleHeaderMessage(msg);
                    break;
                case 38:
                    handlePolicyPagesMessage(msg);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Applies the header reply. Two booleans show or hide the show-your-love row and the contact
     * row. Each title replaces the layout text only when its key is present, and a missing boolean
     * reads as false, which hides that row.
     */
    private void handleHeaderMessage(Message msg) {

        try {
            // Replies can arrive after the fragment detaches, when getString and getResources
            // would throw, so the reply is dropped.
            if(!isAdded()){
                return;
            }
            Bundle bundle = msg.getData();
            // A missing REQUEST_STATUS reads as false, leaving the header as it was.
            boolean requestStatus = bundle.getBoolean("REQUEST_STATUS");
            if (requestStatus) {
                boolean isContactUsVisible =bundle.getBoolean(getString(R.string.is_contact_us));
                if(bundle.getBoolean(getString(R.string.is_show_your_love))){
                    showLoveLayout.setVisibility(View.VISIBLE);
                    showLoveText.setVisibility(View.VISIBLE);
                }else {
                    showLoveLayout.setVisibility(View.GONE);
                    showLoveText.setVisibility(View.GONE);
                }

                if (bundle.containsKey(getString(R.string.tag_more_title))) {
                    moreTitleText.setText(bundle.getString(getString(R.string.tag_more_title)));
                }
                if (bundle.containsKey(getString(R.string.tag_info_title))) {
                    infoText.setText(bundle.getString(getString(R.string.tag_info_title)));
                }
                if (bundle.containsKey(getString(R.string.tag_show_love_title))) {
                    showLoveText.setText(bundle.getString(getString(R.string.tag_show_love_title)));
                }
                if (bundle.containsKey(getString(R.string.tag_showContactUs_title))) {
                    profileText.setText(bundle.getString(getString(R.string.tag_showContactUs_title)));
                }

                if(isContactUsVisible) {
                    contactUsLayout.setVisibility(View.VISIBLE);
                    profileText.setVisibility(View.VISIBLE);
                }else{
                    contactUsLayout.setVisibility(View.GONE);
                    profileText.setVisibility(View.GONE);
                }

            }
        } catch (Exception e) {
            new ExceptionReportTask(hostActivity, e, getResources().getString(R.string.app_id),
                    getResources().getString(R.string.api_key), getClass().getSimpleName()).execute();
        }

    }


    /**
     * Compares a fresh info-page response with the one last saved under PAGE_RESPONSE, then always
     * saves the fresh one. With no saved copy, it builds rows from the response. If they differ,
     * it parks the old saved list in AppState.productsJson, unless one is already parked, and
     * shows the banner, leaving the visible rows untouched. If they match, it rebuilds from the
     * parked list if there is one, else from the response.
     */
    private void handleInfoPagesMessage(Message msg) {
        try {

            // The menu flag is cleared before the attach check, so onResume's refresh does not
            // repeat even when this reply is dropped.
            if (MainMenuTypeThree.menuPositionSet) {
                MainMenuTypeThree.menuPositionSet = false;
            }

            if(!isAdded()){
               return;
            }
            Bundle bundle = msg.getData();
            boolean requestStatus = bundle.getBoolean("REQUEST_STATUS");

            if (requestStatus) {
                JSONArray jsonArray = null;
                String response = bundle.getString("TAG");

                String savedResponse = getPreference("PAGE_RESPONSE", "");

                if(TextUtils.isEmpty(savedResponse)){
                    jsonArray  = new JSONArray(response);
                    populatePages(jsonArray,getResources().getString(R.string.caller_info));
                }
                else if(!savedResponse.equals(response)){
                    // An already parked list is kept, so later changes do not overwrite it before
                    // the user taps the banner.
                    if(AppState.productsJson == null){
                        AppState.productsJson = new JSONArray(savedResponse);
                    }
                    newUpdatesText.setVisibility(View.VISIBLE);
                }else{
                    if(AppState.productsJson != null){
                        populatePages(AppState.productsJson,getResources().getString(R.string.caller_info));
                    }else{
                        jsonArray  = new JSONArray(response);
                        populatePages(jsonArray,getResources().getString(R.string.caller_info));
                    }
                }
                // Saved after the comparison, so the next reply is compared with this one and the
                // banner tap reads it.
                savePreference("PAGE_RESPONSE", response);
            } else {
                // On a failed request, rows already built stay visible; with none, the header,
                // container and spinner are hidden.
                if (infoContainer != null && infoContainer.getChildCount() > 0) {
                    infoContainer.setVisibility(View.VISIBLE);
                    infoText.setVisibility(View.VISIBLE);
                } else {
                    infoText.setVisibility(View.GONE);
                    infoContainer.setVisibility(View.GONE);
                    infoProgressBar.setVisibility(View.GONE);
                }
            }
        } catch (Exception e) {
            new ExceptionReportTask(hostActivity, e, getResources().getString(R.string.app_id),
                    getResources().getString(R.string.api_key), getClass().getSimpleName()).execute();
        }

    }


    /**
     * Same comparison as handleInfoPagesMessage, applied to policy pages through
     * POLICIES_RESPONSE, AppState.categoriesJson and moreContainer.
     */
    private void handlePolicyPagesMessage(Message msg) {

        try {
            if(MainMenuTypeThree.menuPositionSet) {
                MainMenuTypeThree.menuPositionSet = false;
            }
            if(!isAdded()){
                return;
            }
            Bundle bundle = msg.getData();
            boolean requestStatus = bundle.getBoolean("REQUEST_STATUS");
            if (requestStatus) {

                String response = bundle.getString("TAG");
                JSONArray jsonArray = null;

                String savedResponse = getPreference("POLICIES_RESPONSE", "");

                if(TextUtils.isEmpty(savedResponse)){
                    jsonArray  = new JSONArray(response);
                    populatePages(jsonArray,getResources().getString(R.string.caller_more));
                }
                else if(!savedResponse.equals(response)){
                    if(AppState.categoriesJson == null){
                        AppState.categoriesJson = new JSONArray(savedResponse);
                    }
                    newUpdatesText.setVisibility(View.VISIBLE);
                }else{
                    if(AppState.categoriesJson != null){
                        populatePages(AppState.categoriesJson,getResources().getString(R.string.caller_more));
                    }else{
                        jsonArray  = new JSONArray(response);
                        populatePages(jsonArray,getResources().getString(R.string.caller_more));
                    }
                }
                savePreference("POLICIES_RESPONSE", response);

            } else {
                // Failed request: keep existing policy rows visible and hide the spinner, or hide
                // the whole section when it has no rows.
                if (moreContainer != null && moreContainer.getChildCount() > 0) {
                    moreContainer.setVisibility(View.VISIBLE);
                    moreTitleText.setVisibility(View.VISIBLE);
                    moreProgressBar.setVisibility(View.GONE);
                } else {
                    moreTitleText.setVisibility(View.GONE);
                    moreContainer.setVisibility(View.GONE);
                    moreProgressBar.setVisibility(View.GONE);
                }
            }
        } catch (Exception e) {
            new ExceptionReportTask(hostActivity, e, getResources().getString(R.string.app_id),
                    getResources().getString(R.string.api_key), getClass().getSimpleName()).execute();
        }

    }


    /**
     * Handles both kinds of what 8 reply. Outside preview, any reply carrying is_user_loged_in
     * updates isLoggedIn and the login label. Only a reply whose TAG equals the config string is
     * parsed as JSON for the share text and, outside preview, for the login-row and guest flags.
     */
    private void handleConfigMessage(Message msg) {

        try {
            if(!isAdded()){
                return;
            }
            Bundle bundle = msg.getData();
            boolean requestStatus = bundle.getBoolean("REQUEST_STATUS");
            if (requestStatus) {
                if (!isPreview) {
                        if ( bundle.containsKey(getString(R.string.is_user_loged_in)) ) {
                            isLoggedIn = bundle.getBoolean(getString(R.string.is_user_loged_in));
                        }
                        // Only the logged-out branch touches the arrow, so a logged-in state here
                        // leaves the arrow as it was.
                        if (isLoggedIn) {
                        logoutText.setText(getString(R.string.logout));
                    } else {
                        logoutText.setText(getString(R.string.title_login));
                        loginArrow.setVisibility(View.VISIBLE);
                    }
                }
                if (bundle.containsKey("TAG") && bundle.getString("TAG").equalsIgnoreCase(getResources().getString(R.string.config))) {
                    String config = bundle.getString(getString(R.string.config));
                    JSONObject jsonObject = new JSONObject(config);
                    // JSONObject getString and getBoolean throw for missing keys, so a config
                    // without share_app skips the remaining steps and is reported.
                    shareText = jsonObject.getString(getString(R.string.share_app));
                    if (!isPreview) {
                        boolean isLoginButtonRequired = jsonObject.getBoolean(getString(R.string.is_login_btn_req));
                        isGuestLoginAllowed = jsonObject.getBoolean(getString(R.string.guest_login));
                        // The row is looked up again because onCreateView kept it only in a local
                        // variable.
                        RelativeLayout layout_logout = (RelativeLayout) rootView.findViewById(R.id.layout_logout);
                        if (isLoginButtonRequired) {
                            layout_logout.setVisibility(View.VISIBLE);
                        } else {
                            layout_logout.setVisibility(View.GONE);
                        }
                  }


                }
            }
        } catch (Exception e) {
            new ExceptionReportTask(hostActivity, e, getResources().getString(R.string.app_id),
                    getResources().getString(R.string.api_key), getClass().getSimpleName()).execute();
        }

    }

    /**
     * Empties the static products, customBanners and smartBanners lists held by HomeFragment. The
     * clearing runs whether or not this fragment is attached; only the error report checks
     * isAdded.
     */
    private void clearCachesMessage(Message msg) {

        try {
            msg.getData();

            // release the cached home page lists
                HomeFragment.products.clear();
                HomeFragment.customBanners.clear();
                HomeFragment.smartBanners.clear();
                HomeFragment.products.clear();


        } catch (Exception e) {
            if(isAdded()) {
                new ExceptionReportTask(hostActivity, e, getResources().getString(R.string.app_id),
                        getResources().getString(R.string.api_key), getClass().getSimpleName()).execute();
            }
        }

    }

    /**
     * Dismisses the progress dialog first, whether the request succeeded or failed, so the user is
     * not left behind it. On success it refreshes the cart badge and reads the new login state.
     * When the user is now logged out and the app is not a preview app, it logs the Intercom user
     * out and registers an anonymous one, then shows the login label and arrow.
     */
    private void handleLogoutMessage(Message msg) {

        try {
            Bundle bundle = msg.getData();
            boolean requestStatus = bundle.getBoolean("REQUEST_STATUS");

            progressDialog.dismiss();

            if (requestStatus) {
                mainMenu.refreshCartBadge();
                if ( bundle.containsKey(getString(R.string.is_user_loged_in)) ) {
                    isLoggedIn = bundle.getBoolean(getString(R.string.is_user_loged_in));
                }
                if (isLoggedIn) {
                    logoutText.setText(getString(R.string.logout));
                    loginArrow.setVisibility(View.GONE);
                } else {
                    if (!AppGlobals.clientInfo.is_preview_app()) {
                        // registerUnidentifiedUser follows logout so that Intercom still has a
                        // user registered after the identified user is cleared.
                        Intercom.client().logout();
                        Intercom.client().registerUnidentifiedUser();
                    }
                    logoutText.setText(getString(R.string.title_login));
                    loginArrow.setVisibility(View.VISIBLE);
                }
            }
        } catch (Exception e) {
           if(isAdded()) {
               new ExceptionReportTask(hostActivity, e, getResources().getString(R.string.app_id),
                       getResources().getString(R.string.api_key), getClass().getSimpleName()).execute();
           }
        }

    }

    /**
     * Rebuilds one section from a JSON array. The caller string, compared ignoring case, picks the
     * section: caller_info targets infoContainer and caller_more targets moreContainer. The
     * section is cleared first, one row is added per usable entry, and the final row count sets
     * the visibility of the section's header, container and spinner.
     */
    private void populatePages( JSONArray infoPageJson,String caller) {
        LogHelper.log("MorPg-initInfoPages");

        if (caller.equalsIgnoreCase(getResources().getString(R.string.caller_info))) {
            infoContainer.removeAllViews();
        }
        if (caller.equalsIgnoreCase(getResources().getString(R.string.caller_more))) {
            moreContainer.removeAllViews();
        }


        for (int i = 0; i < infoPageJson.length(); i++) {
            // Each entry has its own try, so a malformed entry is reported and skipped while the
            // rest still build.
            try {
                String tagName = "";
                JSONObject moreObject = infoPageJson.getJSONObject(i);
                boolean isValid = false;
                // An entry is usable if it has a non-empty url, body_html or body, checked in that
                // order. Only url entries get the customtabview tag, which sends them to a Custom
                // Tab; every other usable entry opens MainActivityContainer. Example: {url:"",
                // body:"x"} is usable and untagged.
                if (moreObject.has("url") && !TextUtils.isEmpty(moreObject.getString("url"))) {
                    String url = moreObject.getString("url");
                    tagName = getString(R.string.customtabview);
                    isValid = true;
                } else if (moreObject.has("body_html") && !TextUtils.isEmpty(moreObject.getString("body_html"))) {
                    String body_html = moreObject.getString("body_html");
                    isValid = true;
                } else if (moreObject.has("body") && !TextUtils.isEmpty(moreObject.getString("body"))) {
                    String body = moreObject.getString("body");
                    isValid = true;
                }
                if(isValid){
                    final View view = inflater.inflate(R.layout.more_list_item, null);
                    final TextView titleView = (TextView) view.findViewById(R.id.more_list_item_TextView);

                    // The divider is hidden on the row built from the array's last index; this
                    // depends on array position, not on how many rows were added.
                    if (infoPageJson != null && i == infoPageJson.length() - 1) {
                        TextView textView = (TextView) view.findViewById(R.id.more_list_item_divider_TextView);
                        textView.setVisibility(View.GONE);
                    }

                    currentTitle = "";

                    // Without a title key the row keeps the layout's default text; a key holding
                    // an empty string or the text null gives a blank title. Titles are rendered as
                    // HTML.
                    if (moreObject.has("title")) {
                        currentTitle = moreObject.getString("title");
                        if (!TextUtils.isEmpty(currentTitle) && !currentTitle.toString().equals("null")) {
                            titleView.setText(Html.fromHtml(currentTitle));
                        } else {
                            currentTitle = "";
                            titleView.setText(currentTitle);
                        }
                    }
                    // Held in a final local so the click listener can read this entry when tapped.
                    final JSONObject item = moreObject;
                    view.setTag(tagName);

                    view.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            try {
                                LogHelper.log("MorPg-infoView-setOnClickListener");
                                String viewType = (String) v.getTag();
                                // Every row tap logs the webview screen; only Custom Tab rows also
                                // log a More-page click with their displayed title.
                                trackScreen(getString(R.string.tag_analytics_webview));
                                if (!TextUtils.isEmpty(viewType) && viewType.equalsIgnoreCase(getString(R.string.customtabview))) {
                                    trackMoreClick(titleView.getText().toString());
                                    // The URL goes through appUtils.prepareUrl before parsing. The
                                    // tab uses the theme color for its toolbar, shows the page
                                    // title, takes back_arrow as its close icon, and adds the
                                    // default share item.
                                    Uri uri = Uri.parse(appUtils.prepareUrl(item.getString("url")));
                                    CustomTabsIntent.Builder intentBuilder = new CustomTabsIntent.Builder();
                                    intentBuilder.setToolbarColor(appUtils.getThemeColor());
                                    intentBuilder.setShowTitle(true);
                                    intentBuilder.setCloseButtonIcon(BitmapFactory.decodeResource(getResources(), R.drawable.back_arrow));
                                    intentBuilder.addDefaultShareMenuItem();
                                    CustomTabsIntent customTabsIntent = intentBuilder.build();
                                    customTabsIntent.launchUrl(getActivity(), uri);
                                    hostActivity.overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
                                } else {
                                    // Non-URL entries go to MainActivityContainer as the JSON
                                    // string extra feature_details. It holds the title as
                                    // feature_name (empty if absent), container_id 3, and the
                                    // whole entry as elements_json.
                                    JSONObject moreFragmentArgs = new JSONObject();
                                    if (item.has("title")) {
                                        moreFragmentArgs.put("feature_name", item.getString("title"));
                                    } else {
                                        moreFragmentArgs.put("feature_name", "");
                                    }
                                    moreFragmentArgs.put("container_id", "3");
                                    moreFragmentArgs.put("elements_json", item);
                                    Intent intentToMoreViewContainer = new Intent(getActivity().getApplicationContext(), MainActivityContainer.class);
                                    intentToMoreViewContainer.putExtra("feature_details", moreFragmentArgs.toString());
                                    getActivity().startActivity(intentToMoreViewContainer);
                                    getActivity().overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
                                }
                            } catch (Exception e) {
                                new ExceptionReportTask(getActivity(), e, getResources().getString(R.string.app_id),
                                        getResources().getString(R.string.api_key), getClass().getSimpleName()).execute();
                            }

                        }
                    });
                    if(caller.equalsIgnoreCase(getResources().getString(R.string.caller_info))) {
                        infoContainer.addView(view);
                    }

                    if(caller.equalsIgnoreCase(getResources().getString(R.string.caller_more))) {
                        moreContainer.addView(view);
                    }
                }
            } catch (Exception e) {
                new ExceptionReportTask(getActivity(), e, getResources().getString(R.string.app_id),
                        getResources().getString(R.string.api_key), getClass().getSimpleName()).execute();
            }
        }

        // Example: an info array of three entries where only one is usable gives one child, so the
        // header and container show and the spinner hides; zero usable entries hide all three.
        if (caller.equalsIgnoreCase(getResources().getString(R.string.caller_info))) {
            if (infoContainer != null && infoContainer.getChildCount() > 0) {
                infoContainer.setVisibility(View.VISIBLE);
                infoText.setVisibility(View.VISIBLE);
                infoProgressBar.setVisibility(View.GONE);
            } else {
                infoContainer.setVisibility(View.GONE);
                infoText.setVisibility(View.GONE);
                infoProgressBar.setVisibility(View.GONE);
            }
        }

        if (caller.equalsIgnoreCase(getResources().getString(R.string.caller_more))) {
            if (moreContainer != null && moreContainer.getChildCount() > 0) {
                moreContainer.setVisibility(View.VISIBLE);
                moreTitleText.setVisibility(View.VISIBLE);
                moreProgressBar.setVisibility(View.GONE);
            } else {
                moreTitleText.setVisibility(View.GONE);
                moreContainer.setVisibility(View.GONE);
                moreProgressBar.setVisibility(View.GONE);
            }
        }
    }
    /**
     * Adds nothing beyond the parent's onDestroyView; the view fields keep their references
     * afterward.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }


}
