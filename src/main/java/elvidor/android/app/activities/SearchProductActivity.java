/*
 * Runs the product search screen. Text typed into the search field is debounced, then sent with a
 * paging cursor (lastTag) through sendMessage to a bound service. Replies arrive on ResultHandler,
 * which appends each page to the shared products list that ProductGridAdapter draws as a
 * two-column grid with a footer row. An empty field shows a CategoryFragment instead of results,
 * and scrolling near the end of the list asks for the next page. Grid items carry action buttons
 * configured by a JSON string in preferences; add-to-cart on a product with options opens
 * VariantsChooserDialog, which maps the chosen option values to one variant.
 */
package elvidor.android.app.activities;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.ActivityOptions;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import elvidor.android.app.R;
import elvidor.android.app.core.LogHelper;
import elvidor.android.app.home.CategoryFragment;
import elvidor.android.app.vision.barcode.BarcodeCaptureActivity;

import com.squareup.picasso.Picasso;
import com.facebook.FacebookSdk;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

import privaza.android.baselib.core.AppGlobals;
import privaza.android.baselib.core.AppState;
import privaza.android.baselib.core.ExceptionReportTask;
import privaza.android.baselib.core.AppFunctions;
import privaza.android.baselib.customView.FlowLayout;
import privaza.android.baselib.model.ImageConfigModel;
import privaza.android.baselib.model.ImageInfo;
import privaza.android.baselib.model.ProductModel;
import privaza.android.baselib.model.ProductOptions;
import privaza.android.baselib.model.ShoppingCartItem;
import privaza.android.baselib.model.Variant;
import privaza.android.baselib.network.NetworkChecker;

/**
 * Members such as sendMessageWithReply, showToast, saveBooleanPreference, appConfigManager,
 * themeManager and the onServiceBound hook are not declared here, so they come from
 * ShopBaseActivity or its ancestors.
 */
public class SearchProductActivity extends ShopBaseActivity {

    /**
     * Hosts the CategoryFragment. It is visible only while the search field is empty and is hidden
     * whenever results or a pending search take the screen.
     */
    private FrameLayout categoryContainer;
    /**
     * Created in onCreate on the main thread, so searchRunnable runs there too and can touch views
     * directly.
     */
    private Handler handler = null;
    /**
     * Posted on each keystroke and removed before the next post, so only the last edit inside the
     * delay window triggers a request.
     */
    private Runnable searchRunnable = null;
    /**
     * Reset to null on every text change so that showProductList builds a fresh adapter for a new
     * query; between a text change and the next result page it stays null.
     */
    private ProductGridAdapter adapter;
    private RecyclerView productList;
    private TextView titleText;

    /**
     * Reply address attached to every outgoing message, so that service replies are handled by
     * ResultHandler.
     */
    private Messenger messenger;
    /**
     * Single list shared by the adapter, the click listeners and requestSearchResults. Pages are
     * appended to it, and the adapter positions stored as view tags index into it, so it must only
     * be cleared together with the adapter reset in the text watcher.
     */
    private ArrayList<ProductModel> products;
    /**
     * Local app state used to look up wishlist membership, cart quantities and whether it is busy.
     */
    private AppState cartDatabase;

    private EditText searchEdit;
    private ImageView backArrow, searchIcon, closeIcon;
    /**
     * Refreshed from every search response (default true) and read by VariantsChooserDialog to
     * decide whether out-of-stock variants are filtered out.
     */
    private boolean showOutOfStock = true;

    /**
     * Limits the offline toast to once per approach to the list end; it is cleared when the user
     * scrolls back away from the end.
     */
    boolean errorShown = false;
    /**
     * Adapter position of the last wishlist tap, re-bound when the wishlist reply arrives; -1
     * means no tap yet.
     */
    private int pendingPosition = -1;
    /**
     * True from sending a search request until a response for the current keywords is handled; it
     * keeps the scroll listener from firing duplicate page requests.
     */
    private boolean loading = false;
    /**
     * Set from each successful response's "products_end" flag; once true, scrolling stops
     * requesting pages.
     */
    private boolean productsEnd = false;
    protected SharedPreferences prefs;

    private GridLayoutManager layoutManager;
    /**
     * Paging cursor sent as "TAG" in each search request and replaced by the "TAG" of each
     * successful response; an empty value means the first page of a new query.
     */
    private String lastTag = "";
    /**
     * Single footer row reused by every adapter instance; its spinner and text are driven directly
     * through footerProgress and footerText.
     */
    private View footerView;
    /**
     * Selects grid holders over list holders in the adapter; only grid holders receive data in
     * onBindViewHolder.
     */
    private boolean isGridMode = true;
    protected NetworkChecker connectivityChecker;
    private ProgressBar progressBar, footerProgress;
    private TextView footerText;
    private ShopBaseActivity.LogoutReceiver categoryReceiver;

    private String logPrefix = "SrhPg-";

    /**
     * Stays null when the client info carries no image configuration, in which case the adapter
     * inflates the plain grid item layout.
     */
    private ImageConfigModel imageConfig;
    /**
     * Width used for grid images in square and vertical modes.
     */
    private int halfWidthPx;
    /**
     * Created once and reused for every cart request; it is shown before a cart message is sent
     * and dismissed when the cart reply arrives.
     */
    private ProgressDialog progressDialog = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_product);
        LogHelper.log(logPrefix + "onCreate");

        categoryContainer = (FrameLayout) findViewById(R.id.load_category_fragment);
        connectivityChecker = NetworkChecker.getInstance(this);
        categoryReceiver = new ShopBaseActivity.LogoutReceiver();
        prefs = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);
        products = new ArrayList<>();

        // Falls back to 240 when there is no config or its value is not positive; for example a
        // configured half_width_px of 0 keeps 240, while 300 replaces it.
        halfWidthPx = 240;
        if(AppGlobals.clientInfo.getImageConfigModel() != null) {
            imageConfig = AppGlobals.clientInfo.getImageConfigModel();
            if(imageConfig.getHalf_width_px() > 0)
                halfWidthPx = imageConfig.getHalf_width_px();
        }

        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        titleText = (TextView) findViewById(R.id.search_top_title_TextView);
        cartDatabase = AppState.getInstance(this);
        // Replies are delivered to ResultHandler, an inner class, so its handlers can update this
        // activity's views and fields.
        messenger = new Messenger(new ResultHandler());

        backArrow = (ImageView) findViewById(R.id.search_product_backarrow_imageview);
        backArrow.setColorFilter(android.support.v4.content.ContextCompat.getColor(this, R.color.button_search_back));
        // Wrapped in a Runnable so the text watcher can cancel a pending search with
        // removeCallbacks and repost it.
        searchRunnable = new Runnable() {
            @Override
            public void run() {
                requestSearchResults();
            }
        };

        // The barcode scanner needs the camera permission: its icon requests it, and a banner offers to request it
        // again if it was denied before.
        if (prefs.getBoolean(getString(R.string.barcode_scanner), false)) {
            // One listener serves both the scanner icon and the permission banner link. Request
            // code 2 must match the check in onRequestPermissionsResult, which is the only place
            // the scanner screen is launched.
            View.OnClickListener requestCamera = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    String[] camPer = new String[1];
                    camPer[0] = Manifest.permission.CAMERA;

                    // request camera permission
                    android.support.v4.app.ActivityCompat.requestPermissions(SearchProductActivity.this, camPer,
                            2);
                }
            };
            ImageView scannerIcon = (ImageView) findViewById(R.id.search_barcode_scanner_imageview);
            scannerIcon.setVisibility(View.VISIBLE);
            scannerIcon.setOnClickListener(requestCamera);
            // Defaults to true, so the banner appears only after the denial dialog has stored
            // false for this preference.
            boolean canUseCamera = prefs.getBoolean(getString(R.string.has_camera_permission), true);
            if (!canUseCamera) {
                RelativeLayout asset = (RelativeLayout) findViewById(R.id.search_enable_permission_relativeLayout);
                asset.setVisibility(View.VISIBLE);
                TextView clickHerePermission = (TextView) findViewById(R.id.search_enable_permission_clickhere_TextView);
                clickHerePermission.setOnClickListener(requestCamera);
            }
        }

        // Closes the screen with the same slide animation used by onBackPressed.
        backArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(R.anim.shopify_left_in, R.anim.shopify_right_out);

            }
        });

        searchIcon = (ImageView) findViewById(R.id.search_product_searchicon_imageview);
        searchIcon.setColorFilter(android.support.v4.content.ContextCompat.getColor(this, R.color.button_search_back));
        closeIcon = (ImageView) findViewById(R.id.search_product_closeicon_imageview);
        closeIcon.setColorFilter(android.support.v4.content.ContextCompat.getColor(this, R.color.button_search_back));
        // Clearing the text fires the text watcher with an empty string, which brings back the
        // categories; the icon swap here repeats what the watcher also does.
        closeIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchEdit.setText("");
                closeIcon.setVisibility(View.GONE);
                searchIcon.setVisibility(View.VISIBLE);
            }
        });

        // Not cancelable, so the user cannot dismiss it while a cart add, update or delete is in
        // flight.
        progressDialog = new ProgressDialog(SearchProductActivity.this);
        progressDialog.setCancelable(false);

        searchEdit = (EditText) findViewById(R.id.search_product_search_edittext);
        handler = new Handler();

        searchEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchEdit.setCursorVisible(true);
            }
        });
        // Every edit restarts the search: results, cursor and adapter are discarded and a new
        // request is scheduled, or the category view returns when the field becomes empty.
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Dropping the adapter makes the next showProductList call create a new one bound
                // to the cleared list.
                adapter = null;
                categoryContainer.setVisibility(View.INVISIBLE);
                // Taken whenever the field still holds text after the edit.
                if (count > 0 || s.length() > 0) {
                    // Clearing the list here and the cursor below keeps pages of the previous
                    // query from mixing with the new one.
                    products.clear();

                    closeIcon.setVisibility(View.VISIBLE);
                    searchIcon.setVisibility(View.GONE);
                    titleText.setText(getString(R.string.search_product_searching_product_message)+" \""+searchEdit.getText().toString().trim()+ "\"");

                    // Debounce: for example, typing "shoe" quickly posts four times, but each post
                    // cancels the one before it, so a single request goes out 600 ms after the
                    // final "e".
                    handler.removeCallbacks(searchRunnable);
                    progressBar.setVisibility(View.VISIBLE);
                    lastTag = "";
                    handler.postDelayed(searchRunnable, 600);
                    productList.setVisibility(View.GONE);
                    categoryContainer.setVisibility(View.INVISIBLE);
                } else {
                    // No pending search is cancelled on this branch; if one is still queued it
                    // runs later, but requestSearchResults sends nothing while the field is empty.
                    if (progressBar.getVisibility() == View.VISIBLE) {
                        progressBar.setVisibility(View.GONE);
                    }
                    closeIcon.setVisibility(View.GONE);
                    searchIcon.setVisibility(View.VISIBLE);
                    titleText.setText(getResources().getString(R.string.select_from_category));
                    productList.setVisibility(View.GONE);
                    categoryContainer.setVisibility(View.VISIBLE);
                }

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // The keyboard's search action only redraws the results already loaded and hides the
        // keyboard; it does not send a new request.
        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {


            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {

                    if(products!=null && products.size()>0)
                        showProductList(products,isGridMode);

                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(searchEdit.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    handled = true;
                }

                return handled;
            }
        });
        // The footer is inflated once here and handed to each adapter created later.
        footerView = inflater.inflate(R.layout.home_page_footer, productList, false);
        footerProgress = (ProgressBar) footerView.findViewById(R.id.home_screen_collections_popular_product_progress);
        footerText = (TextView) footerView.findViewById(R.id.home_screen_collections_popular_product_ends_textview);
        productList = (RecyclerView) findViewById(R.id.search_product_productlist_listview);
        // Two columns; each product takes one span.
        layoutManager = new GridLayoutManager(this, 2);
        // The footer occupies a full row; for example with 5 products the footer sits at position
        // 5 and gets both spans. Before the first adapter exists, every position gets one span.
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return (adapter != null && adapter.isFooterPosition(position)) ? layoutManager.getSpanCount() : 1;
            }
        });
        productList.setLayoutManager(layoutManager);
        productList.setHasFixedSize(true);
        progressBar = (ProgressBar) findViewById(R.id.search_product_progressbar);
        // Infinite scroll: when the last visible item is near the end, the next page is requested
        // with the current lastTag, or an offline message is shown in the footer.
        productList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // load the next page once the list is scrolled within three items of its end
                if(layoutManager.findLastVisibleItemPosition() + 3 >= products.size()) {
                    try {
                        // Example: with 20 products and item 17 as the last visible one, 17 + 3 >=
                        // 20 passes the check above, but a request goes out only if no request is
                        // pending and the server has not reported the end.
                        if (!productsEnd && !loading) {
                            if(footerText.getVisibility() == View.VISIBLE)
                                footerText.setVisibility(View.GONE);

                            // Online: the footer spinner replaces any earlier error text and the
                            // next page is requested.
                            if(connectivityChecker.isNetworkAvailable()) {
                                footerProgress.setVisibility(View.VISIBLE);
                                if(footerText.getVisibility() == View.VISIBLE)
                                    footerText.setVisibility(View.GONE);
                                requestSearchResults();
                            } else {
                                if(footerText.getVisibility() == View.GONE) {
                                    footerText.setText(R.string.popular_product_end_error);
                                    footerText.setVisibility(View.VISIBLE);
                                }
                                // The toast and the spinner reset happen once until the user
                                // scrolls away from the end, even though this listener fires on
                                // every scroll step.
                                if(!errorShown) {
                                    showToast(getString(R.string.check_internet));
                                    footerProgress.setVisibility(View.GONE);
                                    errorShown = true;
                                }
                            }
                        }
                    } catch (Exception e) {
                        new ExceptionReportTask(SearchProductActivity.this, e,
                                getResources().getString(R.string.app_id), getResources().getString(R.string.api_key), getClass().getSimpleName()).execute();
                    }
                } else {
                    // Away from the end the offline toast is re-armed and the footer spinner
                    // hidden.
                    errorShown = false;
                    footerProgress.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Returns true without inflating anything, so the menu has no items.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    /**
     * The toolbar home button closes the screen, then the event still goes to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if(id == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * Re-binding all rows picks up wishlist and cart changes made on other screens, such as
     * product details.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if(adapter != null) {
            adapter.notifyDataSetChanged();
        }
        trackScreenView();
        // Registered for the "category_broadcast" action on every resume and unregistered in
        // onPause, so the receiver is active only while the screen is in the foreground.
        registerReceiver(categoryReceiver, new IntentFilter("category_broadcast"));
    }

    /**
     * Sends a screen-view analytics event: the JSON holds the search feature name and the screens
     * action, and the map holds the platform macro. Any failure is reported through
     * ExceptionReportTask instead of being thrown.
     */
    private void trackScreenView(){
        try{
            AppFunctions pf = AppFunctions.getInstance(this);
            JSONObject jsonObject = new JSONObject();
            String label = getString(R.string.tag_analytics_search);
            jsonObject.put(getString(R.string.tag_analytics_feature_name), label);
            jsonObject.put(getString(R.string.tag_analytics_action), getString(R.string.tag_analytics_screens));


            HashMap<String,Object> map = new HashMap<>();
            map.put(getString(R.string.tag_analytics_macro_platform), getString(R.string.tag_analytics_macro_value_platform));
            pf.sendGaTrackingEvents(map,jsonObject);

        }catch (Exception e){
        new ExceptionReportTask(SearchProductActivity.this, e,
                AppGlobals.clientInfo.getApp_id(), "", getClass().getSimpleName()).execute();
    }
    }

    /**
     * Pairs with the registration in onResume.
     */
    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(categoryReceiver);
    }

    /**
     * Every message from this screen carries messenger as its reply address, so all replies come
     * back to ResultHandler.
     */
    @Override
    public void sendMessage(int tag, Bundle bundle) {
        sendMessageWithReply(tag, bundle, messenger);
    }

    /**
     * Routes service replies by message code. 7 matches the code requestSearchResults sends, 9 the
     * cart requests and 10 the wishlist requests. 34 is the code sent in onServiceBound and is
     * ignored, and codes not listed fall through to Handler's default.
     */
    @SuppressLint("HandlerLeak")
    private class ResultHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 34:
                    handleNoopMessage(msg);
                    break;
                case 7:
                    handleSearchResults(msg);
                    break;
                case 10:
                    handleWishListResponse(msg);
                    break;
                case 9:
                    handleCartResponse(msg);
                    break;
                case 4:
                    try {
                        handleLoadResponse(msg);
                    } catch (Exception e) {
                        new ExceptionReportTask(SearchProductActivity.this, e,
                                getResources().getString(R.string.app_id), getResources().getString(R.string.api_key), SearchProductActivity.this.getClass().getSimpleName()).execute();
                    }
                    break;
                default:
                    super.handleMessage(msg);
            }
        }
    }

    /**
     * Adds a CategoryFragment to the category container; onServiceBound calls it, so categories
     * appear only once the service is connected.
     */
    private void showCategoryFragment() {
        CategoryFragment fragment = new CategoryFragment();
        // at least show category to avoid emptiness
        FragmentTransaction transaction =
                getSupportFragmentManager().beginTransaction();
        transaction.add(R.id.load_category_fragment,
                fragment, "");
        transaction.commit();
    }

    /**
     * Handles cart replies. The progress dialog is closed first, then on success the item at the
     * echoed "product_position" is re-bound for the add, update and delete tags. For adds, a
     * message stored under the add key is shown as a toast.
     */
    private void handleCartResponse(Message msg) {
        try {
            if(progressDialog != null || progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            Bundle bundle = msg.getData();
            boolean requestStatus = bundle.getBoolean("REQUEST_STATUS");
            if (bundle.containsKey("TAG")) {
                String tag = bundle.getString("TAG");
                if (tag.equalsIgnoreCase(getString(R.string.add))) {
                    if (requestStatus) {
                        // Re-binding makes the row reread its cart quantity from cartDatabase, so
                        // the stepper count follows the server's answer rather than the tap.
                        adapter.notifyItemChanged(bundle.getInt("product_position"));
                    }
                    if (bundle.containsKey(getString(R.string.add))){
                        showToast(bundle.getString(getString(R.string.add)));
                    }
                    if (bundle.containsKey("REQUEST_STATUS") && (bundle.getBoolean("REQUEST_STATUS") == false)) {

                    }

                } else if (tag.equalsIgnoreCase(getString(R.string.tag_update))) {
                    if (requestStatus) {
                        adapter.notifyItemChanged(bundle.getInt("product_position"));
                    }

                } else if (tag.equalsIgnoreCase(getString(R.string.delete))) {
                    if (requestStatus) {
                        adapter.notifyItemChanged(bundle.getInt("product_position"));
                    }
                }
            }

        } catch (Exception e) {
            new ExceptionReportTask(SearchProductActivity.this, e,
                    getResources().getString(R.string.app_id), getResources().getString(R.string.api_key), getClass().getSimpleName()).execute();
        }
    }

    /**
     * On a failed load while the local state is not busy, the code retries with message 39 when
     * online; offline, the title shows the no-internet text. The spinner is hidden first and shown
     * again only for a retry.
     */
    private void handleLoadResponse(Message msg) {
        progressBar.setVisibility(View.GONE);
        try {
            Bundle b = msg.getData();
            boolean status = b.getBoolean("REQUEST_STATUS");
            if(!cartDatabase.isBusy()) {
                if (!status) {
                    if (connectivityChecker.isNetworkAvailable()) {
                        progressBar.setVisibility(View.VISIBLE);
                        sendMessage(39, null);

                    } else {
                        titleText.setText(getString(R.string.no_internet));
                    }

                }
            }
        } catch (Exception e) {
            new ExceptionReportTask(SearchProductActivity.this, e,
                    getResources().getString(R.string.app_id), getResources().getString(R.string.api_key), getClass().getSimpleName()).execute();
        }
    }

    /**
     * Message 34 needs no handling on this screen.
     */
    private void handleNoopMessage(Message msg) {
    }

    /**
     * On success only the row at pendingPosition is re-bound, which redraws its heart icon from
     * the updated wishlist index.
     */
    private void handleWishListResponse(Message msg) {
        try {
            Bundle b = msg.getData();

            boolean status = b.getBoolean("REQUEST_STATUS");
            if (status) {
                if ((adapter != null) && (pendingPosition != -1)) {
                    adapter.notifyItemChanged(pendingPosition);
                }
            }
        } catch (Exception e) {
            new ExceptionReportTask(SearchProductActivity.this, e,
                    getResources().getString(R.string.app_id), getResources().getString(R.string.api_key), getClass().getSimpleName()).execute();
        }
    }

    /**
     * Applies one search reply. Successful pages for the current keywords are appended and shown,
     * empty pages either end the search or trigger the next request, and failures show a retry
     * message in the footer.
     */
    private void handleSearchResults(Message msg) {
        try {

            Bundle bundle = msg.getData();

            boolean requestStatus = bundle.getBoolean("REQUEST_STATUS");
            // Read before the status check, so failed responses also update it; it defaults to
            // true when the key is absent.
            showOutOfStock = bundle.getBoolean(getString(R.string.json_key_show_out_of_stock_products), true);

            String keywords = "";
            if (bundle.containsKey(getString(R.string.keywords))) {
                keywords = bundle.getString(getString(R.string.keywords));
            }
            footerProgress.setVisibility(View.GONE);
            // A late response may belong to an older query, so results are shown only
            // when their keywords still match the text in the search field.
            if(requestStatus) {
                productsEnd = bundle.getBoolean("products_end");
                lastTag = bundle.getString("TAG");
                // The page comes under the product_list resource key and may be null or empty;
                // both cases take the empty-page branch below.
                ArrayList<ProductModel> loadList = (ArrayList<ProductModel>) bundle.getSerializable(getResources().getString(R.string.product_list));
                // Case is ignored but whitespace is not: a reply for "Shoe" is shown while the
                // field reads "shoe", but not while it reads "shoe ".
                if(keywords.equalsIgnoreCase(searchEdit.getText().toString())) {
                    footerProgress.setVisibility(View.GONE);
                    // Clearing loading here is what lets the scroll listener request the following
                    // page.
                    loading = false;
                    progressBar.setVisibility(View.GONE);
                    if(loadList != null && loadList.size() > 0) {
                        lastTag = bundle.getString("TAG");
                        try {
                            // Search analytics are sent only when the reply carries a non-empty
                            // cursor.
                            if (!TextUtils.isEmpty(lastTag)) {
                                trackSearch(searchEdit.getText().toString());
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        String title = String.format("%s \"%s\"", getString(R.string.search_result), keywords.trim());
                        titleText.setText(title);
                        // Pages accumulate in the shared list; an existing adapter reads it
                        // directly, so a data-set notification is enough to show the new items.
                        products.addAll(loadList);
                        // On the last page the footer switches to the end-of-list text.
                        if (productsEnd) {
                            productList.setVisibility(View.VISIBLE);
                            footerText.setVisibility(View.VISIBLE);
                            footerText.setText(getString(R.string.product_list_end));
                        }
                        showProductList(products, isGridMode);
                    } else {
                        // Empty page with nothing shown yet: if the server reports the end, the
                        // title says there is no result; otherwise the next page is requested at
                        // once with the cursor just received, because an empty page does not mean
                        // the search is over.
                        if (products.size() < 1) {
                            if (productsEnd) {
                                productList.setVisibility(View.GONE);
                                footerText.setVisibility(View.GONE);
                                titleText.setText(getString(R.string.no_search_result) + " \"" + keywords + "\"");
                                titleText.setVisibility(View.VISIBLE);
                            } else {
                                productList.setVisibility(View.VISIBLE);
                                footerText.setVisibility(View.GONE);
                                requestSearchResults();
                            }
                            trackSearch(searchEdit.getText().toString());
                        } else if (productsEnd) {
                            // Empty final page after earlier results: keep the list and mark its
                            // end in the footer.
                            productList.setVisibility(View.VISIBLE);
                            footerText.setVisibility(View.VISIBLE);
                            footerText.setText(getString(R.string.product_list_end));
                            showProductList(products, isGridMode);
                        } else {
                            // Empty page before the end while results are already shown: keep the
                            // footer spinner and fetch the next page.
                            footerProgress.setVisibility(View.VISIBLE);
                            requestSearchResults();
                        }
                    }
                }
            } else  {
                // Failures are applied only for the current keywords. The footer shows the retry
                // text and the title depends on whether categories are on screen; existing results
                // keep their title.
                if(keywords.equalsIgnoreCase(searchEdit.getText().toString())) {
                    if(progressBar.getVisibility() == View.VISIBLE)
                        progressBar.setVisibility(View.GONE);
                    footerProgress.setVisibility(View.GONE);
                    footerText.setVisibility(View.VISIBLE);
                    footerText.setText(getString(R.string.popular_product_end_error));
                    loading = false;
                    if (categoryContainer.getVisibility() == View.VISIBLE) {
                        titleText.setText(getString(R.string.select_from_category));
                    } else {
                        if(products.size() == 0) {
                            titleText.setText(String.format("%s \"%s\"",getString(R.string.no_search_result),
                                    searchEdit.getText().toString().trim()));
                        }
                    }
                }
            }

        } catch (Exception e) {
            new ExceptionReportTask(SearchProductActivity.this, e,
                    getResources().getString(R.string.app_id), getResources().getString(R.string.api_key), getClass().getSimpleName()).execute();
        }
    }

    /**
     * Adds the same exit animation as the back arrow.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.shopify_left_in, R.anim.shopify_right_out);
    }

    /**
     * Sends one search page request as message 7, carrying the keywords, the lastTag cursor and
     * the current product list, then marks loading. Offline, it resets the loading state and
     * footer and puts an explanation in the title.
     */
    private void requestSearchResults() {
        try {
            if(connectivityChecker.isNetworkAvailable()) {
                // An empty field sends nothing, so a debounced search still queued after the field
                // was cleared has no effect.
                if(searchEdit.getText().toString().length() != 0) {
                    // The full-screen spinner appears only for the first page; later pages use the
                    // footer spinner.
                    if(products != null && products.size() > 0) {
                        progressBar.setVisibility(View.GONE);
                    } else {
                        progressBar.setVisibility(View.VISIBLE);
                    }
                    LogHelper.log(logPrefix + getResources().getString(R.string.keywords) + "-" + searchEdit.getText().toString());
                    Bundle bundle = new Bundle();
                    bundle.putSerializable(getResources().getString(R.string.keywords), searchEdit.getText().toString());
                    bundle.putString("TAG", lastTag);
                    bundle.putSerializable(getString(R.string.list), products);
                    sendMessage(7, bundle);
                    loading = true;
                }
            } else {
                // The title falls back to the category prompt when the field is empty, and
                // otherwise shows the connectivity message.
                showToast(getString(R.string.check_internet));
                loading = false;
                footerProgress.setVisibility(View.GONE);
                footerText.setVisibility(View.GONE);
                if(searchEdit.getText().toString().length() == 0) {
                    titleText.setText(getString(R.string.select_from_category));
                } else {
                    titleText.setText(getString(R.string.check_internet));
                }
                progressBar.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            new ExceptionReportTask(SearchProductActivity.this, e,
                    getResources().getString(R.string.app_id), getResources().getString(R.string.api_key), getClass().getSimpleName()).execute();
        }
    }

    /**
     * Once the service connects, it announces this screen with TAG "search" as message 34 and
     * shows the categories.
     */
    @Override
    protected void onServiceBound(ComponentName className, IBinder service) {
        Bundle bundle = new Bundle();
        bundle.putString("TAG", getString(R.string.search));
        sendMessage(34, bundle);
        showCategoryFragment();
    }

    /**
     * Loads a product image at the item-height size with centerInside. On failure it retries once
     * without resize and centerInside but with the same transformation, and a second failure shows
     * the no-image drawable. A null imageInfo gets the placeholder directly; the spinner is hidden
     * on every outcome.
     */
    private void loadProductImage(final Picasso picasso, final ImageView productImage, final ProgressBar imageProgress, final ImageInfo imageInfo) {
        if (imageInfo != null) {
            final int PRODUCT_IMAGE_SIZE = (int) getResources().getDimension(R.dimen.home_page_item_height);
            picasso.load(imageInfo.getSrc()).resize(PRODUCT_IMAGE_SIZE, PRODUCT_IMAGE_SIZE).transform(new ru.truba.touchgallery.ResizeTransformation(SearchProductActivity.this, PRODUCT_IMAGE_SIZE, PRODUCT_IMAGE_SIZE)).centerInside().into(productImage, new com.squareup.picasso.Callback() {
                @Override
                public void onSuccess() {
                    imageProgress.setVisibility(View.GONE);
                }

                @Override
                public void onError() {
                    picasso.load(imageInfo.getSrc()).transform(new ru.truba.touchgallery.ResizeTransformation(SearchProductActivity.this, PRODUCT_IMAGE_SIZE, PRODUCT_IMAGE_SIZE)).into(productImage, new com.squareup.picasso.Callback() {
                        @Override
                        public void onSuccess() {
                            imageProgress.setVisibility(View.GONE);
                        }

                        @Override
                        public void onError() {
                            imageProgress.setVisibility(View.GONE);
                            productImage.setImageResource(R.drawable.icon_product_no_image);
                        }
                    });
                }
            });
        } else {
            productImage.setImageResource(R.drawable.icon_product_no_image);
            imageProgress.setVisibility(View.GONE);
        }


    }

    /**
     * The first call after a reset creates the adapter and attaches it to the list; later calls
     * only notify it. The list is shown and the categories hidden in both cases.
     */
    private void showProductList(ArrayList<ProductModel> loadList, boolean isGridMode) {
        if(adapter == null) {
            adapter = new ProductGridAdapter(footerView, SearchProductActivity.this);
            productList.setAdapter(adapter);
        }  else {
            adapter.notifyDataSetChanged();
        }
        productList.setVisibility(View.VISIBLE);
        categoryContainer.setVisibility(View.INVISIBLE);
    }

    // Track Search
    private void trackSearch(String productName){
        // Builds a search analytics event: the keyword, a send-nothing flag of "1" and the
        // platform and e-commerce platform macros go in the map, and the feature name and search
        // action go in the JSON.
        try{

            AppFunctions pf = AppFunctions.getInstance(SearchProductActivity.this);
            HashMap<String,Object> map = new HashMap<>();
            map.put(getString(R.string.tag_analytics_macro_keyword), productName);

            JSONObject jsonObject = new JSONObject();
            jsonObject.put(getString(R.string.tag_analytics_feature_name), getString(R.string.tag_analytics_search));
            jsonObject.put(getString(R.string.tag_analytics_action), getString(R.string.action_search_product));
            map.put(getString(R.string.tag_analytics_macro_send_nothing), String.valueOf(1));
            map.put(getString(R.string.tag_analytics_macro_platform), getString(R.string.tag_analytics_macro_value_platform));
            map.put(getString(R.string.tag_analytics_macro_ecom_platform),getString(R.string.tag_analytics_macro_value_ecom_platform));

            pf.sendAnalytics(map,jsonObject);
            FacebookSdk.isInitialized();

        } catch (Exception e){
            new ExceptionReportTask(SearchProductActivity.this, e,
                    getResources().getString(R.string.app_id), getResources().getString(R.string.api_key), getClass().getSimpleName()).execute();
        }
    }


    // Track Share
    private void trackShare(ProductModel productModel){
        // Share analytics take the price from the first variant; a product without variants throws
        // here, and the exception is reported instead of propagated.
        try{
            Variant v = productModel.getVariantList().get(0);
            AppFunctions pf = AppFunctions.getInstance(SearchProductActivity.this);
            JSONObject jsonObject = new JSONObject();
            jsonObject.put(getString(R.string.tag_analytics_feature_name), getString(R.string.tag_analytics_search));
            jsonObject.put(getString(R.string.tag_analytics_action), getString(R.string.action_product_share));
            HashMap<String,Object> map = new HashMap<>();
            map.put(getString(R.string.tag_analytics_macro_product_id), productModel.getProduct_id());
            map.put(getString(R.string.tag_analytics_macro_product_title), productModel.getTitle());
            map.put(getString(R.string.tag_analytics_macro_product_price), String.valueOf(v.getPrice()));

            pf.sendAnalytics(map,jsonObject);

        } catch (Exception e){
            new ExceptionReportTask(SearchProductActivity.this, e,
                    getResources().getString(R.string.app_id), getResources().getString(R.string.api_key), getClass().getSimpleName()).execute();
        }
    }

    /**
     * Only request code 2, sent by the scanner icon and the banner, is handled here. When
     * permission is granted, the flag is stored and the scanner opens with autofocus on and flash
     * off. When it is denied, the result is logged and a dialog whose OK button stores false
     * appears, so the banner shows on the next visit.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode != 2) {
            Log.d(logPrefix, "Got unexpected permission result: " + requestCode);
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        } else if (grantResults.length != 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            // camera permission granted, so open the barcode scanner
            Intent intent = new Intent(this, BarcodeCaptureActivity.class);
            intent.putExtra("AutoFocus", true);
            intent.putExtra("UseFlash", false);
            saveBooleanPreference(getString(R.string.has_camera_permission), true);
            // This screen is finished before the scanner starts, so pressing back in the scanner
            // does not return here.
            finish();
            startActivity(intent);
        } else {
            Log.e(logPrefix, "Permission not granted: results len = " + grantResults.length
                    + " Result code = " + (grantResults.length > 0 ? grantResults[0] : "(empty)"));
            DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    saveBooleanPreference(getString(R.string.has_camera_permission), false);
                }
            };
            new AlertDialog.Builder(this).setTitle(getString(R.string.app_name))
                    .setMessage(R.string.no_camera_permission).setPositiveButton("Ok", listener).show();
        }
    }



    /**
     * Wishlist tap: the view's tag holds the adapter position set during binding. The toast
     * reflects whether the product is already wishlisted, and the request always uses the add TAG
     * with the product model.
     */
    class WishListClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            try {
                // Stored so that handleWishListResponse knows which row to redraw.
                pendingPosition = (int)v.getTag();
                ProductModel wishModel = products.get(pendingPosition);

                LogHelper.log(logPrefix+"product_action_LinearLayout-WishListClickListener-id-" + wishModel.getProduct_id());

                int index = cartDatabase.findWishListIndex(wishModel);
                if (index != -1) {
                    showToast(getResources().getString(R.string.remove_from_wishlist));
                } else {
                    showToast(getResources().getString(R.string.adding_to_wishlist));
                }

                Bundle bundle = new Bundle();
                bundle.putString(getString(R.string.tag_analytics_feature_name), getString(R.string.tag_analytics_search));
                bundle.putString("TAG", getString(R.string.add));
                bundle.putSerializable(getString(R.string.wish_list), wishModel);
                sendMessage(10, bundle);
            } catch (Exception e) {
                new ExceptionReportTask(SearchProductActivity.this, e,
                        getResources().getString(R.string.app_id), getResources().getString(R.string.api_key), getClass().getSimpleName()).execute();
            }
        }
    }

    // add to cart click listener
    private class AddToCartClickListener implements View.OnClickListener{

        /**
         * False for the quick-add plus button, which skips the option check and always adds the
         * first variant.
         */
        boolean includeOptions;
        public AddToCartClickListener(boolean includeOptions){
            this.includeOptions = includeOptions;
        }
        @Override
        public void onClick(View v) {

            // The tag is the adapter position set when the action view was bound; untagged views
            // do nothing.
            Integer productPosition = (Integer) v.getTag();
            if(productPosition != null) {

                if (appConfigManager.isConnected()) {
                    if (products != null && products.size() > 0) {
                        ProductModel clickedProduct = products.get(productPosition);

                        LogHelper.log(logPrefix+"product_action_LinearLayout-AddToCartClickListener-id-" + clickedProduct.getProduct_id());

                        String productType = "";
                        // Pairs each option name with the first variant's value by index. For
                        // example, options Size and Color with a first variant of M and Red give
                        // "\nSize : M\nColor : Red".
                        if (clickedProduct.getVariantList() != null && clickedProduct.getVariantList().size() > 0) {
                            Variant firstVariant = clickedProduct.getVariantList().get(0);

                            ArrayList<ProductOptions> options = clickedProduct.getOptionList();
                            ArrayList<ProductOptions> variantOptions = firstVariant.getOptionList();

                            if (variantOptions != null && options != null && variantOptions.size() > 0 && options.size() > 0) {
                                for (int w = 0; w < variantOptions.size(); w++) {
                                    productType = productType + "\n" + options.get(w).getName() + " : " + variantOptions.get(w).getName();
                                }
                            }
                        }
                        // The quick-add path replaces the text with the default title so the
                        // single-variant branch below is taken.
                        if (!includeOptions) {
                            productType = getResources().getString(R.string.default_title);
                        }
                        // A product whose option text contains the default title is treated as
                        // having one variant: its first variant is added with quantity 1, and the
                        // position is echoed back for handleCartResponse.
                        if (productType.contains(getResources().getString(R.string.default_title))) {

                            progressDialog.setMessage(getResources().getString(R.string.please_wait));
                            progressDialog.show();

                            ShoppingCartItem cartItem = new ShoppingCartItem();
                            cartItem.setProduct(clickedProduct);
                            cartItem.setQuantity(1);
                            cartItem.setVariantIndex(0);
                            cartItem.setVariant_id(clickedProduct.getVariantList().get(0).getVariants_Id());

                            Bundle bundle = new Bundle();
                            bundle.putString("TAG", getString(R.string.add));
                            bundle.putString(getString(R.string.tag_analytics_feature_name), getString(R.string.tag_analytics_search));
                            bundle.putSerializable(getString(R.string.cart_item), cartItem);
                            bundle.putInt("product_position", productPosition);
                            sendMessage(9, bundle);

                        } else {
                            if (progressDialog.isShowing())
                                progressDialog.dismiss();

                            // Otherwise a dialog lets the user choose option values; products
                            // without options do nothing on this branch.
                            if (clickedProduct.getOptionList() != null && clickedProduct.getOptionList().size() > 0) {
                                VariantsChooserDialog dialog = new SearchProductActivity.VariantsChooserDialog(clickedProduct, productPosition, productPosition);
                                dialog.show();
                            }
                        }
                    }

                } else {
                    showToast(getResources().getString(R.string.internet_unavailble));
                }
            }
        }
    }

    // share click listener
    private class ShareClickListener implements View.OnClickListener{

        /**
         * Builds a plain-text share with the product title (HTML rendered to text) and four line
         * breaks. With deep linking enabled it is followed by the deep-link host, product sub-URL
         * and product id; otherwise by the product URL. The share is then tracked.
         */
        @Override
        public void onClick(View v) {
            try {
                int position = (int) v.getTag();
                ProductModel model = products.get(position);

                LogHelper.log(logPrefix + "product_action_LinearLayout-ShareProductClickListener-id-" + model.getProduct_id());

                Spanned appName;
                // An empty title is replaced by a single space so the format and chooser title
                // still have text.
                if (!TextUtils.isEmpty(model.getTitle())) {
                    appName = Html.fromHtml(model.getTitle());
                } else {
                    appName = Html.fromHtml(" ");
                }

                String shareBody;
                if( (AppGlobals.clientInfo != null) && AppGlobals.clientInfo.is_deep_linking_enable()){
                    shareBody = String.format(getString(R.string.product_share_message1), getString(R.string.app_name), appName) +
                            getString(R.string.nextline) + getString(R.string.nextline) + getString(R.string.nextline) + getString(R.string.nextline) +
                            getString(R.string.deep_link_host) + getString(R.string.deep_link_product_suburl) +
                            model.getProduct_id();
                } else {
                    shareBody = String.format(getString(R.string.product_share_message1), getString(R.string.app_name), appName) +
                            getString(R.string.nextline)+ getString(R.string.nextline)+ getString(R.string.nextline)+ getString(R.string.nextline)+
                            model.getProductURL();
                }


                Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(sharingIntent, "Sharing " + appName + " via " + getString(R.string.app_name)));

                // track Share
                trackShare(model);

            } catch (Exception e){
                new ExceptionReportTask(SearchProductActivity.this, e,
                        getResources().getString(R.string.app_id), getResources().getString(R.string.api_key), getClass().getSimpleName()).execute();
            }
        }
    }


    /**
     * Shows the activity's products plus one trailing footer row, reading the shared products list
     * directly rather than a copy. Action buttons per item come from the JSON stored under
     * product_actions_search.
     */
    public class ProductGridAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private final Context context;
        private final View footerView;
        /**
         * View type for products; the footer uses 2.
         */
        private final int itemViewType = 1;
        private Picasso picasso;
        /**
         * Both heart bitmaps are decoded once per adapter and reused for every row; a null result
         * falls back to the fav drawable at bind time.
         */
        private Bitmap likedBitmap = null;
        private Bitmap likedHoverBitmap = null;


        private WishListClickListener wishClickListener = null;
        private AddToCartClickListener addToCartListener = null;
        private ShareClickListener shareClickListener = null;
        /**
         * A JSON array of objects with "type" and "layout_id"; an empty string means rows get no
         * action buttons.
         */
        private String actionsJson;

        public ProductGridAdapter(View footerView, Context context) {
            this.context = context;
            this.footerView = footerView;

            picasso = Picasso.with(this.context);

            likedBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.like_icon);
            likedHoverBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.like_icon_hover);


            wishClickListener = new WishListClickListener();
            addToCartListener = new AddToCartClickListener(true);
            shareClickListener = new ShareClickListener();

            actionsJson = prefs.getString(getString(R.string.product_actions_search), "");
        }

        /**
         * With 5 products the footer is position 5; with none it is position 0, the only row.
         */
        public boolean isFooterPosition(int position) {
            if (products != null && products.size() > 0) {
                return position == products.size();
            } else {
                return position == 0;
            }
        }

        @Override
        public int getItemViewType(int position) {
            // 2 is the footer, 1 a product
            if(isFooterPosition(position)) {
                return  2;
            }

            return itemViewType;
        }

        /**
         * Grid mode picks the layout and image size from imageConfig. "square" and "vertical" use
         * the second item layout with explicit sizes, while any other type or a missing config
         * uses the plain layout with sizes left at -1.
         */
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            RecyclerView.ViewHolder holder = null;
            switch (viewType) {
                case 2:
                    holder = new FooterViewHolder(footerView);
                    break;
                case 1:
                    if (isGridMode) {
                        int width = -1, height = -1;
                        View root;
                        if(imageConfig != null) {
                            switch(imageConfig.getImage_view_type()) {
                                case "square":
                                    width = halfWidthPx;
                                    // the image height leaves room for the item margins
                                    height = width -(int) (getResources().getDimension(R.dimen.item_margin) * 2.5);
                                    root = LayoutInflater.from(parent.getContext()).inflate(R.layout.product_grid_item_1, null);
                                    break;
                                // Example with halfWidthPx 240 and a margin of 8 px: square gives
                                // 240 by 240 - 20 = 220, and vertical gives 240 by 360 - 20 = 340.
                                case "vertical":
                                    width = halfWidthPx;
                                    height = (int) (halfWidthPx * 1.5) - (int) (getResources().getDimension(R.dimen.item_margin) * 2.5);
                                    root = LayoutInflater.from(parent.getContext()).inflate(R.layout.product_grid_item_1, null);
                                    break;
                                default:
                                    root = LayoutInflater.from(parent.getContext()).inflate(R.layout.product_grid_item, null);
                            }
                        } else {
                            root = LayoutInflater.from(parent.getContext()).inflate(R.layout.product_grid_item, null);
                        }
                        holder = new ProductGridViewHolder(root, width, height);
                    } else {
                        View root = LayoutInflater.from(parent.getContext()).inflate(R.layout.product_list_item, null);
                        holder = new ProductListViewHolder(root);
                    }
                    break;
            }
            return holder;
        }

        /**
         * Only product rows in grid mode are filled here. The footer needs no binding because its
         * spinner and text are controlled through the activity's footer fields.
         */
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            switch (holder.getItemViewType()) {
                case 1:
                    if (isGridMode) {
                        ProductGridViewHolder gridHolder = (ProductGridViewHolder) holder;
                        final ProductModel product = products.get(position);
                        // Out-of-stock products are dimmed to half opacity and labeled; the else
                        // branch resets both, because recycled holders keep their old state.
                        if (product.isOutOfStock()) {
                            gridHolder.productImage.setAlpha(0.5f);
                            gridHolder.outOfStockText.setVisibility(View.VISIBLE);

                        } else {
                            gridHolder.productImage.setAlpha(1f);
                            gridHolder.outOfStockText.setVisibility(View.GONE);
                        }

                        // Title
                        if (!TextUtils.isEmpty(product.getTitle())) {
                            // Titles may contain HTML and are rendered as styled text.
                            gridHolder.titleText.setText(Html.fromHtml(product.getTitle()));
                        } else {
                            gridHolder.titleText.setText("");
                        }

                        // keep the wish icon above the image
                        gridHolder.wishIcon.bringToFront();

                        // Image loading is asynchronous; the holder's own progress bar is hidden
                        // when it finishes.
                        loadProductImage(picasso, gridHolder.productImage, gridHolder.imageProgress, product.getImageInfo());


                        try{

                            // Holders are recycled, so the action row is cleared before rebuilding
                            // to avoid stacking buttons from earlier bindings.
                            gridHolder.actionLayout.removeAllViews();

                            // Entries with layout_id "1" become icon buttons for fav, share or
                            // add-to-cart. Any other layout_id wipes the row and puts a quantity
                            // stepper in its place.
                            if(!TextUtils.isEmpty(actionsJson)){
                                JSONArray jsonArray = new JSONArray(actionsJson);
                                LayoutInflater inflater = getLayoutInflater();
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject jsonObject = jsonArray.getJSONObject(i);

                                    String action = jsonObject.getString("type");
                                    if(jsonObject.getString("layout_id").equals("1")){

                                        View inflatedView = inflater.inflate(R.layout.product_action_item, null);
                                        ImageView actionIcon = (ImageView) inflatedView.findViewById(R.id.product_action_item_imgView);

                                        boolean isActionValid = true;
                                        // The hover bitmap marks a product already in the
                                        // wishlist, that is, one with an index other than -1.
                                        if(action.equals(getString(R.string.product_action_fav))){

                                            int index = cartDatabase.findWishListIndex(product);
                                            Bitmap imageBitmap;
                                            if(index!=-1){    // this product is wishlisted
                                                imageBitmap = likedHoverBitmap;
                                            }else{
                                                imageBitmap = likedBitmap;
                                            }


                                            if( imageBitmap != null) {
                                                actionIcon.setImageBitmap(imageBitmap);
                                            } else {
                                                actionIcon.setImageResource(R.drawable.fav);
                                            }
                                            inflatedView.setOnClickListener(wishClickListener);
                                        }else if(action.equals(getString(R.string.product_action_share))) {
                                            actionIcon.setImageResource(R.drawable.share);
                                            inflatedView.setOnClickListener(shareClickListener);

                                        }else if(action.equals(getString(R.string.product_action_addtocart))) {
                                            actionIcon.setImageResource(R.drawable.add_to_cart_icon_listing);
                                            inflatedView.setOnClickListener(addToCartListener);

                                        }else {
                                            // Unknown action types are built but never added to
                                            // the row.
                                            isActionValid = false;
                                        }


                                        // no divider after the last action
                                        if(jsonArray.length()-1 == i) {
                                            TextView txtDivider = (TextView) inflatedView.findViewById(R.id.product_action_item_divider);
                                            txtDivider.setVisibility(View.GONE);
                                        }

                                        // Listeners read this tag to find the product in the
                                        // shared list.
                                        inflatedView.setTag(position);
                                        if(isActionValid) {
                                            gridHolder.actionLayout.addView(inflatedView);
                                        }
                                    }else {
                                        gridHolder.actionLayout.removeAllViews();

                                        // The stepper shows the cart quantity of the product's
                                        // variant index 0.
                                        final int cartItemQuantity = cartDatabase.getCartQuantity(product,0);
                                        View inflatedView = inflater.inflate(R.layout.product_action_grid_addtocart_layout_2, null);

                                        ImageView plus = (ImageView) inflatedView.findViewById(R.id.product_item_addtocart_plus);
                                        ImageView minus = (ImageView) inflatedView.findViewById(R.id.product_item_addtocart_minus);
                                        final TextView quantity = (TextView) inflatedView.findViewById(R.id.product_item_addtocart_total_quantity);

                                        plus.setTag(position);
                                        minus.setTag(position);

                                        plus.setColorFilter(android.support.v4.content.ContextCompat.getColor(SearchProductActivity.this,  R.color.green));
                                        minus.setColorFilter(android.support.v4.content.ContextCompat.getColor(SearchProductActivity.this,  R.color.green));

                                        quantity.setText(String.valueOf(cartItemQuantity));

                                        // Each plus tap adds the first variant with quantity 1
                                        // through the quick-add path.
                                        plus.setOnClickListener(new AddToCartClickListener(false)); // quick add to cart

                                        // A clickable action row takes taps in its area, so they
                                        // do not reach the item view and open product details.
                                        gridHolder.actionLayout.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {

                                            }
                                        });

                                        // Minus decrements the shown quantity. A result above zero
                                        // is sent as an update with the new total under "ID", and
                                        // zero is sent as a delete: for example, 3 becomes an
                                        // update to 2, and 1 becomes a delete. The shown text
                                        // changes only when the reply re-binds the row.
                                        minus.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                try {

                                                    LogHelper.log(logPrefix+"product_action_LinearLayout-removeCartLayout");

                                                    // A count of "0" ignores the tap, so the quantity
                                                    // never goes negative.
                                                    if (!quantity.getText().toString().equals("0")) {
                                                        Integer productPosition = (Integer) v.getTag();
                                                        if (productPosition != null) {
                                                            if (appConfigManager.isConnected()) {


                                                                int total = Integer.parseInt(quantity.getText().toString());

                                                                total = total - 1;
                                                                if (products != null && products.size() > 0) {

                                                                    ProductModel clickedProduct = products.get(productPosition);
                                                                    progressDialog.setMessage(getResources().getString(R.string.please_wait));
                                                                    progressDialog.show();

                                                                    ShoppingCartItem cartItem = new ShoppingCartItem();
                                                                    cartItem.setProduct(clickedProduct);
                                                                    cartItem.setQuantity(total);
                                                                    cartItem.setVariantIndex(0);
                                                                    cartItem.setVariant_id(clickedProduct.getVariantList().get(0).getVariants_Id());

                                                                    Bundle bundle = new Bundle();
                                                                    if (total > 0) {
                                                                        bundle.putString("TAG", getString(R.string.tag_update));
                                                                        bundle.putInt("ID", total);
                                                                    } else {
                                                                        bundle.putString("TAG", getString(R.string.delete));
                                                                    }
                                                                    bundle.putString(getString(R.string.tag_analytics_feature_name), getString(R.string.tag_analytics_search));
                                                                    bundle.putSerializable(getString(R.string.cart_item), cartItem);
                                                                    bundle.putInt("product_position", productPosition);
                                                                    sendMessage(9, bundle);

                                                                }

                                                            } else {
                                                                showToast(getResources().getString(R.string.internet_unavailble));
                                                            }
                                                        }

                                                    }


                                                } catch (Exception e) {

                                                }
                                            }
                                        });

                                        gridHolder.actionLayout.addView(inflatedView);

                                    }
                                }
                            }
                        } catch (Exception e){
                            e.printStackTrace();
                        }


                        // The original price is always struck through; it is shown only when there
                        // is a discount.
                        gridHolder.mrpPrice.setPaintFlags(gridHolder.mrpPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

                        try {
                            // All prices come from the first variant and are formatted by
                            // themeManager; products without variants keep whatever the recycled
                            // holder showed.
                            if (product.getVariantList() != null && product.getVariantList().size() > 0) {
                                Variant firstVariant = product.getVariantList().get(0);

                                float priceVal = firstVariant.getPrice();
                                String discountedPrice = themeManager.formatPrice(String.valueOf(priceVal));


                                // Shop Price, Discounted Price
                                gridHolder.discountedPrice.setText(discountedPrice);

                                // Discount
                                float totalDiscount = firstVariant.getTotal_discount();
                                // Example: a discount of 20 with an original price of 50 shows the
                                // percent-off label and a struck-through 50; a discount of 0 hides
                                // the original price and makes the label invisible, so it still
                                // takes space.
                                if (totalDiscount > 0) {

                                    String totalDiscountSign = themeManager.formatDiscount(String.valueOf(totalDiscount));
                                    gridHolder.discountPercent.setVisibility(View.VISIBLE);
                                    gridHolder.discountPercent.setText(String.format(getString(R.string.msg_percentage_off), totalDiscountSign));

                                    // MRP Price
                                    float mrpVal = firstVariant.getOriginal_price();
                                    if (mrpVal > 0) {
                                        gridHolder.mrpPrice.setVisibility(View.VISIBLE);
                                        String mrpPrice = themeManager.formatPrice(String.valueOf(mrpVal));
                                        gridHolder.mrpPrice.setText(mrpPrice);
                                    } else {
                                        gridHolder.mrpPrice.setVisibility(View.GONE);
                                    }

                                } else {
                                    gridHolder.mrpPrice.setVisibility(View.GONE);
                                    gridHolder.discountPercent.setVisibility(View.INVISIBLE);
                                }

                            }
                        } catch (Exception e) {
                            new ExceptionReportTask(SearchProductActivity.this, e,
                                    getResources().getString(R.string.app_id), getResources().getString(R.string.api_key), getClass().getSimpleName()).execute();
                        }

                        // Opens product details with the product under "TAG" and 0 under "ID",
                        // scaling up from the tapped item.
                        gridHolder.itemView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                LogHelper.log(logPrefix + "gridItemHolder-setOnClickListener-id-" + product.getProduct_id());

                                Intent intent = new Intent(context, ProductDetailsActivity.class);
                                intent.putExtra("TAG", product);
                                intent.putExtra("ID", 0);
                                Bundle bundle =
                                        ActivityOptions.makeScaleUpAnimation(v, 0, 0,
                                                v.getWidth(), v.getHeight()).toBundle();
                                context.startActivity(intent, bundle);
                            }
                        });

                        // add as a tag
                        gridHolder.position = position;
                        gridHolder.itemView.setTag(gridHolder);
                    }
                    break;
            }
        }

        /**
         * One extra row for the footer; an empty list still has one row, the footer alone.
         */
        @Override
        public int getItemCount() {
            return (products != null && products.size() > 0) ? products.size() + 1 : 1;

        }

        public class ProductGridViewHolder extends RecyclerView.ViewHolder {
            View itemView;
            TextView titleText;
            TextView discountedPrice, mrpPrice, outOfStockText, discountPercent;
            ImageView productImage, wishIcon, shareIcon;
            ProgressBar imageProgress;
            LinearLayout actionLayout;
            int position;

            /**
             * A width of -1 keeps the image size from the layout; otherwise both dimensions are
             * overridden.
             */
            public ProductGridViewHolder(View itemView, int width, int height) {
                super(itemView);
                this.itemView = itemView;
                imageProgress = (ProgressBar) itemView.findViewById(R.id.product_grid_item_image_progressBar);
                titleText = (TextView) itemView.findViewById(R.id.txt_product_title);
                productImage = (ImageView) itemView.findViewById(R.id.imageview_product);
                wishIcon = (ImageView) itemView.findViewById(R.id.imageview_wish_icon);
                outOfStockText = (TextView) itemView.findViewById(R.id.out_of_stock);
                actionLayout = (LinearLayout) itemView.findViewById(R.id.product_action_linearLayout);

                shareIcon = (ImageView) itemView.findViewById(R.id.imageview_share_icon);
                discountedPrice = (TextView) itemView.findViewById(R.id.txt_price_discounted);
                mrpPrice = (TextView) itemView.findViewById(R.id.txt_price_mrp);
                discountPercent = (TextView) itemView.findViewById(R.id.txt_discount_percent);
                if(width != -1) {
                    productImage.getLayoutParams().width = width;
                    productImage.getLayoutParams().height = height;
                }
            }
        }

        /**
         * Holds the views of the list-mode item layout; its own add-to-cart button is hidden.
         */
        public class ProductListViewHolder extends RecyclerView.ViewHolder {
            View itemView;
            TextView productName, discountedPrice, mrpPrice, discountPercent;
            ImageView productImage, removeIcon, shareIcon;
            LinearLayout outOfStockLayout;
            ProgressBar imageProgress;

            public ProductListViewHolder(View itemView) {
                super(itemView);

                this.itemView = itemView;
                imageProgress = (ProgressBar) itemView.findViewById(R.id.product_grid_item_image_progressBar);
                productImage = (ImageView) itemView.findViewById(R.id.imgView_product_image);
                productName = (TextView) itemView.findViewById(R.id.txtView_product_name);
                discountedPrice = (TextView) itemView.findViewById(R.id.txt_price_discounted);
                mrpPrice = (TextView) itemView.findViewById(R.id.txt_price_mrp);
                discountPercent = (TextView) itemView.findViewById(R.id.txt_discount_percent);
                removeIcon = (ImageView) itemView.findViewById(R.id.imgView_remove_product);
                shareIcon = (ImageView) itemView.findViewById(R.id.imageview_share_icon);
                Button addToCartButton = (Button) itemView.findViewById(R.id.btn_add_to_cart);
                addToCartButton.setVisibility(View.GONE);
                outOfStockLayout = (LinearLayout) itemView.findViewById(R.id.linear_layout_out_of_stock);


            }
        }

        /**
         * Wraps the shared footer view, which is never rebound.
         */
        public class FooterViewHolder extends RecyclerView.ViewHolder {
            public FooterViewHolder(View itemView) {
                super(itemView);
            }
        }

    }


    /**
     * Lets the user pick one value per option and maps the picks to a variant. selectedValues
     * holds one chosen value per option index. Each tap clears later picks and redraws the rows,
     * and resolveSelectedVariant joins the picks and compares them with each variant's joined
     * option names.
     */
    private class VariantsChooserDialog extends Dialog {

        private LinearLayout optionsContainer;
        private String[] selectedValues;
        private TextView addButton, cancelButton;
        int tag = 0;
        Variant chosenVariant = null;
        private ArrayList<ProductOptions> options;
        private boolean firstRender;
        private int selectedColor;
        int selectedVariantIndex = 0;
        private Variant selectedVariant = null;
        private ProductModel product = null;
        private int quantity = 1;
        private int productPosition;

        /**
         * The tag and the position both receive the adapter position from the caller.
         */
        public VariantsChooserDialog(ProductModel productModel, int tag, int productPosition) {
            super(SearchProductActivity.this);
            this.tag = tag;
            product = productModel;
            this.productPosition = productPosition;
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Must come before setContentView, as Android requires for window features.
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(R.layout.variants_chooser);

            addButton = (TextView) findViewById(R.id.btn_add_edited_item);
            cancelButton = (TextView) findViewById(R.id.btn_cancel_edit_item);

            // Add sends the resolved variant to the cart with this dialog's quantity of 1 and
            // closes the dialog. If an option is still unpicked, a toast names it and the dialog
            // stays open.
            addButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        // -1 means every needed option is picked; any other value is the index of
                        // the first option without a pick.
                        int unselectedPosition = resolveSelectedVariant();
                        if (unselectedPosition == -1) {
                            ShoppingCartItem cartItem = new ShoppingCartItem();
                            cartItem.setProduct(product);
                            cartItem.setQuantity(quantity);
                            cartItem.setVariantIndex(selectedVariantIndex);
                            cartItem.setVariant_id(selectedVariant.getVariants_Id());
                            LogHelper.log(logPrefix+"VariantsChooser-add-setOnClickListener-id-" + product.getProduct_id());
                            progressDialog.setMessage(getResources().getString(R.string.please_wait));
                            progressDialog.show();
                            Bundle bundle = new Bundle();
                            bundle.putString("TAG", getString(R.string.add));
                            bundle.putString(getString(R.string.tag_analytics_feature_name), getString(R.string.tag_analytics_search));
                            bundle.putSerializable(getString(R.string.cart_item), cartItem);
                            bundle.putInt("product_position", productPosition);
                            sendMessage(9, bundle);
                            cancel();
                        } else {
                            // Uses the literal "Product" when the index is outside the option
                            // list.
                            String name = "Product";
                            if (options.size() > unselectedPosition)
                                name = options.get(unselectedPosition).getName();
                            showToast(getString(R.string.please_select) + name);
                            progressDialog.dismiss();
                        }
                    } catch (Exception e) {
                        new ExceptionReportTask(SearchProductActivity.this, e,
                                getResources().getString(R.string.app_id), getResources().getString(R.string.api_key), getContext().getClass().getSimpleName()).execute();
                    }


                }
            });
            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    cancel();
                }
            });

            // Option rows are added to this container by renderOptions.
            optionsContainer = (LinearLayout) findViewById(R.id.activity_product_options_LinearLayout);
            selectedColor = getResources().getColor(R.color.border_style_text_color);
            initBasicInfo();

            // Filtering runs before the first render so hidden values never appear.
            if (!showOutOfStock) {
                hideOutOfStockOptions();
            }

            // Draws the rows using the default selection prepared by initBasicInfo.
            renderOptions();

        }

        /**
         * Keeps a first-option value only if some variant with that first value is in stock. For
         * example, values Red and Blue, where every Red variant has quantity checking on and
         * quantity 0, leave only Blue.
         */
        private void hideOutOfStockOptions() {

            
            LogHelper.log(logPrefix+"hideOutOfStockProducts");


            if ((product.getVariantList() != null) && (product.getVariantList().size() > 0)) {
                ProductOptions firstOption = product.getOptionList().get(0);
                ArrayList<String> firstOptionValues = firstOption.getValues();
                ArrayList<String> newValues = new ArrayList<>();

                // for each value, check whether it has a valid variant
                for (int j = 0; j < firstOptionValues.size(); j++) {
                    String key = firstOptionValues.get(j);
                    ArrayList<Variant> variants = product.getVariantList();
                    ArrayList<Variant> newVariants = new ArrayList<>();

                    for (int i = 0; i < variants.size(); i++) {
                        Variant var = variants.get(i);
                        ArrayList<ProductOptions> variantSpec = var.getOptionList();
                        boolean optionIsValid = true;
                        // Variants match on their first option value, ignoring case; stock counts
                        // only when the variant has quantity checking enabled.
                        if ((variantSpec.size() > 0) && key.equalsIgnoreCase(variantSpec.get(0).getName())) {
                            // out of stock only counts when the quantity check is enabled
                            if (var.isQuantityCheck() && (var.getQuantity() < 1)) {
                                optionIsValid = false;
                            }

                            if (optionIsValid) {
                                newVariants.add(variants.get(i));
                            }


                        }
                    }

                    if (newVariants.size() > 0) {
                        newValues.add(firstOptionValues.get(j));
                    }

                }
                // Replaces the value list on the option object taken from the product.
                firstOption.setValues(newValues);
            }

        }

        /**
         * Sizes the selection array to the option list with empty picks, chooses a default variant
         * and copies its values into the picks so they appear preselected.
         */
        private void initBasicInfo() {

            LogHelper.log(logPrefix+"initBasicInfo");

            options = product.getOptionList();
            if (options != null) {
                selectedValues = new String[options.size()];
                Arrays.fill(selectedValues, "");
            }
            firstRender = true;

            // selectedVariantIndex starts at 0, so on creation this passes whenever the product
            // has at least one variant.
            if (selectedVariantIndex != -1) {
                if ((product.getVariantList() != null) && (product.getVariantList().size() > selectedVariantIndex)) {


                    // Example with showOutOfStock false: variants whose stock is checked, at
                    // quantities 0, 0 and 4, make index 2 the default. An unchecked variant is
                    // taken as soon as it is reached, and if every variant is out of stock the
                    // index stays 0.
                    selectedVariantIndex = 0; // assume default (first) is choosen
                    // if need to exclude out of stock, choose the first match for in-stock
                    if (!showOutOfStock) {
                        for (int i = 0; i < product.getVariantList().size(); i++) {
                            Variant v = product.getVariantList().get(i);
                            // out of stock only counts when the quantity check is enabled
                            if (v.isQuantityCheck()) {
                                // exclude default variants with quantities less than 1
                                if (v.getQuantity() < 1) {
                                    // check next in variant
                                    continue;
                                } else {
                                    // found a good default in-stock variant
                                    selectedVariantIndex = i;
                                    break;
                                }
                            } else {
                                // good default variant (no quantities to check)
                                selectedVariantIndex = i;
                                break;
                            }
                        }
                    }

                    // The chosen variant's values become the initial picks, which renderOptions
                    // highlights.
                    selectedVariant = product.getVariantList().get(selectedVariantIndex);
                    syncSelectionFromVariant();
                }
            }

        }

        /**
         * Builds one row of value chips per option and highlights the current picks. A tap clears
         * that option's pick and all later ones, stores the new value and redraws from scratch.
         * Products whose only option is the default title get no rows, but the selection is still
         * resolved.
         */
        private void renderOptions() {
            String label = getString(R.string.select_varient) + " ";

            ArrayList<ProductOptions> options;
            // With dependent options, values of later options are narrowed to those that exist
            // together with the earlier picks.
            if (AppGlobals.clientInfo.is_dependant_product_options()) {
                options = buildDependentOptions();
            } else {
                options = this.options;
            }
            boolean canRender = true;

            // if the only option is default, skip rendering
            if (options != null && (options.size() == 1) && (options.get(0).getName().equalsIgnoreCase(getResources().getString(R.string.default_title)))) {
                // A product whose single option carries the default title needs no choice, so
                // nothing is drawn.
                canRender = false;
            }

            if (canRender && (options != null) && (options.size() > 0)) {
                LayoutInflater inflator = getLayoutInflater();

                for (int i = 0; i < options.size(); i++) {
                    ProductOptions option = options.get(i);
                    if (option.getValues().size() > 0) {
                        View optionRow = inflator.inflate(R.layout.product_options_container, null);
                        FlowLayout flowLayout = (FlowLayout) optionRow.findViewById(R.id.action_product_details_option_1_FlowLayout);

                        ArrayList<String> optionValues = option.getValues();
                        TextView laberText = (TextView) optionRow.findViewById(R.id.action_product_details_option_1_TextView);
                        laberText.setText(String.format("%s%s", label, option.getName()));

                        // Index i matches selectedValues because both option lists keep the same
                        // order and length.
                        String selValue = selectedValues[i];

                        for (int j = 0; j < optionValues.size(); j++) {
                            View optionLayout = inflator.inflate(R.layout.product_options_layout, null);
                            TextView optionTextView = (TextView) optionLayout.findViewById(R.id.product_options_textView);
                            final String optionValue = optionValues.get(j);

                            // Compared exactly, while variant matching elsewhere ignores case.
                            if (optionValue.equals(selValue)) {
                                optionLayout.setBackground(getResources().getDrawable(R.drawable.selected_rectangle_border));
                                optionTextView.setTextColor(selectedColor);
                            }
                            if (!TextUtils.isEmpty(optionValue)) {
                                optionTextView.setText(Html.fromHtml(optionValue));
                            } else {
                                optionTextView.setText(" ");
                            }

                            FlowLayout.LayoutParams lp = new FlowLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                            lp.rightMargin = (int) getResources().getDimension(R.dimen.top_margin_10);
                            lp.topMargin = (int) getResources().getDimension(R.dimen.top_margin_10);



                            optionLayout.setLayoutParams(lp);

                            optionLayout.setTag(optionValue);
                            final int finalI = i;
                            optionLayout.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Emptied because the tap redraws every row from scratch.
                                    optionsContainer.removeAllViews();

                                    // choosing a value clears this and every later selection
                                    for (int a = finalI; a < selectedValues.length; a++) {
                                        selectedValues[a] = "";
                                    }

                                    // Example with Size and Color picked as L and Red: tapping M
                                    // in the Size row leaves M and an empty Color, so a color must
                                    // be picked again.
                                    selectedValues[finalI] = (String) v.getTag();
                                    renderOptions();
                                }
                            });
                            flowLayout.addView(optionLayout);
                        }

                        optionsContainer.addView(optionRow);

                    }
                }

                //check if default variant is there
                if (!firstRender) {
                    // Later renders recompute the variant from the picks; the first render keeps
                    // the one chosen in initBasicInfo.
                    resolveSelectedVariant();
                }

                // whether rendering for the first time or not,
                // verify if we can continue or need to set to unselected
                firstRender = false;
                // Turns the current index into selectedVariant, or null when it is -1 or out of
                // range.
                updateSelectedVariant();
            } else {
                // Handles the case where no rows are drawn because only the default option exists.
                if (!canRender) {
                    if (!firstRender) {
                        resolveSelectedVariant();
                    }
                    // whether rendering for the first time or not,
                    // verify if we can continue or need to set to unselected
                    firstRender = false;
                    updateSelectedVariant();
                }
            }
            // The index always ends up matching the current picks, -1 when incomplete or
            // unmatched. selectedVariant keeps the value set above until the next render or Add.
            resolveSelectedVariant();
        }

        /**
         * Keeps selectedVariant consistent with selectedVariantIndex.
         */
        private void updateSelectedVariant() {
            if (selectedVariantIndex != -1) {
                if ((product.getVariantList() != null) && (product.getVariantList().size() > selectedVariantIndex)) {
                    selectedVariant = product.getVariantList().get(selectedVariantIndex);
                } else {
                    selectedVariant = null;
                }
            } else {
                selectedVariant = null;
            }

            if (selectedVariant != null) {
                selectedVariant.getOriginal_price();
                selectedVariant.getPrice();
            }

        }

        /**
         * Resets the index to -1, then concatenates picks in order. At the first empty pick it
         * checks whether some variant's joined option names equal the picks so far; if none does,
         * it returns that option's index. Otherwise it matches the full key and returns -1.
         * Example: picks M and empty against variants M+Red and M+Blue returns 1, so the toast
         * asks for Color.
         */
        private int resolveSelectedVariant() {

            selectedVariantIndex = -1;
            if (selectedValues != null) {
                boolean next = false;
                String key = "";
                ArrayList<Variant> variants;

                int i = 0;
                for (; i < selectedValues.length; i++) {
                    // An empty pick is accepted only when a variant has exactly the options picked
                    // so far; for example, a variant whose only option value is M matches the key
                    // "M".
                    if (TextUtils.isEmpty(selectedValues[i])) {

                        variants = product.getVariantList();
                        for (int a = 0; a < variants.size(); a++) {
                            ArrayList<ProductOptions> variantVariant = variants.get(a).getOptionList();
                            String compareKey = "";

                            for (int b = 0; b < variantVariant.size(); b++) {
                                compareKey = compareKey + variantVariant.get(b).getName();
                            }

                            // Matching ignores case and joins names with no separator.
                            if (key.equalsIgnoreCase(compareKey)) {
                                selectedVariantIndex = a;
                                next = true;
                                break;
                            }
                        }
                        if (next) {
                            break;
                        }
                        return i; // index of the first option without a selection
                    } else {
                        key = key + selectedValues[i];
                    }
                }
                // Runs when all picks are filled or an early match broke out of the loop, and sets
                // the index to the first variant whose joined names equal the key.
                variants = product.getVariantList();

                for (int a = 0; a < variants.size(); a++) {

                    ArrayList<ProductOptions> variantVariant = variants.get(a).getOptionList();
                    String compareKey = "";

                    for (int b = 0; b < variantVariant.size(); b++) {
                        compareKey = compareKey + variantVariant.get(b).getName();
                    }

                    if (key.equalsIgnoreCase(compareKey)) {
                        selectedVariantIndex = a;
                        break;
                    }
                }


            }
            // Only a missing pick with no partial match returns an index; every other path reports
            // success with -1.
            return -1;
        }

        /**
         * Once the first option has a pick, keeps that option whole and rebuilds each later option
         * from the variants whose first value matches it. From the third option on, the previous
         * option's pick must match as well. Example: variants M/Red, M/Blue and L/Green with M
         * picked give Color values Red and Blue.
         */
        private ArrayList<ProductOptions> buildDependentOptions() {
            ArrayList<ProductOptions> dependentList;
            try {

                dependentList = new ArrayList<>();
                // Without a first pick, or on any exception, the product's full option list is
                // used unchanged.
                if ((selectedValues != null) && (selectedValues.length > 0) && (!TextUtils.isEmpty(selectedValues[0]))) {
                    if ((product.getVariantList() != null) && (product.getVariantList().size() > 0)) {
                        String key = selectedValues[0];
                        ProductOptions option = options.get(0);
                        dependentList.add(option);

                        ArrayList<Variant> variants = product.getVariantList();
                        ArrayList<Variant> newVariants = new ArrayList<>();

                        for (int i = 0; i < variants.size(); i++) {
                            Variant var = variants.get(i);
                            ArrayList<ProductOptions> variantSpec = var.getOptionList();

                            // Narrows to variants sharing the picked first value, ignoring case.
                            if ((variantSpec.size() > 0) && key.equalsIgnoreCase(variantSpec.get(0).getName())) {
                                newVariants.add(variants.get(i));
                            }
                        }

                        // get intermediate options
                        String previousKey = "";

                        // Each new option copies the name and identifiers of the original so it
                        // renders and reports the same way.
                        for (int j = 1; j < selectedValues.length; j++) {
                            ProductOptions newOption = new ProductOptions();
                            ProductOptions oldOption = options.get(j);
                            ArrayList<String> newValues = new ArrayList<>();

                            // prepare for the new option
                            newOption.setName(oldOption.getName());
                            newOption.setProduct_id(oldOption.getProduct_id());
                            newOption.setPosition(oldOption.getPosition());
                            newOption.setOptions_id(oldOption.getOptions_id());
                            newOption.setVariant_id(oldOption.getVariant_id());

                            for (int i = 0; i < newVariants.size(); i++) {
                                Variant nvar = newVariants.get(i);
                                ArrayList<ProductOptions> allSpecsOfThisVariant = nvar.getOptionList();

                                // Variants lacking option j are skipped; values are added once
                                // each, in variant order.
                                if (allSpecsOfThisVariant.size() > j) {
                                    String myKey = allSpecsOfThisVariant.get(j).getName();
                                    String prevKey = allSpecsOfThisVariant.get(j - 1).getName();
                                    // previousKey is empty for the second option and whenever the
                                    // previous pick is empty; then no extra narrowing is applied.
                                    if ( (!TextUtils.isEmpty(previousKey)) && !previousKey.equalsIgnoreCase(prevKey)) {
                                        continue;
                                    }

                                    // out of stock only counts when the quantity check is enabled
                                    if (nvar.isQuantityCheck() && !showOutOfStock && (nvar.getQuantity() < 1)) {
                                        // ignore this as it will be out of stock
                                    } else {
                                        if (!newValues.contains(myKey)) {
                                            newValues.add(myKey);
                                        }
                                    }
                                }
                            }

                            newOption.setValues(newValues);
                            dependentList.add(newOption);

                            // The current option's pick becomes the filter for the next option's
                            // values.
                            previousKey = selectedValues[j]; //this key is going to be value for next option
                        }
                    }

                } else {
                    //no selection made, so continue default
                    dependentList = this.options;
                }
            } catch (Exception e) {
                new ExceptionReportTask(SearchProductActivity.this, e,
                        getResources().getString(R.string.app_id), getResources().getString(R.string.api_key), getClass().getSimpleName()).execute();
                //if anything above fails, fall back to the full option list
                dependentList = this.options;
            }

            return dependentList;
        }

        /**
         * Copies the selected variant's option values into the picks by position, stopping at the
         * array's length; for example, a variant of M and Red gives picks M and Red.
         */
        private void syncSelectionFromVariant() {
            try {
                if (selectedVariant != null) {
                    ArrayList<ProductOptions> options = selectedVariant.getOptionList();
                    for (int i = 0; i < options.size(); i++) {
                        String val = options.get(i).getName();
                        if (selectedValues.length > i) selectedValues[i] = val;
                    }
                }
            } catch (Exception e) {

                new ExceptionReportTask(SearchProductActivity.this, e,
                        getResources().getString(R.string.app_id), getResources().getString(R.string.api_key), getClass().getSimpleName()).execute();

            }
        }
    }

}
