/*
 * Shows a paged, sortable and filterable product listing in a RecyclerView that can switch between
 * a two-column grid and a single-column list. Every data request goes out through sendMessage with
 * the activity's own Messenger as reply target, and MessageHandler routes each reply by its what
 * code to a handle method. Those handlers update the shared products list and the paging state
 * (currentPage, productsEnd, loadingProducts), then show or hide the list, spinners, footer and
 * error screen. Loading starts in onServiceBound, which sends codes 12 and 34; handleSortResponse,
 * the handler for code 12, stores the sort options and calls loadProducts, and scrolling near the
 * end of the list asks for further pages. ProductAdapter binds rows plus one trailing footer
 * straight from the products field. Its click listeners send cart and wish-list requests, or open
 * VariantsChooserDialog so the user can pick options before adding to the cart.
 */
package elvidor.android.app.activities;

import android.annotation.SuppressLint;
import android.app.ActivityOptions;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

import elvidor.android.app.R;
import elvidor.android.app.core.AppDispatcher;
import elvidor.android.app.core.LogHelper;
import privaza.android.baselib.core.AppGlobals;
import privaza.android.baselib.core.AppState;
import privaza.android.baselib.core.ExceptionReportTask;
import privaza.android.baselib.core.Logger;
import privaza.android.baselib.core.AppFunctions;
import privaza.android.baselib.customView.FlowLayout;
import privaza.android.baselib.model.CategoryModel;
import privaza.android.baselib.model.FilterModel;
import privaza.android.baselib.model.ImageConfigModel;
import privaza.android.baselib.model.ImageInfo;
import privaza.android.baselib.model.ProductModel;
import privaza.android.baselib.model.ProductOptions;
import privaza.android.baselib.model.ShoppingCartItem;
import privaza.android.baselib.model.SortItems;
import privaza.android.baselib.model.Variant;

public class ProductActivity extends ShopBaseActivity {

    private LinearLayout sortLayout = null;
    private LinearLayout filterLayout = null;
    TextView sortText = null;
    TextView filterText = null;
    SortClickListener sortListener = null;
    AlertDialog sortDialog = null;
    FilterClickListener filterListener = null;
    /**
     * Position of the chosen entry in sortItems, or -1 when none is chosen. It sets the
     * pre-checked row in the sort dialog and, through updateSortIndicator, whether the sort button
     * is drawn green or grey.
     */
    private int sortIndex = -1;
    /**
     * Backing list that ProductAdapter reads directly. handleProductsResponse appends pages to it,
     * while handleProductListResponse and handleSearchIntent replace it with a new list object.
     * After any change the adapter must be notified or rebuilt.
     */
    private ArrayList<ProductModel> products = null;
    private ArrayList<SortItems> sortItems = null;
    /**
     * Decides which layout manager the scroll listener asks for the last visible row, and which
     * item layouts and view ids the adapter and ProductViewHolder use. Because holders look up ids
     * by this flag when created, the menu toggle rebuilds the adapter after changing it.
     */
    private boolean isGridView = true;
    private ImageView filterImage, sortImage;
    private ProductAdapter adapter = null;
    /**
     * Paging token sent as TAG by loadProducts and replaced by the TAG value of each product
     * reply; it starts empty.
     */
    private String currentPage = "";
    /**
     * True while a product page request is out. The scroll listener and handleSortResponse check
     * it so that only one page request runs at a time, and handleProductsResponse clears it.
     */
    private boolean loadingProducts = false;
    /**
     * Copied from the products_end flag of each reply; once true, the scroll listener stops asking
     * for pages and the footer shows the end-of-list text.
     */
    private boolean productsEnd = false;

    private String categoryId = "";
    /**
     * The sort_by value sent as SORT_ORDER with page and sort requests; it comes from the chosen
     * sort item or from the category's sort order.
     */
    private String sortOrder = "";
    /**
     * Read from every product reply, defaulting to true when the key is absent; when false,
     * VariantsChooserDialog drops option values that only out-of-stock variants carry.
     */
    private boolean showOutOfStock = true;
    /**
     * When true, the toolbar subtitle shows the product count, e.g. "24 items".
     */
    private boolean showSubtitle = false;

    private RecyclerView recyclerView;
    private GridLayoutManager gridLayoutManager;
    private GridLayoutManager listLayoutManager;
    private View footerView;
    private ProgressDialog progressDialog = null;
    /**
     * Adapter position of the last wish-list tap; handleWishListResponse refreshes the row at this
     * position.
     */
    private int wishPosition = -1;

    private LinearLayout bottomLayout;
    private LinearLayout buttonsLayout;

    /**
     * Set once the filter screen returns a filter list. It makes loadProducts send the filters,
     * keeps handleFilterResponse from replacing the user's filters, and keeps the bottom bars
     * visible after each page reply.
     */
    private boolean filterApplied = false;
    /**
     * Limits the offline toast to one per approach to the list end; it is reset when the user
     * scrolls back away from the end.
     */
    boolean internetAlertShown = false;
    private CategoryModel category;
    private String title;
    private RelativeLayout errorView;
    private ImageView errorImage;
    private TextView errorTitle;
    private TextView errorDescription;
    private Button errorRetryButton;
    public AppDispatcher appState;
    /**
     * Pixel edge used both for image request sizes and for grid cell sizing; defaults to 240 and
     * is replaced by the client image config's half_width_px when that value is positive.
     */
    private int imageHalfWidth;
    private ImageConfigModel imageConfig;
    private ProgressBar imageProgress;
    /**
     * Reply channel passed with every request so that answers arrive in MessageHandler.
     */
    private Messenger messenger;
    /**
     * Filter definitions shown on the filter screen; they come from a code 33 reply or from the
     * filter screen's result.
     */
    private ArrayList<FilterModel> filters;
    private ProgressBar footerProgressBar;
    private TextView footerEndsText;
    private TextView cartCountText;
    /**
     * Set true once a product reply has been handled and false whenever a page request is sent.
     * FilterClickListener lets the filter screen open while it is true, even if no products were
     * loaded.
     */
    private boolean refreshing = false;
    private AppState cartHelper;

    /**
     * Builds the views, layout managers, footer and listeners only. No listing data is requested
     * here; the first requests go out from onServiceBound.
     */
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product);


        LogHelper.log("PLPg-onCreate");
        products = new ArrayList<ProductModel>();

        this.title = this.getTitle().toString();

        cartHelper = AppState.getInstance(this);

        // Example: with no image config, or with a config whose half_width_px is 0, the edge stays
        // 240; a config value of 300 replaces it.
        imageHalfWidth = 240;
        if (AppGlobals.clientInfo.getImageConfigModel() != null) {
            imageConfig = AppGlobals.clientInfo.getImageConfigModel();
            if (imageConfig.getHalf_width_px() > 0) {
                imageHalfWidth = imageConfig.getHalf_width_px();
            }
        }

        LayoutInflater mInflater = (LayoutInflater) this
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The footer is inflated once and reused by every adapter as its type-2 row. It holds the
        // paging progress bar and the end-of-list or error text.
        footerView = mInflater.inflate(R.layout.home_page_footer, recyclerView, false);
        footerProgressBar = (ProgressBar) footerView
                .findViewById(R.id.home_screen_collections_popular_product_progress);
        footerEndsText = (TextView) footerView
                .findViewById(R.id.home_screen_collections_popular_product_ends_textview);
        recyclerView = (RecyclerView) findViewById(R.id.product_recyclerview);

        gridLayoutManager = new GridLayoutManager(this, 2);
        // The footer spans both grid columns so it sits full width under the last row; each
        // product cell takes one of the two spans. The lookup reads the adapter field, which is
        // set before the RecyclerView lays out any rows.
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return adapter.isFooterPosition(position) ? gridLayoutManager.getSpanCount() : 1;
            }
        });
        progressDialog = new ProgressDialog(ProductActivity.this);
        progressDialog.setCancelable(false);

        // List mode is a one-column GridLayoutManager, so both modes offer
        // findLastVisibleItemPosition to the scroll listener.
        listLayoutManager = new GridLayoutManager(this, 1);
        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.setHasFixedSize(true);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                int lastItemPosition = 0;
                if (isGridView) {
                    lastItemPosition = gridLayoutManager.findLastVisibleItemPosition();
                } else {
                    lastItemPosition = listLayoutManager.findLastVisibleItemPosition();
                }
                lastItemPosition = lastItemPosition + 3;
                if (lastItemPosition >= products.size()) {
                    try {
                        if ((!loadingProducts) && (!productsEnd)) {

                            // Any earlier end or error text in the footer is hidden before a new
                            // attempt.
                            if (footerEndsText.getVisibility() == View.VISIBLE) {
                                footerEndsText.setVisibility(View.GONE);
                            }
                            if (appConfigManager.isNetworkAvailable()) {
                                // With an empty list the footer spinner stays hidden, because
                                // loadProducts shows the full-screen imageProgress spinner in that
                                // case.
                                if (products.size() > 0) {
                                    footerProgressBar.setVisibility(View.VISIBLE);
                                }

                                if (footerEndsText.getVisibility() == View.VISIBLE) {
                                    footerEndsText.setVisibility(View.GONE);
                                }
                                loadProducts();
                            } else {
                                footerProgressBar.setVisibility(View.GONE);
                                footerEndsText.setText(R.string.popular_product_end_error);
                                footerEndsText.setVisibility(View.VISIBLE);
                                if (!internetAlertShown) {
                                    showToast(getString(R.string.check_internet));
                                    internetAlertShown = true;
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        // Failures are reported through ExceptionReportTask with the app id and
                        // API key strings and the class name, so scrolling itself keeps working.
                        new ExceptionReportTask(ProductActivity.this, e,
                                getResources().getString(R.string.app_id),
                                getResources().getString(R.string.api_key),
                                this.getClass().getSimpleName()).execute();
                    }
                } else {
                    // Once the user is away from the end, the offline toast may show again on the
                    // next approach and the footer spinner is hidden.
                    internetAlertShown = false;
                    footerProgressBar.setVisibility(View.GONE);
                }
            }
        });

        imageProgress = (ProgressBar) findViewById(R.id.product_image_progressBar);
        // Handler() with no Looper argument binds to the thread that runs onCreate, the main
        // thread, so every reply is handled on the UI thread and may touch views.
        messenger = new Messenger(new MessageHandler());
        sortItems = new ArrayList<SortItems>();

        // Sort and Filter
        sortLayout = (LinearLayout) findViewById(R.id.linear_layout_sort);
        filterLayout = (LinearLayout) findViewById(R.id.linear_layout_filter);
        sortText = (TextView) findViewById(R.id.textView_sort);
        filterText = (TextView) findViewById(R.id.textView_filter);
        filterImage = (ImageView) findViewById(R.id.imageview_filter_img);
        sortImage = (ImageView) findViewById(R.id.imageview_sort_img);

        sortListener = new SortClickListener();
        sortLayout.setOnClickListener(sortListener);
        sortText.setOnClickListener(sortListener);

        filterListener = new FilterClickListener();
        filterLayout.setOnClickListener(filterListener);
        filterText.setOnClickListener(filterListener);

        appState = AppDispatcher.getInstance(this);

        errorView = (RelativeLayout) findViewById(R.id.error_screen_view);
        errorImage = (ImageView) findViewById(R.id.error_screen_image);
        errorTitle = (TextView) findViewById(R.id.error_screen_title);
        errorDescription = (TextView) findViewById(R.id.error_screen_description);
        errorRetryButton = (Button) findViewById(R.id.error_screen_retry_btn);
        bottomLayout = (LinearLayout) findViewById(R.id.bottomLayout);
        buttonsLayout = (LinearLayout) findViewById(R.id.linear_layout_buttons);




        // Retry hides the error screen and sends code 12 again with an empty bundle, which
        // restarts the same sequence as onServiceBound: sort options first, then the first page
        // through handleSortResponse. When offline it keeps the error screen with the
        // check_internet text.
        errorRetryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogHelper.log("PLPg-error_screen_retry_btn");
                errorView.setVisibility(View.GONE);
                if (appConfigManager.isNetworkAvailable()) {
                    imageProgress.setVisibility(View.VISIBLE);
                    Bundle bundle = new Bundle();
                    sendMessage(12, bundle);
                } else {
                    imageProgress.setVisibility(View.GONE);
                    showErrorMessage(getString(R.string.check_internet));
                }
            }
        });

    }

    /**
     * Runs each time the menu is prepared, including after invalidateOptionsMenu. The toggle shows
     * the mode the user would switch to, and its title string ("list_view" or "grid_view") also
     * serves as the state read by the toggle's click listener.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem item = menu.findItem(R.id.action_product_grid_list_view);
        MenuItem cartMenu = menu.findItem(R.id.action_cart);
        if (isGridView) {
            Drawable drawable = android.support.v4.content.ContextCompat.getDrawable(getApplicationContext(), R.drawable.list_view);
            item.setIcon(drawable);
            item.setTitle("list_view");
        } else {
            Drawable drawable = android.support.v4.content.ContextCompat.getDrawable(getApplicationContext(), R.drawable.grid_view);
            item.setIcon(drawable);
            item.setTitle("grid_view");
        }

        // The cart count view is looked up again on every call so that updateCartCount writes into
        // the action view that is currently shown.
        cartMenu.setVisible(true);
        View actionView = cartMenu.getActionView();
        cartCountText = (TextView) actionView.findViewById(R.id.cart_custom_menu_textView);

        updateCartCount();
        actionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    LogHelper.log("PLPg-cart_custom_menu_textView-setOnClickListener");

                    // Opens the cart inside MainActivityContainer with a JSON feature_details
                    // extra. The extra holds the cart feature name resolved by themeManager and
                    // container_id "2".
                    JSONObject param = new JSONObject();
                    param.put("feature_name", themeManager.getFeatureName(getString(R.string.config_shop_cart)));
                    param.put("container_id", "2");
                    Intent intent = new Intent(getApplicationContext(), MainActivityContainer.class);
                    intent.putExtra("feature_details", param.toString());
                    startActivity(intent);
                    overridePendingTransition(R.anim.shopify_left_in,
                            R.anim.shopify_right_out);
                } catch (Exception e) {
                    new ExceptionReportTask(ProductActivity.this, e,
                            getResources().getString(R.string.app_id),
                            getResources().getString(R.string.api_key),
                            this.getClass().getSimpleName()).execute();
                }
            }
        });

        // The icon is wrapped before tinting so that the header icon colour from themeManager
        // applies to the drawable set on this item.
        final Drawable drawable = android.support.v4.graphics.drawable.DrawableCompat.wrap(item.getIcon());
        android.support.v4.graphics.drawable.DrawableCompat.setTint(drawable, themeManager.getHeaderIconColor());
        item.setIcon(drawable);


        // The title decides the new mode. Both branches rebuild the adapter through
        // invalidateProductList(true), since existing holders looked up view ids for the old mode.
        // invalidateOptionsMenu then swaps the icon, and returning false lets normal menu handling
        // continue.
        item.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {

                if (item.getTitle().toString().equalsIgnoreCase("grid_view")) {
                    recyclerView.setLayoutManager(gridLayoutManager);
                    isGridView = true;
                    invalidateProductList(true);
                } else {
                    recyclerView.setLayoutManager(listLayoutManager);
                    isGridView = false;

                    invalidateProductList(true);
                }
                ProductActivity.this.invalidateOptionsMenu();
                return false;
            }
        });



        return true;
    }

    /**
     * Writes the formatted number of cart lines (not the summed quantities) into the cart badge.
     * When the cart is null or empty, or the badge view is not yet known, the text is left
     * unchanged.
     */
    private void updateCartCount() {
        ArrayList<ShoppingCartItem> shoppingCartItems = cartHelper.getShoppingCart();
        if (cartCountText != null && shoppingCartItems != null && shoppingCartItems.size() > 0) {
            cartCountText.setText(String.format(getString(R.string.product_activity_cart_count), shoppingCartItems.size()));
        }
    }



    /**
     * Request code 100 is what FilterClickListener uses to launch the filter screen. A result with
     * the list extra replaces the filters, empties the product list and asks for a first filtered
     * page.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LogHelper.log("PLPg-onActivityResult-requestCode-" + requestCode);

        if (requestCode == 100 && data != null) {

            if (data.hasExtra(getString(R.string.list))) {

                // The list is cleared before the request so that the new filtered pages are not
                // appended to the old results.
                this.products.clear();

                filters = (ArrayList<FilterModel>) data.getSerializableExtra(getString(R.string.list));

                if (appConfigManager.isNetworkAvailable()) {
                    Bundle bundle = new Bundle();
                    if (category != null) {
                        bundle.putSerializable(getString(R.string.categorymodel), category);
                    }
                    // This request sends "0" as TAG in place of currentPage, carries no
                    // SORT_ORDER, and resets sortIndex to -1, so the indicator turns grey while
                    // the filtered results load.
                    bundle.putString("TAG", String.valueOf(0));
                    bundle.putString("ID", String.valueOf(categoryId));
                    bundle.putSerializable(getString(R.string.filter), filters);
                    sendMessage(5, bundle);
                    imageProgress.setVisibility(View.VISIBLE);
                    footerProgressBar.setVisibility(View.GONE);
                    errorView.setVisibility(View.GONE);
                    refreshing = false;
                    sortIndex = -1;
                    updateSortIndicator();
                }
                // These flags are set even when offline, so loadingProducts stays true and the
                // scroll listener will not request pages until a product reply clears it.
                filterApplied = true;
                loadingProducts = true;
                footerEndsText.setVisibility(View.GONE);
                filterText.setTextColor(getResources().getColor(R.color.blackish_green));
                filterImage.setColorFilter(getResources().getColor(R.color.blackish_green));
            }
        }
    }

    /**
     * Green means a sort option is chosen (sortIndex is not -1), grey means none is chosen.
     */
    private void updateSortIndicator() {
        try {

            if (sortIndex != -1) {
                sortText.setTextColor(getResources().getColor(R.color.blackish_green));
                sortImage.setColorFilter(getResources().getColor(R.color.blackish_green));
            } else {
                sortText.setTextColor(getResources().getColor(R.color.gray_icon));
                sortImage.setColorFilter(getResources().getColor(R.color.gray_icon));
            }

        } catch (Exception e) {
            new ExceptionReportTask(ProductActivity.this, e, getResources().getString(R.string.app_id),
                    getResources().getString(R.string.api_key), this.getClass().getSimpleName()).execute();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rebinding on return makes the wish icons and cart quantities reflect the current cart
        // and wish-list state, which other screens may have changed.
        if (adapter != null)
            adapter.notifyDataSetChanged();
        LogHelper.log("PLPg-onResume");
        trackScreenView();
    }


    /**
     * Sends a screen-view event for the product listing feature with a platform macro through
     * AppFunctions.sendGaTrackingEvents.
     */
    private void trackScreenView() {
        try {
            AppFunctions plobalFunctions = AppFunctions.getInstance(this);
            JSONObject param = new JSONObject();
            String featureName = getString(R.string.tag_analytics_productlisting);
            param.put(getString(R.string.tag_analytics_feature_name), featureName);
            param.put(getString(R.string.tag_analytics_action), getString(R.string.tag_analytics_screens));
            HashMap<String, Object> macros = new HashMap<>();

            macros.put(getString(R.string.tag_analytics_macro_platform),
                    getString(R.string.tag_analytics_macro_value_platform));
            plobalFunctions.sendGaTrackingEvents(macros, param);
        } catch (Exception e) {
            new ExceptionReportTask(this, e, AppGlobals.clientInfo.getApp_id(), "", this.getClass().getSimpleName())
                    .execute();
        }
    }

    /**
     * The sort dialog only opens once sort options have arrived and at least one product is on
     * screen.
     */
    private class SortClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            LogHelper.log("PLPg-SortOnClickListener-onClick");

            if (sortItems.size() > 0) {
                if (products != null && products.size() > 0) {
                    showSortDialog();
                }
            }

        }

    }

    /**
     * Lists the sort item names in order and pre-checks the current sortIndex, so -1 opens with
     * nothing checked. Choosing an entry while online stores the index and its sort_by, hides the
     * list and sends code 13. The code 13 reply goes to handleProductListResponse, which replaces
     * the products with the re-sorted first page. Offline, only a toast shows and sortIndex stays
     * unchanged.
     */
    private void showSortDialog() {
        ArrayList<CharSequence> optionsList = new ArrayList<>();
        for (int i = 0; i < sortItems.size(); i++) {
            optionsList.add(sortItems.get(i).getName());
        }
        final CharSequence[] items = optionsList.toArray(new CharSequence[optionsList.size()]);
        AlertDialog.Builder builder;
        // On API 21 and above the dialog uses the platform Material light alert theme.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder = new AlertDialog.Builder(ProductActivity.this, android.R.style.Theme_Material_Light_Dialog_Alert);
        } else {
            builder = new AlertDialog.Builder(ProductActivity.this);
        }
        builder.setTitle(getString(R.string.sort));

        builder.setSingleChoiceItems(items, sortIndex, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int itemPosition) {

                LogHelper.log("PLPg-createSortOptionDialog-setSingleChoiceItems-itemPosition-"
                        + itemPosition);

                if (appConfigManager.isNetworkAvailable()) {
                    if (sortIndex != -1) {
                        final String oldSortId = sortItems.get(sortIndex)
                                .getId().toString();
                        sortIndex = itemPosition;
                    } else {
                        sortIndex = itemPosition;
                    }
                    // sortOrder is taken from the newly chosen item, e.g. picking the second entry
                    // sends that item's sort_by as SORT_ORDER.
                    sortOrder = sortItems.get(sortIndex).getSort_by();
                    imageProgress.setVisibility(View.VISIBLE);
                    recyclerView.setVisibility(View.GONE);
                    footerProgressBar.setVisibility(View.GONE);
                    Bundle b = new Bundle();
                    b.putString("CATEGORY_ID", String.valueOf(categoryId));
                    b.putString("SORT_ORDER", sortOrder);
                    if (category != null) {
                        b.putSerializable(getString(R.string.categorymodel), category);
                    }
                    sendMessage(13, b);
                    // The analytics label is the visible name of the chosen entry taken from the
                    // items array, not its id.
                    sendSortAnalytics(items[itemPosition].toString());

                } else {
                    showToast(getString(R.string.internet_unavailble));
                }

                // sortDialog is assigned by builder.create() below, before the dialog can receive
                // a click, so it refers to this dialog here.
                sortDialog.dismiss();
                updateSortIndicator();

            }
        });
        sortDialog = builder.create();
        // A custom window animation is set before show() so that it applies to this dialog's
        // window.
        sortDialog.getWindow().getAttributes().windowAnimations = R.style.sortDialogAnimation;
        sortDialog.show();
    }

    /**
     * Sends a product-sort analytics event whose macros hold the send-nothing flag "1", the
     * platform values and the chosen sort option label.
     */
    private void sendSortAnalytics(String viewTitle_sort) {
        try {
            AppFunctions plobalFunctions = AppFunctions.getInstance(this);
            JSONObject param = new JSONObject();
            param.put(getString(R.string.tag_analytics_feature_name),
                    getString(R.string.tag_analytics_productlisting));
            param.put(getString(R.string.tag_analytics_action),
                    getString(R.string.action_product_sort));
            HashMap<String, Object> macros = new HashMap<>();
            macros.put(getString(R.string.tag_analytics_macro_send_nothing), String.valueOf(1));
            macros.put(getString(R.string.tag_analytics_macro_platform),
                    getString(R.string.tag_analytics_macro_value_platform));
            macros.put(getString(R.string.tag_analytics_macro_ecom_platform),
                    getString(R.string.tag_analytics_macro_value_ecom_platform));
            macros.put(getString(R.string.tag_analytics_macro_sorting_option), viewTitle_sort);
            plobalFunctions.sendAnalytics(macros, param);
        } catch (Exception e) {
            new ExceptionReportTask(this, e, getResources().getString(R.string.app_id),
                    getResources().getString(R.string.api_key), this.getClass().getSimpleName())
                    .execute();
        }
    }

    /**
     * A search intent delivered to a running instance replaces the list through
     * handleSearchIntent; other intents are ignored here.
     */
    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        LogHelper.log("PLPg-onNewIntent");
        if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
            handleSearchIntent(intent);
        }
    }

    /**
     * Search results arrive complete in the intent's product_list extra, so no network request is
     * sent and no further pages load for them. A missing or empty list closes the screen with the
     * back animation. An intent without extras throws, and the exception is reported.
     */
    private void handleSearchIntent(Intent intent) {
        try {
            if (intent.hasExtra(getString(R.string.title)))
                title = intent.getStringExtra(getString(R.string.title));

            setToolbarTitle(title);
            products = (ArrayList<ProductModel>) intent.getExtras().getSerializable(
                    getResources().getString(R.string.product_list));

            if (products != null && products.size() > 0) {
                // invalidateProductList(false) creates the adapter when none exists, otherwise it
                // only notifies it; the adapter reads the replaced products field in either case.
                invalidateProductList(false);
                if (products.size() > 0) {
                    if (showSubtitle) {
                        toolbar.setSubtitle(products.size() + " items");
                    }

                    adapter.notifyDataSetChanged();
                    imageProgress.setVisibility(View.GONE);

                } else {
                    imageProgress.setVisibility(View.VISIBLE);
                }
            } else {
                finish();
                overridePendingTransition(R.anim.shopify_left_in,
                        R.anim.shopify_right_out);
            }
        } catch (Exception e) {
            new ExceptionReportTask(ProductActivity.this, e,
                    getResources().getString(R.string.app_id),
                    getResources().getString(R.string.api_key),
                    this.getClass().getSimpleName()).execute();

        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.shopify_left_in,
                R.anim.shopify_right_out);
    }

    /**
     * Search intents show their carried results. For the category path, the id, category model and
     * title are read from the intent, the spinner is shown and code 12 is sent. In both cases code
     * 34 is sent with TAG product, and its reply sets the filter button's visibility in
     * handleFilterVisibility.
     */
    @Override
    protected void onServiceBound(ComponentName className, IBinder service) {
        Intent intent = this.getIntent();

        if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
            handleSearchIntent(intent);
        } else {
            categoryId = intent.getStringExtra("ID");
            if (intent.hasExtra(getString(R.string.categorymodel)))
                category = (CategoryModel) intent.getSerializableExtra(getString(R.string.categorymodel));

            if (intent.hasExtra(getString(R.string.title)))
                title = intent.getStringExtra(getString(R.string.title));

            // Titles may contain HTML, so they are rendered through Html.fromHtml; an empty title
            // clears the activity title.
            if (!TextUtils.isEmpty(title))
                setToolbarSpannedTitle(Html.fromHtml(title));
            else setTitle("");

            imageProgress.setVisibility(View.VISIBLE);

            Bundle bundle = new Bundle();
            sendMessage(12, bundle);
        }
        Bundle b = new Bundle();
        b.putString("TAG", getString(R.string.product));
        sendMessage(34, b);
    }

    /**
     * Builds and sends one page request (code 5) with the category id, the currentPage token, the
     * sort order, the category model, and the filters when applied. It resets refreshing so that
     * the filter button waits for the reply. Offline it only clears loadingProducts and the
     * footer.
     */
    private void loadProducts() {
        try {
            refreshing = false;

            if (appConfigManager.isNetworkAvailable()) {
                LogHelper.log("PLPg-callProductList-popular_products_page_number-"
                        + currentPage);

                loadingProducts = true;
                Bundle b = new Bundle();
                b.putString("ID", String.valueOf(categoryId));
                b.putString("TAG", currentPage);
                b.putString("SORT_ORDER", sortOrder);
                if (category != null) {
                    b.putSerializable(getString(R.string.categorymodel), category);
                }

                // When products exist, the last loaded product goes into the request under the
                // product_list key; with an empty list the full-screen spinner is shown instead.
                if (products != null && products.size() > 0) {

                    b.putSerializable(getString(R.string.product_list),
                            products.get(products.size() - 1));
                } else {
                    imageProgress.setVisibility(View.VISIBLE);
                }

                //If Filter Applied
                if (filterApplied) {
                    b.putSerializable(getString(R.string.filter), filters);
                    sendMessage(5, b);
                } else {
                    sendMessage(5, b);
                }


            } else {
                showToast(getString(R.string.check_internet));
                loadingProducts = false;
                footerProgressBar.setVisibility(View.GONE);
                footerEndsText.setVisibility(View.GONE);
            }

        } catch (Exception e) {
            new ExceptionReportTask(ProductActivity.this, e,
                    getResources().getString(R.string.app_id),
                    getResources().getString(R.string.api_key),
                    this.getClass().getSimpleName()).execute();
        }
    }

    /**
     * Routes replies by their what code: 12 sort options, 5 product pages, 13 re-sorted first
     * page, 33 filter list, 9 cart changes, 10 wish list, 34 filter visibility; any other code
     * goes to the base Handler.
     */
    @SuppressLint("HandlerLeak")
    private class MessageHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 12:
                    handleSortResponse(msg);
                    break;
                case 5:
                    handleProductsResponse(msg);
                    break;
                case 13:
                    handleProductListResponse(msg);
                    break;
                case 33:
                    handleFilterResponse(msg);
                    break;
                case 9:
                    handleCartResponse(msg);
                    break;
                case 10:
                    handleWishListResponse(msg);
                    break;
                case 34:
                    handleFilterVisibility(msg);
                    break;
                default:
                    super.handleMessage(msg);
            }
        }
    }

    /**
     * Every request carries the activity's messenger, so replies come back to MessageHandler on
     * the main thread.
     */
    @Override
    public void sendMessage(int which, Bundle b) {

        sendMessageWithReply(which, b, messenger);
    }

    /**
     * A lighter error state: only the description is shown, without image or title. An empty
     * message keeps whatever description text was there before.
     */
    private void showEmptyMessage(String defaultmsg) {
        errorView.setVisibility(View.VISIBLE);
        errorImage.setVisibility(View.GONE);
        errorTitle.setVisibility(View.GONE);
        errorDescription.setVisibility(View.VISIBLE);
        if (!TextUtils.isEmpty(defaultmsg))
            errorDescription.setText(defaultmsg);
    }

    /**
     * Handles replies to cart add, update and delete requests. The progress dialog from the click
     * is closed first. For each of the three TAG kinds, a successful reply refreshes the badge
     * count and rebinds only the row at product_position, so its stepper shows the new quantity.
     * An add reply may also carry a message to toast.
     */
    private void handleCartResponse(Message msg) {
        try {
            if (progressDialog != null || progressDialog.isShowing())
                progressDialog.dismiss();

            Bundle b = msg.getData();
            boolean status = b.getBoolean("REQUEST_STATUS");
            if (b.containsKey("TAG")) {
                String requestType = b.getString("TAG");
                if (requestType
                        .equalsIgnoreCase(getString(R.string.add))) {

                    if (status) {
                        updateCartCount();
                        adapter.notifyItemChanged(b.getInt("product_position"));

                    }

                    if (b.containsKey(getString(R.string.add))) {
                        String Msg = b
                                .getString(getString(R.string.add));
                        showToast(Msg);
                    }
                    if (b.containsKey("REQUEST_STATUS")) {
                        boolean request_status = b
                                .getBoolean("REQUEST_STATUS");
                        if (request_status) {
                        } else {
                        }

                    }
                } else if (requestType.equalsIgnoreCase(getString(R.string.tag_update))) {
                    if (status) {
                        updateCartCount();
                        adapter.notifyItemChanged(b.getInt("product_position"));
                    }
                } else if (requestType.equalsIgnoreCase(getString(R.string.delete))) {
                    if (status) {
                        updateCartCount();
                        adapter.notifyItemChanged(b.getInt("product_position"));
                    }
                }
            }

        } catch (Exception e) {
            new ExceptionReportTask(ProductActivity.this, e,
                    getResources().getString(R.string.app_id),
                    getResources().getString(R.string.api_key),
                    this.getClass().getSimpleName()).execute();
        }

    }

    /**
     * On success only the row recorded in wishPosition is rebound, which redraws its heart icon
     * from the current wish list.
     */
    private void handleWishListResponse(Message msg) {

        try {
            Bundle b = msg.getData();
            boolean status = b.getBoolean("REQUEST_STATUS");
            if (status) {
                adapter.notifyItemChanged(wishPosition);
            }
        } catch (Exception e) {
            new ExceptionReportTask(ProductActivity.this, e,
                    getResources().getString(R.string.app_id),
                    getResources().getString(R.string.api_key),
                    this.getClass().getSimpleName()).execute();
        }
    }

    /**
     * Stores the sort options and shows the sort bar when there are any and the network is up. It
     * picks sortIndex by matching the category's sort order against each item's sort_by, then
     * starts the first page load. A failed reply hides the sort button and loads nothing.
     */
    private void handleSortResponse(Message ms) {

        try {
            Bundle b = ms.getData();
            boolean status = b.getBoolean("REQUEST_STATUS");
            if (status) {
                sortItems = (ArrayList<SortItems>) b.getSerializable(getResources()
                        .getString(R.string.avail_soting_type_list));
                if (sortItems.size() > 0 && appConfigManager.isNetworkAvailable()) {
                    sortLayout.setVisibility(View.VISIBLE);
                    buttonsLayout.setVisibility(View.VISIBLE);
                    bottomLayout.setVisibility(View.VISIBLE);
                } else {
                    sortLayout.setVisibility(View.GONE);
                }

                if (category != null) {
                    // Example: a category sort order containing "price-desc" becomes the
                    // price_desc string. A sort item whose sort_by equals that string becomes
                    // sortIndex, and the first match wins.
                    sortOrder = this.getSortOrderLabel(category.getSortOrder());
                }
                if (!TextUtils.isEmpty(sortOrder)) {
                    for (int i = 0; i < sortItems.size(); i++) {
                        SortItems sortItem = sortItems.get(i);
                        if (!TextUtils.isEmpty(sortItem.getSort_by())) {
                            if (sortOrder.equals(sortItem.getSort_by())) {
                                sortIndex = i;
                                break;
                            }
                        }
                    }
                }

                // When a load is already running or the network is down, the spinner is hidden and
                // the check_internet error screen is shown instead of starting a load.
                if ((!loadingProducts) && appConfigManager.isNetworkAvailable()) {
                    loadProducts();
                    loadingProducts = true;
                } else {
                    imageProgress.setVisibility(View.GONE);
                    showErrorMessage(getString(R.string.check_internet));
                }

                updateSortIndicator();
            } else {
                sortLayout.setVisibility(View.GONE);
            }

        } catch (Exception e) {
            new ExceptionReportTask(ProductActivity.this, e,
                    getResources().getString(R.string.app_id),
                    getResources().getString(R.string.api_key),
                    this.getClass().getSimpleName()).execute();
        }
    }

    /**
     * Maps a category sort value to a sort_by string by substring tests in a fixed order.
     * "price-desc" is tested before "price-asc", and "created-desc" before plain "created", so
     * "created-desc" becomes created_desc rather than created_asc. An empty or unmatched value
     * returns the category's own sort order, so the method needs a non-null category, which its
     * only caller checks.
     */
    private String getSortOrderLabel(String value) {
        LogHelper.log("PLPg-getSortOrder-sortOrder-" + value);
        if (!TextUtils.isEmpty(value)) {

            if (value.contains("price-desc")) {
                return getString(R.string.price_desc);

            } else if (value.contains("price-asc")) {
                return getString(R.string.price_asc);

            } else if (value.contains("alpha-desc") || value.contains("title-descending")) {
                return getString(R.string.title_desc);

            } else if (value.contains("alpha-asc") || value.contains("title-ascending")) {
                return getString(R.string.title_asc);

            } else if (value.contains("created-desc")) {
                return getString(R.string.created_desc);

            } else if (value.contains("created")) {
                return getString(R.string.created_asc);

            } else if (value.contains("manual")) {
                return getString(R.string.manual_asc);

            } else if (value.contains("best-selling")) {
                return getString(R.string.best_selling_desc);

            }
        }
        return category.getSortOrder();
    }

    /**
     * Only a reply whose TAG equals the list string is used. Its filter list is stored unless the
     * user has already applied filters, and an empty list hides the filter button.
     */
    private void handleFilterResponse(Message msg) {
        try {

            LogHelper.log("PLPg-_handleFilterResponse");
            Bundle bundle = msg.getData();
            String sortMessage = bundle.getString("TAG");
            if (sortMessage.equalsIgnoreCase(getString(R.string.list))) {
                if (!filterApplied) {

                    filters = (ArrayList<FilterModel>) bundle
                            .getSerializable(getString(R.string.list));

                    if (filters != null && filters.size() == 0) {
                        filterLayout.setVisibility(View.GONE);
                    }
                }

            }

        } catch (Exception e) {
            new ExceptionReportTask(ProductActivity.this, e,
                    getResources().getString(R.string.app_id),
                    getResources().getString(R.string.api_key),
                    this.getClass().getSimpleName()).execute();
        }
    }

    /**
     * When the reply succeeds, its filter flag shows or hides the filter button. The bottom bars
     * are only revealed when online, and a failed reply changes nothing.
     */
    private void handleFilterVisibility(Message msg) {

        try {
            Bundle b = msg.getData();
            boolean status = b.getBoolean("REQUEST_STATUS");
            if (status) {
                boolean isFilterEnabled = b.getBoolean(getString(R.string.filter));
                if (isFilterEnabled) {
                    filterLayout.setVisibility(View.VISIBLE);
                    if (appConfigManager.isNetworkAvailable()) {
                        buttonsLayout.setVisibility(View.VISIBLE);
                        bottomLayout.setVisibility(View.VISIBLE);
                    }

                } else {
                    filterLayout.setVisibility(View.GONE);
                }
            }
        } catch (Exception e) {
            new ExceptionReportTask(ProductActivity.this, e,
                    getResources().getString(R.string.app_id),
                    getResources().getString(R.string.api_key),
                    this.getClass().getSimpleName()).execute();
        }
    }

    /**
     * Handles the first page after a sort change. The spinner is hidden and the list shown
     * whatever the status. On success the products field is replaced, the paging token and end
     * flag are updated and the list scrolls to the top. An existing adapter only needs a notify
     * because it reads the replaced field.
     */
    private void handleProductListResponse(Message msg) {

        try {
            Bundle b = msg.getData();
            boolean status = b.getBoolean("REQUEST_STATUS");
            imageProgress.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
            if (status) {
                products = (ArrayList<ProductModel>) b.getSerializable(getResources()
                        .getString(R.string.product_list));
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                } else {
                    invalidateProductList(false);
                }
                productsEnd = b.getBoolean("products_end");
                currentPage = b.getString("TAG");
                recyclerView.scrollToPosition(0);
            }
        } catch (Exception e) {
            new ExceptionReportTask(ProductActivity.this, e,
                    getResources().getString(R.string.app_id),
                    getResources().getString(R.string.api_key),
                    this.getClass().getSimpleName()).execute();
        }
    }

    /**
     * Handles each page reply. A non-empty page is appended and shown. An empty page with nothing
     * loaded either shows the no-products message (at the end) or asks for the next page straight
     * away. An empty page after loaded items either shows the end text or asks again with the
     * footer spinner. A failure with a message shows the footer error when rows exist, else the
     * full error screen.
     */
    private void handleProductsResponse(Message msg) {
        // Marking refreshing before anything else lets the filter button open even when this reply
        // brings no products.
        refreshing = true;

        imageProgress.setVisibility(View.GONE);
        recyclerView.setVisibility(View.VISIBLE);

        try {
            Bundle b = msg.getData();
            boolean status = b.getBoolean("REQUEST_STATUS");
            showOutOfStock = b.getBoolean(getString(R.string.json_key_show_out_of_stock_products), true);
            loadingProducts = false;
            footerProgressBar.setVisibility(View.GONE);
            if (status) {

                // This local list shadows the field; this.products is the list that collects all
                // pages.
                ArrayList<ProductModel> products = (ArrayList<ProductModel>) b.getSerializable(getResources()
                        .getString(R.string.product_list));

                productsEnd = b.getBoolean("products_end");

                currentPage = b.getString("TAG");

                // A reply may carry a new title, which replaces the toolbar title when it is not
                // empty.
                if (b.containsKey(getString(R.string.title))) {
                    title = b.getString(getString(R.string.title));
                    if (!TextUtils.isEmpty(title)) {
                        setToolbarSpannedTitle(Html.fromHtml(title));
                    }
                }

                if (products != null && products.size() > 0) {
                    errorView.setVisibility(View.GONE);

                    this.products.addAll(products);

                    invalidateProductList(false);

                    if (productsEnd) {
                        footerEndsText.setVisibility(View.VISIBLE);
                        footerEndsText.setText(getString(R.string.product_list_end));
                    }
                } else if (this.products == null || this.products.size() < 1) {
                    if (productsEnd) {
                        // The empty text depends on whether filters are applied, e.g.
                        // no_prod_for_filter after filtering to zero results.
                        showEmptyMessage(filterApplied ? getString(R.string.no_prod_for_filter)
                                : getString(R.string.no_prod_for_category));
                        errorRetryButton.setVisibility(View.GONE);
                        buttonsLayout.setVisibility(View.GONE);
                        bottomLayout.setVisibility(View.GONE);
                    } else {
                        // A non-final empty page is skipped by asking again with the new token;
                        // loadProducts shows the full-screen spinner, because the list is still
                        // empty.
                        loadProducts();
                        footerProgressBar.setVisibility(View.GONE);
                    }

                } else {
                    if (productsEnd) {
                        footerEndsText.setVisibility(View.VISIBLE);
                        footerEndsText.setText(getString(R.string.product_list_end));
                    } else {
                        loadProducts();
                        footerProgressBar.setVisibility(View.VISIBLE);
                    }
                }

            } else {
                if (b.containsKey(getString(R.string.message))) {
                    String message = b.getString(getString(R.string.message));
                    // With rows already on screen, a failure only changes the footer text, so the
                    // loaded products stay visible.
                    if (this.products != null
                            && this.products.size() >= 1) {

                        footerProgressBar.setVisibility(View.GONE);
                        footerEndsText.setVisibility(View.VISIBLE);
                        footerEndsText
                                .setText(R.string.popular_product_end_error);
                    } else {
                        showErrorMessage(message);
                    }
                }
            }

            // The reply's filter flag colours the filter button, green when filters are active and
            // grey otherwise.
            if (b.containsKey(getString(R.string.filter))) {

                final boolean isFilterApplied = b.getBoolean(getString(R.string.filter));
                if (isFilterApplied) {
                    filterText.setTextColor(getResources().getColor(R.color.blackish_green));
                    filterImage.setColorFilter(getResources().getColor(R.color.blackish_green));
                } else {
                    filterText.setTextColor(getResources().getColor(R.color.gray_icon));
                    filterImage.setColorFilter(getResources().getColor(R.color.gray_icon));
                }
            }

        } catch (Exception e) {
            new ExceptionReportTask(ProductActivity.this, e,
                    getResources().getString(R.string.app_id),
                    getResources().getString(R.string.api_key),
                    this.getClass().getSimpleName()).execute();
        }
        // Runs after the try block and after any exception. It shows the bottom bars again
        // whenever filters are applied, including after the zero-result branch above hid them, so
        // the filter stays reachable.
        if (filterApplied) {
            buttonsLayout.setVisibility(View.VISIBLE);
            bottomLayout.setVisibility(View.VISIBLE);
        }
    }


    /**
     * With products, a new adapter is built when none exists or refresh is true; otherwise the
     * existing one is notified. Building a new one also re-reads the action JSON and decodes the
     * heart bitmaps. With no products the whole RecyclerView is hidden, footer included.
     */
    private void invalidateProductList(final boolean refresh) {
        LogHelper.log("PLPg-invalidateProductList");
        if (this.products != null
                && this.products.size() > 0) {
            if (adapter == null || refresh) {


                adapter = new ProductAdapter(footerView, ProductActivity.this);

                recyclerView.setAdapter(adapter);
            } else {
                adapter.notifyDataSetChanged();
            }
            recyclerView.setVisibility(View.VISIBLE);
            if (showSubtitle) {
                toolbar.setSubtitle(products.size() + " items");
            }
        } else {
            recyclerView.setVisibility(View.GONE);
        }
    }

    /**
     * Full error state with image, title and description. The sort and filter bars are hidden, and
     * an empty message keeps the previous description.
     */
    private void showErrorMessage(String defaultmsg) {
        errorView.setVisibility(View.VISIBLE);
        errorImage.setVisibility(View.VISIBLE);
        errorTitle.setVisibility(View.VISIBLE);
        errorDescription.setVisibility(View.VISIBLE);
        buttonsLayout.setVisibility(View.GONE);
        bottomLayout.setVisibility(View.GONE);
        if (!TextUtils.isEmpty(defaultmsg)) {
            errorDescription.setText(defaultmsg);
        }
    }

    /**
     * Sends a product-share analytics event with the product id, title and the first variant's
     * price. A product without variants throws at get(0), and the exception is reported.
     */
    private void sendShareAnalytics(ProductModel productModel) {
        try {
            Variant variant = productModel.getVariantList().get(0);
            AppFunctions plobalFunctions = AppFunctions.getInstance(this);
            JSONObject param = new JSONObject();
            param.put(getString(R.string.tag_analytics_feature_name),
                    getString(R.string.tag_analytics_productlisting));
            param.put(getString(R.string.tag_analytics_action),
                    getString(R.string.action_product_share));
            HashMap<String, Object> macros = new HashMap<>();
            macros.put(getString(R.string.tag_analytics_macro_product_id), productModel.getProduct_id());
            macros.put(getString(R.string.tag_analytics_macro_product_title), productModel.getTitle());
            macros.put(getString(R.string.tag_analytics_macro_product_price),
                    String.valueOf(variant.getPrice()));
            plobalFunctions.sendAnalytics(macros, param);
        } catch (Exception e) {
            new ExceptionReportTask(this, e, getResources().getString(R.string.app_id),
                    getResources().getString(R.string.api_key), this.getClass().getSimpleName())
                    .execute();
        }
    }

    /**
     * Loads the image as a square of imageHalfWidth pixels on each side with centerInside, e.g.
     * 240 by 240 by default. If that fails, one more attempt loads it without resize and
     * centerInside but with the same ResizeTransformation. If the second attempt fails too, the
     * no-image drawable is shown. The row's spinner is hidden in every outcome.
     */
    private void loadProductImage(final Picasso imageLoader, final ImageView imageView, final ProgressBar progressBar,
                                  final ImageInfo imageInfo) {
        if (imageInfo != null) {
            final int width = imageHalfWidth;
            final int height = imageHalfWidth;
            imageLoader.load(imageInfo.getSrc()).resize(width, height)
                    .transform(new ru.truba.touchgallery.ResizeTransformation(this, width, height)).centerInside()
                    .into(imageView, new com.squareup.picasso.Callback() {
                        @Override
                        public void onSuccess() {
                            progressBar.setVisibility(View.GONE);
                        }

                        @Override
                        public void onError() {
                            // retry once without the resize step
                            imageLoader.load(imageInfo.getSrc())
                                    .transform(new ru.truba.touchgallery.ResizeTransformation(ProductActivity.this, width, height))
                                    .into(imageView, new com.squareup.picasso.Callback() {
                                        @Override
                                        public void onSuccess() {
                                            progressBar.setVisibility(View.GONE);
                                        }

                                        @Override
                                        public void onError() {
                                            progressBar.setVisibility(View.GONE);
                                            imageView.setImageResource(R.drawable.icon_product_no_image);
                                        }
                                    });
                        }
                    });
        } else {
            imageView.setImageResource(R.drawable.icon_product_no_image);
            progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Dialog for picking option values (for example one value per option) before a product with
     * real options is added to the cart. selectedValues holds one entry per product option, with
     * "" meaning not chosen. Each tap on a value rebuilds the option rows, and the add button
     * sends a code 9 add request once the choices match a variant.
     */
    private class VariantsChooserDialog extends Dialog {

        int tag = 0;
        Variant variant = null;
        private int borderColor;
        private boolean initialized;
        private String[] selectedValues;
        private LinearLayout optionsContainer;
        private ArrayList<ProductOptions> options;
        private TextView addButton;
        private TextView cancelButton;
        int variantIndex = 0;
        private Variant currentVariant = null;

        private ProductModel product = null;
        private int position;
        private int quantity = 1;

        /**
         * The product, the tag and the adapter position are kept; the position is echoed in the
         * cart request so the reply can rebind that row.
         */
        public VariantsChooserDialog(ProductModel product, int tag, int position) {
            super(ProductActivity.this);
            this.tag = tag;
            this.product = product;
            this.position = position;
        }

        /**
         * The order matters. initBasicInfo sizes selectedValues and preselects a default variant's
         * values. hideOutOfStock then trims the first option's values when out-of-stock items are
         * hidden. populateOptions finally draws the rows from that state.
         */
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);

            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(R.layout.variants_chooser);
            addButton = (TextView) findViewById(R.id.btn_add_edited_item);
            cancelButton = (TextView) findViewById(R.id.btn_cancel_edit_item);
            addButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    try {

                        // -1 means every option has a value and, when selectedValues exists,
                        // variantIndex points at the matching variant; currentVariant was set by
                        // the last populateOptions pass.
                        int optionIndex = findSelectedVariantIndex();

                        if (optionIndex == -1) {
                            ShoppingCartItem group = new ShoppingCartItem();
                            group.setProduct(product);
                            // quantity stays at its initial 1, so one unit of the chosen variant
                            // is added.
                            group.setQuantity(quantity);
                            group.setVariantIndex(variantIndex);
                            group.setVariant_id(currentVariant.getVariants_Id());

                            LogHelper.log("PLPg-VariantsChooser-add-setOnClickListener-id-"
                                    + product.getProduct_id());

                            progressDialog.setMessage(getResources().getString(
                                    R.string.please_wait));
                            progressDialog.show();
                            Bundle b = new Bundle();
                            b.putString("TAG", getString(R.string.add));
                            b.putString(getString(R.string.tag_analytics_feature_name), getString(R.string.tag_analytics_productlisting));
                            b.putSerializable(getString(R.string.cart_item), group);
                            b.putInt("product_position", position);
                            sendMessage(9, b);
                            // The dialog closes right after the request is sent;
                            // handleCartResponse closes the progress dialog when the reply
                            // arrives.
                            cancel();
                        } else {
                            // Otherwise the toast names the first option still without a value,
                            // e.g. please_select followed by "Size", or the word "Product" when
                            // that index lies outside the option list.
                            String message = getString(R.string.please_select);
                            if (options.size() > optionIndex) {
                                String option = options.get(optionIndex)
                                        .getName();
                                message += option;
                            } else {
                                message += "Product";

                            }
                            showToast(message);
                            progressDialog.dismiss();
                        }
                    } catch (Exception e) {
                        new ExceptionReportTask(ProductActivity.this, e, getResources().getString(R.string.app_id),
                                getResources().getString(R.string.api_key), getContext().getClass().getSimpleName()).execute();
                    }

                }
            });
            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    cancel();
                }
            });
            optionsContainer = (LinearLayout) findViewById(R.id.activity_product_options_LinearLayout);
            borderColor = getResources().getColor(R.color.border_style_text_color);
            initBasicInfo();
            if (!showOutOfStock) {
                this.hideOutOfStock();
            }
            populateOptions();
        }

        /**
         * Keeps a value of the first option only if some variant whose first option name equals it
         * (case-insensitive) either skips the quantity check or has a quantity of at least 1.
         * Example: values [S, M] with a quantity-checked S at 0 and a quantity-checked M at 3
         * leave [M]. The guard checks only the variant list before reading the first option.
         */
        private void hideOutOfStock() {
            LogHelper.log("PLPg-hideOutOfStockProducts");
            if (product.getVariantList() != null && product.getVariantList().size() > 0) {
                ProductOptions firstOption = product.getOptionList().get(0);
                ArrayList<String> values = firstOption.getValues();
                ArrayList<String> filteredList = new ArrayList<String>();
                for (int i = 0; i < values.size(); i++) {
                    String value = values.get(i);
                    ArrayList<Variant> variants = product.getVariantList();
                    ArrayList<Variant> filterVariants = new ArrayList<Variant>();
                    for (int j = 0; j < variants.size(); j++) {
                        Variant v = variants.get(j);
                        ArrayList<ProductOptions> options = v.getOptionList();
                        if (options.size() > 0) {
                            String vName = options.get(0).getName();
                            boolean oos = true;
                            if (v.isQuantityCheck()) {
                                oos = true;
                                if (v.getQuantity() < 1) {
                                    oos = false;
                                }
                            }
                            if (value.equalsIgnoreCase(vName) && oos) {
                                filterVariants.add(variants.get(j));
                            }
                        }
                    }
                    if (filterVariants.size() > 0) {
                        filteredList.add(values.get(i));

                    }
                }
                firstOption.setValues(filteredList);

            }
        }

        /**
         * selectedValues is filled with "" so that every option starts unchosen. variantIndex
         * starts at 0, so the block runs whenever there is at least one variant.
         */
        private void initBasicInfo() {

            LogHelper.log("PLPg-initBasicInfo");

            this.options = product.getOptionList();
            if (options != null) {
                selectedValues = new String[options.size()];
                Arrays.fill(selectedValues, "");
            }

            initialized = true;
            if (variantIndex != -1) {
                if (product.getVariantList() != null
                        && product.getVariantList().size() > variantIndex) {
                    variantIndex = 0;

                    // When out-of-stock items are hidden, the first variant that skips the
                    // quantity check or has a quantity of at least 1 is chosen. If every variant
                    // is quantity-checked at 0, the loop ends without a match and index 0 is kept.
                    if (!showOutOfStock) {
                        for (int i = 0; i < product.getVariantList().size(); i++) {
                            Variant v = product.getVariantList().get(i);
                            if (v.isQuantityCheck()) {
                                if (v.getQuantity() < 1) {
                                    continue;
                                }
                                variantIndex = i;

                            } else {
                                variantIndex = i;
                            }
                            break;
                        }

                    }
                    currentVariant = product.getVariantList().get(variantIndex);

                    // The default variant's option names become the preselected values, so the
                    // dialog opens with a complete choice.
                    selectDefaultOptions();

                }
            }
        }


        /**
         * Gets the option list, narrowed by getDependentOptions when the client uses dependent
         * options, and draws one row of value chips per option that has values. A single option
         * named default_title counts as no real choice, so no chips are drawn and only the variant
         * is updated.
         */
        private void populateOptions() {
            LogHelper.log("PLPg-populateProductInfo");

            String selectPrefix = getString(R.string.select_varient) + " ";

            ArrayList<ProductOptions> options_list = null;
            boolean hasOptions = true;
            if (AppGlobals.clientInfo.is_dependant_product_options()) {
                options_list = this.getDependentOptions();
            } else {
                options_list = this.options;
            }

            if (options_list != null) {
                if (options_list.size() == 1) {
                    ProductOptions opt = options_list.get(0);

                    if (opt.getName().equalsIgnoreCase(
                            getResources().getString(
                                    R.string.default_title))) {
                        hasOptions = false;
                    } else {
                        hasOptions = true;
                    }
                } else {
                    hasOptions = true;
                }
            }

            if (hasOptions && (options_list != null)
                    && (options_list.size() > 0)) {
                LayoutInflater inflater = getLayoutInflater();

                for (int i = 0; i < options_list.size(); i++) {
                    final ProductOptions option = options_list.get(i);

                    if (option.getValues().size() > 0) {
                        View containerView = inflater.inflate(
                                R.layout.product_options_container, null);
                        FlowLayout optionView = (FlowLayout) containerView
                                .findViewById(R.id.action_product_details_option_1_FlowLayout);
                        final ArrayList<String> values = option.getValues();

                        TextView optionName = (TextView) containerView
                                .findViewById(R.id.action_product_details_option_1_TextView);
                        optionName.setText(String.format("%s%s", selectPrefix,
                                option.getName()));

                        // Index i matches both options_list and selectedValues, because
                        // getDependentOptions keeps the option order and count.
                        final String selectedValue = selectedValues[i];

                        for (int j = 0; j < values.size(); j++) {
                            View rowView = inflater.inflate(
                                    R.layout.product_options_layout, null);
                            TextView tView = (TextView) rowView
                                    .findViewById(R.id.product_options_textView);
                            String value = values.get(j);
                            // The chip whose value equals this option's selection gets the
                            // selected border and border colour.
                            if (value.equals(selectedValue)) {
                                rowView.setBackground(getResources().getDrawable(R.drawable.selected_rectangle_border));
                                tView.setTextColor(borderColor);
                            }
                            if (!TextUtils.isEmpty(value)) {
                                tView.setText(Html.fromHtml(value));
                            } else {
                                tView.setText(" ");
                            }
                            FlowLayout.LayoutParams lp = new FlowLayout.LayoutParams(
                                    ViewGroup.LayoutParams.WRAP_CONTENT,
                                    ViewGroup.LayoutParams.WRAP_CONTENT);
                            lp.rightMargin = (int) getResources()
                                    .getDimension(R.dimen.top_margin_10);
                            lp.topMargin = (int) getResources().getDimension(
                                    R.dimen.top_margin_10);
                            rowView.setLayoutParams(lp);
                            rowView.setTag(value);
                            final int vIndex = i;
                            // A tap clears this option and every later one, because later values
                            // may no longer fit the new choice. It then stores the tapped value
                            // and redraws all rows. Example: with [Red, L, Cotton], tapping Blue
                            // on the first option leaves [Blue, "", ""].
                            rowView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    optionsContainer.removeAllViews();
                                    for (int k = vIndex; k < selectedValues.length; k++) {
                                        selectedValues[k] = "";
                                    }
                                    selectedValues[vIndex] = (String) v.getTag();
                                    populateOptions();
                                }
                            });
                            optionView.addView(rowView);
                        }
                        optionsContainer.addView(containerView);
                    }

                }
                // On the first pass after initBasicInfo, initialized skips this lookup so that the
                // preselected variantIndex decides currentVariant. Later passes look the variant
                // up from the current selections first.
                if (!initialized) {
                    findSelectedVariantIndex();
                }
                initialized = false;
                updateSelectedVariant();
            } else if (!hasOptions) {
                if (!initialized) {
                    findSelectedVariantIndex();
                }
                initialized = false;
                updateSelectedVariant();
            }
            // Running this lookup at the end leaves variantIndex matching the current selections,
            // and the add button runs it once more before reading it.
            findSelectedVariantIndex();

        }

        /**
         * Picks the variant at variantIndex, or null when the index is -1 or outside the variant
         * list.
         */
        private void updateSelectedVariant() {
            if (variantIndex != -1 && product.getVariantList() != null
                    && product.getVariantList().size() > variantIndex) {
                this.currentVariant = product.getVariantList().get(
                        variantIndex);
            } else {
                currentVariant = null;
            }
            if (currentVariant != null) {
                float specialPrice = currentVariant.getOriginal_price();
                float price = currentVariant.getPrice();
            }
        }


        /**
         * Returns the index of the first option with no value selected when no
         * variant matches, otherwise -1; the matching variant index is stored in variantIndex.
         */
        private int findSelectedVariantIndex() {
            int pos = -1;
            variantIndex = -1;
            if (selectedValues != null) {
                String variantString = "";
                for (int i = 0; i < selectedValues.length; i++) {
                    if (TextUtils.isEmpty(selectedValues[i])) {
                        pos = i;
                        ArrayList<Variant> variants = product.getVariantList();
                        for (int j = 0; j < variants.size(); j++) {
                            Variant v = variants.get(j);
                            ArrayList<ProductOptions> _options = v.getOptionList();
                            String _optionStr = "";
                            for (int k = 0; k < _options.size(); k++) {
                                ProductOptions option = _options.get(k);
                                _optionStr += option.getName();
                            }
                            if (variantString.equalsIgnoreCase(_optionStr)) {
                                variantIndex = j;
                                return -1;
                            }
                        }
                        return pos;
                    } else {
                        variantString += selectedValues[i];
                    }
                }
                ArrayList<Variant> variants = product.getVariantList();
                for (int j = 0; j < variants.size(); j++) {
                    Variant v = variants.get(j);
                    ArrayList<ProductOptions> _options = v.getOptionList();
                    String _optionStr = "";
                    for (int k = 0; k < _options.size(); k++) {
                        ProductOptions option = _options.get(k);
                        _optionStr += option.getName();
                    }
                    if (variantString.equalsIgnoreCase(_optionStr)) {
                        variantIndex = j;
                        break;
                    }
                }
            }
            return pos;
        }

        /**
         * When the first option has a value, the result is that option unchanged followed by a
         * narrowed copy of each later option. A copy keeps only the names found in variants whose
         * first option equals the first choice and whose previous option equals the previous
         * choice, without duplicates. Out-of-stock variants are also dropped when showOutOfStock
         * is false. Example: choosing Red keeps only the sizes that red variants carry. With no
         * first choice, or on an exception, the original options are returned.
         */
        private ArrayList<ProductOptions> getDependentOptions() {
            ArrayList<ProductOptions> list = null;
            try {
                list = new ArrayList<ProductOptions>();
                ArrayList<String> values;
                ArrayList<Variant> variants;
                if (selectedValues != null && selectedValues.length > 0
                        && !TextUtils.isEmpty(selectedValues[0])) {
                    if (product.getVariantList() != null
                            && product.getVariantList().size() > 0) {
                        String selectedOpt = selectedValues[0];
                        list.add(options.get(0));
                        ArrayList<Variant> vars = product.getVariantList();
                        ArrayList<Variant> variantList = new ArrayList<Variant>();
                        for (int j = 0; j < vars.size(); j++) {
                            Variant v = vars.get(j);
                            ArrayList<ProductOptions> opt = v.getOptionList();
                            if (opt.size() > 0) {
                                String vName = opt.get(0).getName();
                                if (selectedOpt.equalsIgnoreCase(vName)) {
                                    variantList.add(vars.get(j));
                                }
                            }
                        }

                        // preOpt starts empty, so for the second option only the first-choice
                        // filter applies; after each option it takes that option's selected value.
                        String preOpt = "";
                        for (int i = 1; i < selectedValues.length; i++) {
                            ProductOptions clonedOpt = new ProductOptions();
                            ProductOptions originalOpt = options.get(i);
                            values = new ArrayList<String>();
                            clonedOpt.setName(originalOpt.getName());
                            clonedOpt.setProduct_id(originalOpt.getProduct_id());
                            clonedOpt.setPosition(originalOpt.getPosition());
                            clonedOpt.setOptions_id(originalOpt.getOptions_id());
                            clonedOpt.setVariant_id(originalOpt.getVariant_id());
                            variants = variantList;
                            for (int j2 = 0; j2 < variants.size(); j2++) {
                                Variant v = variants.get(j2);
                                ArrayList<ProductOptions> opt = v.getOptionList();
                                if (opt.size() > i) {
                                    String vName = opt.get(i).getName();
                                    String prOpt = opt.get(i - 1).getName();
                                    if (TextUtils.isEmpty(preOpt)
                                            || preOpt.equalsIgnoreCase(prOpt)) {
                                        if (!values.contains(vName)) {
                                            boolean oos = false;
                                            if (v.isQuantityCheck()) {
                                                if (!showOutOfStock) {
                                                    if (v.getQuantity() < 1) {
                                                        oos = false;
                                                    } else {
                                                        oos = true;
                                                    }
                                                } else {
                                                    oos = true;
                                                }
                                            } else {
                                                oos = true;
                                            }
                                            if (oos) {
                                                values.add(vName);
                                            }
                                        }
                                    }
                                }
                            }
                            clonedOpt.setValues(values);
                            list.add(clonedOpt);
                            preOpt = selectedValues[i];
                        }
                    }
                } else {
                    list = options;
                }
            } catch (Exception e) {
                new ExceptionReportTask(ProductActivity.this, e,
                        getResources().getString(R.string.app_id),
                        getResources().getString(R.string.api_key),
                        this.getClass().getSimpleName()).execute();
                list = options;
            }
            return list;
        }

        /**
         * Selects the option values of the current variant as the defaults.
         */
        private void selectDefaultOptions() {
            try {
                if (currentVariant != null) {
                    ArrayList<ProductOptions> opt = currentVariant
                            .getOptionList();
                    for (int j = 0; j < opt.size(); j++) {
                        String vName = opt.get(j).getName();
                        if (selectedValues.length > j) {
                            selectedValues[j] = vName;
                        }
                    }
                }
            } catch (Exception e) {
                new ExceptionReportTask(ProductActivity.this, e,
                        getResources().getString(R.string.app_id),
                        getResources().getString(R.string.api_key),
                        this.getClass().getSimpleName()).execute();
            }
        }
    }

    /**
     * Shows one row per product plus a trailing footer row. It reads the activity's products field
     * at bind time, so replacing that field needs a notify.
     */
    public class ProductAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private final Context context;
        private final int itemType = 1;
        private final View footerView;
        private Picasso imageLoader;
        private Bitmap likeBitmap = null;
        private Bitmap likeHoverBitmap = null;
        private String actionsJson;
        private AddToCartClickListener addToCartListener = null;
        private ProductActivity.ProductAdapter.WishListClickListener wishListListener = null;
        private ShareClickListener shareListener = null;

        public ProductAdapter(View footerView, Context c) {
            this.context = c;
            this.footerView = footerView;
            imageLoader = Picasso.with(context);
            likeBitmap = BitmapFactory.decodeResource(context
                    .getResources(), R.drawable.like_icon);
            likeHoverBitmap = BitmapFactory.decodeResource(
                    context.getResources(),
                    R.drawable.like_icon_hover);
            wishListListener = new WishListClickListener();
            addToCartListener = new AddToCartClickListener(true);
            shareListener = new ShareClickListener();
            // The product actions are a JSON array stored in preferences under
            // product_actions_plp. Each entry has a type and a layout_id, and an empty string
            // means no action row.
            actionsJson = preferences.getString(getString(R.string.product_actions_plp), "");
        }

        /**
         * The footer sits right after the last product, e.g. at position 10 with 10 products; with
         * no products the single row at position 0 is the footer.
         */
        public boolean isFooterPosition(int position) {
            boolean isFooterPos = false;
            if (products != null && products.size() > 0) {
                if (position == products.size()) {
                    isFooterPos = true;
                }
            } else if (position == 0) {
                isFooterPos = true;
            }
            return isFooterPos;
        }

        @Override
        public int getItemViewType(int position) {
            if (isFooterPosition(position)) {
                return 2;
            }
            return 1;
        }

        /**
         * Product rows choose their layout from the mode and the image config type. A null image
         * config, or a type other than "square" or "vertical", uses the plain layout with no size
         * override (-1). The two computed sizes go to ProductViewHolder as image width and height.
         */
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            RecyclerView.ViewHolder vh = null;
            View v;
            switch (viewType) {
                case 1:
                    if (isGridView) {

                        int gridHalfWidth = -1, imageWidth = -1;
                        if (imageConfig != null) {
                            String imageConfigType = imageConfig.getImage_view_type();

                            int type = -1; // 0 = square, 1 = vertical rectangle, -1 = default layout
                            switch (imageConfigType) {
                                case "square":
                                    type = 0;
                                    break;
                                case "vertical":
                                    type = 1;
                                    break;
                            }
                            switch (type) {
                                case 0:
                                    gridHalfWidth = imageHalfWidth;
                                    // Example: with imageHalfWidth 240 and an item_margin of 8 px,
                                    // the square grid image is 240 wide and 240 - 20 = 220 high;
                                    // the vertical case below gives 360 - 20 = 340.
                                    imageWidth = gridHalfWidth - (int) (getResources().getDimension(R.dimen.item_margin) * 2.5);
                                    v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.product_grid_item_1, null);
                                    break;
                                case 1:
                                    gridHalfWidth = imageHalfWidth;
                                    imageWidth = (int) (imageHalfWidth * 1.5) - (int) (getResources().getDimension(R.dimen.item_margin) * 2.5);
                                    v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.product_grid_item_1, null);
                                    break;

                                default:
                                    v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.product_grid_item, null);
                            }
                        } else {
                            v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.product_grid_item, null);
                        }
                        vh = new ProductViewHolder(v, gridHalfWidth, imageWidth);
                    } else {

                        int gridHalfWidth = -1, imageWidth = -1;
                        if (imageConfig != null) {
                            String imageConfigType = imageConfig.getImage_view_type();
                            int type = -1;

                            switch (imageConfigType) {
                                case "square":
                                    type = 0;
                                    break;
                                case "vertical":
                                    type = 1;
                                    break;
                            }
                            switch (type) {
                                case 0:
                                    // In list mode the square image takes the
                                    // product_listitem_width dimension on both sides, while the
                                    // vertical one is 1.5 times that height.
                                    gridHalfWidth = imageWidth = (int) getResources().getDimension(R.dimen.product_listitem_width);
                                    v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.product_list_item_1, null);
                                    break;
                                case 1:
                                    gridHalfWidth = (int) getResources().getDimension(R.dimen.product_listitem_width);
                                    imageWidth = (int) (gridHalfWidth * 1.5);
                                    v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.product_list_item_1, null);
                                    break;

                                default:
                                    v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.product_list_item, null);
                            }
                        } else {
                            v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.product_list_item, null);
                        }
                        vh = new ProductViewHolder(v, gridHalfWidth, imageWidth);
                    }
                    break;
                case 2:
                    vh = new ButtonViewHolder(footerView);
                    break;
            }

            return vh;
        }

        /**
         * Only product rows are bound; the footer's contents are controlled directly by the
         * activity.
         */
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
            switch (viewHolder.getItemViewType()) {
                case 1:

                    if (viewHolder instanceof ProductViewHolder) {
                        final ProductModel productModel = products.get(position);
                        Logger.log("Product list size..", String.valueOf(products.size()));
                        final ProductViewHolder holder = (ProductViewHolder) viewHolder;

                        // The list layout has its own add-to-cart button, which is always hidden;
                        // cart actions come from the action row.
                        if (holder.addToCartButton != null) {
                            holder.addToCartButton.setVisibility(View.GONE);
                        }


                        // Out-of-stock products get a half-transparent image and the label. In the
                        // grid the label becomes INVISIBLE, which keeps its space so that cells
                        // keep equal height, while in the list it is GONE.
                        if (productModel.isOutOfStock()) {
                            holder.productImage.setAlpha(0.5f);
                            holder.outOfStockText.setVisibility(View.VISIBLE);
                        } else {
                            holder.productImage.setAlpha(1f);
                            if (isGridView) {
                                holder.outOfStockText.setVisibility(View.INVISIBLE);
                            } else {
                                holder.outOfStockText.setVisibility(View.GONE);
                            }
                        }
                        if (!TextUtils.isEmpty(productModel.getTitle()))
                            holder.titleText.setText(Html
                                    .fromHtml(productModel.getTitle()));
                        else
                            holder.titleText.setText("");


                        holder.wishIcon.bringToFront();

                        loadProductImage(imageLoader, holder.productImage, holder.imageProgress, productModel.getImageInfo());
                        // The action row is rebuilt on every bind. Entries with layout_id "1" add
                        // icon buttons (wish, share, add to cart), each tagged with the row
                        // position for its listener. An entry with a different layout_id replaces
                        // the whole row with a quantity stepper.
                        try {
                            holder.actionLayout.removeAllViews();
                            if (!TextUtils.isEmpty(actionsJson)) {

                                JSONArray actionsArray = new JSONArray(actionsJson);
                                LayoutInflater inflater = getLayoutInflater();
                                for (int i = 0; i < actionsArray.length(); i++) {
                                    boolean add = true;
                                    JSONObject actionObject = actionsArray.getJSONObject(i);
                                    String action = actionObject.getString("type");
                                    String layout_id = actionObject.getString("layout_id");
                                    if (layout_id.equals("1")) {

                                        View actionItem = inflater.inflate(
                                                R.layout.product_action_item, null);

                                        ImageView imgView = (ImageView) actionItem
                                                .findViewById(R.id.product_action_item_imgView);

                                        if (action.equals(getString(R.string.product_action_fav))) {
                                            Bitmap icon = null;
                                            // The heart is filled when the product is already in
                                            // the wish list, based on the index from cartHelper.
                                            int wishIndex = cartHelper.findWishListIndex(productModel);
                                            if (wishIndex != -1) {
                                                icon = likeHoverBitmap;
                                            } else {
                                                icon = likeBitmap;
                                            }
                                            if (icon != null) {
                                                imgView.setImageBitmap(icon);
                                            } else {
                                                imgView.setImageResource(R.drawable.fav);
                                            }
                                            actionItem
                                                    .setOnClickListener(wishListListener);
                                        } else if (action.equals(getString(R.string.product_action_share))) {
                                            imgView
                                                    .setImageResource(R.drawable.share);
                                            actionItem
                                                    .setOnClickListener(shareListener);
                                        } else if (action.equals(getString(R.string.product_action_addtocart))) {
                                            imgView
                                                    .setImageResource(R.drawable.add_to_cart_icon_listing);
                                            actionItem
                                                    .setOnClickListener(addToCartListener);
                                        } else add = false;
                                        // The divider is hidden on the item from the last JSON
                                        // entry, whether or not that item was added.
                                        if (actionsArray.length() - 1 == i) {
                                            TextView divider = (TextView) actionItem.findViewById(R.id.product_action_item_divider);
                                            divider.setVisibility(View.GONE);
                                        }

                                        actionItem.setTag(position);
                                        if (add) {
                                            holder.actionLayout.addView(actionItem);
                                        }
                                    } else {

                                        holder.actionLayout.removeAllViews();
                                        // The stepper shows the cart quantity that cartHelper
                                        // reports for this product with variant index 0.
                                        int cartQuantity = cartHelper.getCartQuantity(productModel, 0);
                                        View view;
                                        if (isGridView) {
                                            view = inflater.inflate(R.layout.product_action_grid_addtocart_layout_2, null);
                                        } else {
                                            view = inflater.inflate(R.layout.product_action_addtocart_layout_2, null);
                                        }

                                        ImageView add1 = (ImageView) view.findViewById(R.id.product_item_addtocart_plus);
                                        final ImageView remove1 = (ImageView) view.findViewById(R.id.product_item_addtocart_minus);
                                        final TextView totalQuantity = (TextView) view.findViewById(R.id.product_item_addtocart_total_quantity);

                                        add1.setTag(position);
                                        remove1.setTag(position);


                                        remove1.setColorFilter(android.support.v4.content.ContextCompat.getColor(ProductActivity.this, R.color.green));

                                        add1.setColorFilter(android.support.v4.content.ContextCompat.getColor(ProductActivity.this, R.color.green));
                                        totalQuantity.setText(String.valueOf(cartQuantity));
                                        // The plus button uses the direct-add listener, which
                                        // always adds the first variant without opening the
                                        // options dialog.
                                        add1.setOnClickListener(new AddToCartClickListener(false));

                                        // Giving the action row its own click listener makes it
                                        // consume taps in the gaps between its buttons, so those
                                        // taps do not open the product details.
                                        holder.actionLayout.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View view) {
                                            }
                                        });
                                        remove1.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                LogHelper
                                                        .log("PLPg-product_action_LinearLayout-removeCartLayout");
                                                try {
                                                    // Minus does nothing while the shown quantity is
                                                    // "0". Otherwise it sends an update with one less,
                                                    // e.g. 3 becomes an update to 2, and a delete when
                                                    // the new quantity would be 0. The line is always
                                                    // the first variant.
                                                    if (!totalQuantity.getText().toString().equals("0")) {
                                                        Integer tag = (Integer) v.getTag();
                                                        if (tag != null) {
                                                            if (appConfigManager.isNetworkAvailable()) {
                                                                int newQuantity = Integer.parseInt(totalQuantity.getText().toString()) - 1;
                                                                if (products != null
                                                                        && products.size() > 0) {
                                                                    final ProductModel product = products.get(tag);
                                                                    progressDialog.setMessage(getResources()
                                                                            .getString(R.string.please_wait));
                                                                    progressDialog.show();
                                                                    ShoppingCartItem group = new ShoppingCartItem();
                                                                    group.setProduct(product);
                                                                    group.setQuantity(newQuantity);
                                                                    group.setVariantIndex(0);
                                                                    group.setVariant_id(product.getVariantList().get(0).getVariants_Id());
                                                                    Bundle b = new Bundle();
                                                                    if (newQuantity > 0) {
                                                                        b.putString("TAG", getString(R.string.tag_update));
                                                                        b.putInt("ID", newQuantity);
                                                                    } else {
                                                                        b.putString("TAG", getString(R.string.delete));
                                                                    }
                                                                    b.putString(getString(R.string.tag_analytics_feature_name),
                                                                            getString(R.string.tag_analytics_productlisting));
                                                                    b.putSerializable(getString(R.string.cart_item), group);
                                                                    b.putInt("product_position", tag);
                                                                    sendMessage(9, b);
                                                                }
                                                            } else {
                                                                showToast(getResources().getString(
                                                                        R.string.internet_unavailble));
                                                            }

                                                        }
                                                    }
                                                } catch (Exception e) {

                                                }
                                            }
                                        });
                                        holder.actionLayout.addView(view);
                                    }

                                }

                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }


                        // The original price is drawn struck through.
                        holder.mrpText.setPaintFlags(holder.mrpText.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

                        try {
                            // Prices come from the first variant. The discount label and
                            // struck-through original price only show when total_discount is above
                            // 0, and the original price also needs to be above 0.
                            if (productModel.getVariantList() != null && productModel.getVariantList().size() > 0) {
                                Variant varient = productModel.getVariantList().get(0);

                                float sale_price = varient.getPrice();

                                holder.priceText.setText(themeManager.formatPrice(String.valueOf(sale_price)));

                                float discount_percentage = varient.getTotal_discount();
                                if (discount_percentage > 0) {
                                    String discount = themeManager.formatDiscount(String.valueOf(discount_percentage));
                                    holder.discountText.setVisibility(View.VISIBLE);
                                    holder.discountText.setText(String.format(getString(R.string.msg_percentage_off), discount));
                                    float original_price = varient.getOriginal_price();

                                    if (original_price > 0) {

                                        holder.mrpText.setVisibility(View.VISIBLE);
                                        holder.mrpText.setText(themeManager.formatPrice(String.valueOf(original_price)));
                                    } else {
                                        holder.mrpText.setVisibility(View.GONE);
                                    }
                                } else {
                                    // show only sale price
                                    holder.mrpText.setVisibility(View.GONE);
                                    holder.discountText.setVisibility(View.INVISIBLE);

                                }
                            }
                        } catch (Exception e) {
                            new ExceptionReportTask(ProductActivity.this, e,
                                    getResources().getString(R.string.app_id),
                                    getResources().getString(R.string.api_key),
                                    this.getClass().getSimpleName()).execute();
                        }


                        // Opens ProductDetailsActivity with the product under TAG and ID 0, scaled
                        // up from the tapped row's bounds.
                        holder.rootView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                LogHelper.log("PLPg-gridItemHolder-setOnClickListener-id-"
                                        + productModel.getProduct_id());
                                Intent intent = new Intent(context, ProductDetailsActivity.class);
                                intent.putExtra("TAG", productModel);
                                intent.putExtra("ID", 0);


                                Bundle options = ActivityOptions.makeScaleUpAnimation(view, 0,
                                        0, view.getWidth(), view.getHeight()).toBundle();

                                context.startActivity(intent, options);
                            }
                        });


                        holder.position = position;
                        holder.rootView.setTag(holder);
                    }
                    break;
            }


        }

        // one extra item for the footer
        @Override
        public int getItemCount() {
            // With no products the count is 1, which is only the footer row that isFooterPosition
            // reports at position 0.
            return products != null && products.size() > 0 ? products.size() + 1 : 1;
        }


        /**
         * Builds share text from the app name and the product title, followed by either the
         * deep-link host, product path and product id when deep linking is enabled, or the product
         * URL. It then opens a system chooser and sends share analytics.
         */
        private class ShareClickListener implements View.OnClickListener {

            @Override
            public void onClick(View v) {

                try {

                    int position = (Integer) v.getTag();
                    ProductModel productModel = products.get(position);
                    LogHelper.log("PLPg-product_action_LinearLayout-ShareProductClickListener-id-"
                            + productModel.getProduct_id());

                    Spanned product_title = null;
                    if (!TextUtils.isEmpty(productModel.getTitle())) {
                        product_title = Html.fromHtml(productModel.getTitle());
                    } else {
                        product_title = Html.fromHtml(" ");
                    }
                    String product_share_message;
                    if (AppGlobals.clientInfo != null && AppGlobals.clientInfo.is_deep_linking_enable()) {
                        product_share_message = String.format(
                                getString(R.string.product_share_message1),
                                getString(R.string.app_name),
                                product_title)
                                + getString(R.string.nextline)
                                + getString(R.string.nextline)
                                + getString(R.string.deep_link_host)
                                + getString(R.string.deep_link_product_suburl)
                                + productModel.getProduct_id();
                    } else {
                        product_share_message = String.format(
                                getString(R.string.product_share_message1),
                                getString(R.string.app_name),
                                product_title)
                                + getString(R.string.nextline)
                                + getString(R.string.nextline)
                                + productModel.getProductURL();
                    }

                    Intent shareIntent = new Intent(Intent.ACTION_SEND);
                    shareIntent.setType("text/plain");
                    shareIntent.putExtra(android.content.Intent.EXTRA_TEXT,
                            product_share_message);
                    startActivity(Intent
                            .createChooser(
                                    shareIntent,
                                    "Sharing "
                                            + product_title
                                            + " via "
                                            + getString(R.string.app_name)));
                    sendShareAnalytics(productModel);
                } catch (Exception e) {
                    new ExceptionReportTask(ProductActivity.this, e,
                            getResources().getString(R.string.app_id),
                            getResources().getString(R.string.api_key),
                            this.getClass().getSimpleName()).execute();
                }

            }

        }

        /**
         * Records the tapped position so the reply can rebind that row. The toast depends on
         * whether the product is already in the wish list, but the request is always sent with the
         * add TAG and the product.
         */
        class WishListClickListener implements View.OnClickListener {

            @Override
            public void onClick(View v) {
                wishPosition = (Integer) v.getTag();
                final ProductModel product = products.get(wishPosition);
                LogHelper.log("PLPg-product_action_LinearLayout-WishListClickListener-id-"
                        + product.getProduct_id());

                int index = cartHelper.findWishListIndex(product);

                if (index != -1) {
                    showToast(getResources().getString(
                            R.string.remove_from_wishlist));
                } else
                    showToast(getResources().getString(
                            R.string.adding_to_wishlist));

                Bundle b = new Bundle();
                b.putString("TAG", getString(R.string.add));
                b.putSerializable(getString(R.string.wish_list), product);
                b.putString(getString(R.string.tag_analytics_feature_name), getString(R.string.tag_analytics_productlisting));
                sendMessage(10, b);
            }
        }

        /**
         * The icon button passes true: it builds a summary from the product's option names and the
         * first variant's values, adds directly when the summary contains the default_title text,
         * and otherwise opens VariantsChooserDialog. The stepper's plus button passes false, which
         * forces the summary to default_title, so it always adds the first variant directly.
         */
        private class AddToCartClickListener implements View.OnClickListener {
            boolean defaultOnly;

            public AddToCartClickListener(boolean defaultOnly) {
                this.defaultOnly = defaultOnly;
            }

            @Override
            public void onClick(View v) {

                Integer tag = (Integer) v.getTag();
                if (tag != null) {
                    if (appConfigManager.isNetworkAvailable()) {
                        if (products != null) {
                            if (products.size() > 0) {
                                final ProductModel product = products.get(tag);
                                LogHelper.log("PLPg-product_action_LinearLayout-AddToCartClickListener-id-"
                                        + product.getProduct_id());
                                String optionStr = "";
                                if (product.getVariantList() != null && product.getVariantList().size() > 0) {
                                    Variant v1 = product.getVariantList().get(0);
                                    ArrayList<ProductOptions> _options = product.getOptionList();
                                    ArrayList<ProductOptions> _vOptions = v1.getOptionList();
                                    if (_vOptions != null && _options != null && _vOptions.size() > 0 && _options.size() > 0) {
                                        for (int l = 0; l < _vOptions.size(); l++) {
                                            // Example: options Size and Color with a first variant
                                            // of M and Red give "\nSize : M\nColor : Red", which
                                            // does not contain default_title, so the dialog opens.
                                            optionStr += "\n" + _options.get(l).getName() + " : " + _vOptions.get(l).getName();

                                        }
                                    }
                                }

                                if (!defaultOnly) {
                                    optionStr = getResources().getString(R.string.default_title);
                                }

                                if (optionStr.contains(getResources().getString(R.string.default_title))) {


                                    progressDialog.setMessage(getResources()
                                            .getString(R.string.please_wait));
                                    progressDialog.show();
                                    ShoppingCartItem group = new ShoppingCartItem();
                                    group.setProduct(product);
                                    group.setQuantity(1);
                                    group.setVariantIndex(0);
                                    group.setVariant_id(product.getVariantList().get(0).getVariants_Id());
                                    Bundle b = new Bundle();
                                    b.putString("TAG", getString(R.string.add));
                                    b.putString(getString(R.string.tag_analytics_feature_name), getString(R.string.tag_analytics_productlisting));
                                    b.putSerializable(getString(R.string.cart_item), group);
                                    b.putInt("product_position", tag);
                                    sendMessage(9, b);
                                } else {
                                    if (progressDialog.isShowing()) {
                                        progressDialog.dismiss();
                                    }
                                    // The dialog only opens for products that have options; the
                                    // position is passed both as the tag and as the row position.
                                    if (product.getOptionList() != null && product.getOptionList().size() > 0) {
                                        new VariantsChooserDialog(product, tag, tag).show();
                                    }
                                }
                            }
                        }
                    } else {
                        showToast(getResources().getString(R.string.internet_unavailble));
                    }
                }
            }

        }

        /**
         * Looks up views by the ids of the mode that is active when the holder is created, which
         * is why toggling the mode needs a new adapter. When a size was computed (width is not
         * -1), the image's layout width and height are overridden.
         */
        public class ProductViewHolder extends RecyclerView.ViewHolder {

            LinearLayout actionLayout;
            TextView titleText;
            ImageView productImage;
            ImageView wishIcon;
            ImageView shareIcon;
            TextView priceText;
            TextView mrpText;
            TextView discountText, outOfStockText;
            View rootView;

            int position;
            ProgressBar imageProgress;
            Button addToCartButton;

            public ProductViewHolder(View itemView, int width, int height) {
                super(itemView);
                this.rootView = itemView;
                if (isGridView) {
                    titleText = (TextView) itemView
                            .findViewById(R.id.txt_product_title);
                    productImage = (ImageView) itemView.findViewById(R.id.imageview_product);

                    wishIcon = (ImageView) itemView.findViewById(R.id.imageview_wish_icon);

                } else {
                    titleText = (TextView) itemView
                            .findViewById(R.id.txtView_product_name);
                    productImage = (ImageView) itemView
                            .findViewById(R.id.imgView_product_image);
                    wishIcon = (ImageView) itemView.findViewById(R.id.imgView_remove_product);
                    addToCartButton = (Button) itemView.findViewById(R.id.btn_add_to_cart);

                }
                if (width != -1) {
                    productImage.getLayoutParams().width = width;
                    productImage.getLayoutParams().height = height;
                }

                imageProgress = (ProgressBar) itemView.findViewById(R.id.product_grid_item_image_progressBar);
                outOfStockText = (TextView) itemView.findViewById(R.id.out_of_stock);
                actionLayout = (LinearLayout) itemView.findViewById(R.id.product_action_linearLayout);
                shareIcon = (ImageView) itemView.findViewById(R.id.imageview_share_icon);
                priceText = (TextView) itemView.findViewById(R.id.txt_price_discounted);
                mrpText = (TextView) itemView.findViewById(R.id.txt_price_mrp);
                discountText = (TextView) itemView.findViewById(R.id.txt_discount_percent);


            }
        }

        /**
         * Wraps the shared footer view, which carries the paging spinner and the end or error
         * text.
         */
        public class ButtonViewHolder extends RecyclerView.ViewHolder {

            public ButtonViewHolder(View view) {
                super(view);
            }
        }
    }

    /**
     * Opens FilterActivity2 for result 100 with the current filters. This happens only when
     * filters exist and either a product reply has been handled or products are on screen;
     * otherwise the tap is logged and ignored.
     */
    private class FilterClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {

            LogHelper.log("PLPg-FilterOnClickListener-onClick");
            try {
                // A null filter list is swapped for an empty one so that the size check below
                // cannot fail, and an empty list means the tap is ignored.
                if (filters == null) {
                    filters = new ArrayList<>();
                }
                try {
                    if (filters.size() > 0 && (refreshing || products.size() > 0)) {
                        Intent i = new Intent(v.getContext(), FilterActivity2.class);
                        i.putExtra(getString(R.string.list), filters);
                        startActivityForResult(i, 100);
                        overridePendingTransition(R.anim.shopify_right_in,
                                R.anim.shopify_left_out);
                    } else {
                        Logger.log("plpdebug", "Filter CLick Ignored As Product List Not Received");
                    }
                } catch (Exception e) {
                    new ExceptionReportTask(ProductActivity.this, e,
                            getResources().getString(R.string.app_id),
                            getResources().getString(R.string.api_key),
                            this.getClass().getSimpleName()).execute();
                }

            } catch (Exception e) {
                new ExceptionReportTask(ProductActivity.this, e,
                        getResources().getString(R.string.app_id),
                        getResources().getString(R.string.api_key),
                        this.getClass().getSimpleName()).execute();
            }
        }

    }
}
