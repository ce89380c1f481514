/*
 * Shows the signed-in user's saved (wish-list) products in a RecyclerView, and on some host
 * screens a second "My Account" tab that holds either a WebView or native links. All server work
 * goes through the host activity: sendRequest passes a request code, a Bundle and this fragment's
 * Messenger, and WishListHandler routes each reply by code. Code 10 covers list refresh and
 * removal, 9 covers add to cart, and 15 covers account settings. The fields pendingPosition,
 * selectedPosition and loadingWishList carry state from a click to its later reply. Together they
 * let a successful add-to-cart remove the same row, and let onResume hold back a refresh while an
 * add is in flight.
 */
package elvidor.android.app.home;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import elvidor.android.app.R;
import elvidor.android.app.activities.MainActivityContainer;
import elvidor.android.app.activities.MyAddressesActivity;
import elvidor.android.app.activities.MyOrdersActivity;
import elvidor.android.app.activities.ProductDetailsActivity;
import elvidor.android.app.activities.SettingsActivity;
import elvidor.android.app.activities.ShopBaseActivity;
import elvidor.android.app.core.ActionListener;
import elvidor.android.app.core.AppDispatcher;
import elvidor.android.app.core.LogHelper;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import org.json.JSONObject;

import privaza.android.baselib.CartStore;
import privaza.android.baselib.core.AppGlobals;
import privaza.android.baselib.core.AppState;
import privaza.android.baselib.core.ExceptionReportTask;
import privaza.android.baselib.core.Logger;
import privaza.android.baselib.core.AppFunctions;
import privaza.android.baselib.customView.FlowLayout;
import privaza.android.baselib.customView.ListItemDecoration;
import privaza.android.baselib.model.ImageConfigModel;
import privaza.android.baselib.model.ImageInfo;
import privaza.android.baselib.model.ProductModel;
import privaza.android.baselib.model.ProductOptions;
import privaza.android.baselib.model.ShoppingCartItem;
import privaza.android.baselib.model.Variant;
import privaza.android.baselib.model.WishListItem;

/**
 * Fragment body; members such as activity, networkUtil, priceFormatter and showMessage are not
 * declared here, so they come from the CartStore superclass chain and must be ready by
 * onCreateView.
 */
public class WishListFragment extends CartStore {
    /**
     * Prefix joined to every LogHelper message from this fragment, such as "FavPg-onResume".
     */
    private String logTag = "FavPg-";
    /**
     * Set only from the "page_position" argument in onCreateView.
     */
    int pagePosition = -1;
    private TextView favoriteTab = null, myAccountTab = null;
    private RecyclerView recyclerView = null;
    private LinearLayoutManager layoutManager = null;
    /**
     * Updated from successful wish-list replies and true when the key is missing; when false,
     * bindItem and the variant chooser skip variants that check quantity and have quantity below
     * 1.
     */
    private boolean showOutOfStock = true;
    private LinearLayout myAccountLayout = null;
    /**
     * Replaced on every reloadWishList from AppState; the adapter indexes it by adapter position.
     * It is null until the first reload, which getItemCount tolerates but showFavorites does not.
     */
    private ArrayList<WishListItem> wishList = null;
    private RemoveItemClickListener removeItemListener = null;
    private AddToCartClickListener addToCartListener = null;
    private WishListAdapter adapter = null;
    /**
     * Reply address passed with every request so answers come back to WishListHandler on the
     * thread that built it.
     */
    private Messenger messenger;
    /**
     * Set from the account reply, and true when that reply lacks the key.
     */
    private boolean showMyAccount = true;
    private WebView myAccountWebView;
    RelativeLayout transparentView;
    private ProgressBar myAccountProgressBar;
    private RelativeLayout emptyFavoriteLayout, buttonsLayout, accountContainer;
    private View rootView = null;
    LayoutInflater inflater = null;
    /**
     * Holds the tab's unselected colour, read before onCreateView recolours favoriteTab, so that
     * the deselected tab can be restored.
     */
    int defaultTextColor = 0;
    private ActionListener containerActivity;
    /**
     * Row index of the last removal request; handleWishListMessage uses it for notifyItemRemoved
     * when the reply arrives.
     */
    private int selectedPosition;
    /**
     * Static, so each new instance replaces the one list that every instance shares.
     */
    public static ArrayList<ProductModel> products;
    private AppDispatcher appManager;
    private AppState dataManager;
    /**
     * Row whose add-to-cart request is in flight, or -1 for none. On a successful add the row is
     * removed from the wish list, and while it is set onResume skips requestWishListUpdate.
     */
    private int pendingPosition = -1;
    private ProgressDialog progressDialog = null;
    /**
     * Read by showEmptyView so the empty-favourites panel is not shown over the account tab.
     */
    private boolean myAccountSelected = false;
    /**
     * True from sending a refresh request 10 until its reply is handled; while true, add-to-cart
     * clicks are refused.
     */
    private boolean loadingWishList = false;
    /**
     * When true, the next refresh reply clicks the host activity's btn_add_to_cart view and then
     * clears the flag.
     */
    private boolean addToCartPending = false;
    /**
     * When not -1, the next add-to-cart click uses this row instead of the button's tag, and the
     * value is then cleared.
     */
    private int pendingAddPosition = -1;
    private ScrollView myAccountScrollView;
    private TextView dividerView;

    /**
     * Resets the shared static products list each time an instance is created.
     */
    public WishListFragment() {
        products = new ArrayList<ProductModel>();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        LogHelper.log(logTag + "onCreateView");
        // Non-cancelable so the user cannot dismiss the wait dialog while an add-to-cart request
        // is open; handleAddToCartMessage dismisses it.
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setCancelable(false);
        // Must exist before sendRequest(15) at the end of this method, or the reply target would
        // be null.
        messenger = new Messenger(new WishListHandler());
        // Requires the fragment to be created with arguments; a missing Bundle throws here.
        pagePosition = getArguments().getInt("page_position");
        this.inflater = inflater;
        // Host activity must implement ActionListener; handleAddToCartMessage calls
        // refreshCartBadge on it.
        containerActivity = (ActionListener) activity;
        rootView = this.inflater.inflate(R.layout.profile_page, null);
        appManager = AppDispatcher.getInstance(activity);
        dataManager = AppState.getInstance(activity);
        removeItemListener = new RemoveItemClickListener();
        addToCartListener = new AddToCartClickListener();
        this.myAccountScrollView = (ScrollView) rootView.findViewById(R.id.profile_page_scrollview);
        // Adapter is attached before wishList is loaded; getItemCount reports 0 until
        // reloadWishList fills the list.
        this.adapter = new WishListAdapter(getActivity());
        layoutManager = new LinearLayoutManager(getActivity());
        transparentView = (RelativeLayout) rootView.findViewById(R.id.product_details_transparent_view);
        this.recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclelist_layout_favorite);
        // Stops the list from taking part in nested scrolling, so it scrolls with its parent
        // layout rather than on its own.
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.addItemDecoration(new ListItemDecoration(activity));
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(adapter);
        this.myAccountLayout = (LinearLayout) rootView.findViewById(R.id.layout_my_account);
        this.accountContainer = (RelativeLayout) rootView.findViewById(R.id.profile_page_my_account_RelativeLayout);
        this.buttonsLayout = (RelativeLayout) rootView.findViewById(R.id.layout_buttons);
        this.dividerView = (TextView) rootView.findViewById(R.id.txtView_divider);
        this.recyclerView.setVisibility(View.VISIBLE);
        this.emptyFavoriteLayout = (RelativeLayout) rootView.findViewById(R.id.profile_page_fav_empty_RelativeLayout);
        this.favoriteTab = (TextView) rootView.findViewById(R.id.txtView_Favorite);
        // Read before the next line recolours the tab, otherwise the selected colour would be
        // stored as the default.
        this.defaultTextColor = this.favoriteTab.getTextColors().getDefaultColor();
        this.favoriteTab.setTextColor(getResources().getColor(R.color.title_background_color));
        this.favoriteTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogHelper.log(logTag + "mTxtFavorite-setOnClickListener");
                myAccountSelected = false;
                showFavorites();
            }
        });
        this.myAccountTab = (TextView) rootView.findViewById(R.id.txtView_My_Account);
        // Tabs and account panels appear only when the host activity's simple name is
        // MainMenuTypeThree, matched case-insensitively; on any other host only the favourites
        // list remains.
        if(!getActivity().getClass().getSimpleName().equalsIgnoreCase("MainMenuTypeThree")){
            this.myAccountTab.setVisibility(View.GONE);
            this.dividerView.setVisibility(View.GONE);
            this.favoriteTab.setVisibility(View.GONE);
            this.myAccountScrollView.setVisibility(View.GONE);
            this.myAccountLayout.setVisibility(View.GONE);
            this.accountContainer.setVisibility(View.GONE);
            this.buttonsLayout.setVisibility(View.GONE);
        }
        // Switching to the account tab hides both the list and the empty panel, and swaps the two
        // tab colours.
        this.myAccountTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                myAccountSelected = true;
                recyclerView.setVisibility(View.GONE);
                showMyAccountView();
                emptyFavoriteLayout.setVisibility(View.GONE);
                myAccountTab.setTextColor(getResources().getColor(R.color.title_background_color));
                favoriteTab.setTextColor(defaultTextColor);
            }
        });
        // The client setting picks the account UI: a WebView whose URL arrives later in the
        // account reply, or native rows that open activities.
        if (AppGlobals.clientInfo.is_myaccount_webview())
            setupMyAccountWebView();
        else
            setupAccountLinks();

        // When hosted by MainActivityContainer, the host is told the fragment is back and the
        // screen view is logged; any failure is reported, not thrown, so view creation still
        // completes.
        try {
            if (getActivity().getClass().getSimpleName().equalsIgnoreCase("MainActivityContainer")) {
                ((MainActivityContainer) getActivity()).onFragmentReturned(this);
                onScreenShown();
            }
        } catch (Exception e) {
            new ExceptionReportTask(activity, e, getResources().getString(R.string.app_id), getResources().getString(R.string.api_key), this.getClass().getSimpleName()).execute();
        }
        // Asks the host for account settings; handleAccountMessage applies the reply, and in
        // WebView mode that reply also supplies the URL to load.
        sendRequest(15, null);
        return rootView;
    }

    /**
     * Public hook that hosts call when this page becomes visible, so the screen event is logged.
     */
    public void onScreenShown() {
        trackFavoriteScreen();
    }

    /**
     * Builds an analytics JSON with feature name and action, plus a macro map holding the platform
     * value, and logs it as a screen event; errors are sent to ExceptionReportTask.
     */
    private void trackFavoriteScreen() {
        try {
            AppFunctions plobalAnalyticsFunctions = AppFunctions.getInstance(getActivity());
            JSONObject content = new JSONObject();
            String featureName = getString(R.string.tag_analytics_favorite);
            content.put(getString(R.string.tag_analytics_feature_name), featureName);
            content.put(getString(R.string.tag_analytics_action), getString(R.string.tag_analytics_screens));
            HashMap<String, Object> macrosMap = new HashMap<String, Object>();
            macrosMap.put(getString(R.string.tag_analytics_macro_platform), getString(R.string.tag_analytics_macro_value_platform));
            plobalAnalyticsFunctions.logScreenEvent(macrosMap, content);
        } catch (Exception e) {
            new ExceptionReportTask(getActivity(), e, AppGlobals.clientInfo.getApp_id(), "", this.getClass().getSimpleName()).execute();
        }
    }

    /**
     * Only the id "Favorite", matched case-insensitively, switches back to the list; other ids are
     * ignored.
     */
    public void onSectionSelected(String id) {
        if (id.equalsIgnoreCase("Favorite")) {
            myAccountSelected = false;
            showFavorites();
        }
    }

    /**
     * Shows the account container in WebView mode, or the scroll view and native link layout
     * otherwise, mirroring hideMyAccountView.
     */
    private void showMyAccountView() {
        if (AppGlobals.clientInfo.is_myaccount_webview()) {
            this.accountContainer.setVisibility(View.VISIBLE);
        } else {
            this.myAccountScrollView.setVisibility(View.VISIBLE);
            this.myAccountLayout.setVisibility(View.VISIBLE);
        }
    }

    private void hideMyAccountView() {
        if (AppGlobals.clientInfo.is_myaccount_webview()) {
            this.accountContainer.setVisibility(View.GONE);
        } else {
            this.myAccountLayout.setVisibility(View.GONE);
            this.myAccountScrollView.setVisibility(View.GONE);
        }
    }

    /**
     * Calls wishList.size() unguarded, so it relies on reloadWishList having run (onResume does
     * this) before a tab click or onSectionSelected.
     */
    public void showFavorites() {
        recyclerView.setVisibility(View.VISIBLE);
        hideMyAccountView();
        adapter.notifyDataSetChanged();
        if (wishList.size() == 0)
            showEmptyView();
        this.favoriteTab.setTextColor(getResources().getColor(R.color.title_background_color));
        this.myAccountTab.setTextColor(defaultTextColor);
    }

    /**
     * Shows the locally stored list at once, then on one platform asks the server for a fresh
     * copy.
     */
    private void requestWishListUpdate() {
        LogHelper.log(logTag + "updateWishList");
        reloadWishList();
        boolean isShopifyPlatform = false;
        // Only for the platform string compared here, and only while networkUtil reports a
        // connection, does the fragment block the screen and request a server refresh; every other
        // case relies on the local copy alone.
        if (!TextUtils.isEmpty(AppGlobals.clientInfo.getPlatform()) && (AppGlobals.clientInfo.getPlatform().equalsIgnoreCase("shopify"))) {
            isShopifyPlatform = this.networkUtil.isConnected();
        }

        if (isShopifyPlatform) {
            // The transparent overlay stays up until handleWishListMessage's finally block hides
            // it.
            transparentView.setVisibility(View.VISIBLE);
            loadingWishList = true;
            Bundle bundle = new Bundle();
            bundle.putString("TAG", getString(R.string.list));
            // Sends the current local list under TAG "list" so the host can reconcile it; the
            // reply comes back as request code 10.
            bundle.putSerializable(getString(R.string.wish_list), wishList);
            sendRequest(10, bundle);
        }
    }

    /**
     * Configures the account WebView once; JavaScript is on and the user agent gains the
     * native_useragent suffix. The URL is loaded later in handleAccountMessage.
     */
    private void setupMyAccountWebView() {
        LogHelper.log(logTag + "initMyAccountWebView");
        this.myAccountProgressBar = (ProgressBar) rootView.findViewById(R.id.profile_page_my_account_progressBar);
        this.myAccountWebView = (WebView) rootView.findViewById(R.id.profile_page_my_account_webview);
        this.myAccountWebView.getSettings().setJavaScriptEnabled(true);
        myAccountWebView.getSettings().setUserAgentString(myAccountWebView.getSettings().getUserAgentString() + " " + getString(R.string.native_useragent));
        // The progress bar stays visible until a page finishes loading, and only then is the
        // WebView revealed.
        myAccountWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                myAccountProgressBar.setVisibility(View.GONE);
                myAccountWebView.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Wires the three native account rows, orders, addresses and settings, to open their
     * activities; each Intent is built with the application context.
     */
    private void setupAccountLinks() {
        RelativeLayout myOrders = (RelativeLayout) rootView.findViewById(R.id.layout_my_orders);
        myOrders.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(v.getContext().getApplicationContext(), MyOrdersActivity.class);
                startActivity(intent);
            }
        });
        RelativeLayout myAddresses = (RelativeLayout) rootView.findViewById(R.id.layout_my_addresses);
        myAddresses.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(v.getContext().getApplicationContext(), MyAddressesActivity.class);
                startActivity(intent);
            }
        });
        RelativeLayout myAccount = (RelativeLayout) rootView.findViewById(R.id.layout_my_settings);
        myAccount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(v.getContext().getApplicationContext(), SettingsActivity.class);
                startActivity(intent);
            }
        });
    }

    /**
     * Each return to the screen refreshes the list unless an add-to-cart is awaiting its reply,
     * because a refresh then would race the removal that follows a successful add.
     */
    @Override
    public void onResume() {
        super.onResume();
        LogHelper.log(logTag + "onResume");
        // Clears any overlay left up from a request whose reply was not handled while the fragment
        // was in the background.
        transparentView.setVisibility(View.GONE);
        if (pendingPosition == -1)
            requestWishListUpdate();

        // The dirty flag is only reset here; the refresh above happens whether or not it was set.
        if (dataManager.isWishListDirty()) {
            dataManager.setWishListDirty(false);
        }
    }

    /**
     * Hides the list; the empty-favourites panel appears only while the favourites tab is the
     * selected one.
     */
    void showEmptyView() {
        recyclerView.setVisibility(View.GONE);
        if (this.myAccountSelected)
            this.emptyFavoriteLayout.setVisibility(View.GONE);
        else
            this.emptyFavoriteLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Pulls the current list from AppState. A non-empty list rebinds the adapter (recreating it if
     * it is missing) and shows the list; a null or empty list shows the empty state instead.
     */
    void reloadWishList() {
        wishList = dataManager.getWishList();
        if (wishList != null && wishList.size() > 0) {
            if (adapter == null) {
                this.adapter = new WishListAdapter(getActivity());
                recyclerView.setLayoutManager(layoutManager);
                recyclerView.setAdapter(adapter);
            } else {
                adapter.notifyDataSetChanged();
            }
            this.recyclerView.setVisibility(View.VISIBLE);
            emptyFavoriteLayout.setVisibility(View.GONE);
        } else {
            showEmptyView();
        }
        // Always hides the overlay, so any path that reloads also unblocks the screen.
        this.transparentView.setVisibility(View.GONE);
    }

    /**
     * Only records the row and sends the request; the row leaves the list when
     * handleWishListMessage gets the reply. Example: tapping remove on row 2 and confirming leads
     * to removeWishListItem(2, false), which stores selectedPosition 2, sends request 10 and shows
     * the removal toast.
     */
    private void removeWishListItem(int position, boolean fromCartPage) {
        this.selectedPosition = position;
        WishListItem item = wishList.get(position);
        Bundle bundle = new Bundle();
        bundle.putString("TAG", getString(R.string.add));
        bundle.putSerializable(getString(R.string.wish_list), item.getProduct());
        // The analytics flag is true only for user-started removals; a removal that follows a
        // successful add-to-cart passes false.
        bundle.putBoolean(getString(R.string.send_remove_from_cart_analytics), fromCartPage ? false : true);
        //analytics
        String featureName = getString(R.string.tag_analytics_favorite);
        bundle.putString(getString(R.string.tag_analytics_feature_name), featureName);
        sendRequest(10, bundle);
        // Removals triggered after adding to cart stay silent; only user-started ones show a
        // message.
        if (!fromCartPage) {
            String msg = getResources().getString(R.string.remove_from_wishlist);
            showMessage(msg);

        }
    }

    /**
     * Ignores replies when the fragment is detached or REQUEST_STATUS is false. Otherwise it shows
     * or hides the account UI and, in WebView mode, loads the URL carried under TAG.
     */
    private void handleAccountMessage(Message msg) {
        try {
            if (isAdded()) {
                Bundle data = msg.getData();
                if (data.getBoolean("REQUEST_STATUS")) {
                    showMyAccount = data.getBoolean(getString(R.string.tag_my_account_show), true);
                    if (showMyAccount) {
                        this.buttonsLayout.setVisibility(View.VISIBLE);
                        if (AppGlobals.clientInfo.is_myaccount_webview()) {
                            String url = data.getString("TAG");
                            myAccountWebView.loadUrl(url);
                        }else{
                            this.myAccountLayout.setVisibility(View.GONE);
                            this.myAccountScrollView.setVisibility(View.GONE);
                        }
                        // Same host-name test as in onCreateView, so on any other host the account
                        // views stay hidden even when the reply allows them.
                        if(!getActivity().getClass().getSimpleName().equalsIgnoreCase("MainMenuTypeThree")){
                            this.myAccountLayout.setVisibility(View.GONE);
                            this.myAccountScrollView.setVisibility(View.GONE);
                            this.accountContainer.setVisibility(View.GONE);
                            this.buttonsLayout.setVisibility(View.GONE);
                        }
                    } else {
                        this.accountContainer.setVisibility(View.GONE);
                        this.myAccountLayout.setVisibility(View.GONE);
                        this.myAccountScrollView.setVisibility(View.GONE);
                        this.buttonsLayout.setVisibility(View.GONE);
                    }
                }
            }
        } catch (Exception e) {
            new ExceptionReportTask(activity, e, getResources().getString(R.string.app_id), getResources().getString(R.string.api_key), this.getClass().getSimpleName()).execute();
        }
    }

    /**
     * Has two branches. An attached fragment with a reply that lacks "wishlistUpdated" is treated
     * as a removal and animates the removed row; any other reply is treated as a refresh, which
     * also ends loadingWishList.
     */
    private void handleWishListMessage(Message msg) {
        try {
            Bundle data = msg.getData();
            if (isAdded() && !data.containsKey("wishlistUpdated")) {
                if (data.getBoolean("REQUEST_STATUS")) {
                    showOutOfStock = data.getBoolean(getString(R.string.json_key_show_out_of_stock_products), true);
                    // Relies on selectedPosition from the matching removeWishListItem call; a
                    // reply for an earlier removal would animate the current value instead.
                    adapter.notifyItemRemoved(selectedPosition);
                    if (wishList.size() == 0)
                        showEmptyView();
                    else
                        adapter.refresh();
                }
            } else {
                // Cleared before the status check, so a failed refresh also lets add-to-cart
                // clicks through again.
                loadingWishList = false;
                if (data.getBoolean("REQUEST_STATUS")) {
                    adapter.notifyDataSetChanged();
                    if (wishList.size() == 0)
                        showEmptyView();
                    else
                        adapter.refresh();
                }
                // Replays a deferred add-to-cart by clicking the host's btn_add_to_cart view once
                // the refresh has finished.
                if (addToCartPending) {
                    addToCartPending = false;
                    ((Button) getActivity().findViewById(R.id.btn_add_to_cart)).performClick();
                }
            }
        } catch (Exception e) {
            new ExceptionReportTask(activity, e, getResources().getString(R.string.app_id), getResources().getString(R.string.api_key), this.getClass().getSimpleName()).execute();
        } finally {
            // Runs even after an exception, so the list is rebuilt from AppState and the overlay
            // is always removed.
            this.reloadWishList();
            this.transparentView.setVisibility(View.GONE);
        }
    }

    /**
     * Requests made while the fragment is detached are dropped without notice; the host must be a
     * ShopBaseActivity.
     */
    public void sendRequest(int tag, Bundle data) {
        if (getActivity() != null) {
            ((ShopBaseActivity) getActivity()).sendMessageWithReply(tag, data, this.messenger);
        }
    }

    /**
     * Handles add-to-cart replies. It closes the wait dialog and refreshes the cart badge whatever
     * the status. A successful "add" then removes the row held in pendingPosition from the wish
     * list. Example: adding row 3 sets pendingPosition to 3, and a successful reply calls
     * removeWishListItem(3, true) and clears it to -1.
     */
    private void handleAddToCartMessage(Message msg) {
        try {
            if (progressDialog != null || progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            Bundle data = msg.getData();
            boolean status = data.getBoolean("REQUEST_STATUS");
            containerActivity.refreshCartBadge();
            if (data.containsKey("TAG")) {
                if (data.getString("TAG").equalsIgnoreCase(getString(R.string.add))) {
                    if (status) {
                        this.adapter.refresh();
                        if (wishList.size() == 0)
                            showEmptyView();
                        if (pendingPosition != -1) {
                            removeWishListItem(this.pendingPosition, true);
                            pendingPosition = -1;
                        }
                    }
                    // The server may include a user-facing message under the "add" key, which is
                    // shown as is.
                    if (data.containsKey(getString(R.string.add)))
                        showMessage(data.getString(getString(R.string.add)));
                    if (data.containsKey("REQUEST_STATUS")) {
                        if (!data.getBoolean("REQUEST_STATUS"))
                            pendingPosition = -1;
                    }
                }
            }
            // Cleared on every reply that gets this far, so a later onResume is free to refresh
            // again.
            pendingPosition = -1;
        } catch (Exception e) {
            new ExceptionReportTask(activity, e, getResources().getString(R.string.app_id), getResources().getString(R.string.api_key), this.getClass().getSimpleName()).execute();
        }
    }

    /**
     * Asks before removing; the negative button closes the dialog and nothing else.
     */
    private void confirmRemoveItem(final int position) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(R.string.should_remove_item_fav).setPositiveButton(getString(R.string.yes_button),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        removeWishListItem(position, false);
                    }
                }
        ).setNegativeButton(getResources().getString(R.string.cancel_btn),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                    }
                }
        );
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * Adapter with no list of its own; it reads the fragment's wishList directly, so it must be
     * notified after each reloadWishList.
     */
    public class WishListAdapter extends RecyclerView.Adapter {

        private final Context context;
        private Picasso imageLoader;
        private ImageConfigModel imageConfig;
        /**
         * A second AddToCartClickListener instance; it is an inner class of the fragment, so it
         * changes the same fragment fields as the fragment's own instance.
         */
        private AddToCartClickListener addToCartListener = null;
        private ShareClickListener shareListener = null;

        public WishListAdapter(Context context) {
            this.context = context;
            this.imageLoader = Picasso.with(this.context);
            addToCartListener = new AddToCartClickListener();
            Logger.log(logTag, "WishListRecyclerDataAdapter created in constructor");
            shareListener = new ShareClickListener();
            // With no image config, width and height stay -1 in onCreateViewHolder and items keep
            // their layout size on a white background.
            if (AppGlobals.clientInfo.getImageConfigModel() != null) {
                this.imageConfig = AppGlobals.clientInfo.getImageConfigModel();
            }

        }

        public void refresh() {

            this.notifyDataSetChanged();
        }

        /**
         * Sets the image size from the image view type. Example: a product_listitem_width of 200
         * px gives 200x200 for "square" and 200x300 for "vertical". Other types keep -1, which the
         * holder treats as no size.
         */
        @Override
        public WishListViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // create a new view, set the item layout
            View itemView = null;
            WishListViewHolder itemHolder = null;
            int height = -1, width = -1;
            if (imageConfig != null) {
                switch (imageConfig.getImage_view_type()) {
                    case "square":
                        width = (int) activity.getResources().getDimension(R.dimen.product_listitem_width);
                        height = width;
                        break;
                    case "vertical":
                        width = (int) activity.getResources().getDimension(R.dimen.product_listitem_width);
                        height = (int) (width * 1.5);
                        break;
                }
            }

            itemView = LayoutInflater.from(activity).inflate(R.layout.wishlist_item, null);
            itemHolder = new WishListViewHolder(itemView, width, height);
            return itemHolder;
        }

        /**
         * Returning the position gives every row its own view type, so RecyclerView never reuses a
         * holder bound to one row for another row.
         */
        @Override
        public int getItemViewType(int position) {
            return position;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
            WishListViewHolder listItemHolder = (WishListViewHolder) viewHolder;
            bindItem(listItemHolder, position);

        }

        /**
         * Fills a row from wishList[position]: image, title, prices from one chosen variant,
         * button state for stock and store availability, and the click handlers.
         */
        public void bindItem(final WishListViewHolder viewHolder, final int position) {
            final ProductModel product = wishList.get(position).getProduct();
            final boolean available_onStore = wishList.get(position).isAvailable_onStore();
            viewHolder.removeButton.setColorFilter(getResources().getColor(R.color.img_remove_color));
            loadProductImage(imageLoader, viewHolder.productImage, viewHolder.imageProgress, product.getImageInfo());
            if (!TextUtils.isEmpty(product.getTitle()))
                viewHolder.titleView.setText(Html.fromHtml(product.getTitle()));
            else
                viewHolder.titleView.setText("");
            // Prices and button state are set only when the product has variants; otherwise those
            // views keep their inflated defaults.
            if (product.getVariantList() != null && product.getVariantList().size() > 0) {
                // when out-of-stock products are hidden, show the first variant that is in stock
                int selectedVariantIndex = 0;
                // Example: with variants [A: quantity checked, 0 left; B: 5 left], hiding
                // out-of-stock items picks index 1. If every variant is out of stock the loop
                // never breaks, so index 0 is used.
                if (!showOutOfStock) {
                    try {
                        for (int i = 0; i < product.getVariantList().size(); i++) {
                            Variant var = product.getVariantList().get(i);
                            if (var.isQuantityCheck() && var.getQuantity() < 1)
                                continue;
                            selectedVariantIndex = i;
                            break;
                        }
                    } catch (Exception e) {
                        selectedVariantIndex = 0;
                    }
                }
                Variant selectedVariant = product.getVariantList().get(selectedVariantIndex);
                // getOriginal_price is shown struck through when positive; getPrice is the selling
                // price that is always shown.
                float mrpPrice = selectedVariant.getOriginal_price();
                float discountedPrice = selectedVariant.getPrice();
                viewHolder.priceView.setText(priceFormatter.formatPrice(String.valueOf(discountedPrice)));
                float discount = selectedVariant.getTotal_discount();
                if (mrpPrice > 0) {
                    viewHolder.mrpView.setVisibility(View.VISIBLE);
                    String mrpStr = priceFormatter.formatPrice(String.valueOf(mrpPrice));
                    viewHolder.mrpView.setText(mrpStr);
                } else {
                    viewHolder.mrpView.setVisibility(View.GONE);
                }
                // A positive total discount becomes "<percent> off" text; with no discount both
                // the struck price and the discount label are hidden.
                if (discount > 0) {
                    String discountStr = priceFormatter.formatPercent(String.valueOf(discount));
                    viewHolder.discountView.setVisibility(View.VISIBLE);
                    viewHolder.discountView.setText(String.format(getString(R.string.msg_percentage_off), discountStr));
                } else {
                    viewHolder.mrpView.setVisibility(View.GONE);
                    viewHolder.discountView.setVisibility(View.GONE);
                }
                // The button has three states: not on store (disabled, with its own label), out of
                // stock (disabled), or Add to Cart (enabled). The item click handler below
                // compares against the not-on-store label.
                if (available_onStore) {
                    if (product.isOutOfStock()) {
                        viewHolder.addToCartButton.setText(R.string.outOfStock);
                        viewHolder.addToCartButton.setEnabled(false);
                        viewHolder.addToCartButton.setTextColor(getResources().getColor(R.color.tab_unselection_color));
                    } else {
                        viewHolder.addToCartButton.setText(R.string.addToCart);
                        viewHolder.addToCartButton.setEnabled(true);
                        viewHolder.addToCartButton.setTextColor(getResources().getColor(R.color.border_style_text_color));
                    }
                } else {
                    viewHolder.addToCartButton.setText(R.string.product_not_available_onstore);
                    viewHolder.addToCartButton.setEnabled(false);
                    viewHolder.addToCartButton.setTextColor(getResources().getColor(R.color.tab_unselection_color));
                }
                // Strike-through is added on each bind; OR-ing the flag keeps it idempotent.
                viewHolder.mrpView.setPaintFlags(viewHolder.mrpView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG); //this is for strike

            }
            // Row positions ride in view tags so the shared listeners can look up the wishList
            // entry.
            viewHolder.removeButton.setTag(position);
            viewHolder.removeButton.setOnClickListener(removeItemListener);

            viewHolder.addToCartButton.setTag(position);
            // On the platform string compared here, the add button is replaced by an action layout
            // holding a share button.
            if (AppGlobals.clientInfo.getPlatform().equalsIgnoreCase("zepo")) {
                viewHolder.addToCartButton.setVisibility(View.GONE);
                viewHolder.actionLayout.setVisibility(View.VISIBLE);
                viewHolder.shareButton.setTag(position);
                viewHolder.shareButton.setOnClickListener(shareListener);
            } else {
                viewHolder.addToCartButton.setVisibility(View.VISIBLE);
                viewHolder.actionLayout.setVisibility(View.GONE);
            }
            viewHolder.addToCartButton.setOnClickListener(addToCartListener);

            // Opens product details unless the button shows the not-available-on-store text; the
            // product goes under extra "TAG" and the ID extra is 0.
            viewHolder.itemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(!viewHolder.addToCartButton.getText().toString().equalsIgnoreCase(getString(R.string.product_not_available_onstore))){
                        LogHelper.log(logTag + "listItemHolder-mainRelativeLayout-onClick-id-" + product.getProduct_id());
                        Intent intent = new Intent(WishListAdapter.this.context, ProductDetailsActivity.class);
                        intent.putExtra("TAG", product);
                        intent.putExtra("ID", 0);
                        WishListAdapter.this.context.startActivity(intent);
                        getActivity().overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
                    }
                }
            });
            // Records which row this holder shows; the holder is also stored as the item view's
            // tag.
            viewHolder.boundPosition = position;
            viewHolder.itemView.setTag(viewHolder);
        }

        /**
         * Caches the row's views. A width of -1 means no configured image size, so the image gets
         * a white background in place of fixed dimensions.
         */
        public class WishListViewHolder extends RecyclerView.ViewHolder {

            RelativeLayout actionLayout;
            RelativeLayout itemLayout;
            int boundPosition;
            ProgressBar imageProgress;
            TextView priceView, mrpView, discountView;
            Button addToCartButton;
            ImageView productImage;
            TextView titleView;
            ImageView removeButton;
            ImageView shareButton;
            View itemView;

            public WishListViewHolder(View itemView, int width, int height) {
                super(itemView);
                this.itemView = itemView;
                itemLayout = (RelativeLayout) itemView.findViewById(R.id.layout_favorite_item);
                imageProgress = (ProgressBar) itemView.findViewById(R.id.product_grid_item_image_progressBar);
                priceView = (TextView) itemView.findViewById(R.id.txt_price_discounted);
                mrpView = (TextView) itemView.findViewById(R.id.txt_price_mrp);
                discountView = (TextView) itemView.findViewById(R.id.txt_discount_percent);
                addToCartButton = (Button) itemView.findViewById(R.id.btn_add_to_cart);
                productImage = (ImageView) itemView.findViewById(R.id.imgView_product_image);
                titleView = (TextView) itemView.findViewById(R.id.txtView_product_name);
                removeButton = (ImageView) itemView.findViewById(R.id.imgView_remove_product);
                shareButton=(ImageView)itemView.findViewById(R.id.imageview_share_icon);
                actionLayout = (RelativeLayout) itemView.findViewById(R.id.actionLayout);
                if (width != -1) {
                    productImage.getLayoutParams().width = width;
                    productImage.getLayoutParams().height = height;
                } else {
                    productImage.setBackgroundColor(Color.WHITE);
                }

            }

        }

        /**
         * Returns 0 for a null or empty list, so the adapter can be bound before the first
         * reloadWishList.
         */
        @Override
        public int getItemCount() {
            return (wishList != null) && (wishList.size() > 0) ? wishList.size() : 0;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Logs a share event with product id, title and the first variant's price; a product without
     * variants throws, and the error is reported, not raised.
     */
    private void trackShareProduct(ProductModel product) {
        try {
            Variant variant = product.getVariantList().get(0);
            AppFunctions plobalAnalyticsFunctions = AppFunctions.getInstance(activity);
            JSONObject content = new JSONObject();
            content.put(getString(R.string.tag_analytics_feature_name), getString(R.string.tag_analytics_my_profile));
            content.put(getString(R.string.tag_analytics_action), getString(R.string.action_product_share));
            HashMap<String, Object> map = new HashMap<String, Object>();
            //macro details
            map.put(activity.getString(R.string.tag_analytics_macro_product_id), product.getProduct_id());
            map.put(activity.getString(R.string.tag_analytics_macro_product_title), product.getTitle());
            map.put(activity.getString(R.string.tag_analytics_macro_product_price), String.valueOf(variant.getPrice()));
            plobalAnalyticsFunctions.logEvent(map, content);
        } catch (Exception e) {
            new ExceptionReportTask(getActivity(), e, getResources().getString(R.string.app_id), getResources().getString(R.string.api_key), this.getClass().getSimpleName()).execute();
        }
    }

    /**
     * Builds share text from the app name and the product title (a single space when the title is
     * empty), followed by two line breaks and either a deep link built from the product id or the
     * product URL, then opens the system chooser.
     */
    private class ShareClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            try {
                int position = (int) v.getTag();
                ProductModel product = wishList.get(position).getProduct();
                LogHelper.log(logTag + "ShareProductClickListener-onClick-id-" + product.getProduct_id());
                Spanned productName;
                if (!TextUtils.isEmpty(product.getTitle())) {
                    productName = Html.fromHtml(product.getTitle());
                } else {
                    productName = Html.fromHtml(" ");
                }
                String content = "";
                // Deep links are used only when clientInfo exists and enables them; otherwise the
                // product's own URL is shared.
                if ((AppGlobals.clientInfo != null) && (AppGlobals.clientInfo.is_deep_linking_enable())) {
                    content = String.format(getString(R.string.product_share_message1), getString(R.string.app_name), productName) + getString(R.string.nextline) + getString(R.string.nextline) + getString(R.string.deep_link_host) + getString(R.string.deep_link_product_suburl) + product.getProduct_id();
                } else {
                    content = String.format(getString(R.string.product_share_message1), getString(R.string.app_name), productName) + getString(R.string.nextline) + getString(R.string.nextline) + product.getProductURL();
                }
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, content);
                startActivity(Intent.createChooser(shareIntent, "Sharing " + productName + " via " + getString(R.string.app_name)));
                trackShareProduct(product);
            } catch (Exception e) {
                new ExceptionReportTask(activity, e, getResources().getString(R.string.app_id), getResources().getString(R.string.api_key), this.getClass().getSimpleName()).execute();
            }

        }
    }

    /**
     * Starts an add-to-cart for the tapped row. A product whose first variant's option text
     * contains default_title is added directly as quantity 1 of variant 0; a product with options
     * opens VariantsChooserDialog; any other product is left alone and pendingPosition is cleared.
     */
    private class AddToCartClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            Integer position = (Integer) v.getTag();
            // Set before validation so handleAddToCartMessage can remove this row after a
            // successful add; each refusal below resets it to -1.
            pendingPosition = position;
            if (pendingAddPosition != -1) {
                position = pendingAddPosition;
                pendingPosition = pendingAddPosition;
                pendingAddPosition = -1;
            }
            if (position != null) {
                // Holds whenever loadingWishList is true, so clicks made while a refresh is open
                // are refused with the connectivity message.
                if (loadingWishList && (loadingWishList || networkUtil.isConnected())) {
                    pendingPosition = -1;
                    showMessage(getResources().getString(R.string.internet_unavailble));
                } else {
                    // Guards against a stale tag after the list has shrunk; an out-of-range row
                    // does nothing and leaves pendingPosition set.
                    if (wishList.size() > position) {
                        final ProductModel product = wishList.get(position).getProduct();
                        LogHelper.log(logTag + "AddToCartClickListener-onClick-id-" + product.getProduct_id());
                        String option = "";
                        // Pairs each option name with the first variant's value, one per line.
                        // Example: product option "Size" with variant value "M" gives "\nSize :
                        // M".
                        if (product.getVariantList() != null && product.getVariantList().size() > 0) {
                            Variant var = product.getVariantList().get(0);
                            ArrayList<ProductOptions> pro_Opt_list = product.getOptionList();
                            ArrayList<ProductOptions> opt_list = var.getOptionList();
                            if ((opt_list != null) && (pro_Opt_list != null)) {
                                if ((opt_list.size() > 0) && (pro_Opt_list.size() > 0)) {
                                    for (int j = 0; j < opt_list.size(); j++) {
                                        option = option + "\n" + pro_Opt_list.get(j).getName() + " : " + opt_list.get(j).getName();
                                    }
                                }
                            }
                        }

                        // a product with only the default variant is added directly, otherwise the variant chooser is shown
                        if (option.contains(getResources().getString(R.string.default_title))) {
                            // Quantity 1 of variant 0 is sent as request 9; the dialog stays up
                            // until handleAddToCartMessage dismisses it.
                            progressDialog.setMessage(getResources().getString(R.string.please_wait));
                            progressDialog.show();
                            ShoppingCartItem cartItem = new ShoppingCartItem();
                            cartItem.setProduct(product);
                            cartItem.setQuantity(1);
                            cartItem.setVariantIndex(0);
                            cartItem.setVariant_id(product.getVariantList().get(0).getVariants_Id());
                            Bundle data = new Bundle();
                            data.putString("TAG", getString(R.string.add));
                            data.putString(getString(R.string.tag_analytics_feature_name), getString(R.string.tag_analytics_favorite));
                            data.putSerializable(getString(R.string.cart_item), cartItem);
                            sendRequest(9, data);
                        } else {
                            // Products that need a choice skip the wait dialog; the chooser sends
                            // its own request 9 when the user confirms.
                            if (progressDialog.isShowing())
                                progressDialog.dismiss();
                            if (product.getOptionList() != null && product.getOptionList().size() > 0) {
                                VariantsChooserDialog variantsDialog = new VariantsChooserDialog(WishListFragment.this, product, position);
                                variantsDialog.show();
                            } else {
                                pendingPosition = -1;
                            }
                        }
                    }

                }
            }
        }
    }

    /**
     * Created with no Looper argument inside onCreateView, so replies run on the main thread and
     * may touch views; codes other than 9, 10 and 15 are ignored.
     */
    @SuppressLint("HandlerLeak")
    private class WishListHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 10:
                    handleWishListMessage(msg);
                    break;
                case 9:
                    handleAddToCartMessage(msg);
                    break;
                case 15:
                    handleAccountMessage(msg);
                    break;
            }
        }
    }

    /**
     * Ignores rows with a missing or negative tag; valid rows go through the confirmation dialog
     * before any request is sent.
     */
    private class RemoveItemClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            Integer position = (Integer) v.getTag();
            LogHelper.log(logTag + "RemoveItemClickListener-onClick-position-" + position);
            if (position != null) {
                if (position >= 0) {
                    confirmRemoveItem(position);
                }
            }
        }
    }

    /**
     * Dialog for picking option values for one product. selectedOptions holds one chosen value per
     * product option, in the same order. Each tap clears later choices and rebuilds the chips, and
     * Add turns the choices into a variant index and sends request 9.
     */
    private class VariantsChooserDialog extends Dialog {
        int position = 0;
        Variant pendingVariant = null;
        int variantIndex = 0;
        private Variant selectedVariant = null;
        private ProductModel product = null;
        private ArrayList<ProductOptions> options;
        private String[] selectedOptions;
        private TextView addButton;
        private TextView cancelButton;
        WishListFragment owner;
        /**
         * Fixed at 1; nothing in the dialog changes it.
         */
        private int quantity = 1;
        /**
         * True only between initVariantState and the first buildOptionViews, where it lets
         * updateSelectedVariant keep the preselected variant instead of re-resolving first.
         */
        private boolean initialized;
        private LinearLayout optionsContainer;
        private int selectedTextColor;

        public VariantsChooserDialog(WishListFragment owner, ProductModel product, int position) {
            super(getActivity());
            this.owner = owner;
            this.position = position;
            this.product = product;
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(R.layout.variants_chooser);
            this.addButton = (TextView) findViewById(R.id.btn_add_edited_item);
            this.cancelButton = (TextView) findViewById(R.id.btn_cancel_edit_item);
            addButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // -1 means a variant matched the chosen values; any other value is the
                        // index of the first option still unchosen, named in the prompt (or
                        // "Product" when beyond the option list).
                        int status = resolveVariantIndex();
                        if (status == -1) {
                            ShoppingCartItem cartItem = new ShoppingCartItem();
                            cartItem.setProduct(product);
                            cartItem.setQuantity(quantity);
                            cartItem.setVariantIndex(variantIndex);
                            cartItem.setVariant_id(selectedVariant.getVariants_Id());
                            LogHelper.log(logTag + "VariantsChooser-add-setOnClickListener-id-" + product.getProduct_id());
                            progressDialog.setMessage(getResources().getString(R.string.please_wait));
                            progressDialog.show();
                            Bundle data = new Bundle();
                            data.putString("TAG", getString(R.string.add));
                            data.putString(getString(R.string.tag_analytics_feature_name), getString(R.string.tag_analytics_favorite));
                            data.putSerializable(getString(R.string.cart_item), cartItem);
                            sendRequest(9, data);
                            // The dialog closes as soon as the request is sent; the reply is
                            // handled by handleAddToCartMessage.
                            VariantsChooserDialog.this.cancel();
                        } else {
                            String msg = "Product";
                            if (options.size() > status) {
                                msg = options.get(status).getName();
                            }
                            showMessage(getString(R.string.please_select) + msg);
                            progressDialog.dismiss();
                        }
                    } catch (Exception e) {
                        new ExceptionReportTask(getActivity(), e, getResources().getString(R.string.app_id), getResources().getString(R.string.api_key), VariantsChooserDialog.this.getContext().getClass().getSimpleName()).execute();
                    }
                }
            });
            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clearing pendingPosition here lets the next onResume refresh the list again.
                    pendingPosition = -1;
                    VariantsChooserDialog.this.cancel();
                }
            });
            optionsContainer = (LinearLayout) findViewById(R.id.activity_product_options_LinearLayout);
            selectedTextColor = getResources().getColor(R.color.border_style_text_color);
            // Order matters: initVariantState must size selectedOptions and preselect values
            // before filtering and before buildOptionViews reads selectedOptions[c].
            initVariantState();
            if (!showOutOfStock)
                filterOutOfStockOptions();
            buildOptionViews();

        }

        /**
         * Keeps only values of the first option that have at least one in-stock variant. Example:
         * Size [S, M], where S's variant checks quantity and has 0 and M's has 3, leaves [M].
         * Later options are not filtered here.
         */
        private void filterOutOfStockOptions() {
            LogHelper.log(logTag + "hideOutOfStockProducts");
            if (product.getVariantList() != null && product.getVariantList().size() > 0) {
                ProductOptions opt = product.getOptionList().get(0);
                final ArrayList<String> optionValues = opt.getValues();
                ArrayList<String> fianlValues = new ArrayList<String>();
                for (int i = 0; i < optionValues.size(); i++) {
                    String currentValue = optionValues.get(i);
                    ArrayList<Variant> variants = product.getVariantList();
                    ArrayList<Variant> filteredVariants = new ArrayList<Variant>();
                    for (int j = 0; j < variants.size(); j++) {
                        Variant var = variants.get(j);
                        ArrayList<ProductOptions> varOptions = var.getOptionList();
                        if (varOptions.size() > 0) {
                            ProductOptions o = varOptions.get(0);
                            if (currentValue.equalsIgnoreCase(o.getName())) {
                                if (var.isQuantityCheck() && var.getQuantity() < 1)
                                    continue;
                                filteredVariants.add(variants.get(j));
                            }
                        }
                    }
                    if (filteredVariants.size() > 0)
                        fianlValues.add(optionValues.get(i));
                }
                opt.setValues(fianlValues);
            }
        }

        /**
         * Fills selectedOptions with empty strings so TextUtils.isEmpty marks them unchosen. It
         * then preselects variant 0, or the first in-stock variant when hiding stock, and copies
         * that variant's values into selectedOptions.
         */
        private void initVariantState() {
            LogHelper.log(logTag + "initBasicInfo");
            options = product.getOptionList();
            if (options != null) {
                selectedOptions = new String[options.size()];
                Arrays.fill(selectedOptions, "");
            }
            initialized = true;
            // variantIndex starts at 0, so this holds whenever the product has at least one
            // variant.
            if (variantIndex != -1 && product.getVariantList() != null && product.getVariantList().size() > variantIndex) {
                variantIndex = 0;
                if (!showOutOfStock) {
                    for (int i = 0; i < product.getVariantList().size(); i++) {
                        Variant var = product.getVariantList().get(i);
                        if (var.isQuantityCheck() && var.getQuantity() < 1)
                            continue;
                        variantIndex = i;
                        break;
                    }
                }
                selectedVariant = product.getVariantList().get(variantIndex);
                syncSelectedOptions();
            }

        }

        /**
         * Draws one chip row per option that has values, highlighting the chip equal to
         * selectedOptions[c]. When the client enables dependent options, later rows list only
         * values reachable from earlier choices. A single option named default_title draws
         * nothing.
         */
        private void buildOptionViews() {
            String selectVar = getString(R.string.select_varient) + " ";
            boolean hasOptions = false;
            ArrayList<ProductOptions> availableOptions;
            if (AppGlobals.clientInfo.is_dependant_product_options()) {
                availableOptions = getDependentOptions();
            } else {
                availableOptions = options;
            }
            // A product with only the default option has nothing to choose, so only the variant
            // state is updated.
            if (availableOptions != null && availableOptions.size() == 1 && availableOptions.get(0).getName().equalsIgnoreCase(getResources().getString(R.string.default_title))) {
                hasOptions = false;
            } else {
                hasOptions = true;
            }
            if (hasOptions) {
                if (availableOptions != null && availableOptions.size() > 0) {

                    // The container is not cleared here; the chip click handler empties
                    // optionsContainer before rebuilding.
                    LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    for (int c = 0; c < availableOptions.size(); c++) {
                        final ProductOptions op = availableOptions.get(c);
                        if (op.getValues().size() > 0) {
                            View divider = inflater.inflate(R.layout.product_options_container, null);
                            FlowLayout flowLayout = (FlowLayout) divider.findViewById(R.id.action_product_details_option_1_FlowLayout);
                            ArrayList<String> values = op.getValues();
                            TextView optionName = (TextView) divider.findViewById(R.id.action_product_details_option_1_TextView);
                            optionName.setText(String.format("%s%s", selectVar, op.getName()));
                            // availableOptions and selectedOptions share indexes, because
                            // getDependentOptions keeps option 0 and adds one entry per later
                            // option in the same order.
                            String value = selectedOptions[c];
                            for (int i = 0; i < values.size(); i++) {
                                View v = inflater.inflate(R.layout.product_options_layout, null);
                                TextView textView = (TextView) v.findViewById(R.id.product_options_textView);
                                final String value_i = values.get(i);
                                if (value_i.equals(value)) {
                                    v.setBackground(getResources().getDrawable(R.drawable.selected_rectangle_border));
                                    textView.setTextColor(selectedTextColor);
                                }
                                if (!TextUtils.isEmpty(value_i))
                                    textView.setText(Html.fromHtml(value_i));
                                else
                                    textView.setText(" ");
                                FlowLayout.LayoutParams layoutParams = new FlowLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                                layoutParams.rightMargin = (int) getResources().getDimension(R.dimen.top_margin_10);
                                layoutParams.topMargin = (int) getResources().getDimension(R.dimen.top_margin_10);
                                v.setLayoutParams(layoutParams);
                                v.setTag(value_i);
                                // Copies the loop index into a final local so each chip's listener
                                // resets choices from its own option onward.
                                final int pos = c;
                                v.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // choosing a value clears this and all later selections, then rebuilds the views
                                        optionsContainer.removeAllViews();
                                        String selectedValue = (String) v.getTag();
                                        for (int j = pos; j < selectedOptions.length; j++)
                                            selectedOptions[j] = "";
                                        selectedOptions[pos] = selectedValue;
                                        buildOptionViews();
                                    }
                                });
                                flowLayout.addView(v);
                            }
                            optionsContainer.addView(divider);
                        }
                    }
                    if (!initialized)
                        resolveVariantIndex();
                    initialized = false;
                    updateSelectedVariant();
                }
            } else {
                if (!initialized)
                    resolveVariantIndex();
                initialized = false;
                updateSelectedVariant();
            }

            // Runs after every build, so variantIndex reflects the current choices even when the
            // first build kept the preselected variant.
            resolveVariantIndex();

        }


        /**
         * selectedVariant becomes null when no variant matches or the index is out of range.
         */
        private void updateSelectedVariant() {
            if (variantIndex != -1 && product.getVariantList() != null && product.getVariantList().size() > variantIndex) {
                selectedVariant = product.getVariantList().get(variantIndex);
            } else {
                selectedVariant = null;
            }
            if (selectedVariant != null) {
                selectedVariant.getOriginal_price();
                selectedVariant.getPrice();
            }
        }

        // returns -1 when a variant matches the chosen values, otherwise the index of the first unchosen option
        private int resolveVariantIndex() {
            // Joins the chosen values, up to the first empty one, with no separator, and compares
            // the result case-insensitively with each variant's joined option names. Example:
            // ["Red", "M"] gives "RedM" and matches a variant with options Red and M. With ["Red",
            // ""], index becomes 1 and only the text "Red" is compared.
            int status = -1;
            variantIndex = -1;
            if (selectedOptions != null) {
                int index = -1;
                String option = "";
                for (int i = 0; i < selectedOptions.length; i++) {
                    if (TextUtils.isEmpty(selectedOptions[i])) {
                        index = i;
                        break;
                    } else {
                        option = option + selectedOptions[i];
                    }
                }
                ArrayList<Variant> variants = product.getVariantList();
                for (int j = 0; j < variants.size(); j++) {
                    Variant var = variants.get(j);
                    ArrayList<ProductOptions> varOptions = var.getOptionList();
                    String varOption = "";
                    for (int k = 0; k < varOptions.size(); k++) {
                        varOption = varOption + varOptions.get(k).getName();
                    }
                    if (option.equalsIgnoreCase(varOption)) {
                        variantIndex = j;
                        return -1;
                    }
                }
                if (index != -1) {
                    status = index;
                }
            }
            return status;
        }

        /**
         * Once option 0 is chosen, it keeps option 0 whole and rebuilds each later option i. The
         * values come from variants whose first value matches the choice and whose value at i-1
         * equals the earlier choice, if one was made. Example: variants Red/S, Red/M and Blue/L
         * with Red chosen give sizes [S, M]. Before a choice, or on any error, it returns the full
         * options.
         */
        private ArrayList<ProductOptions> getDependentOptions() {
            ArrayList<ProductOptions> dependentOptions;
            try {
                dependentOptions = new ArrayList<ProductOptions>();
                if ((selectedOptions != null) && (selectedOptions.length > 0) && (!TextUtils.isEmpty(selectedOptions[0]))) {
                    if (product.getVariantList() != null && product.getVariantList().size() > 0) {
                        String selectedValue = selectedOptions[0];
                        dependentOptions.add(options.get(0));
                        ArrayList<Variant> variants = product.getVariantList();
                        ArrayList<Variant> filteredVariants = new ArrayList<Variant>();
                        for (int i = 0; i < variants.size(); i++) {
                            Variant var = variants.get(i);
                            ArrayList<ProductOptions> varOptions = var.getOptionList();
                            if (varOptions.size() > 0) {
                                ProductOptions op = varOptions.get(0);
                                if (selectedValue.equalsIgnoreCase(op.getName())) {
                                    filteredVariants.add(variants.get(i));
                                }
                            }
                        }
                        // Empty for option 1 (the first-value filter already applies); from option
                        // 2 on it holds the user's choice for the previous option.
                        String priviousOptionValue = "";
                        for (int i = 1; i < selectedOptions.length; i++) {
                            ProductOptions pro = new ProductOptions();
                            ProductOptions currentOption = options.get(i);
                            ArrayList<String> values = new ArrayList<String>();
                            pro.setName(currentOption.getName());
                            pro.setProduct_id(currentOption.getProduct_id());
                            pro.setPosition(currentOption.getPosition());
                            pro.setOptions_id(currentOption.getOptions_id());
                            pro.setVariant_id(currentOption.getVariant_id());
                            for (int j = 0; j < filteredVariants.size(); j++) {
                                Variant filteredVariant = filteredVariants.get(j);
                                ArrayList<ProductOptions> filteredOptions = filteredVariant.getOptionList();
                                if (filteredOptions.size() > i) {
                                    String valueName = filteredOptions.get(i).getName();
                                    String comingPreviousValue = filteredOptions.get(i - 1).getName();
                                    if (TextUtils.isEmpty(priviousOptionValue) || (priviousOptionValue.equalsIgnoreCase(comingPreviousValue))) {
                                        if (!values.contains(valueName)) {
                                            // With stock hidden, sold-out variants add no value,
                                            // so a value that exists only on such variants
                                            // disappears from the row.
                                            if (filteredVariant.isQuantityCheck() && !showOutOfStock && (filteredVariant.getQuantity() < 1))
                                                continue;
                                            values.add(valueName);
                                        }
                                    }
                                }
                            }
                            pro.setValues(values);
                            dependentOptions.add(pro);
                            priviousOptionValue = selectedOptions[i];
                        }
                    }
                } else {
                    dependentOptions = options;
                }
            } catch (Exception e) {
                dependentOptions = options;
                new ExceptionReportTask(activity, e, getResources().getString(R.string.app_id), getResources().getString(R.string.api_key), this.getClass().getSimpleName()).execute();
            }
            return dependentOptions;
        }

        /**
         * Copies the preselected variant's option values into selectedOptions by position,
         * ignoring any beyond the array's length; errors are reported and the array is left partly
         * filled.
         */
        private void syncSelectedOptions() {
            try {

                if (selectedVariant != null) {
                    ArrayList<ProductOptions> opList = selectedVariant.getOptionList();
                    for (int j = 0; j < opList.size(); j++) {
                        ProductOptions temp = opList.get(j);
                        String name = temp.getName();
                        if (selectedOptions.length > j) {
                            selectedOptions[j] = name;
                        }
                    }
                }
            } catch (Exception e) {
                new ExceptionReportTask(activity, e, getResources().getString(R.string.app_id), getResources().getString(R.string.api_key), this.getClass().getSimpleName()).execute();
            }
        }

    }

    /**
     * Loads a product image with Picasso at a square size taken from home_page_item_height,
     * centred inside. The progress bar hides on success or final failure, and a null ImageInfo
     * shows the placeholder straight away.
     */
    private void loadProductImage(Picasso picasso, final ImageView imageView, final ProgressBar progressBar, final ImageInfo imageInfo) {
        if (imageInfo != null) {
            final int size = (int) activity.getResources().getDimension(R.dimen.home_page_item_height);
            picasso.load(imageInfo.getSrc())
                    .resize(size, size)
                    .transform(new ru.truba.touchgallery.ResizeTransformation(activity, size, size))
                    .centerInside()
                    .into(imageView,
                            new com.squareup.picasso.Callback() {
                                @Override
                                public void onSuccess() {
                                    progressBar.setVisibility(View.GONE);
                                }

                                @Override
                                public void onError() {
                                    // retry once without resizing, then fall back to the placeholder image
                                    if (isAdded()) {
                                        // Skipped once the fragment is detached; the second
                                        // attempt drops resize and centerInside but keeps the same
                                        // transformation.
                                        picasso
                                                .load(imageInfo.getSrc())
                                                .transform(new ru.truba.touchgallery.ResizeTransformation(activity, size, size))
                                                .into(imageView,
                                                        new com.squareup.picasso.Callback() {
                                                            @Override
                                                            public void onSuccess() {
                                                                progressBar.setVisibility(View.GONE);
                                                            }

                                                            @Override
                                                            public void onError() {
                                                                progressBar.setVisibility(View.GONE);
                                                                imageView.setImageResource(R.drawable.icon_product_no_image);
                                                            }
                                                        }
                                                );
                                    }
                                }
                            }
                    );

        } else {
            imageView.setImageResource(R.drawable.icon_product_no_image);

            progressBar.setVisibility(View.GONE);
        }

    }

}
