package elvidor.android.app.home;

import android.annotation.SuppressLint;
import android.app.ActivityOptions;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.support.v4.view.ViewPager;
import android.support.v4.view.PagerAdapter;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import elvidor.android.app.R;
import elvidor.android.app.activities.MainActivityContainer;
import elvidor.android.app.activities.ProductActivity;
import elvidor.android.app.activities.ProductDetailsActivity;
import elvidor.android.app.activities.ShopBaseActivity;
import elvidor.android.app.core.ActionListener;
import elvidor.android.app.core.AppDispatcher;
import elvidor.android.app.core.LogHelper;

import com.squareup.picasso.Picasso;
import com.google.gson.Gson;
import com.viewpagerindicator.CirclePageIndicator;

import ecommerce.privaza.shopify.cache.ProductParser;
import ecommerce.plobalapps.shopify.common.Utility;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

import privaza.android.baselib.CartStore;
import privaza.android.baselib.core.AppGlobals;
import privaza.android.baselib.core.AppState;
import privaza.android.baselib.core.ExceptionReportTask;
import privaza.android.baselib.core.Logger;
import privaza.android.baselib.core.AppFunctions;
import privaza.android.baselib.customView.FlowLayout;
import privaza.android.baselib.model.BannerModel;
import privaza.android.baselib.model.ImageConfigModel;
import privaza.android.baselib.model.ImageInfo;
import privaza.android.baselib.model.ProductModel;
import privaza.android.baselib.model.ProductOptions;
import privaza.android.baselib.model.ShoppingCartItem;
import privaza.android.baselib.model.Variant;

import ru.truba.touchgallery.ResizeTransformation;

/**
 * Members such as context, networkUtil, preferences, priceFormatter, showToast and the get/put
 * preference helpers are not declared here and come from the superclass chain.
 */
public class HomeFragment extends CartStore {

    /**
     * Static, so it is shared by every instance and kept when the view is recreated. It holds the
     * products in grid order, so adapter position p shows products.get(p - 1). It is only created
     * when null, and after that it is only appended to or cleared, so the adapter always reads the
     * same list object.
     */
    public static ArrayList<ProductModel> products;
    /**
     * Paging token. It is taken from the TAG of product-list replies and sent back as TAG with the
     * next type-18 request; when it is non-empty and the grid is not showing cached products,
     * callProductList also sends the current product count as SIZE.
     */
    public static String productTag = "";
    /**
     * Banners shown as stacked full-width image rows in the header. displayCachedResponse replaces
     * the list object; elsewhere it is cleared and refilled in place.
     */
    public static ArrayList<BannerModel> customBanners;
    /**
     * Banners shown in the header pager. BannerPagerAdapter reads this list directly for its page
     * count and pages, and showBannerViews re-attaches that adapter after the list changes instead
     * of notifying it.
     */
    public static ArrayList<BannerModel> smartBanners;
    /**
     * Static and never reset in this file. It becomes true at the first product-list reply with
     * items in this process; until then, a reply cannot start the comparison with the stored
     * product JSON.
     */
    public static boolean hasCachedProducts = false;
    /**
     * Static. It is true once a reply has been compared with the stored product JSON and written
     * over it, so later pages skip the comparison; displayCachedResponse resets it so the next
     * reply is compared again.
     */
    public static boolean cachedJsonStored = false;
    /**
     * Wraps MessageHandler so that the activity can post replies back. The no-argument Handler
     * binds to the looper of the thread that builds the fragment, so replies are handled on that
     * thread.
     */
    private final Messenger messenger = new Messenger(new MessageHandler());
    /**
     * Serialises product and banner lists into the JSON strings stored in preferences, and those
     * strings are compared as plain text with the stored copy.
     */
    private Gson gson = new Gson();
    private ProductGridAdapter adapter;
    private RecyclerView productGrid;
    private GridLayoutManager gridLayoutManager;
    private ProgressBar loadingIndicator;
    private LinearLayout customBannerLayout;
    private View errorView;
    private TextView errorText;
    private RelativeLayout popularProductsLayout;
    private Button retryButton;
    private TextView footerText;
    private ProgressBar footerProgress;
    private ViewPager bannerPager;
    private TextView popularProductsTitle;
    private BannerPagerAdapter bannerAdapter;
    private ActionListener activityCallback;
    private AppState wishListManager;
    /**
     * Product index of the last wish-list tap. handleWishListResponse redraws adapter position
     * lastClickedPosition + 1, because the header takes position 0.
     */
    private int lastClickedPosition = -1;
    private CirclePageIndicator bannerIndicator;
    /**
     * Limits the offline toast to one per approach to the end of the list; it is reset when a
     * scroll leaves the last rows.
     */
    boolean endErrorShown = false;
    /**
     * True while the grid holds products parsed from preferences. While it is set, callProductList
     * sends SIZE 0 instead of the count of the cached rows.
     */
    private boolean usingCachedProducts = false;
    private View footerDivider;
    /**
     * Label shown when a fresh reply differs from the stored copy; tapping it runs
     * newUpdatesClickListener.
     */
    private TextView newUpdatesText;
    /**
     * Set after onCreateView sends its type-2 request and cleared by
     * handleCustomCollectionResponse. While it is set, requestData drops further type-2 requests,
     * and showErrorScreenIfRequired does not count an empty custom banner list as missing.
     */
    private boolean requestSent = false;
    private Utility utility;
    private ProductParser productParser;
    /**
     * Non-cancelable dialog shown during cart requests. It is dismissed in handleCartResponse, or
     * by the variant dialog when a choice is incomplete.
     */
    private ProgressDialog progressDialog = null;
    private AppDispatcher appDetails;
    /**
     * Read from Utility in onCreateView's normal branch. When false, the variant dialog hides and
     * skips variants whose quantity check reports less than 1; in the new-updates branch it keeps
     * this default of true.
     */
    private boolean showOutOfStock = true;
    private ImageConfigModel imageConfig;
    /**
     * Pixel width of grid images under the square and vertical layouts. It is 240 unless the
     * client image config gives a positive half width.
     */
    private int imageHalfWidth;
    /**
     * Applies the pending changes announced by the new-updates label, one block per flag: isSynced
     * or isLoggedIn for products, isRefreshing for the pager banners, and isConnected for the
     * stacked banners. Each block reloads the JSON that the matching handler already wrote to
     * preferences and then clears its flag, so the next reply is compared against that new copy.
     */
    OnClickListener newUpdatesClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            LogHelper.log("HomPg-new_updates_available_click");
            newUpdatesText.setVisibility(View.GONE);
            if (AppState.isSynced || AppState.isLoggedIn) {
                // This is the JSON that handleProductListResponse stored when it saw a change. An
                // empty string leaves productModels null, and displayProducts treats null as an
                // empty page.
                String productJson = getStringPref(getString(R.string.home_product_cached_list_json), "");
                ArrayList<ProductModel> productModels = null;
                if (!TextUtils.isEmpty(productJson)) {
                    productModels = productParser.parseProductsFromArray(productJson, getString(R.string.source_screen_home));
                }

                // Cleared so that displayProducts does not treat the reloaded list as the final
                // page.
                AppState.isWishListLoaded = false;
                // Cleared first because displayProducts appends; without this, the stored page
                // would be added after the old rows.
                products.clear();
                displayProducts(true, productModels, "", productTag);
                // When nothing was stored, the section title and footer are hidden instead of
                // being left above an empty grid.
                if (products.size() == 0) {
                    popularProductsLayout.setVisibility(View.GONE);
                    footerText.setVisibility(View.GONE);
                }
                AppState.isSynced = false;
                AppState.isLoggedIn = false;
            }

            if (AppState.isRefreshing) {
                // An empty string here means handleSmartCollectionResponse found no banners and
                // wiped the stored copy, so the pager list is emptied as well.
                String smartBannerJson = getStringPref(getString(R.string.smart_banner_response), "");
                if (!TextUtils.isEmpty(smartBannerJson)) {
                    ArrayList<BannerModel> models = productParser.parseBanners(smartBannerJson);
                    smartBanners.clear();
                    smartBanners.addAll(models);
                } else {
                    smartBanners.clear();
                }
                // With an empty list, showSmartBanners hides the pager, clears the AppState slider
                // banners and wipes the stored JSON.
                showSmartBanners(true);
                AppState.isRefreshing = false;
            }

            if (AppState.isConnected) {
                String customBannerJson = getStringPref(getString(R.string.custom_banner_response), "");
                if (!TextUtils.isEmpty(customBannerJson)) {
                    // Same reload as for the pager, using the stored custom banner JSON;
                    // showCustomBanners then rebuilds the stacked rows, or hides them and forgets
                    // the list when it is empty.
                    ArrayList<BannerModel> models = productParser.parseBanners(customBannerJson);
                    customBanners.clear();
                    customBanners.addAll(models);
                } else {
                    customBanners.clear();
                }
                showCustomBanners(true);
                AppState.isConnected = false;
            }
            // Checked last, because each block above may have left the screen with nothing to
            // show.
            showErrorScreenIfRequired();

        }
    };
    /**
     * Opens the target of a stacked banner. The view tag is the banner's index in customBanners,
     * set in bindCustomBanners, and the banner type string, matched case-insensitively against
     * string resources, picks the screen to open.
     */
    private final OnClickListener bannerClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {

            LogHelper.log("HomPg-imageClickListener");
            // The tag is an Integer set in bindCustomBanners and is read back through its string
            // form.
            final int bannerCount = Integer.parseInt(v.getTag().toString());
            if (bannerCount != -1 && customBanners != null) {

                final BannerModel customBanner = customBanners.get(bannerCount);
                // Category and sub-category banners open the product list with the banner id, name
                // and category model, and slide in with the right-in/left-out animation.
                if (customBanner.getType_of_banner().equalsIgnoreCase(getString(R.string.category))) {
                    Intent intent = new Intent(v.getContext(), ProductActivity.class);
                    intent.putExtra("ID", customBanners.get(bannerCount).getBanner_id());
                    intent.putExtra(getString(R.string.title), customBanners.get(bannerCount).getBanner_name());
                    intent.putExtra(getString(R.string.categorymodel), customBanner.getCategoryModel());
                    startActivity(intent);
                    getActivity().overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
                } else if (customBanner.getType_of_banner().equalsIgnoreCase(getString(R.string.sub_categories))) {
                    Intent intent = new Intent(v.getContext(), ProductActivity.class);
                    intent.putExtra("ID", customBanners.get(bannerCount).getBanner_id());
                    intent.putExtra(getString(R.string.title), customBanners.get(bannerCount).getBanner_name());
                    intent.putExtra(getString(R.string.categorymodel), customBanner.getCategoryModel());
                    startActivity(intent);
                    getActivity().overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
                } else if (customBanner.getType_of_banner().equalsIgnoreCase(getString(R.string.product))) {
                    try {

                        // appDetails converts the banner into a ProductModel; the ID extra of 0 is
                        // the same value the grid rows send to the details screen.
                        Intent i = new Intent(context, ProductDetailsActivity.class);
                        ProductModel product = appDetails.toProductModel(customBanner);
                        i.putExtra("TAG", product);
                        i.putExtra("ID", 0);
                        startActivity(i);

                    } catch (Exception e) {
                        new ExceptionReportTask(context, e, getResources().getString(R.string.app_id)
                                , getResources().getString(R.string.api_key), getClass().getSimpleName()).execute();
                    }
                } else if (customBanner.getType_of_banner().equalsIgnoreCase(getString(R.string.webview))) {
                    try {
                        // Banners with no URL, or with the literal text null as URL, do nothing.
                        if (!TextUtils.isEmpty(customBanner.getBanner_url())
                                && !customBanner.getBanner_url().equalsIgnoreCase("null")) {
                            // Builds the feature description that MainActivityContainer receives
                            // as a string: the banner name (a single space when empty),
                            // container_id 4, the app info from appDetails, and elements_json
                            // holding the URL under webview_url.
                            JSONObject featureDetails = new JSONObject();
                            if (!TextUtils.isEmpty(customBanner.getBanner_name())) {
                                featureDetails.put("feature_name", customBanner.getBanner_name());
                            } else {
                                featureDetails.put("feature_name", " ");
                            }
                            featureDetails.put("container_id", "4");
                            JSONObject appDetailsJson = appDetails.buildAppInfo();
                            featureDetails.put("app_details", appDetailsJson);
                            JSONObject jsonobj = new JSONObject();
                            jsonobj.put("webview_url", customBanner.getBanner_url());
                            featureDetails.put("elements_json", jsonobj);

                            Intent i = new Intent(context, MainActivityContainer.class);
                            i.putExtra("feature_details", featureDetails.toString());
                            startActivity(i);
                        }

                    } catch (Exception e) {
                        new ExceptionReportTask(getActivity(), e, getResources().getString(R.string.app_id)
                                , getResources().getString(R.string.api_key), getClass().getSimpleName()).execute();

                    }
                } else if (customBanner.getType_of_banner().equalsIgnoreCase(getString(R.string.all_products))) {
                    Intent intent = new Intent(context, ProductActivity.class);
                    intent.putExtra("ID", customBanner.getBanner_id());
                    intent.putExtra(getString(R.string.title), customBanner.getBanner_name());
                    intent.putExtra(getString(R.string.categorymodel), customBanner.getCategoryModel());
                    startActivity(intent);
                }
            }


        }
    };

    /**
     * Public entry point that only records a home-screen view for analytics.
     */
    public void refresh() {
        trackScreenView();
    }

    /**
     * Sends the analytics event for viewing the home screen.
     */

    private void trackScreenView() {
        // Builds the feature-name and action parameters plus a platform macro and passes them to
        // AppFunctions; any failure is reported through ExceptionReportTask with the client app id
        // from AppGlobals instead of being thrown.
        try {
            AppFunctions plobalFunctions = AppFunctions.getInstance(getActivity());
            JSONObject params = new JSONObject();
            String keyHomeScreen = getString(R.string.tag_analytics_home);
            params.put(getString(R.string.tag_analytics_feature_name), keyHomeScreen);
            params.put(getString(R.string.tag_analytics_action), getString(R.string.tag_analytics_screens));

            HashMap<String, Object> macros = new HashMap<>();
            macros.put(getString(R.string.tag_analytics_macro_platform), getString(R.string.tag_analytics_macro_value_platform));


            plobalFunctions.sendGaTrackingEvents(macros, params);

        } catch (Exception e) {
            new ExceptionReportTask(getActivity(), e, AppGlobals.clientInfo.getApp_id(), "", getClass().getSimpleName())
                    .execute();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup container, Bundle savedInstanceState) {

        // Builds the views, creates the static lists on first use, loads cached content and starts
        // the network requests. The fields that every handler and listener reads are assigned
        // here.
        LogHelper.log("HomPg-onCreateView");
        getArguments();

        View view = layoutInflater.inflate(R.layout.home_screen_page, null);
        // The lists are static, so on a recreated view they may already hold content; only the
        // missing ones are created.
        if (products == null) {
            products = new ArrayList<>();
        }
        if (customBanners == null) {
            customBanners = new ArrayList<>();
        }
        if (smartBanners == null) {
            smartBanners = new ArrayList<>();
        }
        newUpdatesText = view.findViewById(R.id.home_new_updates_available);
        newUpdatesText.setOnClickListener(newUpdatesClickListener);
        // The footer views are looked up here so callProductList and the footer helpers can switch
        // them, and the footer view itself is handed to the adapter below.
        View footerView = layoutInflater.inflate(R.layout.home_page_footer, productGrid, false);
        footerProgress = footerView.findViewById(R.id.home_screen_collections_popular_product_progress);
        footerText = footerView.findViewById(R.id.home_screen_collections_popular_product_ends_textview);
        footerDivider = footerView.findViewById(R.id.no_more_product_divider);
        progressDialog = new ProgressDialog(context);
        progressDialog.setCancelable(false);
        // The cast requires the context to implement ActionListener and throws otherwise;
        // handleCartResponse uses it to refresh the cart badge.
        activityCallback = (ActionListener) context;

        productGrid = view.findViewById(R.id.home_screen_collections_popular_product_gridview);
        // Two columns; the span lookup set below stretches the header and the footer across both.
        gridLayoutManager = new GridLayoutManager(getActivity(), 2);
        productGrid.setLayoutManager(gridLayoutManager);
        productGrid.setHasFixedSize(true);

        // Parses the product and banner JSON kept in preferences back into model lists.
        productParser = new ProductParser(context);
        // Default grid image width in pixels, replaced only by a positive half width from the
        // client image config.
        imageHalfWidth = 240;
        if (AppGlobals.clientInfo.getImageConfigModel() != null) {
            imageConfig = AppGlobals.clientInfo.getImageConfigModel();
            if (imageConfig.getHalf_width_px() > 0) {
                imageHalfWidth = imageConfig.getHalf_width_px();
            }
        }

        productGrid.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // Paging trigger. Adapter positions include the header, so with 20 products the
                // footer sits at 21. When the last visible position reaches 17, 17 + 3 >= 20 and
                // the next page is requested, unless a request is in flight (isCartLoaded) or the
                // last page was reached (isWishListLoaded).
                int pos = gridLayoutManager.findLastVisibleItemPosition();

                // Load the next page when the last rows come into view
                if (!products.isEmpty() && ((pos + 3) >= products.size())) {
                    try {
                        if (!AppState.isCartLoaded && !AppState.isWishListLoaded) {
                            if (networkUtil.isConnected()) {
                                callProductList();
                            } else {

                                // Offline near the end: the footer spinner is hidden because no
                                // request will be sent.
                                footerProgress.setVisibility(View.GONE);
                                // The toast is shown once; endErrorShown suppresses repeats while
                                // scrolling stays near the end.
                                if (!endErrorShown) {
                                    showToast(getString(R.string.check_internet));
                                    endErrorShown = true;
                                }
                            }
                        }

                    } catch (Exception e) {
                        new ExceptionReportTask(context, e, getResources().getString(R.string.app_id)
                                , getResources().getString(R.string.api_key), getClass().getSimpleName()).execute();
                    }
                } else {
                    // Away from the end: the offline toast is re-armed, and the offline or
                    // end-of-list footer text is shown.
                    endErrorShown = false;
                    if (!networkUtil.isConnected()) {
                        footerProgress.setVisibility(View.GONE);
                        // The offline text is written only when the footer text is hidden, so it
                        // does not replace text already on screen.
                        if (footerText.getVisibility() == View.GONE) {
                            showFooterMessage(R.string.popular_product_end_error);
                        }
                    } else {
                        // isWishListLoaded holds the reply's products_end flag, so the end-of-list
                        // text appears once the last page is reached.
                        if (AppState.isWishListLoaded) {
                            showFooterMessage(R.string.product_list_end);
                        }
                    }

                }

            }
        });

        View headerView = layoutInflater.inflate(R.layout.home_page_header, productGrid, false);
        // The header and footer are passed as fixed views; the adapter places the header at
        // position 0 and the footer after the last product.
        adapter = new ProductGridAdapter(headerView, footerView, context, true);
        productGrid.setAdapter(adapter);
        popularProductsTitle = headerView.findViewById(R.id.home_screen_collections_popular_product_textview);
        bannerPager = headerView.findViewById(R.id.pager);
        bannerPager.setVisibility(View.GONE);
        customBannerLayout = headerView.findViewById(R.id.home_screen_collections_LinearLayout);
        customBannerLayout.setVisibility(View.GONE);
        popularProductsLayout = headerView.findViewById(R.id.home_screen_popularproducts_view);

        bannerAdapter = new BannerPagerAdapter(getActivity());
        // Converts banners into product models and builds the app info used for web-view banners.
        appDetails = AppDispatcher.getInstance(context);

        // Supplies wish-list lookups and cart quantities to the grid rows, and its change flag is
        // cleared on retry.
        wishListManager = AppState.getInstance(context);

        bannerIndicator = headerView.findViewById(R.id.indicator);
        bannerIndicator.setVisibility(View.GONE);
        // Header and footer rows span the full span count (2); each product takes a single column.
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return adapter.isHeaderPosition(position) || adapter.isFooterPosition(position) ? gridLayoutManager.getSpanCount()
                        : 1;
            }
        });

        bannerIndicator.setSnap(true);
        // The indicator fill uses the primary color given by priceFormatter and a radius from the
        // top_margin_4 dimension.
        bannerIndicator.setFillColor(priceFormatter.getPrimaryColor());
        bannerIndicator.setRadius(getResources().getDimension(R.dimen.top_margin_4));

        loadingIndicator = view.findViewById(R.id.home_screen_progressBar);
        errorView = view.findViewById(R.id.error_HomeScreen);
        retryButton = view.findViewById(R.id.error_screen_retry_btn);
        errorText = view.findViewById(R.id.error_screen_description);


        requestData(11, null);
        requestData(38, null);
        // Retry only acts when online. It hides the error view, asks again for type 2, clears the
        // wish-list manager's change flag and requests the first product page with an empty TAG
        // and SIZE 0; offline it keeps the error view with the connection message.
        retryButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                LogHelper.log("HomPg-mBtnRetry-setOnClickListener");
                if (networkUtil.isConnected()) {
                    showLoadingIndicator();
                    errorView.setVisibility(View.GONE);
                    requestData(2, null);
                    wishListManager.setHasChanges(false);
                    Bundle bundle = new Bundle();
                    bundle.putString("TAG", "");
                    bundle.putInt("SIZE", 0);
                    requestData(18, bundle);
                } else {
                    errorView.setVisibility(View.VISIBLE);
                    errorText.setText(getResources().getString(R.string.check_internet));
                }
            }
        });

        // When the static list survived from an earlier view, the section title is requested again
        // (type 29) with the featured flag stored alongside the cached products.
        if (products != null && products.size() > 0) {
            Bundle bundle = new Bundle();
            bundle.putBoolean(getString(R.string.get_featured_title), getBooleanPref(getString(R.string.home_product_cached_list_is_featured), false));
            requestData(29, bundle);
        }
        // If a handler raised an update flag while this view was gone, the current lists are shown
        // as they are and the label is offered, without reloading from preferences or sending
        // requests.
        if (hasNewUpdates()) {
            newUpdatesText.setVisibility(View.VISIBLE);
            showSmartBanners(true);
            showCustomBanners(true);
            adapter.notifyDataSetChanged();
            productGrid.setVisibility(View.VISIBLE);
        } else {
            // Order matters: stored content is shown first so the screen is not empty, then the
            // views are set from shared state, and only then are requests sent.
            displayCachedResponse();
            displayCurrentState();
            if (networkUtil.isConnected()) {
                requestData(2, null);
                // Set after the call so this first type-2 request goes out; later type-2 requests
                // are dropped until handleCustomCollectionResponse clears it.
                requestSent = true;
                callProductList();
            }

            utility = Utility.getInstance(context);
            // Controls whether the variant dialog keeps out-of-stock variants, based on the
            // home-screen setting that Utility reports.
            showOutOfStock = utility.showOutOfStockProducts(getString(R.string.show_out_of_stock_products_home));
        }
        return view;
    }

    /**
     * True when any of the four flags that the handlers raise on detecting a change is still set.
     */
    private boolean hasNewUpdates() {
        LogHelper.log("HomPg-isNewUpdatesAvailable");
        return (AppState.isSynced || AppState.isLoggedIn ||
                AppState.isRefreshing
                || AppState.isConnected);
    }


    /**
     * Shows the given message and its divider in the footer; the spinner is left as it is.
     */
    private void showFooterMessage(int msg) {
        footerText.setText(msg);
        footerText.setVisibility(View.VISIBLE);
        footerDivider.setVisibility(View.VISIBLE);

    }

    /**
     * Restores views from shared state: isWishListLoaded (the reply's products_end) means the last
     * page was reached, and isCartLoaded means a product request is in flight. Calling
     * showCustomBanners and showSmartBanners with true binds non-empty lists, but it also clears
     * and forgets empty ones.
     */
    private void displayCurrentState() {
        Logger.log("HomPg-", "displayCurrentState");
        LogHelper.log("HomPg-displayTextOnFooter");
        if (AppState.isWishListLoaded) {
            showErrorScreenIfRequired();
        } else if (AppState.isCartLoaded) {
            showLoadingIndicator();
        }

        Logger.log("HomPg-", "displayAppropriateTextOnFooter");

        if (!AppState.isCartLoaded) {
            displayFooterText();
        }

        if (products != null && products.size() > 0) {
            adapter.notifyDataSetChanged();
            productGrid.setVisibility(View.VISIBLE);
        }
        showCustomBanners(true);
        showSmartBanners(true);

    }

    private void displayCachedResponse() {
        LogHelper.log("HomPg-displayCachedResponse");
        Logger.log("HomPg-", "displayCachedResponse");
        // Products are reloaded only when the static list is empty, so a surviving list is not
        // duplicated.
        if (products.size() == 0) {
            String productJson = getStringPref(getString(R.string.home_product_cached_list_json), "");
            if (!TextUtils.isEmpty(productJson)) {
                products.clear();
                // cachedJsonStored is cleared so the next product reply is compared with this
                // stored copy, and usingCachedProducts makes paging send SIZE 0.
                cachedJsonStored = false;
                usingCachedProducts = true;
                ArrayList<ProductModel> homeList = productParser.parseProductsFromArray(productJson, getString(R.string.source_screen_home));
                // Cleared so that the parsed page is not treated as the last one.
                AppState.isWishListLoaded = false;
                displayProducts(true, homeList, "", "");
            }
        }


        if (smartBanners.size() == 0) {

            String smartBannerJson = getStringPref(getString(R.string.smart_banner_response), "");
            if (!TextUtils.isEmpty(smartBannerJson)) {
                // The stored pager banners replace the list object; when nothing is stored, the
                // slider banners that AppState holds are used instead, keeping only those with an
                // image URL.
                smartBanners = productParser.parseBanners(smartBannerJson);
            } else {
                smartBanners = filterBannersWithImage(AppState.getSliderBanners());
            }

            if (smartBanners.size() > 0) {
                // The pager is attached only when there is something to show; an empty list is
                // left for displayCurrentState to handle.
                showSmartBanners(true);
            }

        }

        if (customBanners.size() == 0) {
            String customBannerJson = getStringPref(getString(R.string.custom_banner_response), "");
            if (!TextUtils.isEmpty(customBannerJson)) {
                // Stored custom banners are bound right away. The AppState fallback below is not
                // bound here; displayCurrentState's showCustomBanners call does that.
                customBanners = productParser.parseBanners(customBannerJson);
                showCustomBanners(true);
            } else {
                customBanners = filterBannersWithImage(AppState.getTopBanners());
            }

        }

    }

    /**
     * Requests the next product page when online and when no request, pending product update or
     * end of list blocks it; offline, it only rechecks the error screen.
     */
    private void callProductList() {

        try {
            LogHelper.log("HomPg-callProductList");
            if (!networkUtil.isConnected()) {
                showErrorScreenIfRequired();

            } else {
                // isCartLoaded works as the in-flight guard: it is set here before request 18 and
                // cleared first thing in handleProductListResponse, so scroll events during a
                // request do not send duplicates. A pending product update (isSynced or
                // isLoggedIn) or the end of the list (isWishListLoaded) also blocks the request.
                if (!AppState.isCartLoaded && !AppState.isLoggedIn && !AppState.isSynced && !AppState.isWishListLoaded) {
                    AppState.isCartLoaded = true;
                    try {
                        Bundle params = new Bundle();
                        params.putString("TAG", productTag);
                        // SIZE is the offset sent with the tag. For example, 20 products from the
                        // network with a non-empty productTag send SIZE 20, while the same 20
                        // parsed from preferences send SIZE 0, as does an empty tag or an empty
                        // list.
                        if (products != null && products.size() > 0) {

                            // The footer spinner shows while more rows are loading under existing
                            // ones; an empty grid relies on the central spinner.
                            footerProgress.setVisibility(View.VISIBLE);
                            if (usingCachedProducts) {
                                params.putInt("SIZE", 0);
                            } else if (!TextUtils.isEmpty(productTag)) {
                                params.putInt("SIZE", products.size());
                            } else {
                                params.putInt("SIZE", 0);
                            }
                        } else {
                            params.putInt("SIZE", 0);
                        }
                        if (products != null && products.size() > 0) {
                            // The current list is added to the bundle under the list key.
                            params.putSerializable(getString(R.string.list), products);
                        }
                        Logger.log("HomPg-", "Get Products : " + productTag);
                        requestData(18, params);
                        // Any end or error text is hidden while the request runs, and the central
                        // spinner appears only if nothing is on screen.
                        hideFooterText();
                        showLoadingIndicator();
                    } catch (Exception e) {
                        new ExceptionReportTask(context, e, getResources().getString(R.string.app_id)
                                , getResources().getString(R.string.api_key), getClass().getSimpleName()).execute();
                    }

                } else {
                    // Blocked by a pending product update: the footer shows the new-updates
                    // message instead of a spinner.
                    if (AppState.isSynced || AppState.isLoggedIn) {
                        footerText.setText(getString(R.string.msg_new_updates_available));
                        footerProgress.setVisibility(View.GONE);
                        footerText.setVisibility(View.VISIBLE);
                    }
                }
            }
        } catch (Exception ex) {
            new ExceptionReportTask(context, ex, getResources().getString(R.string.app_id)
                    , getResources().getString(R.string.api_key), getClass().getSimpleName()).execute();
        }
    }


    private void hideFooterText() {

        LogHelper.log("HomPg-hideTextInFooter");
        footerText.setVisibility(View.GONE);
        footerDivider.setVisibility(View.GONE);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    private void displayFooterText() {
        LogHelper.log("HomPg-displayAppropriateTextOnFooter");

        // With the last page reached, the footer shows whatever text it already holds. Otherwise,
        // when offline it shows an error text; when online it is hidden if products are on screen
        // and left as it is when there are none.
        if (products != null && products.size() > 0) {
            if (AppState.isWishListLoaded) {
                footerText.setVisibility(View.VISIBLE);
                footerDivider.setVisibility(View.VISIBLE);
                footerProgress.setVisibility(View.GONE);
            } else {
                if (networkUtil.isConnected()) {
                    footerText.setVisibility(View.GONE);
                    footerDivider.setVisibility(View.GONE);
                } else {
                    footerText.setText(getString(R.string.popular_product_end_error));
                    footerText.setVisibility(View.VISIBLE);
                    footerDivider.setVisibility(View.VISIBLE);
                }
            }
        } else {
            if (AppState.isWishListLoaded) {
                footerText.setVisibility(View.VISIBLE);
                footerDivider.setVisibility(View.VISIBLE);
                footerProgress.setVisibility(View.GONE);
            } else {
                if (!networkUtil.isConnected()) {
                    footerText.setText(getString(R.string.internet_unavailble));
                    footerText.setVisibility(View.VISIBLE);
                    footerDivider.setVisibility(View.VISIBLE);
                }
            }
        }

    }


    /**
     * Re-attaching the adapter rebuilds the pages from smartBanners, and the indicator is then
     * bound to the pager.
     */
    private void showBannerViews() {
        productGrid.setVisibility(View.VISIBLE);
        bannerPager.setVisibility(View.VISIBLE);
        bannerPager.setAdapter(bannerAdapter);
        bannerIndicator.setVisibility(View.VISIBLE);
        bannerIndicator.setViewPager(bannerPager);
    }

    /**
     * Rebuilds the stacked banner rows from scratch. Each banner with an image URL gets one row of
     * height home_page_item_height, loaded by Picasso at screen width and centred inside; on
     * failure the load is retried through ResizeTransformation, then replaced by the no-image
     * icon. Banners without an image are skipped, but the row tag keeps the index in the full
     * list, so bannerClickListener still finds the right banner.
     */
    private void bindCustomBanners(ArrayList<BannerModel> customBanners) {

        int[] colors = {getResources().getColor(R.color.home_green_color),
                getResources().getColor(R.color.home_blue_color),
                getResources().getColor(R.color.home_red_color),
                getResources().getColor(R.color.home_yellow_color)};
        if (customBanners != null && customBanners.size() > 0) {
            customBannerLayout.setVisibility(View.VISIBLE);
            productGrid.setVisibility(View.VISIBLE);
            // Earlier rows are removed so that repeated calls do not stack duplicates.
            customBannerLayout.removeAllViews();
            LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);
            //get screen dimensions
            final int wid = getResources().getDisplayMetrics().widthPixels;
            final Picasso picasso = Picasso.with(getContext());
            for (int i = 0; i < customBanners.size(); i++) {
                ImageInfo imageInfo = customBanners.get(i).getImageInfo();
                if (imageInfo != null) {
                    final String imageUrl = imageInfo.getSrc();

                    final int color = i % colors.length;
                    if (!TextUtils.isEmpty(imageUrl)) {
                        View imageLayout = inflater.inflate(R.layout.home_page_collection_image_layout, null);

                        final ImageView image1 = imageLayout.findViewById(R.id.popular_offer_1);
                        final RelativeLayout imageContainer = imageLayout.findViewById(R.id.home_page_collection_image_layout);

                        // Every row gets the same fixed height, matching the height Picasso
                        // resizes to.
                        imageContainer.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, (int) getResources().getDimension(R.dimen.home_page_item_height)));
                        imageLayout.setTag(i);
                        picasso.load(imageUrl)
                                .resize(wid, (int) getResources().getDimension(R.dimen.home_page_item_height))
                                .centerInside()
                                .into(image1, new com.squareup.picasso.Callback() {
                                    @Override
                                    public void onSuccess() {


                                    }

                                    @Override
                                    public void onError() {
                                        // Retry without the resize, then fall back to the placeholder
                                        if (isAdded()) {
                                            // isAdded guards the getResources call and the
                                            // context, which cannot be used once the fragment is
                                            // detached before the first load fails.
                                            picasso.load(imageUrl)
                                                    .transform(new ResizeTransformation(context, wid, (int) getResources().getDimension(R.dimen.home_page_item_height)))
                                                    .into(image1, new com.squareup.picasso.Callback() {
                                                        @Override
                                                        public void onSuccess() {

                                                        }

                                                        @Override
                                                        public void onError() {
                                                            image1.setImageResource(R.drawable.icon_product_no_image);
                                                        }
                                                    });

                                        }
                                    }
                                });

                        imageLayout.setOnClickListener(bannerClickListener);
                        customBannerLayout.addView(imageLayout);
                    }
                }
            }
        } else {
            // A null or empty list only hides the layout; unlike showCustomBanners(false), it
            // leaves the list and the stored JSON alone.
            customBannerLayout.setVisibility(View.GONE);
        }

    }

    /**
     * Used by the grid for product images. It loads into a square of home_page_item_height pixels
     * with resize plus ResizeTransformation, retries with only the transformation on error, and
     * shows the no-image icon after a second error or when the image info is null. The progress
     * bar is hidden in every outcome.
     */
    private void loadBannerImage(final Picasso picasso, final ImageView image, final ProgressBar imageProgressbar, final ImageInfo imageInfo) {
        if (imageInfo != null) {
            final int size = (int) context.getResources()
                    .getDimension(R.dimen.home_page_item_height);
            picasso.load(imageInfo.getSrc())
                    .resize(size, size)
                    .transform(new ResizeTransformation(context, size, size))
                    .centerInside()
                    .into(image, new com.squareup.picasso.Callback() {
                        @Override
                        public void onSuccess() {

                            imageProgressbar.setVisibility(View.GONE);
                        }

                        @Override
                        public void onError() {
                            if (isAdded()) {
                                picasso.load(imageInfo.getSrc())
                                        .transform(new ResizeTransformation(context, size, size))
                                        .into(image, new com.squareup.picasso.Callback() {
                                            @Override
                                            public void onSuccess() {

                                                imageProgressbar.setVisibility(View.GONE);
                                            }

                                            @Override
                                            public void onError() {

                                                imageProgressbar.setVisibility(View.GONE);
                                                image.setImageResource(R.drawable.icon_product_no_image);
                                            }
                                        });
                            }
                        }
                    });
        } else {
            image.setImageResource(R.drawable.icon_product_no_image);
            imageProgressbar.setVisibility(View.GONE);
        }


    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * On success, redraws the tapped product's row; lastClickedPosition is a product index, so 1
     * is added for the header.
     */
    private void handleWishListResponse(Message msg) {
        try {
            if (msg.getData().getBoolean("REQUEST_STATUS")) {
                if (adapter != null) {

                    if (adapter.getItemViewType(0) == 0) {
                        adapter.notifyItemChanged(lastClickedPosition + 1);
                    } else {
                        adapter.isHeaderPosition(lastClickedPosition);
                    }

                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            new ExceptionReportTask(context, e, getResources().getString(R.string.app_id)
                    , getResources().getString(R.string.api_key), getClass().getSimpleName()).execute();
        }
    }

    /**
     * The reply carries a JSON string under the config key. Its message field becomes the section
     * title, and an empty message hides the title section. JSONObject.getString throws when the
     * field is missing, which sends the failure to the report task.
     */
    private void handleConfigResponse(Message msg) {
        try {
            if (isAdded()) {
                Bundle data = msg.getData();
                boolean requestStatus = data.getBoolean("REQUEST_STATUS");
                if (requestStatus) {

                    String response = data.getString(getString(R.string.config));

                    JSONObject jsonObject = new JSONObject(response);
                    String title = jsonObject.getString(getString(R.string.message));
                    if (TextUtils.isEmpty(title)) {
                        popularProductsLayout.setVisibility(View.GONE);
                    } else {
                        popularProductsLayout.setVisibility(View.VISIBLE);
                        popularProductsTitle.setText(title);
                    }
                }
            }

        } catch (Exception e) {
            new ExceptionReportTask(getActivity(), e, getResources().getString(R.string.app_id)
                    , getResources().getString(R.string.api_key), getClass().getSimpleName()).execute();

        }
    }

    /**
     * Rebinds all rows so that wish-list icons and cart quantities, which are read from
     * wishListManager at bind time, reflect changes made on other screens.
     */
    @Override
    public void onResume() {
        super.onResume();
        LogHelper.log("HomPg-onResume");

        bannerPager.setCurrentItem(bannerIndicator.a);
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    private void handleProductListResponse(Message msg) {
        try {
            // Cleared first so a new request can go out, including the one this method may send
            // through callProductList.
            AppState.isCartLoaded = false;
            Bundle data = msg.getData();
            boolean requestStatus = data.getBoolean("REQUEST_STATUS");
            Logger.log("HomPg-", "_handleProductListResponse Page/Product_ID : " + productTag + "\n Status :" + requestStatus);
            if (requestStatus) {
                // The list arrives as a Serializable under the product_list key and is null when
                // absent.
                ArrayList<ProductModel> productList = (ArrayList<ProductModel>) data.getSerializable(getString(R.string.product_list));
                if (productList != null) {
                    Logger.log("HomPg-", "List Size : " + productList.size());
                } else {
                    Logger.log("HomPg-", "List Not Received");
                }
                boolean isFeaturedProduct = false;
                if (data.containsKey("is_featured_product")) {
                    isFeaturedProduct = data.getBoolean("is_featured_product");
                }
                Logger.log("HomPg-", "Is featured products : " + isFeaturedProduct);
                // Records products_end: it becomes true once a reply marks the last page, which
                // stops paging.
                AppState.isWishListLoaded = data.getBoolean("products_end");
                Logger.log("HomPg-", "is_products_ends : " + AppState.isWishListLoaded);
                String tag = data.getString("TAG");
                // The first non-empty reply of the process marks network products as seen, and
                // usingCachedProducts is cleared so later page requests send the real count.
                if (!hasCachedProducts && productList != null && productList.size() > 0) {
                    usingCachedProducts = false;
                    hasCachedProducts = true;
                }
                // Runs once after each displayCachedResponse: the reply page and its featured flag
                // are written over the stored ones, then compared with what was stored before.
                if (hasCachedProducts && !cachedJsonStored) {
                    Logger.log("HomPg-", "Storing product json");
                    cachedJsonStored = true;
                    String oldJson = getStringPref(getString(R.string.home_product_cached_list_json), "");
                    String newJson = gson.toJson(productList);
                    putStringPref(getString(R.string.home_product_cached_list_json), newJson);
                    boolean oldIsFeaturedProduct = getBooleanPref(getString(R.string.home_product_cached_list_is_featured), false);
                    putBooleanPref(getString(R.string.home_product_cached_list_is_featured), isFeaturedProduct);
                    if (!TextUtils.isEmpty(oldJson)) {
                        productTag = data.getString("TAG");
                        // Identical to the cached page already on screen: nothing is appended, the
                        // tag just read becomes the paging token, and the next page is requested
                        // right away.
                        if (oldJson.equalsIgnoreCase(newJson)) {
                            AppState.isSynced = false;
                            callProductList();
                            Logger.log("HomPg-", "Already added calling next page");
                            return;
                        } else {
                            // Changed: nothing is shown here. The new JSON is already stored,
                            // isSynced raises the label, and isLoggedIn records whether the
                            // featured flag changed, so newUpdatesClickListener can reload.
                            AppState.isLoggedIn = (oldIsFeaturedProduct != isFeaturedProduct);
                            AppState.isSynced = true;
                            newUpdatesText.setVisibility(View.VISIBLE);
                            Logger.log("HomPg-", "Some thing is changed in json");
                            return;
                        }
                    } else {
                        // No earlier copy: the method falls through and displays the page
                        // normally.
                        Logger.log("HomPg-", "This is first time");
                    }
                }


                // Last page reached without any product reply having been stored. With no stored
                // JSON, the error screen may appear; with stored JSON, the cache is wiped and the
                // label offered, so tapping it clears the grid.
                if (!cachedJsonStored && AppState.isWishListLoaded) {
                    String oldJson = getStringPref(getString(R.string.home_product_cached_list_json), "");
                    if (TextUtils.isEmpty(oldJson)) {
                        showErrorScreenIfRequired();
                    } else {
                        putStringPref(getString(R.string.home_product_cached_list_json), "");
                        AppState.isSynced = true;
                        newUpdatesText.setVisibility(View.VISIBLE);
                        Logger.log("HomPg-", "Some thing is changed in json");
                        return;
                    }
                }

                // The status string defaults to empty, so displayProducts' no_api_call check
                // matches only when the reply sends that status.
                displayProducts(requestStatus, productList, data.containsKey(getString(R.string.status)) ? data.getString(getString(R.string.status)) : "", tag);
            } else {
                showErrorScreenIfRequired();
            }
            // The early returns above skip this, leaving the spinner state as it was.
            hideLoadingIndicator();

        } catch (Exception e) {
            e.printStackTrace();

        }
    }


    /**
     * Appends a page and sets the views for the outcome. On failure, the footer shows the error
     * text when products are on screen; otherwise the section is hidden, and a status of
     * no_api_call also hides the footer text. A successful page with items is appended and the
     * title config is requested again. A successful empty page hides the section (no products) or
     * shows the end text once the last page is reached, and otherwise asks for the next page.
     */
    private void displayProducts(boolean requestStatus, ArrayList<ProductModel> productList, String status, String tag) {
        try {
            Logger.log("HomPg-", "Displaying products");
            // Replies can arrive after the fragment is detached; isAdded skips all view work in
            // that case.
            if (isAdded()) {
                if (requestStatus) {
                    // An empty tag keeps the current paging token.
                    if (!TextUtils.isEmpty(tag)) {
                        productTag = tag;
                    }
                    if (productList != null && productList.size() > 0) {
                        footerProgress.setVisibility(View.GONE);
                        errorView.setVisibility(View.GONE);
                        Bundle param = new Bundle();
                        // The section title is requested again with the featured flag stored in
                        // preferences each time items arrive.
                        param.putBoolean(getString(R.string.get_featured_title), getBooleanPref(getString(R.string.home_product_cached_list_is_featured), false));
                        requestData(29, param);
                        products.addAll(productList);
                        adapter.notifyDataSetChanged();
                        productGrid.setVisibility(View.VISIBLE);
                        popularProductsTitle.setVisibility(View.VISIBLE);
                    } else {
                        // Empty page with nothing on screen: once the list has ended, the title
                        // section is hidden; otherwise the grid stays visible and the next page is
                        // requested.
                        if (products == null || products.size() == 0) {

                            adapter.notifyDataSetChanged();
                            if (AppState.isWishListLoaded) {
                                footerText.setVisibility(View.GONE);
                                popularProductsLayout.setVisibility(View.GONE);
                                popularProductsTitle.setVisibility(View.GONE);

                            } else {
                                productGrid.setVisibility(View.VISIBLE);
                                popularProductsLayout.setVisibility(View.VISIBLE);
                                popularProductsTitle.setVisibility(View.VISIBLE);
                                callProductList();
                            }
                        } else {
                            if (AppState.isWishListLoaded) {

                                footerText.setVisibility(View.VISIBLE);
                                footerDivider.setVisibility(View.VISIBLE);
                                footerText.setText(getString(R.string.product_list_end));
                                footerProgress.setVisibility(View.GONE);
                            } else {
                                callProductList();
                            }
                        }
                    }
                } else {
                    if (products != null && products.size() != 0) {
                        footerProgress.setVisibility(View.GONE);
                        footerText.setText(getString(R.string.popular_product_end_error));
                        footerText.setVisibility(View.VISIBLE);
                    } else {
                        popularProductsLayout.setVisibility(View.GONE);
                        popularProductsTitle.setVisibility(View.GONE);
                        footerDivider.setVisibility(View.VISIBLE);
                        footerProgress.setVisibility(View.GONE);
                        // no_api_call leaves the footer blank instead of showing the error text.
                        if (status.equalsIgnoreCase("no_api_call")) {
                            footerText.setVisibility(View.GONE);
                        } else {
                            footerText.setText(getString(R.string.popular_product_end_error));
                            footerText.setVisibility(View.VISIBLE);
                        }
                    }
                }
            }
        } catch (Exception ex) {
            new ExceptionReportTask(context, ex, context.getString(R.string.app_id)
                    , context.getString(R.string.api_key), getClass().getSimpleName()).execute();
        }
    }

    /**
     * Compares the pager banners that AppState now holds with the stored JSON. An unchanged copy
     * or a first copy is adopted and shown. A changed or emptied one is stored, isRefreshing is
     * raised and the label shown, and the method returns without touching the pager. The SHOW
     * extra, true by default, lets the reply hide the pager.
     */
    void handleSmartCollectionResponse(Message msg) {
        boolean show = true;
        hideLoadingIndicator();
        Logger.log("HomPg-", "_handleSmartCollectionResponse");
        Bundle data = msg.getData();
        boolean status = data.getBoolean("REQUEST_STATUS");
        // A reply can ask for the pager to be hidden; showSmartBanners(false) then also clears the
        // list and the stored JSON.
        if (data.containsKey("SHOW")) {
            show = data.getBoolean("SHOW");
        }

        try {
            // Offline replies are ignored, leaving whatever the pager shows.
            if (isAdded() && networkUtil.isConnected()) {
                if (status) {
                    ArrayList<BannerModel> updatedBanners = filterBannersWithImage(AppState.getSliderBanners());
                    String oldSmartBannerJson = getStringPref(getString(R.string.smart_banner_response), "");
                    if (updatedBanners.size() > 0) {
                        String newSmartBannerJson = gson.toJson(updatedBanners);
                        // The new JSON is stored before the comparison, so the next reply compares
                        // against it even if the label is never tapped.
                        putStringPref(getString(R.string.smart_banner_response), newSmartBannerJson);
                        if (!TextUtils.isEmpty(oldSmartBannerJson)) {
                            if (!oldSmartBannerJson.equals(newSmartBannerJson)) {
                                AppState.isRefreshing = true;
                                newUpdatesText.setVisibility(View.VISIBLE);
                                Logger.log("HomPg-", "Smart collections new updates available");
                                return;
                            } else {
                                AppState.isRefreshing = false;
                                smartBanners.clear();
                                smartBanners.addAll(updatedBanners);

                                Logger.log("HomPg-", "Smart collections received are same");
                            }

                        } else if (getStringPref("is_first_launch", "is_first_launch").equals("is_first_launch") || TextUtils.isEmpty(oldSmartBannerJson)) {
                            Logger.log("HomPg-", "Smart collections received first time");
                            smartBanners.clear();
                            smartBanners.addAll(updatedBanners);
                        } else {
                            AppState.isRefreshing = true;
                            newUpdatesText.setVisibility(View.VISIBLE);
                            Logger.log("HomPg-", "Smart collections new updates available");
                            return;
                        }
                    } else {
                        Logger.log("HomPg-", "Smart collections list size 0");
                        // An empty reply after a stored non-empty copy counts as a change: the
                        // stored JSON is emptied and the label offered. With nothing stored
                        // before, the method falls through to showSmartBanners, which hides the
                        // pager.
                        if (!TextUtils.isEmpty(oldSmartBannerJson)) {
                            Logger.log("HomPg-", "Smart collections all hided");
                            putStringPref(getString(R.string.smart_banner_response), "");
                            AppState.isRefreshing = true;
                            newUpdatesText.setVisibility(View.VISIBLE);
                            return;
                        }
                    }
                } else {
                    // A failed request while banners are loaded is treated as all banners removed.
                    if (smartBanners.size() > 0) {
                        Logger.log("HomPg-", "Smart collections all hided");
                        putStringPref(getString(R.string.smart_banner_response), "");
                        AppState.isRefreshing = true;
                        newUpdatesText.setVisibility(View.VISIBLE);
                        return;
                    }
                }
                // Reached for unchanged, first-time or empty-with-nothing-stored replies, and for
                // failures with nothing loaded.
                showSmartBanners(show);
                hideLoadingIndicator();
            }
        } catch (Exception e) {
            new ExceptionReportTask(getActivity(), e, getResources().getString(R.string.app_id)
                    , getResources().getString(R.string.api_key), getClass().getSimpleName()).execute();

        }
    }

    /**
     * With show true and banners present, the pager is attached. Anything else hides the pager,
     * empties smartBanners, passes the emptied list to AppState as the slider banners and wipes
     * the stored JSON, so a later first reply is adopted without a label.
     */
    private void showSmartBanners(boolean show) {
        if (show && smartBanners.size() > 0) {
            showBannerViews();
        } else {
            show = false;
        }
        if (!show) {
            bannerIndicator.setVisibility(View.GONE);
            bannerPager.setVisibility(View.GONE);

            smartBanners.clear();
            AppState.setSliderBanners(smartBanners);

            putStringPref(getString(R.string.smart_banner_response), "");
        }
    }

    /**
     * Returns a new list of the banners whose image source is non-empty and not the literal text
     * null, in input order. For example, three banners whose sources are a URL, the text null, and
     * missing image info give a one-element list.
     */
    private ArrayList<BannerModel> filterBannersWithImage(ArrayList<BannerModel> banners) {
        ArrayList<BannerModel> list = new ArrayList<>();
        for (int index = 0; index < banners.size(); index++) {
            BannerModel banner = banners.get(index);
            ImageInfo imageInfo = banner.getImageInfo();
            if (imageInfo != null) {
                String imageUrl = imageInfo.getSrc();
                if (!TextUtils.isEmpty(imageUrl) && !imageUrl.equalsIgnoreCase("null")) {
                    list.add(banner);
                }
            }
        }
        return list;
    }

    /**
     * Handles replies to the type-9 cart requests sent by the add, update and delete actions. The
     * dialog is dismissed first. On success for any of the three tags, the cart badge is refreshed
     * through the activity, and the row at product_position, which senders set to the product
     * index plus 1, is redrawn.
     */
    private void handleCartResponse(Message msg) {
        try {

            if (progressDialog != null || progressDialog.isShowing())
                progressDialog.dismiss();
            Bundle data = msg.getData();
            final boolean status = data.getBoolean("REQUEST_STATUS");

            if (data.containsKey("TAG")) {
                // A local copy of the reply's TAG; it does not change the paging field of the same
                // name.
                String productTag = data.getString("TAG");
                if (productTag.equalsIgnoreCase(getString(R.string.add))) {
                    if (status) {
                        activityCallback.refreshCartBadge();
                        adapter.notifyItemChanged(data.getInt("product_position"));
                    }


                    // For adds, the reply's message under the add key is shown whatever the
                    // status.
                    if (data.containsKey(getString(R.string.add))) {
                        // Show the response message of the add to cart request
                        showToast(data.getString(getString(R.string.add)));
                    }
                    if (data.containsKey("REQUEST_STATUS")) {
                        if (!data.getBoolean("REQUEST_STATUS")) {
                        }
                    }

                } else if (productTag.equalsIgnoreCase(getString(R.string.tag_update))) {
                    if (status) {

                        activityCallback.refreshCartBadge();
                        adapter.notifyItemChanged(data.getInt("product_position"));
                    }
                } else if (productTag.equalsIgnoreCase(getString(R.string.delete))) {
                    if (status) {

                        activityCallback.refreshCartBadge();
                        adapter.notifyItemChanged(data.getInt("product_position"));
                    }
                }


            }

        } catch (Exception e) {
            new ExceptionReportTask(context, e, getResources().getString(R.string.app_id)
                    , getResources().getString(R.string.api_key), getClass().getSimpleName()).execute();
        }

    }


    /**
     * Applies the same comparison as the pager handler to AppState's top banners, the
     * custom_banner_response preference and the isConnected flag. When nothing was stored, the
     * banners are adopted directly only while the is_first_launch preference still reads
     * is_first_launch; otherwise the change is announced with the label.
     */
    private void handleCustomCollectionResponse(Message msg) {
        boolean show = true;
        try {
            hideLoadingIndicator();
            // Cleared before the isAdded check, so it resets even when the rest of the reply is
            // ignored, and type-2 requests can be sent again.
            requestSent = false;
            Logger.log("HomPg-", "_handleCustomCollectionResponse");
            if (isAdded() && networkUtil.isConnected()) {
                Bundle data = msg.getData();
                boolean status = data.getBoolean("REQUEST_STATUS");
                // As for the pager, a SHOW extra of false hides the stacked banners and clears
                // their list and stored JSON.
                if (data.containsKey("SHOW")) {
                    show = data.getBoolean("SHOW");
                }
                if (status) {
                    ArrayList<BannerModel> updatedBanners = filterBannersWithImage(AppState.getTopBanners());
                    String oldCustomBannerJson = getStringPref(getString(R.string.custom_banner_response), "");
                    if (updatedBanners.size() > 0) {
                        String newCustomBannerJson = gson.toJson(updatedBanners);
                        // Stored before the comparison, so the next reply compares against this
                        // copy.
                        putStringPref(getString(R.string.custom_banner_response), newCustomBannerJson);
                        if (!TextUtils.isEmpty(oldCustomBannerJson)) {

                            if (!oldCustomBannerJson.equals(newCustomBannerJson)) {
                                AppState.isConnected = true;
                                newUpdatesText.setVisibility(View.VISIBLE);
                                Logger.log("HomPg-", "Custom collections new updates available");
                                return;
                            } else {
                                AppState.isConnected = false;
                                customBanners.clear();
                                customBanners.addAll(updatedBanners);

                                Logger.log("HomPg-", "Custom collections received are same");
                            }

                        } else if (getStringPref("is_first_launch", "is_first_launch").equals("is_first_launch")) {
                            Logger.log("HomPg-", "Custom collections received first time");
                            customBanners.clear();
                            customBanners.addAll(updatedBanners);
                        } else {
                            AppState.isConnected = true;
                            newUpdatesText.setVisibility(View.VISIBLE);
                            Logger.log("HomPg-", "Custom collections new updates available");
                            return;
                        }
                    } else {
                        Logger.log("HomPg-", "Custom collections list size 0");
                        if (!TextUtils.isEmpty(oldCustomBannerJson)) {
                            Logger.log("HomPg-", "Custom collections all hided");
                            putStringPref(getString(R.string.custom_banner_response), "");
                            AppState.isConnected = true;
                            newUpdatesText.setVisibility(View.VISIBLE);
                            return;
                        }
                    }
                } else {
                    // A failed request while stacked banners are loaded is treated as all of them
                    // removed.
                    if (customBanners.size() > 0) {
                        Logger.log("HomPg-", "Custom collections all hided");
                        putStringPref(getString(R.string.custom_banner_response), "");
                        AppState.isConnected = true;
                        newUpdatesText.setVisibility(View.VISIBLE);
                        return;
                    }
                }

                // Reached for unchanged or first-time banners, for empty replies with nothing
                // stored, and for failures with nothing loaded.
                showCustomBanners(show);
                hideLoadingIndicator();
            }
        } catch (Exception e) {
            new ExceptionReportTask(getActivity(), e, getResources().getString(R.string.app_id)
                    , getResources().getString(R.string.api_key), getClass().getSimpleName()).execute();
        }
    }

    /**
     * With show true and banners present, the rows are rebuilt. Anything else hides and empties
     * the layout, clears customBanners, passes the emptied list to AppState as the top banners and
     * wipes the stored JSON.
     */
    private void showCustomBanners(boolean show) {
        if (show && customBanners.size() > 0) {

            bindCustomBanners(customBanners);
        } else {
            show = false;
        }
        if (!show) {
            customBannerLayout.setVisibility(View.GONE);
            customBannerLayout.removeAllViews();

            customBanners.clear();
            AppState.setTopBanners(customBanners);

            putStringPref(getString(R.string.custom_banner_response), "");
        }
    }

    /**
     * Shows the central spinner only when nothing at all is on screen: no pager banners, no
     * stacked banners and no products.
     */
    private void showLoadingIndicator() {
        if (((smartBanners == null || smartBanners.size() == 0) && (customBanners == null || customBanners.size() == 0)) &&
                (products == null || products.size() == 0))
            loadingIndicator.setVisibility(View.VISIBLE);
    }

    /**
     * Hides the spinner as soon as any of the three lists has content; with all three empty it
     * stays up until showErrorScreen hides it.
     */
    private void hideLoadingIndicator() {
        if (((smartBanners != null && smartBanners.size() > 0) || (customBanners != null && customBanners.size() > 0)) ||
                (products != null && products.size() > 0))
            loadingIndicator.setVisibility(View.GONE);
    }

    /**
     * Sends a numbered request through the hosting ShopBaseActivity along with this fragment's
     * messenger for the reply. Type 2 is dropped while requestSent is set, and every request is
     * dropped while the fragment has no activity. The cast requires the host to be a
     * ShopBaseActivity.
     */
    public void requestData(int type, Bundle bundle) {
        if (type == 2 && requestSent) {
            return;
        }
        if (getActivity() != null)
            ((ShopBaseActivity) getActivity()).sendMessageWithReply(type, bundle, messenger);
    }

    private void showErrorScreenIfRequired() {
        LogHelper.log("HomPg-showErrorScreenIfRequired");

        // The error view is needed when smart banners are empty, custom banners are null or empty
        // with no type-2 request pending, and products are empty. The message tells offline apart
        // from a server error.
        if (((smartBanners == null || smartBanners.size() == 0) && (customBanners == null || customBanners.size() == 0 && !requestSent)) && (products == null || products.size() == 0)) {
            if (!networkUtil.isConnected()) {
                errorText.setText(getString(R.string.check_internet));
            } else {
                errorText.setText(getString(R.string.error_msg));
                // Online with nothing to show sets the is_first_launch preference to its own key,
                // so the banner handlers adopt their next replies without the update label.
                putStringPref("is_first_launch", "is_first_launch");
            }
            showErrorScreen();

        } else {
            hideErrorScreen();
        }
    }

    private void showErrorScreen() {
        errorView.setVisibility(View.VISIBLE);
        loadingIndicator.setVisibility(View.GONE);
        // The grid is hidden along with its header, because the banners and title live inside the
        // grid's header row.
        productGrid.setVisibility(View.GONE);
    }

    private void hideErrorScreen() {

        errorView.setVisibility(View.GONE);
        productGrid.setVisibility(View.VISIBLE);
    }


    private void trackShareProduct(ProductModel product) {

        try {
            // The price reported is the first variant's; a product without variants throws inside
            // the try and is reported.
            Variant v = product.getVariantList().get(0);
            AppFunctions plobalFunctions = AppFunctions.getInstance(context);
            JSONObject params = new JSONObject();
            params.put(getString(R.string.tag_analytics_feature_name), getString(R.string.tag_analytics_home));
            params.put(getString(R.string.tag_analytics_action), getString(R.string.action_product_share));

            HashMap<String, Object> macros = new HashMap<>();
            macros.put(context.getString(R.string.tag_analytics_macro_product_id), product.getProduct_id());
            macros.put(context.getString(R.string.tag_analytics_macro_product_title), product.getTitle());
            macros.put(context.getString(R.string.tag_analytics_macro_product_price), String.valueOf(v.getPrice()));

            plobalFunctions.sendAnalytics(macros, params);

        } catch (Exception e) {
            new ExceptionReportTask(getActivity(), e, getResources().getString(R.string.app_id)
                    , getResources().getString(R.string.api_key), getClass().getSimpleName()).execute();

        }
    }

    // Reply types: 2 smart collections, 3 custom collections, 9 cart, 10 wish list, 18 product list, 29 config
    @SuppressLint("HandlerLeak")
    private class MessageHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case 18: {
                    handleProductListResponse(msg);
                    break;
                }
                case 3:
                    handleCustomCollectionResponse(msg);
                    break;
                case 2:
                    handleSmartCollectionResponse(msg);
                    break;
                case 9:
                    handleCartResponse(msg);
                    break;
                case 10:
                    handleWishListResponse(msg);
                    break;
                case 29: {
                    handleConfigResponse(msg);
                    break;
                }
                // Replies of other types fall through to Handler's default handling, which does
                // nothing.
                default: {
                    super.handleMessage(msg);
                    break;
                }
            }
        }
    }

    /**
     * Pages over the static smartBanners list, one image per banner, with no view reuse: each page
     * is inflated in instantiateItem and removed in destroyItem.
     */
    public class BannerPagerAdapter extends PagerAdapter {
        Context context;
        LayoutInflater inflater;
        private Picasso imageLoader;

        public BannerPagerAdapter(final Context context) {

            this.context = context;
            inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // One Picasso instance serves every page.
            imageLoader = Picasso.with(context);
        }

        @Override
        public int getCount() {
            // Reads the live list; the fragment re-attaches this adapter in showBannerViews after
            // the list changes.
            return smartBanners.size();
        }

        @Override
        public boolean isViewFromObject(final View view, final Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(final ViewGroup container, final int position) {
            View pageView = inflater.inflate(R.layout.home_pager_item, container, false);
            final ImageView image = pageView.findViewById(R.id.pager_item_imageView);
            final ProgressBar imageProgressbar = pageView.findViewById(R.id.pager_item_progressBar);


            // Pages without image info keep the layout's default image and spinner, and an empty
            // source shows the no-image icon.
            final ImageInfo imageInfo = smartBanners.get(position).getImageInfo();
            if (imageInfo != null) {
                if (isAdded()) {
                    if (!TextUtils.isEmpty(imageInfo.getSrc())) {
                        //get screen dimensions
                        final int wid = getResources().getDisplayMetrics().widthPixels;

                        // Loads at screen width and the home_page_item_height dimension, centred
                        // inside; on error it retries once through ResizeTransformation and then
                        // shows the no-image icon.
                        imageLoader.load(imageInfo.getSrc())
                                .resize(wid, (int) getResources().getDimension(R.dimen.home_page_item_height))
                                .centerInside()
                                .into(image, new com.squareup.picasso.Callback() {
                                    @Override
                                    public void onSuccess() {

                                        imageProgressbar.setVisibility(View.GONE);
                                    }

                                    @Override
                                    public void onError() {
                                        // Only retries while attached, because the retry reads
                                        // resources.
                                        if (isAdded()) {
                                            imageLoader.load(imageInfo.getSrc())
                                                    .transform(new ResizeTransformation(context, wid, (int) getResources().getDimension(R.dimen.home_page_item_height)))
                                                    .into(image, new com.squareup.picasso.Callback() {
                                                        @Override
                                                        public void onSuccess() {

                                                            imageProgressbar.setVisibility(View.GONE);
                                                        }

                                                        @Override
                                                        public void onError() {
                                                            imageProgressbar.setVisibility(View.GONE);
                                                            image.setImageResource(R.drawable.icon_product_no_image);
                                                        }
                                                    });
                                        }
                                    }
                                });
                    } else {
                        image.setImageResource(R.drawable.icon_product_no_image);
                    }
                }
            }
            // The click handler reads the position back from the tag and opens the banner target
            // the same way bannerClickListener does for stacked banners, except that no banner
            // type here uses the custom transition animation.
            image.setTag(position);
            image.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    int bannerCount = Integer.parseInt(v.getTag().toString());
                    if (bannerCount != -1 && smartBanners != null) {

                        final BannerModel smartCollection = smartBanners.get(bannerCount);
                        LogHelper.log("HomPg-ViewPagerAdapter-imageView-setOnClickListener-id-" + smartCollection.getBanner_id());
                        smartCollection.getType_of_banner();
                        if (smartCollection.getType_of_banner().equalsIgnoreCase(getString(R.string.category))) {
                            Intent intent = new Intent(v.getContext(), ProductActivity.class);
                            intent.putExtra("ID", smartCollection.getBanner_id());
                            intent.putExtra(getString(R.string.title), smartCollection.getBanner_name());
                            intent.putExtra(getString(R.string.categorymodel), smartCollection.getCategoryModel());
                            startActivity(intent);
                        } else if (smartCollection.getType_of_banner().equalsIgnoreCase(getString(R.string.sub_categories))) {
                            Intent intent = new Intent(v.getContext(), ProductActivity.class);
                            intent.putExtra("ID", smartCollection.getBanner_id());
                            intent.putExtra(getString(R.string.title), smartCollection.getBanner_name());
                            intent.putExtra(getString(R.string.categorymodel), smartCollection.getCategoryModel());
                            startActivity(intent);
                        } else if (smartCollection.getType_of_banner().equalsIgnoreCase(getString(R.string.product))) {
                            try {

                                Intent i = new Intent(HomeFragment.this.context, ProductDetailsActivity.class);
                                ProductModel product = appDetails.toProductModel(smartCollection);
                                i.putExtra("TAG", product);
                                i.putExtra("ID", 0);
                                startActivity(i);

                            } catch (Exception e) {
                                new ExceptionReportTask(HomeFragment.this.context, e, getResources().getString(R.string.app_id)
                                        , getResources().getString(R.string.api_key), getClass().getSimpleName()).execute();
                            }
                        } else if (smartCollection.getType_of_banner().equalsIgnoreCase(getString(R.string.webview))) {
                            try {
                                if (!TextUtils.isEmpty(smartCollection.getBanner_url()) && !smartCollection.getBanner_url().equalsIgnoreCase("null")) {
                                    JSONObject featureDetails = new JSONObject();
                                    if (!TextUtils.isEmpty(smartCollection.getBanner_name())) {
                                        featureDetails.put("feature_name", smartCollection.getBanner_name());
                                    } else {
                                        featureDetails.put("feature_name", " ");
                                    }
                                    featureDetails.put("container_id", "4");
                                    JSONObject appDetailsJson = appDetails.buildAppInfo();
                                    featureDetails.put("app_details", appDetailsJson);
                                    JSONObject jsonobj = new JSONObject();
                                    jsonobj.put("webview_url", smartCollection.getBanner_url());
                                    featureDetails.put("elements_json", jsonobj);

                                    Intent i = new Intent(HomeFragment.this.context, MainActivityContainer.class);
                                    i.putExtra("feature_details", featureDetails.toString());
                                    startActivity(i);
                                }

                            } catch (Exception e) {
                                new ExceptionReportTask(getActivity(), e, getResources().getString(R.string.app_id)
                                        , getResources().getString(R.string.api_key), getClass().getSimpleName()).execute();

                            }
                        } else if (smartCollection.getType_of_banner().equalsIgnoreCase(getString(R.string.all_products))) {
                            Intent intent = new Intent(v.getContext(), ProductActivity.class);
                            intent.putExtra("ID", smartCollection.getBanner_id());
                            intent.putExtra(getString(R.string.title), smartCollection.getBanner_name());
                            intent.putExtra(getString(R.string.categorymodel), smartCollection.getCategoryModel());
                            startActivity(intent);
                        }

                    }

                }
            });
            container.addView(pageView);
            return pageView;
        }

        @Override
        public void destroyItem(final ViewGroup container, final int position, final Object object) {
            container.removeView((View) object);
        }
    }


    /**
     * Lays out the header at position 0, one row per element of the static products list at
     * positions 1 to n, and the footer at n + 1. Rows read products at bind and click time, and
     * each action view carries the product index as its tag.
     */
    public class ProductGridAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private final int headerViewType;
        private final int footerViewType;
        private final View headerView;
        private final View footerView;
        private final Context context;
        private Picasso imageLoader;
        private String productActions;
        private Bitmap likeBitmap;
        private Bitmap likeHoverBitmap;
        private AddToCartClickListener addToCartListener;
        private WishListClickListener wishListListener;
        private ShareClickListener shareListener;
        private boolean showProductViews;

        /**
         * Only position 0 is the header, so getItemViewType(0) is 0 in every state.
         */
        public boolean isHeaderPosition(int position) {
            return position == 0;
        }

        /**
         * For example, 4 products put the footer at position 5; with no products, the footer
         * follows the header at position 1.
         */
        public boolean isFooterPosition(int position) {
            if (products != null && products.size() > 0) {
                return products.size() + 1 == position;
            } else {
                return 1 == position;
            }


        }


        // 0 = header, 1 = product, 2 = footer
        @Override
        public int getItemViewType(int position) {
            if (isHeaderPosition(position)) {
                return 0;
            } else if (isFooterPosition(position)) {
                return 2;
            }
            return 1;

        }


        /**
         * header must not be null; footer is not checked. The constructor decodes the two like
         * icons once, creates one shared instance of each action listener, and reads the product
         * action JSON from preferences once, so the rows use the value read when this adapter was
         * built.
         */
        public ProductGridAdapter(View header, View footer, Context context, boolean showProductViews) {
            headerViewType = 1;
            footerViewType = 1;
            likeBitmap = null;
            likeHoverBitmap = null;
            addToCartListener = null;
            wishListListener = null;
            shareListener = null;
            this.showProductViews = true;
            this.context = context;
            if (header == null) {
                throw new IllegalArgumentException("header may not be null");
            }
            headerView = header;
            footerView = footer;
            this.showProductViews = showProductViews;
            imageLoader = Picasso.with(context);
            likeBitmap = BitmapFactory.decodeResource(this.context.getResources(), R.drawable.like_icon);
            likeHoverBitmap = BitmapFactory.decodeResource(this.context.getResources(), R.drawable.like_icon_hover);
            wishListListener = new WishListClickListener();
            addToCartListener = new AddToCartClickListener(true);
            shareListener = new ShareClickListener();
            // The product action configuration is taken from preferences under the
            // product_actions_home key, empty by default.
            productActions = preferences.getString(getString(R.string.product_actions_home), "");
        }


        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Type 0 wraps the header and type 2 the footer. Product rows use product_grid_item_1
            // with a computed image size for the square and vertical image view types, and
            // product_grid_item otherwise.
            switch (viewType) {
                case 0:
                    return new HeaderViewHolder(headerView);
                case 1:
                    int width = -1;
                    int height = -1;
                    View v;
                    if (imageConfig != null) {
                        switch (imageConfig.getImage_view_type()) {
                            case "square":
                                width = imageHalfWidth;
                                // For example, imageHalfWidth 240 and an item_margin of 8 px give
                                // a 240 by 220 image; the vertical type gives (int)(240 * 1.5) -
                                // 20 = 340 pixels high.
                                height = width - (int) (getResources().getDimension(R.dimen.item_margin) * 2.5);
                                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.product_grid_item_1, null);
                                break;
                            case "vertical":
                                width = imageHalfWidth;
                                height = (int) (imageHalfWidth * 1.5) - (int) (getResources().getDimension(R.dimen.item_margin) * 2.5);
                                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.product_grid_item_1, null);
                                break;
                            default:
                                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.product_grid_item, null);
                                break;
                        }
                    } else {
                        // Without an image config, the width and height stay -1, which
                        // ProductViewHolder takes as leaving the layout's image size untouched.
                        v = LayoutInflater.from(parent.getContext()).inflate(R.layout.product_grid_item, null);
                    }
                    return new ProductViewHolder(v, width, height);
                case 2:
                    return new FooterViewHolder(footerView);
            }
            return null;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            switch (holder.getItemViewType()) {
                case 1:
                    final ProductViewHolder viewHolder = (ProductViewHolder) holder;
                    // Adapter positions are shifted by the header, so position p shows
                    // products.get(p - 1).
                    final int index = position - 1;
                    final ProductModel gridItem = products.get(index);

                    // Out-of-stock products show a half-transparent image and the out-of-stock
                    // label; both are reset for in-stock items, because holders are recycled.
                    if (gridItem.isOutOfStock()) {
                        viewHolder.productImage.setAlpha(0.5f);
                        viewHolder.outOfStockText.setVisibility(View.VISIBLE);
                    } else {
                        viewHolder.productImage.setAlpha(1.0f);
                        viewHolder.outOfStockText.setVisibility(View.GONE);
                    }


                    if (!TextUtils.isEmpty(gridItem.getTitle())) {
                        // Titles may contain HTML and are rendered through Html.fromHtml; an empty
                        // title clears the recycled text.
                        viewHolder.titleText.setText(Html.fromHtml(gridItem.getTitle()));
                    } else {
                        viewHolder.titleText.setText("");
                    }

                    // Keeps the wish icon drawn above the product image.
                    viewHolder.wishIcon.bringToFront();
                    loadBannerImage(imageLoader, viewHolder.productImage, viewHolder.imageProgress, gridItem.getImageInfo());

                    try {
                        // Cleared first because holders are recycled and the actions are rebuilt
                        // on every bind.
                        viewHolder.actionLayout.removeAllViews();
                        if (!TextUtils.isEmpty(productActions)) {
                            // productActions is a JSON array of objects with type and layout_id.
                            // Each layout_id 1 entry adds one icon for the fav, share or
                            // add-to-cart type, and any other layout_id replaces everything built
                            // so far with a quantity stepper.
                            JSONArray productActionsJson = new JSONArray(productActions);
                            LayoutInflater inflater = getLayoutInflater(null);
                            for (int count = 0; count < productActionsJson.length(); count++) {

                                JSONObject productAction = productActionsJson.getJSONObject(count);
                                String productActionType = productAction.getString("type");
                                String layoutType = productAction.getString("layout_id");
                                boolean canShow = false;

                                if (layoutType.equals("1")) {
                                    //default design with icons
                                    @SuppressLint("InflateParams") View productActionItem = inflater.inflate(R.layout.product_action_item, null);
                                    ImageView imgView = productActionItem.findViewById(R.id.product_action_item_imgView);

                                    if (productActionType.equals(getString(R.string.product_action_fav))) {
                                        //WISH LIST ACTION
                                        Bitmap selectedBitMap = null;
                                        // The filled like icon marks products already in the wish
                                        // list; R.drawable.fav is used when the chosen bitmap
                                        // failed to decode.
                                        int wishListIndex = wishListManager.findWishListIndex(gridItem);
                                        if (wishListIndex != -1) {
                                            selectedBitMap = likeHoverBitmap;
                                        } else {
                                            selectedBitMap = likeBitmap;
                                        }

                                        if (selectedBitMap != null) {
                                            imgView.setImageBitmap(selectedBitMap);
                                        } else {
                                            imgView.setImageResource(R.drawable.fav);
                                        }


                                        productActionItem.setOnClickListener(wishListListener);
                                        canShow = true;
                                    } else if (productActionType.equals(getString(R.string.product_action_share))) {
                                        //SHARE ACTION
                                        imgView.setImageResource(R.drawable.share);
                                        productActionItem.setOnClickListener(shareListener);
                                        canShow = true;
                                    } else if (productActionType.equals(getString(R.string.product_action_addtocart))) {
                                        //ADD TO CART ACTION

                                        imgView.setImageResource(R.drawable.add_to_cart_icon_listing);
                                        productActionItem.setOnClickListener(addToCartListener);
                                        canShow = true;

                                    }
                                    // Only the last array entry hides its divider.
                                    if (productActionsJson.length() - 1 == count) {
                                        TextView productActionDivider = productActionItem.findViewById(R.id.product_action_item_divider);
                                        productActionDivider.setVisibility(View.GONE);
                                    }
                                    // The tag carries the product index that the shared action
                                    // listeners read.
                                    productActionItem.setTag(index);
                                    if (canShow) {
                                        viewHolder.actionLayout.addView(productActionItem);
                                    }
                                } else {
                                    viewHolder.actionLayout.removeAllViews();
                                    // The stepper shows the cart quantity that wishListManager
                                    // reports for this product.
                                    int productTotalQuantity = wishListManager.getCartQuantity(gridItem, 0);
                                    View productActionItem = inflater.inflate(R.layout.product_action_grid_addtocart_layout_2, null);
                                    ImageView plusButton = productActionItem.findViewById(R.id.product_item_addtocart_plus);
                                    ImageView minusButton = productActionItem.findViewById(R.id.product_item_addtocart_minus);
                                    final TextView quantity_TextView = productActionItem.findViewById(R.id.product_item_addtocart_total_quantity);
                                    plusButton.setTag(index);
                                    minusButton.setTag(index);
                                    plusButton.setColorFilter(android.support.v4.content.ContextCompat.getColor(HomeFragment.this.context, R.color.green));
                                    minusButton.setColorFilter(android.support.v4.content.ContextCompat.getColor(HomeFragment.this.context, R.color.green));
                                    quantity_TextView.setText(String.valueOf(productTotalQuantity));
                                    // Plus adds with withOptions false, which skips the variant
                                    // dialog and adds the first variant directly.
                                    plusButton.setOnClickListener(new AddToCartClickListener(false));
                                    // A click listener on the action strip makes it consume taps,
                                    // so they do not reach the row's own click listener.
                                    viewHolder.actionLayout.setOnClickListener(new OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                        }
                                    });
                                    minusButton.setOnClickListener(new OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            LogHelper.log("HomPg-product_action_LinearLayout-removeCartLayout");
                                            try {
                                                String quantity = quantity_TextView.getText().toString();
                                                // For example, a shown quantity of 2 sends an update
                                                // request with ID 1, a shown quantity of 1 sends a
                                                // delete, and a shown 0 does nothing. Failures here
                                                // are swallowed.
                                                if (!quantity.equals("0")) {
                                                    Integer pos = (Integer) v.getTag();
                                                    if (pos != null) {
                                                        if (networkUtil.isConnected()) {
                                                            int quantity_value = Integer.parseInt(quantity_TextView.getText().toString()) - 1;
                                                            if (products != null && products.size() > 0) {
                                                                ProductModel productModel = products.get(pos);

                                                                progressDialog.setMessage(getResources().getString(R.string.please_wait));
                                                                progressDialog.show();

                                                                ShoppingCartItem item = new ShoppingCartItem();
                                                                item.setProduct(productModel);
                                                                item.setQuantity(quantity_value);
                                                                item.setVariantIndex(0);
                                                                // Stepper changes always apply to the first variant.
                                                                item.setVariant_id(productModel.getVariantList().get(0).getVariants_Id());

                                                                Bundle bundle = new Bundle();
                                                                if (quantity_value > 0) {
                                                                    bundle.putString("TAG", getString(R.string.tag_update));
                                                                    bundle.putInt("ID", quantity_value);//Quantity
                                                                } else {
                                                                    bundle.putString("TAG", getString(R.string.delete));
                                                                }
                                                                bundle.putString(getString(R.string.tag_analytics_feature_name), getString(R.string.tag_analytics_home));
                                                                bundle.putSerializable(getString(R.string.cart_item), item);
                                                                // The adapter position (index plus 1) goes back in
                                                                // the reply so handleCartResponse can redraw this
                                                                // row.
                                                                bundle.putInt("product_position", pos + 1);
                                                                requestData(9, bundle);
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
                                    viewHolder.actionLayout.addView(productActionItem);
                                }
                            }
                        }
                    } catch (Exception exc) {
                        exc.printStackTrace();
                    }

                    // The original price is always drawn struck through.
                    viewHolder.mrpText.setPaintFlags(viewHolder.mrpText.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                    try {
                        if (gridItem.getVariantList() != null && gridItem.getVariantList().size() > 0) {
                            Variant var = gridItem.getVariantList().get(0);

                            final float mrp = var.getOriginal_price();
                            final float price = var.getPrice();

                            // A positive original price is shown, but when there is no discount it
                            // is hidden again and the discount label is set to INVISIBLE, which
                            // keeps its space in the layout. Prices come from the first variant
                            // only.
                            if (mrp > 0f) {
                                viewHolder.mrpText.setVisibility(View.VISIBLE);
                                viewHolder.mrpText.setText(priceFormatter.formatPrice(String.valueOf(mrp)));
                            } else {
                                viewHolder.mrpText.setVisibility(View.GONE);
                            }
                            viewHolder.priceText.setText(priceFormatter.formatPrice(String.valueOf(price)));
                            final float discount = var.getTotal_discount();
                            if (discount > 0f) {
                                final String product_discount = priceFormatter.formatPercent(String.valueOf(discount));
                                viewHolder.discountText.setVisibility(View.VISIBLE);
                                viewHolder.discountText.setText(String.format(getString(R.string.msg_percentage_off), product_discount));
                            } else {
                                viewHolder.mrpText.setVisibility(View.GONE);
                                viewHolder.discountText.setVisibility(View.INVISIBLE);
                            }
                        }
                    } catch (Exception ex) {
                        new ExceptionReportTask(HomeFragment.this.context, ex, getResources().getString(R.string.app_id)
                                , getResources().getString(R.string.api_key), getClass().getSimpleName()).execute();

                    }

                    // Opens the product details with this product and ID 0, scaling up from the
                    // bounds of the tapped row.
                    viewHolder.itemView.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            LogHelper.log("HomPg-gridItemHolder-setOnClickListener-id-" + gridItem.getProduct_id());
                            Intent intent = new Intent(context, ProductDetailsActivity.class);
                            intent.putExtra("TAG", gridItem);
                            intent.putExtra("ID", 0);
                            Bundle transitionBundle = ActivityOptions.makeScaleUpAnimation(v, 0, 0, v.getWidth(), v.getHeight()).toBundle();
                            context.startActivity(intent, transitionBundle);
                        }
                    });
                    // The holder keeps its product index and is stored as the row's tag.
                    viewHolder.position = index;
                    viewHolder.itemView.setTag(viewHolder);
                    return;
                default:
                    return;
            }

        }

        /**
         * For example, 4 products give 6 rows, and an empty or null list gives just the header and
         * footer, 2 rows.
         */
        @Override
        public int getItemCount() {
            // Header and footer are always present
            return products != null && products.size() > 0 ? products.size() + 1 + 1 : 2;
        }

        /**
         * Lets the user pick one value per product option before adding a variant to the cart.
         * selectedValues holds one chosen value per option (empty string when unchosen),
         * variantIndex holds the matching variant or -1, and currentVariant holds the variant
         * taken from variantIndex at the last rebuild. Add proceeds only when
         * findSelectedVariantIndex reports no unchosen option.
         */
        private class VariantsChooserDialog extends Dialog {

            int position = 0;
            Variant selectedVariant = null;
            private LinearLayout optionsLayout;
            int variantIndex = 0;
            private boolean initialized;
            private int selectedTextColor;
            private ArrayList<ProductOptions> options;
            private String[] selectedValues;
            private TextView cancelButton;
            private Variant currentVariant = null;
            private ProductModel product = null;
            /**
             * Add sends this quantity; nothing here changes it from 1.
             */
            private int quantity = 1;
            private TextView addButton;
            /**
             * Adapter position of the product's row, returned as product_position so the row is
             * redrawn after the add.
             */
            private int productPosition;

            public VariantsChooserDialog(ProductModel pm, int pos, int productPosition) {
                super(HomeFragment.this.context);
                position = pos;
                product = pm;
                this.productPosition = productPosition;
            }

            @Override
            protected void onCreate(Bundle savedInstanceState) {
                super.onCreate(savedInstanceState);
                requestWindowFeature(Window.FEATURE_NO_TITLE);
                setContentView(R.layout.variants_chooser);
                addButton = findViewById(R.id.btn_add_edited_item);
                cancelButton = findViewById(R.id.btn_cancel_edit_item);


                addButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            // -1 means every option has a value, or a partial choice already
                            // matches a variant; otherwise it is the index of the first unchosen
                            // option, whose name goes into the prompt.
                            int productOptionIndex = findSelectedVariantIndex();
                            if (productOptionIndex == -1) {
                                ShoppingCartItem item = new ShoppingCartItem();
                                item.setProduct(product);
                                item.setQuantity(quantity);
                                item.setVariantIndex(variantIndex);
                                item.setVariant_id(currentVariant.getVariants_Id());
                                LogHelper.log("HomPg-VariantsChooser-add-setOnClickListener-" + "id-" + product.getProduct_id());

                                progressDialog.setMessage(getResources().getString(R.string.please_wait));
                                progressDialog.show();

                                Bundle bundle = new Bundle();
                                bundle.putString("TAG", getString(R.string.add));
                                bundle.putString(getString(R.string.tag_analytics_feature_name), getString(R.string.tag_analytics_home));
                                bundle.putSerializable(getString(R.string.cart_item), item);
                                bundle.putInt("product_position", productPosition);
                                requestData(9, bundle);
                                // Closed right after the request is sent; handleCartResponse
                                // dismisses the progress dialog.
                                cancel();
                            } else {
                                String productOptionName = "Product";
                                // Falls back to the word Product when the index lies beyond the
                                // option list.
                                if (options.size() > productOptionIndex) {
                                    productOptionName = options.get(productOptionIndex).getName();
                                }
                                showToast(getString(R.string.please_select) + productOptionName);
                                progressDialog.dismiss();
                            }

                        } catch (Exception e) {
                            new ExceptionReportTask(HomeFragment.this.context, e, getResources().getString(R.string.app_id)
                                    , getResources().getString(R.string.api_key), getContext().getClass().getSimpleName()).execute();
                        }
                    }
                });

                cancelButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        cancel();
                    }
                });

                optionsLayout = findViewById(R.id.activity_product_options_LinearLayout);

                selectedTextColor = getResources().getColor(R.color.border_style_text_color);
                // The order matters: initBasicInfo sizes selectedValues and preselects the default
                // variant's values, and out-of-stock values are removed before populateProductInfo
                // draws the rows.
                initBasicInfo();
                if (!showOutOfStock) {
                    hideOutOfStockVariants();
                }
                populateProductInfo();
            }

            /**
             * Keeps only the first option's values for which some variant with that first value is
             * in stock, meaning it has no quantity check or a quantity of at least 1. It edits the
             * product's own first ProductOptions, so the product keeps the filtered values
             * afterwards. For example, sizes S, M and L, where every S variant checks quantity and
             * has 0, leave M and L.
             */
            private void hideOutOfStockVariants() {
                LogHelper.log("HomPg-hideOutOfStockProducts");
                if (product.getVariantList() != null && product.getVariantList().size() > 0) {
                    ProductOptions option = product.getOptionList().get(0);
                    ArrayList<String> newOptionValues = new ArrayList<>();
                    ArrayList<String> optionValues = option.getValues();
                    for (int optionValueCount = 0; optionValueCount < optionValues.size(); optionValueCount++) {
                        String optionValue = optionValues.get(optionValueCount);
                        ArrayList<Variant> productVariantList = product.getVariantList();
                        ArrayList<Variant> list = new ArrayList<>();
                        for (int variantCount = 0; variantCount < productVariantList.size(); variantCount++) {
                            Variant productVariant = productVariantList.get(variantCount);
                            ArrayList<ProductOptions> variantOptions = productVariant.getOptionList();
                            if (variantOptions.size() > 0 && optionValue.equalsIgnoreCase(variantOptions.get(0).getName())) {
                                boolean canAddToList = false;
                                if (productVariant.isQuantityCheck() && productVariant.getQuantity() < 1) {
                                    canAddToList = false;
                                } else {
                                    canAddToList = true;
                                }
                                if (canAddToList) {
                                    list.add(productVariantList.get(variantCount));
                                }
                            }
                        }
                        if (list.size() > 0) {
                            newOptionValues.add(optionValues.get(optionValueCount));
                        }
                    }

                    option.setValues(newOptionValues);
                }
            }

            /**
             * Picks the default variant. When out-of-stock variants are shown, it takes the first
             * one; otherwise it takes the first variant without a quantity check or with a
             * quantity of at least 1, staying at 0 if none qualifies. It then copies that
             * variant's option values into selectedValues.
             */
            private void initBasicInfo() {
                LogHelper.log("HomPg-initBasicInfo");
                options = product.getOptionList();
                if (options != null) {
                    // One slot per product option, each starting as an empty string meaning
                    // unchosen.
                    this.selectedValues = new String[options.size()];
                    Arrays.fill(this.selectedValues, "");
                }
                // Tells the first populateProductInfo call to keep the variantIndex chosen here
                // instead of searching.
                initialized = true;
                if (variantIndex != -1 && product.getVariantList() != null && product.getVariantList().size() > variantIndex) {
                    variantIndex = 0;
                    if (!showOutOfStock) {
                        for (int listCount = 0; listCount < product.getVariantList().size(); listCount++) {
                            Variant productVariant = product.getVariantList().get(listCount);

                            if (productVariant.isQuantityCheck()) {
                                if (productVariant.getQuantity() < 1) {
                                } else {
                                    variantIndex = listCount;
                                    break;
                                }
                            } else {
                                variantIndex = listCount;
                                break;
                            }

                        }
                    }
                    currentVariant = product.getVariantList().get(variantIndex);
                    selectVariantFromOptions();
                }
            }

            private void populateProductInfo() {
                LogHelper.log("HomPg-populateProductInfo");
                int optionsCount;
                String select = getString(R.string.select_varient) + " ";
                ArrayList<ProductOptions> currentOptions = options;
                // When the client enables dependent options, later options list only the values
                // reachable from the earlier choices.
                if (AppGlobals.clientInfo.is_dependant_product_options()) {
                    currentOptions = getDependantOptions();
                }

                // A product whose only option is named the default title draws no rows but still
                // resolves its variant.
                if (currentOptions != null && currentOptions.size() == 1 && currentOptions.get(0).getName().equalsIgnoreCase(HomeFragment.this.getResources().getString(R.string.default_title))) {
                    optionsCount = 0;
                } else {
                    optionsCount = 1;
                }
                if (optionsCount != 0 && currentOptions != null && currentOptions.size() > 0) {
                    LayoutInflater inflter = getLayoutInflater();
                    for (int count = 0; count < currentOptions.size(); count++) {
                        ProductOptions option = currentOptions.get(count);
                        if (option.getValues().size() > 0) {
                            View v = inflter.inflate(R.layout.product_options_container, null);
                            FlowLayout optionLayout = v.findViewById(R.id.action_product_details_option_1_FlowLayout);
                            ArrayList<String> optionValues = option.getValues();
                            TextView product_action_details_option_1_titleTextView = v.findViewById(R.id.action_product_details_option_1_TextView);
                            // Each row's heading is the select_varient text, a space and the
                            // option name.
                            product_action_details_option_1_titleTextView.setText(String.format("%s%s", select, option.getName()));
                            String selectedValue = selectedValues[count];
                            for (int index = 0; index < optionValues.size(); index++) {
                                View optionInfo = inflter.inflate(R.layout.product_options_layout, null);
                                TextView optionTextView = optionInfo.findViewById(R.id.product_options_textView);
                                final String optionValue = optionValues.get(index);
                                if (optionValue.equals(selectedValue)) {

                                    optionInfo.setBackground(HomeFragment.this.getResources().getDrawable(R.drawable.selected_rectangle_border));
                                    optionTextView.setTextColor(selectedTextColor);
                                }
                                if (!TextUtils.isEmpty(optionValue)) {
                                    optionTextView.setText(Html.fromHtml(optionValue));
                                } else {
                                    optionTextView.setText(" ");
                                }

                                FlowLayout.LayoutParams layoutParams = new FlowLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                                layoutParams.rightMargin = (int) getResources().getDimension(R.dimen.top_margin_10);
                                layoutParams.topMargin = (int) getResources().getDimension(R.dimen.top_margin_10);
                                optionInfo.setLayoutParams(layoutParams);
                                // The tag holds the raw option value that the click handler stores
                                // into selectedValues.
                                optionInfo.setTag(optionValue);
                                final int optionPosition = count;
                                optionInfo.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        optionsLayout.removeAllViews();
                                        // Clear this option and every option after it, then select the tapped value
                                        for (int i = optionPosition; i < selectedValues.length; i++) {
                                            selectedValues[i] = "";
                                        }
                                        // The tapped option and every later one start empty, so a
                                        // later choice that may no longer fit is never kept.
                                        selectedValues[optionPosition] = (String) view.getTag();
                                        populateProductInfo();
                                    }
                                });

                                optionLayout.addView(optionInfo);
                            }
                            optionsLayout.addView(v);
                        }
                    }
                    // Skipped right after initBasicInfo so the preselected default variant is not
                    // replaced by a search; on later rebuilds, the search sets variantIndex from
                    // the current choices before currentVariant is updated.
                    if (!initialized) {
                        findSelectedVariantIndex();
                    }
                    initialized = false;
                    updateCurrentVariant();
                } else if (optionsCount == 0) {
                    if (!initialized) {
                        findSelectedVariantIndex();
                    }
                    initialized = false;
                    updateCurrentVariant();
                }
                // Runs again at the end, so variantIndex matches the choices after every rebuild;
                // the Add click repeats the search before using it.
                findSelectedVariantIndex();
            }

            /**
             * An index of -1 or one past the end of the variant list sets currentVariant to null.
             */
            private void updateCurrentVariant() {
                if (variantIndex != -1 && product.getVariantList() != null && product.getVariantList().size() > variantIndex) {
                    currentVariant = product.getVariantList().get(variantIndex);
                } else {
                    currentVariant = null;
                }
                if (currentVariant != null) {
                    currentVariant.getOriginal_price();
                    currentVariant.getPrice();
                }
            }

            /**
             * Sets variantIndex to the variant matching the selected values.
             * Returns the index of the first unselected option, or -1.
             */
            private int findSelectedVariantIndex() {
                int i = 0;
                variantIndex = -1;
                if (selectedValues != null) {
                    int count = 0;
                    String variant = "";
                    // For example, with options Size and Colour and variants whose option names
                    // are M,Red and M,Blue: selecting [M, ""] gives the prefix M, which matches
                    // neither MRed nor MBlue, so 1 is returned and the prompt names Colour.
                    // Selecting [M, Red] gives MRed, which matches, so variantIndex becomes that
                    // variant and -1 is returned. Values are joined with no separator and compared
                    // case-insensitively.
                    while (count < selectedValues.length) {
                        if (!TextUtils.isEmpty(selectedValues[count])) {
                            variant = variant + selectedValues[count];
                            count++;
                        } else {
                            ArrayList<Variant> variantArrayList = product.getVariantList();
                            for (int j = 0; j < variantArrayList.size(); j++) {
                                ArrayList<ProductOptions> optionsArrayList = variantArrayList.get(j).getOptionList();
                                String name = "";
                                for (int jj = 0; jj < optionsArrayList.size(); jj++) {
                                    name = name + optionsArrayList.get(jj).getName();
                                }
                                if (variant.equalsIgnoreCase(name)) {
                                    variantIndex = j;
                                    return -1;
                                }

                            }
                            // No variant matches the chosen prefix, so the index of the first
                            // unchosen option is returned.
                            return count;
                        }

                    }
                    ArrayList<Variant> variantArrayList = product.getVariantList();
                    for (i = 0; i < variantArrayList.size(); i++) {
                        ArrayList<ProductOptions> optionsArrayList = variantArrayList.get(i).getOptionList();
                        String name = "";
                        for (int j = 0; j < optionsArrayList.size(); j++) {
                            name = name + optionsArrayList.get(j).getName();
                        }
                        if (variant.equalsIgnoreCase(name)) {
                            variantIndex = i;
                            break;
                        }

                    }
                }
                // Also -1 when all options are chosen but no variant matched; in that case
                // variantIndex stays -1.
                return -1;
            }

            /**
             * With no first choice, returns the product's options unchanged. Otherwise the first
             * option is kept whole, and each later option is rebuilt with only the values of
             * variants that share the first choice and the previous choice, skipping out-of-stock
             * variants when those are hidden. For example, a first choice of Red with variants
             * Red/S, Red/M and Blue/L gives a second option listing only S and M.
             */
            private ArrayList<ProductOptions> getDependantOptions() {
                ArrayList<ProductOptions> currentOptions = null;
                try {
                    currentOptions = new ArrayList<>();
                    if (selectedValues == null || selectedValues.length <= 0 || TextUtils.isEmpty(selectedValues[0])) {
                        currentOptions = options;
                    } else {
                        if (product.getVariantList() != null && product.getVariantList().size() > 0) {
                            String option_1_Value = selectedValues[0];
                            // The first option is the same object as in the product, so its row
                            // always lists every value.
                            currentOptions.add(options.get(0));
                            ArrayList<Variant> productVariantList = product.getVariantList();
                            ArrayList<Variant> list = new ArrayList<>();
                            for (int variantCount = 0; variantCount < productVariantList.size(); variantCount++) {
                                Variant productVariant = productVariantList.get(variantCount);
                                ArrayList<ProductOptions> variantOptions = productVariant.getOptionList();
                                if (variantOptions.size() > 0 && option_1_Value.equalsIgnoreCase(variantOptions.get(0).getName())) {
                                    list.add(productVariantList.get(variantCount));
                                }
                            }
                            String prevValue = "";
                            for (int optionCount = 1; optionCount < selectedValues.length; optionCount++) {
                                ProductOptions option = new ProductOptions();
                                ProductOptions po = options.get(optionCount);
                                ArrayList<String> optionValues = new ArrayList<>();
                                option.setName(po.getName());
                                option.setProduct_id(po.getProduct_id());
                                option.setPosition(po.getPosition());
                                option.setOptions_id(po.getOptions_id());
                                option.setVariant_id(po.getVariant_id());
                                for (int value = 0; value < list.size(); value++) {
                                    Variant productVariant = list.get(value);
                                    ArrayList<ProductOptions> variantOptions = productVariant.getOptionList();
                                    // prevValue is the value chosen for the previous option, and
                                    // an empty value means no filter. For option 1 it is always
                                    // empty, since the first-option filter was already applied
                                    // when list was built.
                                    if (variantOptions.size() > optionCount) {
                                        String optionValue = variantOptions.get(optionCount).getName();
                                        String prevOptionValue = variantOptions.get(optionCount - 1).getName();
                                        if (TextUtils.isEmpty(prevValue) || prevValue.equalsIgnoreCase(prevOptionValue)) {
                                            // Each value appears once, even when several variants
                                            // share it.
                                            if (!optionValues.contains(optionValue)) {
                                                boolean canAddToList = false;
                                                if (productVariant.isQuantityCheck() && !showOutOfStock && productVariant.getQuantity() < 1) {
                                                    canAddToList = false;
                                                } else {
                                                    canAddToList = true;
                                                }
                                                if (canAddToList) {
                                                    optionValues.add(optionValue);
                                                }
                                            }
                                        }
                                    }
                                }
                                option.setValues(optionValues);
                                currentOptions.add(option);
                                // An unchosen previous value is empty, so the next option is not
                                // narrowed by it.
                                prevValue = selectedValues[optionCount];

                            }


                        }
                    }
                } catch (Exception ex) {
                    new ExceptionReportTask(HomeFragment.this.context, ex, getResources().getString(R.string.app_id)
                            , getResources().getString(R.string.api_key), getClass().getSimpleName()).execute();
                    // On any failure, the full option list is returned so the rows can still be
                    // drawn.
                    currentOptions = options;
                }
                return currentOptions;
            }

            /**
             * Copies the variant's option values, in order, into selectedValues; variant options
             * beyond the length of selectedValues are ignored.
             */
            private void selectVariantFromOptions() {
                try {

                    if (currentVariant != null) {
                        ArrayList<ProductOptions> variantOptions = currentVariant.getOptionList();
                        for (int count = 0; count < variantOptions.size(); count++) {
                            String optionValue = variantOptions.get(count).getName();
                            if (selectedValues.length > count) {
                                selectedValues[count] = optionValue;
                            }
                        }
                    }

                } catch (Exception ex) {
                    new ExceptionReportTask(HomeFragment.this.context, ex, getResources().getString(R.string.app_id)
                            , getResources().getString(R.string.api_key), getClass().getSimpleName()).execute();
                }
            }


        }

        class WishListClickListener implements OnClickListener {
            @Override
            public void onClick(View v) {
                // Stored for handleWishListResponse, which redraws this product's row when the
                // reply succeeds.
                lastClickedPosition = (Integer) v.getTag();
                ProductModel product = products.get(lastClickedPosition);
                LogHelper.log("HomPg-product_action_LinearLayout-WishListClickListener-" + "id-" + product.getProduct_id());
                // The same type-10 request with TAG add is sent either way; only the toast
                // differs, depending on whether the product is already in the wish list.
                int productIndex = wishListManager.findWishListIndex(product);
                if (productIndex == -1) {
                    showToast(getResources().getString(R.string.adding_to_wishlist));
                } else {
                    showToast(getResources().getString(R.string.remove_from_wishlist));
                }
                Bundle bundle = new Bundle();
                bundle.putString("TAG", getString(R.string.add));
                bundle.putSerializable(getString(R.string.wish_list), product);
                bundle.putString(getString(R.string.tag_analytics_feature_name), getString(R.string.tag_analytics_home));
                requestData(10, bundle);
            }
        }

        /**
         * withOptions true (the cart icon) looks at the first variant's option values; false (the
         * stepper's plus) always adds the first variant directly.
         */
        private class AddToCartClickListener implements OnClickListener {
            boolean withOptions;

            public AddToCartClickListener(boolean withOptions) {
                this.withOptions = withOptions;
            }

            @Override
            public void onClick(View v) {
                Integer pos = (Integer) v.getTag();
                if (pos != null) {
                    if (networkUtil.isConnected()) {
                        if (products != null && products.size() > 0) {
                            ProductModel productModel = products.get(pos);
                            LogHelper.log("HomPg-product_action_LinearLayout-AddToCartClickListener-" + "id-" + productModel.getProduct_id());
                            Variant defaultVariant = null;
                            String selectedOptions = "";
                            // Builds one line per option of the first variant, as option name,
                            // colon and value. A text that contains the default-title string means
                            // the product has only the default variant, so it is added directly;
                            // values such as Red or M lead to the dialog instead.
                            if (productModel.getVariantList() != null && productModel.getVariantList().size() > 0) {
                                defaultVariant = productModel.getVariantList().get(0);
                                ArrayList<ProductOptions> optionList = productModel.getOptionList();
                                ArrayList<ProductOptions> variantOptions = defaultVariant.getOptionList();
                                if (variantOptions != null && optionList != null) {
                                    if (variantOptions.size() > 0 && optionList.size() > 0) {
                                        for (int count = 0; count < variantOptions.size(); count++) {
                                            selectedOptions += "\n" + optionList.get(count).getName() + " : " + variantOptions.get(count).getName();
                                        }
                                    }
                                }
                            }
                            String defaultTitle = getResources().getString(R.string.default_title);
                            if (!withOptions) {
                                selectedOptions = defaultTitle;
                            }

                            // Add directly when the product only has the default variant, else let the user choose
                            if (selectedOptions.contains(defaultTitle)) {
                                progressDialog.setMessage(getResources().getString(R.string.please_wait));
                                progressDialog.show();
                                ShoppingCartItem item = new ShoppingCartItem();
                                item.setProduct(productModel);
                                item.setQuantity(1);
                                item.setVariantIndex(0);
                                item.setVariant_id(productModel.getVariantList().get(0).getVariants_Id());
                                Bundle bundle = new Bundle();
                                bundle.putString("TAG", getString(R.string.add));
                                bundle.putString(getString(R.string.tag_analytics_feature_name), getString(R.string.tag_analytics_home));
                                bundle.putSerializable(getString(R.string.cart_item), item);
                                // The adapter position (index plus 1) is sent so
                                // handleCartResponse redraws the right row.
                                bundle.putInt("product_position", pos + 1);
                                requestData(9, bundle);
                            } else {
                                if (progressDialog.isShowing()) {
                                    progressDialog.dismiss();
                                }
                                // Products without options get neither a direct add nor a dialog.
                                if (productModel.getOptionList() != null && productModel.getOptionList().size() > 0) {
                                    new VariantsChooserDialog(productModel, pos, pos + 1).show();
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
         * Builds a plain-text share: product_share_message1 formatted with the app name and title,
         * then two nextline strings, then either a deep link (host, product sub-URL and product
         * id) when the client enables deep linking, or the product URL. The chooser title names
         * the product and the app, and an analytics event follows.
         */
        private class ShareClickListener implements OnClickListener {

            @Override
            public void onClick(View v) {

                try {
                    int productIndex = (Integer) v.getTag();
                    ProductModel shareProduct = products.get(productIndex);
                    LogHelper.log("HomPg-product_action_LinearLayout-ShareProductClickListener-" + "id-" + shareProduct.getProduct_id());
                    Spanned productTitle;
                    if (!TextUtils.isEmpty(shareProduct.getTitle())) {
                        productTitle = Html.fromHtml(shareProduct.getTitle());
                    } else {
                        productTitle = Html.fromHtml(" ");
                    }
                    String message = "";

                    if (AppGlobals.clientInfo != null && AppGlobals.clientInfo.is_deep_linking_enable()) {
                        message = String.format(getString(R.string.product_share_message1), getString(R.string.app_name), productTitle);
                        message = message + getString(R.string.nextline) + getString(R.string.nextline) +
                                getString(R.string.deep_link_host) + getString(R.string.deep_link_product_suburl) + shareProduct.getProduct_id();
                    } else {
                        message = String.format(getString(R.string.product_share_message1), getString(R.string.app_name), productTitle);
                        message = message + getString(R.string.nextline) + getString(R.string.nextline) + shareProduct.getProductURL();
                    }

                    Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                    sharingIntent.setType("text/plain");
                    sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, message);
                    startActivity(Intent.createChooser(sharingIntent, "Sharing " + productTitle + " via " + getString(R.string.app_name)));
                    trackShareProduct(shareProduct);

                } catch (Exception e) {
                    new ExceptionReportTask(HomeFragment.this.context, e, getResources().getString(R.string.app_id)
                            , getResources().getString(R.string.api_key), getClass().getSimpleName()).execute();
                }
            }
        }

        /**
         * Holds the single header view passed in at construction.
         */
        public class HeaderViewHolder extends RecyclerView.ViewHolder {
            public HeaderViewHolder(final View itemView) {
                super(itemView);
            }
        }

        /**
         * Holds the single footer view passed in at construction.
         */
        public class FooterViewHolder extends RecyclerView.ViewHolder {
            public FooterViewHolder(final View itemView) {
                super(itemView);
            }
        }

        /**
         * Looks up the row views only when showProductViews is set, which is the case for the
         * adapter built in onCreateView. A width of -1 leaves the layout's image size; otherwise
         * the image is given the width and height computed in onCreateViewHolder.
         */
        public class ProductViewHolder extends RecyclerView.ViewHolder {
            View itemView;
            int position;
            TextView titleText;
            LinearLayout actionLayout;
            ImageView productImage;
            ProgressBar imageProgress;
            TextView mrpText;
            TextView priceText;
            TextView discountText;
            TextView outOfStockText;
            ImageView wishIcon;
            ImageView shareIcon;

            public ProductViewHolder(View itemView, int width, int height) {
                super(itemView);
                this.itemView = itemView;
                if (showProductViews) {
                    imageProgress = itemView.findViewById(R.id.product_grid_item_image_progressBar);
                    titleText = itemView.findViewById(R.id.txt_product_title);
                    actionLayout = itemView.findViewById(R.id.product_action_linearLayout);
                    productImage = itemView.findViewById(R.id.imageview_product);
                    wishIcon = itemView.findViewById(R.id.imageview_wish_icon);
                    outOfStockText = itemView.findViewById(R.id.out_of_stock);
                    shareIcon = itemView.findViewById(R.id.imageview_share_icon);
                    mrpText = itemView.findViewById(R.id.txt_price_mrp);
                    priceText = itemView.findViewById(R.id.txt_price_discounted);
                    discountText = itemView.findViewById(R.id.txt_discount_percent);
                    if (width != -1) {
                        productImage.getLayoutParams().width = width;
                        productImage.getLayoutParams().height = height;
                    }
                }
            }
        }
    }
}
